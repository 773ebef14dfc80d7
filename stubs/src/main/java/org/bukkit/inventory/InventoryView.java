// Stand-in for Paper 1.21's org.bukkit.inventory.InventoryView: a player's open window, where raw
// slots number the top inventory first, then the player's own.
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;

public interface InventoryView {
    Inventory getTopInventory();

    HumanEntity getPlayer();

    ItemStack getItem(int slot);

    void setItem(int slot, ItemStack item);

    ItemStack getCursor();

    String getTitle();
}
