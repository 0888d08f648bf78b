/*
 * Links live only in memory and are made by the console command link, unlike DiscordSRV's stored
 * account links.
 */
package github.scarsz.discordsrv;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Stand-in for the DiscordSRV plugin: keeps links from Minecraft players to Discord ids, made with
 * the console command "link player discordId".
 */
public class DiscordSRV extends JavaPlugin {

    private static DiscordSRV plugin;
    private final AccountLinkManager accountLinkManager = new AccountLinkManager();

    public static DiscordSRV getPlugin() {
        return plugin;
    }

    public AccountLinkManager getAccountLinkManager() {
        return accountLinkManager;
    }

    @Override
    public void onEnable() {
        plugin = this;
        getCommand("link").setExecutor((sender, command, label, args) -> {
            if (args.length != 2) {
                return false;
            }
            accountLinkManager.links.put(Bukkit.getOfflinePlayer(args[0]).getUniqueId(), args[1]);
            sender.sendMessage(args[0] + " is linked to " + args[1]);
            return true;
        });
    }

    public static class AccountLinkManager {

        private final Map<UUID, String> links = new HashMap<>();

        public String getDiscordId(UUID uuid) {
            return links.get(uuid);
        }
    }
}
