/*
 * Collects the amount and unit price of a new buy order from a player's chat messages, one step
 * per message. startSession records the material and prompts for an amount. handleInput, given
 * each chat line, moves a session from WAITING_AMOUNT to WAITING_PRICE, then removes it and passes
 * material, amount and price to the plugin's OrderCreationHandler. Sessions live in a concurrent
 * map keyed by player UUID, so each player has at most one.
 */
package com.solrovik.managers;

import com.solrovik.SolroVikPlugin;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Material;
import org.bukkit.entity.Player;

public class ChatInputManager {

    private final SolroVikPlugin plugin;

    public enum Stage { WAITING_AMOUNT, WAITING_PRICE }

    /**
     * Progress of one player's order dialogue; amount stays 0 until a valid amount moves stage to
     * WAITING_PRICE.
     */
    public static class Session {
        public final Material material;
        public Stage stage;
        public int amount = 0;
        public Session(Material material) {
            this.material = material;
            this.stage = Stage.WAITING_AMOUNT;
        }
    }

    private final Map<UUID, Session> sessions = new ConcurrentHashMap<>();

    public ChatInputManager(SolroVikPlugin plugin) {
        this.plugin = plugin;
    }

    /** Oyuncu için yeni bir sipariş oluşturma oturumu başlat */
    public void startSession(Player player, Material material) {
        // put replaces any earlier session, so starting again drops a half-entered order.
        sessions.put(player.getUniqueId(), new Session(material));
        player.closeInventory();
        plugin.getMessages().send(player, "order-create-prompt-amount");
    }

    public boolean hasSession(Player player) {
        return sessions.containsKey(player.getUniqueId());
    }

    public Session getSession(Player player) {
        return sessions.get(player.getUniqueId());
    }

    public void removeSession(Player player) {
        sessions.remove(player.getUniqueId());
    }

    /**
     * Oyuncunun chat'e gönderdiği mesajı işle.
     * @return true ise mesaj işlendi ve normal chat'e gösterilmemeli.
     */
    public boolean handleInput(Player player, String message) {
        Session session = sessions.get(player.getUniqueId());
        if (session == null) return false;

        // Çıkış komutu
        if (message.equalsIgnoreCase("iptal") || message.equalsIgnoreCase("cancel")) {
            // The cancel words are matched ignoring case but before trimming, and they work in
            // either stage.
            sessions.remove(player.getUniqueId());
            plugin.getMessages().send(player, "order-create-cancelled");
            return true;
        }

        switch (session.stage) {
            case WAITING_AMOUNT -> {
                try {
                    int amount = Integer.parseInt(message.trim());
                    // Zero and negative numbers go down the same path as unparsable text, so "0"
                    // and "abc" both keep the session at WAITING_AMOUNT and send the
                    // invalid-amount message.
                    if (amount <= 0) throw new NumberFormatException();
                    session.amount = amount;
                    session.stage = Stage.WAITING_PRICE;
                    plugin.getMessages().send(player, "order-create-prompt-price");
                } catch (NumberFormatException e) {
                    plugin.getMessages().send(player, "order-create-invalid-amount");
                }
                return true;
            }
            case WAITING_PRICE -> {
                try {
                    // A decimal comma is accepted, so "2,5" becomes 2.5. isFinite then rejects NaN
                    // and Infinity, which parseDouble would otherwise accept.
                    double price = Double.parseDouble(message.trim().replace(",", "."));
                    if (!Double.isFinite(price) || price <= 0) throw new NumberFormatException();
                    // The session is removed before createOrder, so the player's next chat line is
                    // no longer taken as order input.
                    sessions.remove(player.getUniqueId());
                    plugin.getOrderCreationHandler().createOrder(
                            player, session.material, session.amount, price);
                } catch (NumberFormatException e) {
                    plugin.getMessages().send(player, "order-create-invalid-price");
                }
                return true;
            }
        }
        return true;
    }
}
