/*
 * Handles the unban command and sends the Discord notice that goes with it. onCommand takes the
 * first argument as the player name and joins any further arguments into a reason, or uses the
 * configured default reason, then hands both to the static UnbanPlayer. UnbanPlayer looks the name
 * up in the bans and tempbans tables, deletes it from both if either holds it, and reports back to
 * the sender. It then posts a green embed to the configured Discord channel, mentioning the linked
 * account and removing the ban role when DiscordSRV resolves a link. The static fields are set
 * only by the constructor, so UnbanPlayer depends on an instance having been built first.
 */
package org.talmero.discordbansn.Commands;

import github.scarsz.discordsrv.DiscordSRV;
import github.scarsz.discordsrv.dependencies.jda.api.entities.User;
import github.scarsz.discordsrv.util.DiscordUtil;

import java.awt.Color;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;

import net.dv8tion.jda.api.EmbedBuilder;
import net.dv8tion.jda.api.JDA;
import net.dv8tion.jda.api.entities.Guild;
import net.dv8tion.jda.api.entities.Role;
import net.dv8tion.jda.api.entities.UserSnowflake;
import net.dv8tion.jda.api.entities.channel.concrete.TextChannel;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.talmero.discordbansn.DiscordBansN;
import org.talmero.discordbansn.Managers.databaseManager;

import static org.talmero.discordbansn.DiscordBansN.config;

public class UnbanCommand implements CommandExecutor {

    /**
     * Static so the static UnbanPlayer can reach it; each new instance overwrites the value for
     * every caller.
     */
    private static databaseManager DatabaseManager;
    private static JDA jda;
    public UnbanCommand(databaseManager databaseManager, JDA jda) {
        DatabaseManager = databaseManager;
        this.jda = jda;
    }

    /**
     * Returning false with no arguments makes Bukkit show the command's usage text. Example: args
     * ["Steve", "griefing", "fixed"] give player "Steve" and reason "griefing fixed".
     */
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length == 0) {
            return false;
        }
        String player = args[0];
        String reason = (args.length > 1) ? String.join(" ", Arrays.copyOfRange(args, 1, args.length)) : config.getString("unban-no-reason");

        UnbanPlayer(player, sender, reason, sender.getName());

        return true;
    }
    /**
     * sender may be null, and every chat reply is guarded for that; sendername is passed
     * separately so the embed's admin field still has a name when there is no sender.
     */
    public static void UnbanPlayer(String player, CommandSender sender, String reason, String sendername){
        // The manager hands out its one shared connection, so closing it here closes that
        // connection too; the next getConnection call reopens it through connect().
        try (Connection connection = DatabaseManager.getConnection()) {
            boolean isBanned = false;

            // Only the existence of a row matters, and a match in either table counts as banned.
            try (PreparedStatement checkBanStatement = connection.prepareStatement("SELECT * FROM bans WHERE player = ?")) {
                checkBanStatement.setString(1, player);
                try (ResultSet resultSet = checkBanStatement.executeQuery()) {
                    if (resultSet.next()) {
                        isBanned = true;
                    }
                }
            }

            try (PreparedStatement checkTempBanStatement = connection.prepareStatement("SELECT * FROM tempbans WHERE player = ?")) {
                checkTempBanStatement.setString(1, player);
                try (ResultSet resultSet = checkTempBanStatement.executeQuery()) {
                    if (resultSet.next()) {
                        isBanned = true;
                    }
                }
            }

            // Returning here skips both deletes and the Discord notice.
            if (!isBanned) {
                if (sender != null) {
                    sender.sendMessage(ChatColor.RED + config.getString("unban-player-not-banned")
                            .replace("$player$", player));
                }
                return;
            }

            // Both deletes run whichever table held the match, removing every row with this name
            // from each table.
            try (PreparedStatement unbanStatement = connection.prepareStatement("DELETE FROM bans WHERE player = ?")) {
                unbanStatement.setString(1, player);
                unbanStatement.executeUpdate();
            }

            try (PreparedStatement unbanTempStatement = connection.prepareStatement("DELETE FROM tempbans WHERE player = ?")) {
                unbanTempStatement.setString(1, player);
                unbanTempStatement.executeUpdate();
            }

            if (sender != null) {
                sender.sendMessage(ChatColor.GREEN + config.getString("unban-successfully")
                        .replace("$player$", player));
            }

            // The embed is built before the channel lookup, so it can be used by any of the send
            // branches below.
            EmbedBuilder embedBuilder = new EmbedBuilder();
            embedBuilder.setColor(Color.GREEN);
            embedBuilder.setAuthor(config.getString("unban-embed-title")
                            .replace("$player$", player),
                    null,
                    config.getString("general-embed-author-url")
                            .replace("$player$", player));
            embedBuilder.addField(config.getString("general-reason-embed-field"), reason,true);
            embedBuilder.addField(config.getString("general-admin-embed-field"), sendername,true);

            // A missing or empty channel id skips Discord entirely without telling the sender;
            // only an id that does not resolve to a channel produces a message.
            String channelId = config.getString("discord-channel-id");
            if(channelId != null && !channelId.isEmpty()) {
                TextChannel channel = jda.getTextChannelById(channelId);
                if (channel != null) {
                    if(DiscordBansN.checkDiscordSRV()) {
                        // The name is turned into a UUID through Bukkit's offline player, and that
                        // UUID into the linked Discord id.
                        String discordId = DiscordSRV.getPlugin().getAccountLinkManager().getDiscordId(Bukkit.getOfflinePlayer(player).getUniqueId());
                        if(discordId != null) {
                            User user = DiscordUtil.getJda().getUserById(discordId);

                            if (user != null) {
                                // The mention is sent only when the linked user is found through
                                // DiscordSRV's JDA; otherwise the embed goes out alone.
                                channel.sendMessage(user.getAsMention()).addEmbeds(embedBuilder.build()).queue();
                                // The role is removed in the first guild of this class's JDA, and
                                // only when the linked user was found.
                                Guild guild = jda.getGuilds().getFirst();
                                if (guild != null) {
                                    if(config.getString("ban-role-id") != null) {
                                        Role role = guild.getRoleById(config.getString("ban-role-id"));
                                        if (role != null) {
                                            // queue() sends the request asynchronously, so its
                                            // outcome is not seen here.
                                            guild.removeRoleFromMember(UserSnowflake.fromId(discordId), role).queue();
                                        }
                                    }
                                }
                            } else {
                                channel.sendMessageEmbeds(embedBuilder.build()).queue();
                            }
                        }else{
                            channel.sendMessageEmbeds(embedBuilder.build()).queue();
                        }
                    }else{
                        channel.sendMessageEmbeds(embedBuilder.build()).queue();
                    }
                } else {
                    if (sender != null) {
                        sender.sendMessage(ChatColor.RED + config.getString("general-discord-channel-not-found"));
                    }
                }
            }
        } catch (SQLException e) {
            // When a query fails, the steps after it, including the Discord notice, do not run.
            e.printStackTrace();
            if (sender != null) {
                sender.sendMessage(ChatColor.RED + config.getString("error-database"));
            }
        }
    }
}
