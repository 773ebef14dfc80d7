// Stand-in for Paper 1.21's org.bukkit.command.CommandSender (with Permissible's hasPermission).
package org.bukkit.command;

public interface CommandSender {
    void sendMessage(String message);

    String getName();

    boolean hasPermission(String name);
}
