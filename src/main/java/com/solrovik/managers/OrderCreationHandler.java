/*
 * Turns a finished chat dialogue into a stored buy order. It checks the player's active order
 * count against a configured limit, checks the balance and withdraws the full cost up front, then
 * inserts the order and refunds if the insert yields null. Each step runs in the callback of the
 * previous asynchronous database call, and every message or GUI action is handed to
 * SchedulerUtil.runSync. On success it sends a summary and opens the player's orders list at page
 * 0.
 */
package com.solrovik.managers;

import com.solrovik.SolroVikPlugin;
import com.solrovik.gui.YourOrdersGui;
import com.solrovik.utils.GuiUtil;
import com.solrovik.utils.SchedulerUtil;

import java.util.Map;

import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

public class OrderCreationHandler {

    private final SolroVikPlugin plugin;

    public OrderCreationHandler(SolroVikPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Sipariş oluşturma işlemini başlat.
     * Parayı peşin çeker, siparişi veritabanına kaydeder.
     */
    public void createOrder(Player player, Material material, int amount, double pricePerUnit) {
        // Both limits come from config, with defaults of 10 orders per player and 7 days to
        // expiry.
        int maxOrders = plugin.getConfig().getInt("orders.max-per-player", 10);
        int expiryDays = plugin.getConfig().getInt("orders.default-expiry-days", 7);

        // Example: 64 units at 2.5 each cost 160.0, all charged now. A huge product can reach
        // Infinity, which the isFinite check below rejects.
        double totalCost = amount * pricePerUnit;

        // Maksimum sipariş sayısı kontrolü (async DB sorgusu)
        plugin.getDatabaseManager().countActiveOrdersByPlayer(player.getUniqueId()).thenAccept(count -> {
            if (count >= maxOrders) {
                SchedulerUtil.runSync(plugin, player, () ->
                        plugin.getMessages().send(player, "order-create-max-orders",
                                Map.of("max", String.valueOf(maxOrders))));
                return;
            }

            // Bakiye kontrolü
            OfflinePlayer offlinePlayer = plugin.getServer().getOfflinePlayer(player.getUniqueId());
            double balance = plugin.getEconomyManager().getBalance(offlinePlayer);
            // Written as !(balance >= totalCost) so that a NaN balance also counts as
            // insufficient.
            if (!Double.isFinite(totalCost) || !(balance >= totalCost)) {
                SchedulerUtil.runSync(plugin, player, () ->
                        plugin.getMessages().send(player, "order-create-insufficient-funds",
                                Map.of("price", String.format("%.2f", totalCost),
                                       "balance", String.format("%.2f", balance))));
                return;
            }

            // Parayı peşin çek
            if (!plugin.getEconomyManager().withdraw(offlinePlayer, totalCost)) {
                // If the withdrawal fails nothing has been stored yet, so the flow stops and no
                // refund is needed.
                SchedulerUtil.runSync(plugin, player, () ->
                        player.sendMessage("§cBakiyenizden ödeme alınamadı, sipariş oluşturulmadı."));
                return;
            }

            // Veritabanına ekle
            plugin.getDatabaseManager().createOrder(
                    player.getUniqueId(), player.getName(),
                    material, amount, pricePerUnit, expiryDays).thenAccept(order -> {

                // A null order means the insert failed after the money was taken, so the same
                // totalCost is deposited back.
                if (order == null) {
                    // Para iade et
                    plugin.getEconomyManager().deposit(offlinePlayer, totalCost);
                    SchedulerUtil.runSync(plugin, player, () ->
                            player.sendMessage("§cSipariş oluşturulurken hata oluştu. Bakiyeniz iade edildi."));
                    return;
                }

                SchedulerUtil.runSync(plugin, player, () -> {
                    // Prices are shown with two decimals, so 2.5 appears as 2.50.
                    plugin.getMessages().send(player, "order-create-success", Map.of(
                            "amount", String.valueOf(amount),
                            "material", GuiUtil.materialName(material),
                            "price", String.format("%.2f", pricePerUnit),
                            "total", String.format("%.2f", totalCost)));

                    // Sipariş listesini aç
                    plugin.getDatabaseManager().getOrdersByPlayer(player.getUniqueId())
                            .thenAccept(orders ->
                                    SchedulerUtil.runSync(plugin, player, () ->
                                            new YourOrdersGui(plugin, orders, 0).open(player)));
                });
            });
        });
    }
}
