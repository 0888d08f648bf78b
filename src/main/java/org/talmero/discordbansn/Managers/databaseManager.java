/*
 * Keeps one lazily opened JDBC connection, either to a SQLite file in the plugin folder or to a
 * MySQL server, picked by a case-insensitive dbType. connect opens a connection only when there is
 * none or the current one is closed, and getConnection calls it first, so a caller that closes the
 * returned connection gets a fresh one next time. initialize creates the bans, tempbans, warns and
 * mutes tables if they are absent, with a separate table definition per database type. disconnect
 * closes the connection and logs that it did.
 */
package org.talmero.discordbansn.Managers;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Logger;

public class databaseManager {

    /**
     * This single connection is what every caller of getConnection receives.
     */
    private Connection connection;
    private final String dbType;
    private final String mysqlHost;
    private final int mysqlPort;
    private final String mysqlDatabase;
    private final String mysqlUsername;
    private final String mysqlPassword;
    private final Logger logger;
    private final String url;

    public databaseManager(String dbType, String mysqlHost, int mysqlPort, String mysqlDatabase, String mysqlUsername, String mysqlPassword, Logger logger, String pluginFolderPath) {
        this.dbType = dbType;
        this.mysqlHost = mysqlHost;
        this.mysqlPort = mysqlPort;
        this.mysqlDatabase = mysqlDatabase;
        this.mysqlUsername = mysqlUsername;
        this.mysqlPassword = mysqlPassword;
        this.logger = logger;
        // Built even when MySQL is chosen but used only for sqlite. Example: folder
        // "plugins/DiscordBansN" gives "jdbc:sqlite:plugins/DiscordBansN/database.db".
        this.url = "jdbc:sqlite:" + pluginFolderPath + "/database.db";
    }

    public void connect() throws SQLException {
        if (connection == null || connection.isClosed()) {
            // Any dbType other than these two throws, so getConnection and initialize fail for it.
            if (dbType.equalsIgnoreCase("sqlite")) {
                this.connection = DriverManager.getConnection(url);
            } else if (dbType.equalsIgnoreCase("mysql")) {
                // Credentials are passed separately so they never appear in the URL
                String url = "jdbc:mysql://" + mysqlHost + ":" + mysqlPort + "/" + mysqlDatabase;
                this.connection = DriverManager.getConnection(url, mysqlUsername, mysqlPassword);
            } else {
                throw new SQLException("Unsupported database type: " + dbType);
            }
        }
    }

    /**
     * Does nothing when no connection was opened or it is already closed.
     */
    public void disconnect() throws SQLException {
        if (connection != null && !connection.isClosed()) {
            connection.close();
            logger.info("Database connection closed.");
        }
    }

    /**
     * Calling connect first reopens a connection that an earlier caller closed.
     */
    public Connection getConnection() throws SQLException {
        connect();
        return connection;
    }

    /**
     * Failures are logged and swallowed, so the caller cannot tell from this method that the
     * tables were not created.
     */
    public void initialize() {
        try {
            connect();
            try (Statement statement = connection.createStatement()) {
                // On MySQL all four tables get an AUTO_INCREMENT id column.
                if(dbType.equalsIgnoreCase("mysql")){
                    String createTableSQL = "CREATE TABLE IF NOT EXISTS bans (id INTEGER PRIMARY KEY AUTO_INCREMENT, player VARCHAR(255) NOT NULL, admin VARCHAR(255) NOT NULL, reason VARCHAR(255) NOT NULL)";
                    // unban_time defaults to 0 when an insert leaves it out.
                    String createTempBanSQL = "CREATE TABLE IF NOT EXISTS tempbans (id INTEGER PRIMARY KEY AUTO_INCREMENT, player VARCHAR(255) NOT NULL, admin VARCHAR(255) NOT NULL, reason VARCHAR(255) NOT NULL, unban_time BIGINT NOT NULL DEFAULT 0)";
                    String createWarnsSQL = "CREATE TABLE IF NOT EXISTS warns (id INTEGER PRIMARY KEY AUTO_INCREMENT, player VARCHAR(255) NOT NULL, admin VARCHAR(255) NOT NULL, reason VARCHAR(255) NOT NULL, timenoformat VARCHAR(255) NOT NULL, type VARCHAR(255) NOT NULL, unwarn_time BIGINT NOT NULL DEFAULT 0)";
                    // unmute_time has no default, so every insert into mutes must supply it.
                    String createMutesSQL = "CREATE TABLE IF NOT EXISTS mutes (id INTEGER PRIMARY KEY AUTO_INCREMENT, player VARCHAR(255) NOT NULL, admin VARCHAR(255) NOT NULL, reason VARCHAR(255) NOT NULL, unmute_time BIGINT NOT NULL)";
                    statement.execute(createTableSQL);
                    statement.execute(createTempBanSQL);
                    statement.execute(createWarnsSQL);
                    statement.execute(createMutesSQL);
                }
                // On SQLite, bans and tempbans have no id column, while warns and mutes use
                // INTEGER PRIMARY KEY, which SQLite fills in automatically.
                if(dbType.equalsIgnoreCase("sqlite")) {
                    String createTableSQL = "CREATE TABLE IF NOT EXISTS bans (player VARCHAR(255) NOT NULL, admin VARCHAR(255) NOT NULL, reason VARCHAR(255) NOT NULL)";
                    String createTempBanSQL = "CREATE TABLE IF NOT EXISTS tempbans (player VARCHAR(255) NOT NULL, admin VARCHAR(255) NOT NULL, reason VARCHAR(255) NOT NULL, unban_time BIGINT NOT NULL DEFAULT 0)";
                    String createWarnsSQL = "CREATE TABLE IF NOT EXISTS warns (id INTEGER PRIMARY KEY, player VARCHAR(255) NOT NULL, admin VARCHAR(255) NOT NULL, reason VARCHAR(255) NOT NULL, timenoformat VARCHAR(255) NOT NULL, type VARCHAR(255) NOT NULL, unwarn_time BIGINT NOT NULL DEFAULT 0)";
                    String createMutesSQL = "CREATE TABLE IF NOT EXISTS mutes (id INTEGER PRIMARY KEY, player VARCHAR(255) NOT NULL, admin VARCHAR(255) NOT NULL, reason VARCHAR(255) NOT NULL, unmute_time BIGINT NOT NULL)";
                    statement.execute(createTableSQL);
                    statement.execute(createTempBanSQL);
                    statement.execute(createWarnsSQL);
                    statement.execute(createMutesSQL);
                }
            }
        } catch (SQLException e) {
            logger.severe("Failed to initialize database: " + e.getMessage());
            e.printStackTrace();
        }
    }
}
