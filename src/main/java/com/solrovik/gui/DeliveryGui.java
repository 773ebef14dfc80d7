/*
 * Builds the 54-slot delivery screen for a single order. Slots 0–44 are left empty as the area
 * where a player drops items, and the bottom row holds black filler with a back button, an info
 * item and a confirm button. The info item shows the order's material, remaining count and unit
 * price as they were when this view was built. getOrder exposes the order the view belongs to.
 */
package com.solrovik.gui;

import com.solrovik.SolroVikPlugin;
import com.solrovik.models.Order;
import com.solrovik.utils.GuiUtil;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.jetbrains.annotations.NotNull;

public class DeliveryGui implements InventoryHolder {

    private final SolroVikPlugin plugin;
    private final Inventory inventory;
    private final Order order;

    // Delivery slots 0-44
    public static final int SLOT_CONFIRM = 49;
    public static final int SLOT_BACK = 45;
    public static final int SLOT_INFO = 47;

    /**
     * Slots below this index form the drop grid, and build() never places items there.
     */
    public static final int GRID_SIZE = 45;

    public DeliveryGui(SolroVikPlugin plugin, Order order) {
        this.plugin = plugin;
        this.order = order;
        this.inventory = GuiUtil.createInventory(this, 54,
                plugin.getMessages().get("gui-deliver-items"));
        build();
    }

    private void build() {
        // Starting at GRID_SIZE fills only the bottom row (45–53). The back, info and confirm
        // items are set afterwards and replace the filler in slots 45, 47 and 49.
        for (int i = GRID_SIZE; i < 54; i++) {
            inventory.setItem(i, GuiUtil.makeFiller(Material.BLACK_STAINED_GLASS_PANE));
        }

        inventory.setItem(SLOT_BACK, GuiUtil.makeItem(Material.ARROW,
                plugin.getMessages().get("btn-back"),
                "§7Pazara geri dön (eşyalar iade edilir)"));

        inventory.setItem(SLOT_INFO, GuiUtil.makeItem(
                order.getMaterial(),
                "§6§l" + GuiUtil.materialName(order.getMaterial()),
                "§8───────────────────",
                "§7Bu siparişe sadece §f" + GuiUtil.materialName(order.getMaterial()),
                "§7koyabilirsin. Yanlış eşyalar reddedilir.",
                "§7Kalan: §f" + order.getRemainingAmount() + " §7adet",
                "§7Birim Fiyat: §a$" + String.format("%.2f", order.getPricePerUnit()),
                "§8───────────────────",
                "§7Yukarıdaki §e45 §7slota eşyaları bırak."
        ));

        // The confirm button is set last, so it replaces the filler at slot 49.
        inventory.setItem(SLOT_CONFIRM, GuiUtil.makeGlowItem(Material.LIME_WOOL,
                plugin.getMessages().get("btn-confirm"),
                "§7Teslimatı onayla ve ödemeyi al."));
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
