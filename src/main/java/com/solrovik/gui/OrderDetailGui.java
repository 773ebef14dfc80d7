/*
 * Builds a 54-slot detail view for one order, framed by a black border. A central glowing item
 * summarises status, progress, unit price, total, spent and unspent amounts, time left and stash
 * count. A cancel button is added only while the order is active and not past its expiry, and a
 * collect button only while its stash holds items. All values are read from the Order once, at
 * construction.
 */
package com.solrovik.gui;

import com.solrovik.SolroVikPlugin;
import com.solrovik.models.Order;
import com.solrovik.utils.GuiUtil;

import java.time.Instant;
import java.time.temporal.ChronoUnit;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;

public class OrderDetailGui implements InventoryHolder {

    private final SolroVikPlugin plugin;
    private final Inventory inventory;
    private final Order order;

    /**
     * Cancel and collect sit inside the frame in the fourth row, while the back button sits in the
     * bottom border row and replaces the filler there.
     */
    public static final int SLOT_CANCEL = 29;
    public static final int SLOT_COLLECT = 33;
    public static final int SLOT_BACK = 49;
    public static final int SLOT_ORDER_DISPLAY = 13;

    public OrderDetailGui(SolroVikPlugin plugin, Order order) {
        this.plugin = plugin;
        this.order = order;
        this.inventory = GuiUtil.createInventory(this, 54,
                plugin.getMessages().get("gui-order-detail"));
        build();
    }

    private void build() {
        // Border
        for (int i = 0; i < 9; i++) {
            inventory.setItem(i, GuiUtil.makeFiller(Material.BLACK_STAINED_GLASS_PANE));
            inventory.setItem(45 + i, GuiUtil.makeFiller(Material.BLACK_STAINED_GLASS_PANE));
        }
        for (int row = 1; row < 5; row++) {
            inventory.setItem(row * 9, GuiUtil.makeFiller(Material.BLACK_STAINED_GLASS_PANE));
            inventory.setItem(row * 9 + 8, GuiUtil.makeFiller(Material.BLACK_STAINED_GLASS_PANE));
        }

        // An ACTIVE order whose expiry time has passed is labelled as expired even though its
        // status is still ACTIVE. This switch expression has no default branch, so adding a Status
        // constant makes it fail to compile until that constant is handled.
        String statusLabel = switch (order.getStatus()) {
            case ACTIVE -> order.isExpired() ? plugin.getMessages().get("status-expired")
                                               : plugin.getMessages().get("status-active");
            case COMPLETED -> plugin.getMessages().get("status-completed");
            case EXPIRED -> plugin.getMessages().get("status-expired");
            case CANCELLED -> plugin.getMessages().get("status-cancelled");
        };

        String timeLeft = formatTimeLeft();

        double totalEscrowed = order.getTotalCost();
        double spent = order.getSpentAmount();
        double unspent = order.getUnspentBalance();

        ItemStack orderDisplay = GuiUtil.makeGlowItem(
                order.getMaterial(),
                "§6§l" + GuiUtil.materialName(order.getMaterial()),
                "§8───────────────────",
                "§7Sipariş #" + order.getId(),
                "§7Durum: " + statusLabel,
                "§7İlerleme: §f" + order.getFilledAmount() + " §7/ §f" + order.getTotalAmount(),
                "§7Birim Fiyat: §a$" + String.format("%.2f", order.getPricePerUnit()),
                "§7Toplam: §a$" + String.format("%.2f", totalEscrowed),
                "§7Harcanan: §a$" + String.format("%.2f", spent),
                "§7Kalan Emanet: §a$" + String.format("%.2f", unspent),
                "§7Sona Erer: §e" + timeLeft,
                "§7Depodaki Eşyalar: §f" + order.getStashAmount(),
                "§8───────────────────"
        );

        inventory.setItem(SLOT_ORDER_DISPLAY, orderDisplay);

        // Uses the same "active and not past expiry" test as the status label, so an order shown
        // as expired never offers cancel.
        if (order.getStatus() == Order.Status.ACTIVE && !order.isExpired()) {
            inventory.setItem(SLOT_CANCEL, GuiUtil.makeItem(
                    Material.BARRIER,
                    plugin.getMessages().get("btn-cancel-order"),
                    "§7Siparişi iptal et ve kalan",
                    "§7§a$" + String.format("%.2f", unspent) + " §7iade al."
            ));
        }

        // When the stash is empty, slot 33 is left blank and no collect button is shown.
        if (order.getStashAmount() > 0) {
            inventory.setItem(SLOT_COLLECT, GuiUtil.makeGlowItem(
                    Material.CHEST,
                    plugin.getMessages().get("btn-collect-items"),
                    "§7Depodaki §f" + order.getStashAmount() + " §7eşyayı topla."
            ));
        }

        inventory.setItem(SLOT_BACK, GuiUtil.makeItem(Material.ARROW,
                plugin.getMessages().get("btn-back"),
                "§7Siparişlerime dön"));
    }

    /**
     * Any status other than ACTIVE, including COMPLETED and CANCELLED, returns the "time-expired"
     * text. An active order past its expiry returns early as well, so totalMins below is never
     * negative. For example, 3000 minutes gives 2 days, (3000 % 1440) / 60 = 2 hours and 0
     * minutes, shown as "2g 2s 0d".
     */
    private String formatTimeLeft() {
        if (order.getStatus() != Order.Status.ACTIVE) {
            return plugin.getMessages().get("time-expired");
        }
        Instant now = Instant.now();
        if (now.isAfter(order.getExpiresAt())) {
            return plugin.getMessages().get("time-expired");
        }
        long totalMins = ChronoUnit.MINUTES.between(now, order.getExpiresAt());
        long days = totalMins / (24 * 60);
        long hours = (totalMins % (24 * 60)) / 60;
        long mins = totalMins % 60;
        return days + "g " + hours + "s " + mins + "d";
    }

    public Order getOrder() {
        return order;
    }

    public void open(Player player) {
        player.openInventory(inventory);
    }

    @Override
    @NotNull
    public Inventory getInventory() {
        return inventory;
    }
}
