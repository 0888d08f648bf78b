package org.bukkit.plugin.java;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.yaml.snakeyaml.Yaml;

/**
 * Stand-in for a Minecraft server, run at its console: enables every plugin whose plugin.yml is on
 * the classpath, with the data folder plugins/name/, runs each input line as a command of the plugin
 * that declares it, and disables the plugins at the end of input.
 */
public final class ConsoleHost {

    public static final Map<String, JavaPlugin> plugins = new LinkedHashMap<>();

    public static void main(String[] args) throws Exception {
        enable(new File("plugins"));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            if (!line.isBlank()) {
                dispatch(console(System.out), line);
            }
        }
        disable();
    }

    @SuppressWarnings("unchecked")
    public static void enable(File pluginsFolder) throws Exception {
        plugins.clear();
        Enumeration<URL> descriptions = ConsoleHost.class.getClassLoader().getResources("plugin.yml");
        while (descriptions.hasMoreElements()) {
            Map<String, Object> description;
            try (InputStream in = descriptions.nextElement().openStream()) {
                description = new Yaml().load(in);
            }
            JavaPlugin plugin = (JavaPlugin) Class.forName((String) description.get("main")).getConstructor().newInstance();
            plugin.name = (String) description.get("name");
            plugin.dataFolder = new File(pluginsFolder, plugin.name);
            ((Map<String, Map<String, String>>) description.getOrDefault("commands", Map.of()))
                    .forEach((label, command) -> plugin.commands.put(label, new PluginCommand(command.get("usage"))));
            plugins.put(plugin.name, plugin);
        }
        plugins.values().forEach(JavaPlugin::onEnable);
    }

    /** Runs one console line; when the executor returns false, the usage goes to the sender. */
    public static void dispatch(CommandSender sender, String line) {
        String[] words = line.trim().split("\\s+");
        String[] args = Arrays.copyOfRange(words, 1, words.length);
        for (JavaPlugin plugin : plugins.values()) {
            PluginCommand command = plugin.getCommand(words[0]);
            if (command != null) {
                if (!command.getExecutor().onCommand(sender, command, words[0], args)) {
                    sender.sendMessage(command.getUsage().replace("<command>", words[0]));
                }
                return;
            }
        }
        sender.sendMessage("Unknown command: " + words[0]);
    }

    public static void disable() {
        plugins.values().forEach(JavaPlugin::onDisable);
    }

    /** The console's sender, named CONSOLE, printing what it is sent. */
    public static CommandSender console(PrintStream out) {
        return new CommandSender() {
            public void sendMessage(String message) {
                out.println(message);
            }

            public String getName() {
                return "CONSOLE";
            }
        };
    }
}
