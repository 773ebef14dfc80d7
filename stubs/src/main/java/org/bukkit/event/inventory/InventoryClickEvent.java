// Stand-in for Paper 1.21's org.bukkit.event.inventory.InventoryClickEvent.
package org.bukkit.event.inventory;

import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends InventoryInteractEvent {
    private final int rawSlot;
    private final InventoryAction action;

    public InventoryClickEvent(InventoryView view, int rawSlot, InventoryAction action) {
        super(view);
        this.rawSlot = rawSlot;
        this.action = action;
    }

    public int getRawSlot() {
        return rawSlot;
    }

    public InventoryAction getAction() {
        return action;
    }

    public ItemStack getCursor() {
        return transaction.getCursor();
    }

    /**
     * Clicks outside the window still read the view here, whereas Bukkit returns its stored
     * current item for them.
     */
    public ItemStack getCurrentItem() {
        return transaction.getItem(rawSlot);
    }
}
