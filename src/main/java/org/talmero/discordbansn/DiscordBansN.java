/*
 * onEnable builds the database manager from the database-type and mysql-* keys, initializes it,
 * logs a JDA bot in (optionally through another API base URL) and waits until it is ready, then
 * hands both to the unban executor; onDisable shuts JDA down and then disconnects the database.
 */
package org.talmero.discordbansn;

import java.sql.SQLException;

import net.dv8tion.jda.api.JDA;
import net.dv8tion.jda.api.JDABuilder;
import net.dv8tion.jda.api.requests.RestConfig;
import net.dv8tion.jda.api.utils.SessionControllerAdapter;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.java.JavaPlugin;
import org.talmero.discordbansn.Commands.UnbanCommand;
import org.talmero.discordbansn.Managers.databaseManager;

/**
 * The plugin's main class: opens the database, logs the bot in and registers /unban.
 */
public class DiscordBansN extends JavaPlugin {

    public static FileConfiguration config;
    private databaseManager DatabaseManager;
    private JDA jda;

    @Override
    public void onEnable() {
        // Copies the bundled config.yml only when the data folder has none, so an edited file
        // survives restarts.
        saveDefaultConfig();
        config = getConfig();
        DatabaseManager = new databaseManager(config.getString("database-type"), config.getString("mysql-host"), config.getInt("mysql-port"), config.getString("mysql-database"), config.getString("mysql-username"), config.getString("mysql-password"), getLogger(), getDataFolder().getPath());
        DatabaseManager.initialize();

        JDABuilder builder = JDABuilder.createDefault(config.getString("discord-bot-token"));
        // An empty discord-api-url leaves JDA on Discord itself.
        String apiUrl = config.getString("discord-api-url");
        if (apiUrl != null && !apiUrl.isEmpty()) {
            builder.setRestConfig(new RestConfig().setBaseUrl(apiUrl));
            builder.setSessionController(new SessionControllerAdapter() {
                @Override
                public String getGateway() {
                    return apiUrl.replaceFirst("http", "ws");
                }
            });
        }
        try {
            // Blocks enabling until the gateway reports ready, so the executor never gets a JDA
            // that is still logging in.
            jda = builder.build().awaitReady();
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        getCommand("unban").setExecutor(new UnbanCommand(DatabaseManager, jda));
    }

    @Override
    public void onDisable() {
        jda.shutdown();
        try {
            // A failed disconnect is only printed, so disabling carries on.
            DatabaseManager.disconnect();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public static boolean checkDiscordSRV() {
        return Bukkit.getPluginManager().getPlugin("DiscordSRV") != null;
    }
}
