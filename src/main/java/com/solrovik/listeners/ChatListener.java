/*
 * Keeps chat from players with an open chat-input session out of public chat and passes those
 * lines to the chat input manager. The session is dropped when the player quits. LOWEST priority
 * makes this handler run before other listeners of the chat event.
 */
package com.solrovik.listeners;

import com.solrovik.SolroVikPlugin;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class ChatListener implements Listener {

    private final SolroVikPlugin plugin;

    public ChatListener(SolroVikPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onChat(AsyncPlayerChatEvent event) {
        if (!plugin.getChatInputManager().hasSession(event.getPlayer())) return;

        // Chat input for an active session is not broadcast
        event.setCancelled(true);
        plugin.getChatInputManager().handleInput(event.getPlayer(), event.getMessage());
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        // Dropping the session on quit keeps an unfinished session from catching the player's chat
        // after they rejoin.
        plugin.getChatInputManager().removeSession(event.getPlayer());
    }
}
