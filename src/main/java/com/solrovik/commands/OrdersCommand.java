/*
 * Handles the orders command and its tab completion. A first argument of reload, in any case, is
 * checked before the sender type, so the console can use it too. It needs the admin permission,
 * then reloads the plugin and replies. Any other call opens the main menu for a player and refuses
 * other senders. Each reply is the message prefix followed by the text for a message key.
 */
package com.solrovik.commands;

import com.solrovik.SolroVikPlugin;
import com.solrovik.gui.MainMenuGui;

import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * /orders opens the main menu. /orders reload is for admins, from the game or the console.
 */
public class OrdersCommand implements CommandExecutor, TabCompleter {

    public static final String ADMIN_PERMISSION = "solrovik.admin";

    private final SolroVikPlugin plugin;

    public OrdersCommand(SolroVikPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length > 0 && args[0].equalsIgnoreCase("reload")) {
            if (!sender.hasPermission(ADMIN_PERMISSION)) {
                reply(sender, "no-permission");
                return true;
            }
            plugin.reloadPlugin();
            reply(sender, "reload-success");
            return true;
        }

        if (!(sender instanceof Player player)) {
            reply(sender, "player-only");
            return true;
        }

        new MainMenuGui(plugin).open(player);
        // Every branch returns true, so Bukkit never prints the command's usage text.
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        // Suggests reload only for the first argument and only to admins; for example re or RE
        // matches.
        if (args.length == 1 && sender.hasPermission(ADMIN_PERMISSION)
                && "reload".startsWith(args[0].toLowerCase())) {
            return List.of("reload");
        }
        return List.of();
    }

    private void reply(CommandSender sender, String key) {
        sender.sendMessage(plugin.getMessages().getPrefix() + plugin.getMessages().get(key));
    }
}
