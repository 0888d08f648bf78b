package org.bukkit.plugin;

import org.bukkit.plugin.java.ConsoleHost;
import org.bukkit.plugin.java.JavaPlugin;

/** Stand-in for the Bukkit API's PluginManager: finds the plugins that the console host enabled. */
public class PluginManager {

    public JavaPlugin getPlugin(String name) {
        return ConsoleHost.plugins.get(name);
    }
}
