package org.bukkit.command;

/** Stand-in for the Bukkit API's PluginCommand: a command of plugin.yml and its executor. */
public class PluginCommand extends Command {

    private CommandExecutor executor;

    public PluginCommand(String usage) {
        super(usage);
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    public CommandExecutor getExecutor() {
        return executor;
    }
}
