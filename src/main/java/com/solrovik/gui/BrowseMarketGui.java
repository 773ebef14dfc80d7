/*
 * Shows active market orders as a paged 54-slot chest view. A gray border frames an inner 7×4 grid
 * that holds up to 28 orders per page, with a back arrow and, only when there are more pages,
 * previous and next arrows in the bottom row. The view is built once in the constructor, so each
 * item's lore is a snapshot taken at that moment. Implementing InventoryHolder ties the inventory
 * to this object, and getOrders and getPage expose the list and page that a grid slot was built
 * from.
 */
package com.solrovik.gui;

import com.solrovik.SolroVikPlugin;
import com.solrovik.models.Order;
import com.solrovik.utils.GuiUtil;

import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;

public class BrowseMarketGui implements InventoryHolder {

    private final SolroVikPlugin plugin;
    private final Inventory inventory;
    private final List<Order> orders;
    private final int page;

    /**
     * Must equal the length of the slots array in build(). If they differ, pages would skip or
     * repeat orders.
     */
    public static final int ITEMS_PER_PAGE = 28;

    /**
     * These control slots lie in the bottom border row, so build() places them after the filler
     * and they overwrite it.
     */
    public static final int SLOT_BACK = 45;
    public static final int SLOT_PREV = 48;
    public static final int SLOT_NEXT = 50;

    public BrowseMarketGui(SolroVikPlugin plugin, List<Order> orders, int page) {
        this.plugin = plugin;
        this.orders = orders;
        this.page = page;
        this.inventory = GuiUtil.createInventory(this, 54, plugin.getMessages().get("gui-browse-market"));
        build();
    }

    private void build() {
        // Top and bottom rows
        for (int i = 0; i < 9; i++) {
            inventory.setItem(i, GuiUtil.makeFiller(Material.GRAY_STAINED_GLASS_PANE));
            inventory.setItem(45 + i, GuiUtil.makeFiller(Material.GRAY_STAINED_GLASS_PANE));
        }

        // Side columns
        for (int row = 1; row < 5; row++) {
            inventory.setItem(row * 9, GuiUtil.makeFiller(Material.GRAY_STAINED_GLASS_PANE));
            inventory.setItem(row * 9 + 8, GuiUtil.makeFiller(Material.GRAY_STAINED_GLASS_PANE));
        }

        // Order display slots
        int[] slots = {10, 11, 12, 13, 14, 15, 16, 19, 20, 21, 22, 23, 24, 25,
                       28, 29, 30, 31, 32, 33, 34, 37, 38, 39, 40, 41, 42, 43};

        // With page 1, start is 28, so the grid shows list indices 28 through 55.
        int start = page * ITEMS_PER_PAGE;
        for (int i = 0; i < slots.length; i++) {
            int orderIndex = start + i;
            // A short final page leaves its trailing grid slots empty.
            if (orderIndex < orders.size()) {
                inventory.setItem(slots[i], buildMarketItem(orders.get(orderIndex)));
            }
        }

        // Controls
        inventory.setItem(SLOT_BACK, GuiUtil.makeItem(Material.ARROW,
                plugin.getMessages().get("btn-back"),
                "§7Ana Menüye dön"));

        if (page > 0) {
            inventory.setItem(SLOT_PREV, GuiUtil.makeItem(Material.ARROW,
                    plugin.getMessages().get("btn-prev-page")));
        }

        // With 0 orders, ceil(0)−1 = −1 is clamped to 0. With 28 orders the value is 0 and there
        // is no next arrow; with 29 it is 1, so page 0 gets a next arrow.
        int maxPage = Math.max(0, (int) Math.ceil((double) orders.size() / ITEMS_PER_PAGE) - 1);
        if (page < maxPage) {
            inventory.setItem(SLOT_NEXT, GuiUtil.makeItem(Material.ARROW,
                    plugin.getMessages().get("btn-next-page")));
        }
    }

    private ItemStack buildMarketItem(Order order) {
        Instant now = Instant.now();
        // After expiry totalMins is negative and Java's remainder keeps the sign, so each part is
        // clamped to 0. For example, 1505 minutes gives 1 day, (1505 % 1440) / 60 = 1 hour and
        // 1505 % 60 = 5 minutes, shown as "1g 1s 5d".
        long totalMins = ChronoUnit.MINUTES.between(now, order.getExpiresAt());
        long days = Math.max(0, totalMins / (24 * 60));
        long hours = Math.max(0, (totalMins % (24 * 60)) / 60);
        long mins = Math.max(0, totalMins % 60);
        String timeLeft = days + "g " + hours + "s " + mins + "d";

        // Counts only the units still outstanding, not the order's full total.
        double totalValue = order.getRemainingAmount() * order.getPricePerUnit();

        return GuiUtil.makeItem(
                order.getMaterial(),
                "§6§l" + GuiUtil.materialName(order.getMaterial()),
                "§8───────────────────",
                "§7Alıcı: §f" + order.getBuyerName(),
                "§7Kalan: §f" + order.getRemainingAmount() + " §7/ §f" + order.getTotalAmount(),
                "§7Birim Fiyat: §a$" + String.format("%.2f", order.getPricePerUnit()),
                "§7Toplam Değer: §a$" + String.format("%.2f", totalValue),
                "§7Sona Erer: §e" + timeLeft,
                "§8───────────────────",
                "§eSol tık §7ile teslimat yap"
        );
    }

    public List<Order> getOrders() {
        return orders;
    }

    public int getPage() {
        return page;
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
