// Stand-in for Paper 1.21's org.bukkit.inventory.Inventory.
package org.bukkit.inventory;

import java.util.HashMap;

public interface Inventory {
    int getSize();

    InventoryHolder getHolder();

    ItemStack getItem(int index);

    void setItem(int index, ItemStack item);

    /** Returns what did not fit, keyed by the argument's index. */
    HashMap<Integer, ItemStack> addItem(ItemStack... items);
}
