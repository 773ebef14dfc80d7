/*
 * Shows the configured allowed materials as a paged 54-slot picker for starting a new order. A
 * green border frames an inner 7×4 grid of up to 28 materials per page, with a title book at the
 * top centre and back, previous and next controls in the bottom row. The arrows appear only when
 * another page exists in that direction. getAllowedMaterials and getPage expose the list and page
 * that a grid slot was built from.
 */
package com.solrovik.gui;

import com.solrovik.SolroVikPlugin;
import com.solrovik.utils.GuiUtil;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.jetbrains.annotations.NotNull;

public class MaterialSelectGui implements InventoryHolder {

    private final SolroVikPlugin plugin;
    private final Inventory inventory;
    private final List<Material> allowedMaterials;
    private final int page;

    /**
     * Must equal the 28 entries of the slots array in build(), or paging would skip or repeat
     * materials.
     */
    public static final int ITEMS_PER_PAGE = 28;

    public static final int SLOT_BACK = 45;
    public static final int SLOT_PREV = 48;
    public static final int SLOT_NEXT = 50;

    public MaterialSelectGui(SolroVikPlugin plugin, List<Material> allowedMaterials, int page) {
        this.plugin = plugin;
        this.allowedMaterials = allowedMaterials;
        this.page = page;
        this.inventory = GuiUtil.createInventory(this, 54, plugin.getMessages().get("gui-new-order"));
        build();
    }

    private void build() {
        // Top and bottom rows
        for (int i = 0; i < 9; i++) {
            inventory.setItem(i, GuiUtil.makeFiller(Material.GREEN_STAINED_GLASS_PANE));
            inventory.setItem(45 + i, GuiUtil.makeFiller(Material.GREEN_STAINED_GLASS_PANE));
        }

        // Side columns
        for (int row = 1; row < 5; row++) {
            inventory.setItem(row * 9, GuiUtil.makeFiller(Material.GREEN_STAINED_GLASS_PANE));
            inventory.setItem(row * 9 + 8, GuiUtil.makeFiller(Material.GREEN_STAINED_GLASS_PANE));
        }

        // Items grid: the inner 4 rows x 7 columns, 28 slots
        int[] slots = {10, 11, 12, 13, 14, 15, 16, 19, 20, 21, 22, 23, 24, 25,
                       28, 29, 30, 31, 32, 33, 34, 37, 38, 39, 40, 41, 42, 43};

        // On page 2, start is 56, so the grid shows materials 56 through 83 from the list.
        int start = page * ITEMS_PER_PAGE;
        for (int i = 0; i < slots.length; i++) {
            int matIndex = start + i;
            // Slots past the end of the list are left empty, and a page beyond the list shows an
            // empty grid.
            if (matIndex < allowedMaterials.size()) {
                Material mat = allowedMaterials.get(matIndex);
                inventory.setItem(slots[i], GuiUtil.makeItem(
                        mat,
                        "§6§l" + GuiUtil.materialName(mat),
                        "§eSol tık §7ile seç")
                );
            }
        }

        // Controls
        inventory.setItem(SLOT_BACK, GuiUtil.makeItem(Material.ARROW,
                plugin.getMessages().get("btn-back"),
                "§7Geri dön"));

        if (page > 0) {
            inventory.setItem(SLOT_PREV, GuiUtil.makeItem(Material.ARROW,
                    plugin.getMessages().get("btn-prev-page")));
        }

        // With 30 materials, ceil(30 / 28) − 1 = 1, so page 0 shows a next arrow and page 1 does
        // not. An empty list is clamped to a maxPage of 0.
        int maxPage = Math.max(0, (int) Math.ceil((double) allowedMaterials.size() / ITEMS_PER_PAGE) - 1);
        if (page < maxPage) {
            inventory.setItem(SLOT_NEXT, GuiUtil.makeItem(Material.ARROW,
                    plugin.getMessages().get("btn-next-page")));
        }

        // Title item
        inventory.setItem(4, GuiUtil.makeItem(Material.WRITABLE_BOOK,
                "§a§lYeni Sipariş Oluştur",
                "§7Sipariş vermek istediğin",
                "§7materyali seç."));
    }

    public List<Material> getAllowedMaterials() {
        return allowedMaterials;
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
