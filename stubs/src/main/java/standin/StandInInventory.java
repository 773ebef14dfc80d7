// Stand-in host: a menu's inventory, or a player's own 36 slots (so it is a PlayerInventory too).
package standin;

import java.util.HashMap;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/**
 * Has no armour or off-hand slots, so a player's copy holds 36 items where Paper's PlayerInventory
 * holds 41.
 */
final class StandInInventory implements PlayerInventory {
    private final InventoryHolder holder;
    private final ItemStack[] slots;
    final String title;

    StandInInventory(InventoryHolder holder, int size, String title) {
        this.holder = holder;
        this.slots = new ItemStack[size];
        this.title = title;
    }

    @Override
    public int getSize() {
        return slots.length;
    }

    @Override
    public InventoryHolder getHolder() {
        return holder;
    }

    @Override
    public ItemStack getItem(int index) {
        return slots[index];
    }

    @Override
    public void setItem(int index, ItemStack item) {
        slots[index] = item;
    }

    /** Tops up stacks of the same kind first, then fills empty slots, as the game does. */
    @Override
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            int left = items[i].getAmount();
            for (int pass = 0; pass < 2; pass++) {
                for (int s = 0; s < slots.length && left > 0; s++) {
                    if (pass == 0 ? !items[i].isSimilar(slots[s]) : slots[s] != null) {
                        continue;
                    }
                    if (slots[s] == null) {
                        slots[s] = items[i].clone();
                        slots[s].setAmount(0);
                    }
                    int put = Math.min(left, slots[s].getMaxStackSize() - slots[s].getAmount());
                    slots[s].setAmount(slots[s].getAmount() + put);
                    left -= put;
                }
            }
            if (left > 0) {
                ItemStack rest = items[i].clone();
                rest.setAmount(left);
                leftover.put(i, rest);
            }
        }
        return leftover;
    }
}
