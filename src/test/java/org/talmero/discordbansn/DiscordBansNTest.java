/*
 * Runs the plugin through ConsoleHost against a MockWebServer from DiscordStandIn.start and a real
 * database. enable writes a complete config.yml first, so saveDefaultConfig keeps it. Tests then
 * seed bans over JDBC, run console lines, and check both the tables and the shared output, where
 * console replies and the server's request log land together.
 */
package org.talmero.discordbansn;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import okhttp3.mockwebserver.MockWebServer;
import org.bukkit.plugin.java.ConsoleHost;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.talmero.discordbansn.Commands.UnbanCommand;
import standin.DiscordStandIn;

/** The plugin as the console host enables it, with the Discord stand-in on a free port. */
class DiscordBansNTest {

    @TempDir
    File folder;
    final ByteArrayOutputStream output = new ByteArrayOutputStream();
    final PrintStream out = new PrintStream(output, true);
    MockWebServer discord;
    /**
     * It is null in each new test instance, which makes enable pick the SQLite file; the MySQL
     * test sets it first.
     */
    String url;

    void enable(String settings) throws Exception {
        File data = new File(folder, "plugins/DiscordBansN");
        data.mkdirs();
        url = url == null ? "jdbc:sqlite:" + data + "/database.db" : url;
        discord = DiscordStandIn.start(0, out);
        // With SnakeYAML's default loader a later duplicate key wins, so settings such as
        // discord-channel-id: '999' override the '200' written before them.
        Files.writeString(new File(data, "config.yml").toPath(), new String(getClass().getResourceAsStream("/config.yml").readAllBytes())
                + "\ndiscord-bot-token: t\ndiscord-api-url: " + discord.url("/") + "\ndiscord-channel-id: '200'\n" + settings);
        ConsoleHost.enable(new File(folder, "plugins"));
    }

    void console(String... lines) {
        for (String line : lines) {
            ConsoleHost.dispatch(ConsoleHost.console(out), line);
        }
    }

    /**
     * Binds the values as strings in order. It gives 0 for a statement with no result set, such as
     * INSERT or DROP, and otherwise the first column of the first row.
     */
    long sql(String query, String... values) throws Exception {
        try (Connection connection = DriverManager.getConnection(url, "discordbans", "discordbans");
             PreparedStatement statement = connection.prepareStatement(query)) {
            for (int i = 0; i < values.length; i++) {
                statement.setString(i + 1, values[i]);
            }
            if (!statement.execute()) {
                return 0;
            }
            ResultSet result = statement.getResultSet();
            result.next();
            return result.getLong(1);
        }
    }

    void ban(String player, String table) throws Exception {
        sql("INSERT INTO " + table + " (player, admin, reason) VALUES (?, ?, ?)", player, "Admin", "grief");
    }

    long bans() throws Exception {
        return sql("SELECT (SELECT COUNT(*) FROM bans) + (SELECT COUNT(*) FROM tempbans)");
    }

    void assertPrinted(String... texts) throws InterruptedException {
        for (String text : texts) {
            // Waits up to 50 × 100 ms, about 5 s, for each text, since the web server's threads
            // may print after the command returns.
            for (int i = 0; i < 50 && !output.toString().contains(text); i++) {
                Thread.sleep(100);
            }
            assertTrue(output.toString().contains(text), text + " in " + output);
        }
    }

    @AfterEach
    void disable() throws Exception {
        ConsoleHost.disable();
        discord.shutdown();
    }

    @Test
    void unbanRemovesBothKindsOfBanAndAnnouncesIt() throws Exception {
        enable("");
        ban("Steve", "bans");
        ban("Alex", "tempbans");
        // The words after the player form the reason, so the first reason is "spam again"; the
        // third line finds Steve already unbanned.
        console("unban Steve spam again", "unban Alex", "unban Steve");
        // COUNT(*) over warns, mutes counts their cross join: 2 warns and 3 mutes would give 6. So
        // 0 needs at least one table empty, and a missing table throws.
        assertEquals(0, bans() + sql("SELECT COUNT(*) FROM warns, mutes"));
        assertPrinted("\u00a7aSteve has been unbanned.", "\u00a7aAlex has been unbanned.", "\u00a7cSteve is not banned.",
                "\"name\":\"Steve has been unbanned\"", "\"value\":\"spam again\"}", "\"value\":\"CONSOLE\"}",
                "\"name\":\"Alex has been unbanned\"", "\"value\":\"No reason given\"}");
    }

    @Test
    void linkedPlayerIsMentionedAndLosesTheBanRole() throws Exception {
        enable("ban-role-id: '300'");
        ban("Steve", "bans");
        console("link Steve 555", "unban Steve");
        assertPrinted("\"content\":\"<@555>\"", "role 300 removed from 555");
    }

    @Test
    void unbanPlayerCalledDirectlyUnbansAndAnnounces() throws Exception {
        enable("");
        ban("Steve", "tempbans");
        UnbanCommand.UnbanPlayer("Steve", null, "appeal", "Admin");
        assertEquals(0, bans());
        assertPrinted("\"value\":\"appeal\"}", "\"value\":\"Admin\"}");
    }

    @Test
    void usageUnknownChannelAndDatabaseFailureAreReported() throws Exception {
        enable("discord-channel-id: '999'");
        ban("Steve", "bans");
        // The bare unban prints the usage, and channel 999 is not in the guild, giving the channel
        // message; dropping tempbans then makes the next unban hit a database error.
        console("unban", "unban Steve");
        sql("DROP TABLE tempbans");
        console("unban Steve");
        assertPrinted("/unban <player> [reason]", "\u00a7cThe Discord channel was not found.", "\u00a7cA database error occurred.");
    }

    @Test
    void mysqlStoresTheBans() throws Exception {
        url = "jdbc:mysql://localhost:3306/discordbans";
        // Needs a MySQL server on localhost:3306 with a discordbans user; dropping the tables
        // first lets the new tempbans ids start at 1.
        sql("DROP TABLE IF EXISTS bans, tempbans, warns, mutes");
        enable("database-type: mysql\nmysql-password: discordbans");
        ban("Steve", "bans");
        ban("Alex", "tempbans");
        assertEquals(1, sql("SELECT id FROM tempbans"));
        console("unban Steve", "unban Alex");
        assertEquals(0, bans() + sql("SELECT COUNT(*) FROM warns, mutes"));
        assertPrinted("\u00a7aSteve has been unbanned.", "\u00a7aAlex has been unbanned.");
    }
}
