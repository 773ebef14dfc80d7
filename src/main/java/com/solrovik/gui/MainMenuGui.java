/*
 * Builds the 27-slot main menu: the border is drawn with black panes, and three glowing buttons
 * are placed for the player's orders, browsing the market and collecting stash items. The menu
 * holds no state beyond its inventory, and implementing InventoryHolder ties the inventory to this
 * object.
 */
package com.solrovik.gui;

import com.solrovik.SolroVikPlugin;
import com.solrovik.utils.GuiUtil;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.jetbrains.annotations.NotNull;

public class MainMenuGui implements InventoryHolder {

    private final SolroVikPlugin plugin;
    private final Inventory inventory;

    /**
     * In a 3×9 inventory, slots 11, 13 and 15 are in the middle row at columns 3, 5 and 7.
     */
    public static final int SLOT_MY_ORDERS = 11;
    public static final int SLOT_BROWSE = 13;
    public static final int SLOT_STASH = 15;

    public MainMenuGui(SolroVikPlugin plugin) {
        this.plugin = plugin;
        this.inventory = GuiUtil.createInventory(this, 27,
                plugin.getMessages().get("gui-main-menu"));
        build();
    }

    private void build() {
        GuiUtil.fillBorder(inventory, Material.BLACK_STAINED_GLASS_PANE);

        // The label text comes from the "btn-new-order" message key, while the lore describes
        // managing existing orders.
        inventory.setItem(SLOT_MY_ORDERS, GuiUtil.makeGlowItem(
                Material.BOOK,
                plugin.getMessages().get("btn-new-order"),
                "§7Aktif siparişlerini görüntüle,",
                "§7iptal et veya deponu topla."
        ));

        inventory.setItem(SLOT_BROWSE, GuiUtil.makeGlowItem(
                Material.COMPASS,
                plugin.getMessages().get("btn-browse-market"),
                "§7Tüm aktif pazar siparişlerini",
                "§7görüntüle ve teslim et."
        ));

        inventory.setItem(SLOT_STASH, GuiUtil.makeGlowItem(
                Material.CHEST,
                plugin.getMessages().get("btn-collect-stash"),
                "§7Depolarındaki teslim edilmiş",
                "§7eşyaları topla."
        ));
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
