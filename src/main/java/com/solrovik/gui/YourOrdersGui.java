/*
 * Builds a 54-slot chest inventory listing orders, 28 per page, each shown as an item whose lore
 * gives status, fill progress, unit price, time left and stash count. The constructor creates the
 * inventory with this object as its holder and fills it at once, so each instance is a fixed
 * snapshot of the list (held by reference, not copied) and page it was given. Slot constants,
 * getters and getInventory are public, so outside code can match slots to the back, page and
 * new-order buttons and to orders.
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

public class YourOrdersGui implements InventoryHolder {

    private final SolroVikPlugin plugin;
    private final Inventory inventory;
    private final List<Order> orders;
    private final int page;

    /**
     * Must equal the length of the slots array in build, or consecutive pages would skip or repeat
     * orders.
     */
    public static final int ITEMS_PER_PAGE = 28;
    public static final int SLOT_BACK = 45;
    public static final int SLOT_PREV = 48;
    public static final int SLOT_NEXT = 50;
    public static final int SLOT_NEW_ORDER = 52;

    public YourOrdersGui(SolroVikPlugin plugin, List<Order> orders, int page) {
        this.plugin = plugin;
        this.orders = orders;
        this.page = page;
        this.inventory = GuiUtil.createInventory(this, 54, plugin.getMessages().get("gui-your-orders"));
        // Runs last so plugin, orders, page and inventory are all assigned before build reads
        // them.
        build();
    }

    private void build() {
        // Filler
        for (int i = 0; i < 9; i++) {
            inventory.setItem(i, GuiUtil.makeFiller(Material.BLACK_STAINED_GLASS_PANE));
            // The top and bottom rows are filled first; the navigation buttons set later overwrite
            // bottom-row panes at slots 45, 48, 50 and 52.
            inventory.setItem(45 + i, GuiUtil.makeFiller(Material.BLACK_STAINED_GLASS_PANE));
        }

        // İçerik slotları (28 slot)
        int[] slots = {10,11,12,13,14,15,16, 19,20,21,22,23,24,25, 28,29,30,31,32,33,34, 37,38,39,40,41,42,43};
        // page must be non-negative, since a negative start would make orders.get throw; page 1
        // starts at index 28.
        int start = page * ITEMS_PER_PAGE;
        for (int i = 0; i < slots.length; i++) {
            int orderIndex = start + i;
            // On the last page, slots past the end of the list stay empty.
            if (orderIndex < orders.size()) {
                inventory.setItem(slots[i], buildOrderItem(orders.get(orderIndex)));
            }
        }

        // Yan paneller
        for (int row = 1; row < 5; row++) {
            // Fills the left and right border columns of rows 1 to 4; row * 9 + 17 equals the
            // right edge of the following row.
            inventory.setItem(row * 9, GuiUtil.makeFiller(Material.BLACK_STAINED_GLASS_PANE));
            inventory.setItem(row * 9 + 8, GuiUtil.makeFiller(Material.BLACK_STAINED_GLASS_PANE));
            inventory.setItem(row * 9 + 17, GuiUtil.makeFiller(Material.BLACK_STAINED_GLASS_PANE));
        }

        // Navigasyon
        inventory.setItem(SLOT_BACK, GuiUtil.makeItem(Material.ARROW, plugin.getMessages().get("btn-back"),
            "§7Ana Menüye dön"));

        // The previous-page button only appears after the first page.
        if (page > 0) {
            inventory.setItem(SLOT_PREV, GuiUtil.makeItem(Material.ARROW, plugin.getMessages().get("btn-prev-page")));
        }

        // Index of the last page: 30 orders give ceil(30 / 28) - 1 = 1, 28 orders give 0, and an
        // empty list gives -1, so no next button shows.
        int maxPage = (int) Math.ceil((double) orders.size() / ITEMS_PER_PAGE) - 1;
        if (page < maxPage) {
            inventory.setItem(SLOT_NEXT, GuiUtil.makeItem(Material.ARROW, plugin.getMessages().get("btn-next-page")));
        }

        inventory.setItem(SLOT_NEW_ORDER, GuiUtil.makeGlowItem(Material.WRITABLE_BOOK,
            plugin.getMessages().get("btn-new-order"),
            "§7Yeni bir satın alma siparişi oluştur."));
    }

    private ItemStack buildOrderItem(Order order) {
        String statusColor = switch (order.getStatus()) {
            case ACTIVE    -> order.isExpired() ? "§7" : "§a";
            case COMPLETED -> "§2";
            case EXPIRED   -> "§7";
            case CANCELLED -> "§c";
        };

        String statusLabel = switch (order.getStatus()) {
            // An ACTIVE order whose isExpired is true is labelled with the expired message instead
            // of the active one.
            case ACTIVE    -> order.isExpired() ? plugin.getMessages().get("status-expired") : plugin.getMessages().get("status-active");
            case COMPLETED -> plugin.getMessages().get("status-completed");
            case EXPIRED   -> plugin.getMessages().get("status-expired");
            case CANCELLED -> plugin.getMessages().get("status-cancelled");
        };

        String timeLeft = formatTimeLeft(order);
        String stashInfo = order.getStashAmount() > 0
            ? "§e" + order.getStashAmount() + " §7eşya depoda bekliyor"
            : "§7Depo boş";

        return GuiUtil.makeItem(
            order.getMaterial(),
            "§6§l" + GuiUtil.materialName(order.getMaterial()),
            "§8\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500",
            "§7Durum: " + statusLabel,
            "§7İlerleme: §f" + order.getFilledAmount() + " §7/ §f" + order.getTotalAmount(),
            "§7Birim Fiyat: §a$" + String.format("%.2f", order.getPricePerUnit()),
            "§7Sona Erer: §e" + timeLeft,
            stashInfo,
            "§8\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500",
            "§eSol tık §7için detay görüntüle"
        );
    }

    private String formatTimeLeft(Order order) {
        // Any status other than ACTIVE shows the expired text, whatever its expiry time.
        if (order.getStatus() != Order.Status.ACTIVE) return plugin.getMessages().get("time-expired");
        Instant now = Instant.now();
        if (now.isAfter(order.getExpiresAt())) return plugin.getMessages().get("time-expired");

        // Counts whole minutes, dropping any partial minute; 1500 minutes give 1 day, 60 % 60
        // hours = 1, 0 minutes, so "1g 1s 0d".
        long totalMins = ChronoUnit.MINUTES.between(now, order.getExpiresAt());
        long days = totalMins / 1440;
        long hours = (totalMins % 1440) / 60;
        long mins = totalMins % 60;
        return days + "g " + hours + "s " + mins + "d";
    }

    public List<Order> getOrders() { return orders; }
    public int getPage() { return page; }

    public void open(Player player) {
        player.openInventory(inventory);
    }

    @Override
    public @NotNull Inventory getInventory() {
        return inventory;
    }
}
