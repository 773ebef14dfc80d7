// Stand-in for Paper 1.21's org.bukkit.command.PluginCommand: a plugin.yml command that hands
// itself to the plugin's executor and tab completer. The stand-in host makes one per plugin.yml command.
package org.bukkit.command;

import java.util.List;

public final class PluginCommand extends Command {
    private CommandExecutor executor;
    private TabCompleter completer;

    public PluginCommand(String name) {
        super(name);
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    public void setTabCompleter(TabCompleter completer) {
        this.completer = completer;
    }

    @Override
    public boolean execute(CommandSender sender, String commandLabel, String[] args) {
        return executor != null && executor.onCommand(sender, this, commandLabel, args);
    }

    @Override
    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        List<String> found = completer == null ? null : completer.onTabComplete(sender, this, alias, args);
        return found == null ? List.of() : found;
    }
}
