// Stand-in for Paper 1.21's org.bukkit.command.Command: a named command that runs and completes.
package org.bukkit.command;

import java.util.List;

public abstract class Command {
    protected Command(String name) {
    }

    public abstract boolean execute(CommandSender sender, String commandLabel, String[] args);

    public abstract List<String> tabComplete(CommandSender sender, String alias, String[] args);
}
