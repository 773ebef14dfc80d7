// Stand-in for Paper 1.21's org.bukkit.event.inventory.InventoryAction: the click results the
// stand-in host performs.
package org.bukkit.event.inventory;

public enum InventoryAction {
    NOTHING, PICKUP_ALL, PLACE_ALL, PLACE_SOME, SWAP_WITH_CURSOR, HOTBAR_SWAP, MOVE_TO_OTHER_INVENTORY
}
