// Stand-in for org.bukkit.command.Command, with PluginCommand's setExecutor: a command plugin.yml declares.
package org.bukkit.command;

public class Command {
    public final String name;
    public CommandExecutor executor;

    public Command(String name) {
        this.name = name;
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }
}
