// Stand-in host: an online player with a 36-slot inventory, a cursor and one open view. Clicks
// and drags fire their events and, when no handler cancels them, move items as the game does.
package standin;

import io.papermc.paper.threadedregions.scheduler.EntityScheduler;
import io.papermc.paper.threadedregions.scheduler.ScheduledTask;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.Plugin;

final class StandInPlayer implements Player, EntityScheduler {
    private final StandInServer server;
    private final String name;
    private final boolean op;
    private final UUID id;
    private final Location location;
    private final StandInInventory inventory;
    private ItemStack cursor;
    private View view;
    volatile boolean online = true;

    StandInPlayer(StandInServer server, String name, boolean op) {
        this.server = server;
        this.name = name;
        this.op = op;
        this.id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        this.location = new Location(server, 0, 64, 0);
        // The holder is null, unlike Paper, where a player's inventory returns that player from
        // getHolder.
        this.inventory = new StandInInventory(null, 36, name);
    }

    @Override
    public UUID getUniqueId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void sendMessage(String message) {
        server.print("[" + name + "] " + message);
    }

    @Override
    public boolean hasPermission(String permission) {
        // Ops get every permission and everyone else none, whereas Paper also grants permissions
        // whose default is true and honours attachments.
        return op;
    }

    @Override
    public World getWorld() {
        return server;
    }

    @Override
    public Location getLocation() {
        return location;
    }

    @Override
    public EntityScheduler getScheduler() {
        return this;
    }

    @Override
    public ScheduledTask run(Plugin plugin, Consumer<ScheduledTask> task, Runnable retired) {
        if (!online) {
            return null;
        }
        StandInServer.Task handle = new StandInServer.Task(task::accept, 0, 0);
        server.queue(() -> {
            if (online) {
                handle.run();
            } else if (retired != null) {
                retired.run();
            }
        });
        return handle;
    }

    @Override
    public PlayerInventory getInventory() {
        return inventory;
    }

    @Override
    public InventoryView openInventory(Inventory top) {
        server.checkMainThread("openInventory");
        returnCursor();
        // Fires no InventoryOpenEvent, and no InventoryCloseEvent for the view it replaces, both
        // of which Paper fires.
        view = new View((StandInInventory) top);
        server.print("[" + name + "] opens: " + view.getTitle());
        return view;
    }

    @Override
    public void closeInventory() {
        // No InventoryCloseEvent is fired here, unlike Paper.
        if (view != null) {
            returnCursor();
            view = null;
            server.print("[" + name + "] closes the inventory");
        }
    }

    private void returnCursor() {
        if (cursor != null) {
            give(cursor);
            cursor = null;
        }
    }

    void give(ItemStack item) {
        inventory.addItem(item).values().forEach(rest -> server.dropItemNaturally(location, rest));
    }

    /** A plain click, or with "shift", or with a number key "1" to "9" that swaps with that hotbar slot. */
    void click(int raw, String how) {
        View v = view;
        if (v == null) {
            server.print("[" + name + "] has no open inventory");
            return;
        }
        ItemStack current = v.getItem(raw);
        boolean shift = how.equals("shift");
        int key = how.matches("[1-9]") ? Integer.parseInt(how) - 1 : -1;
        // Only left clicks are modelled, and a similar cursor stack always gives PLACE_SOME even
        // when all of it fits, where the game reports PLACE_ALL.
        InventoryAction action = key >= 0 ? (current == null && inventory.getItem(key) == null ? InventoryAction.NOTHING : InventoryAction.HOTBAR_SWAP)
                : shift ? (current == null ? InventoryAction.NOTHING : InventoryAction.MOVE_TO_OTHER_INVENTORY)
                : cursor == null ? (current == null ? InventoryAction.NOTHING : InventoryAction.PICKUP_ALL)
                : current == null ? InventoryAction.PLACE_ALL
                : current.isSimilar(cursor) ? InventoryAction.PLACE_SOME : InventoryAction.SWAP_WITH_CURSOR;
        InventoryClickEvent event = new InventoryClickEvent(v, raw, action);
        server.callEvent(event);
        if (event.isCancelled() || view != v) {
            return;
        }
        switch (action) {
            case PICKUP_ALL -> {
                cursor = current;
                v.setItem(raw, null);
            }
            case PLACE_ALL -> {
                v.setItem(raw, cursor);
                cursor = null;
            }
            case PLACE_SOME -> {
                int put = Math.min(cursor.getAmount(), current.getMaxStackSize() - current.getAmount());
                current.setAmount(current.getAmount() + put);
                cursor.setAmount(cursor.getAmount() - put);
                cursor = cursor.getAmount() == 0 ? null : cursor;
            }
            case SWAP_WITH_CURSOR -> {
                v.setItem(raw, cursor);
                cursor = current;
            }
            case HOTBAR_SWAP -> {
                v.setItem(raw, inventory.getItem(key));
                inventory.setItem(key, current);
            }
            case MOVE_TO_OTHER_INVENTORY -> {
                StandInInventory target = raw < v.top.getSize() ? inventory : v.top;
                v.setItem(raw, target.addItem(current).get(0));
            }
            default -> {
            }
        }
    }

    /** Spreads the cursor evenly over the slots, as a left-button drag does. */
    void drag(Set<Integer> raws) {
        View v = view;
        if (v == null || cursor == null) {
            return;
        }
        InventoryDragEvent event = new InventoryDragEvent(v, cursor.clone(), raws);
        server.callEvent(event);
        if (event.isCancelled() || view != v) {
            return;
        }
        int each = cursor.getAmount() / raws.size();
        for (int raw : raws) {
            ItemStack current = v.getItem(raw);
            int room = current == null ? cursor.getMaxStackSize()
                    : current.isSimilar(cursor) ? current.getMaxStackSize() - current.getAmount() : 0;
            int put = Math.min(each, room);
            if (put <= 0) {
                continue;
            }
            if (current == null) {
                current = cursor.clone();
                current.setAmount(0);
                v.setItem(raw, current);
            }
            current.setAmount(current.getAmount() + put);
            cursor.setAmount(cursor.getAmount() - put);
        }
        cursor = cursor.getAmount() == 0 ? null : cursor;
    }

    void show() {
        if (view != null) {
            server.print("[" + name + "] view: " + view.getTitle());
            list(view.top, 0);
        }
        server.print("[" + name + "] cursor: " + StandInServer.describe(cursor) + "; own inventory:");
        list(inventory, view == null ? 0 : view.top.getSize());
    }

    private void list(StandInInventory inv, int firstRaw) {
        for (int i = 0; i < inv.getSize(); i++) {
            if (inv.getItem(i) != null) {
                server.print("  " + (firstRaw + i) + ": " + StandInServer.describe(inv.getItem(i)));
            }
        }
    }

    /** Raw slots number the top inventory first, then the player's own 36. */
    private final class View implements InventoryView {
        private final StandInInventory top;

        View(StandInInventory top) {
            this.top = top;
        }

        private StandInInventory at(int raw) {
            return raw < 0 ? null : raw < top.getSize() ? top : raw < top.getSize() + 36 ? inventory : null;
        }

        /**
         * Raw slot top size + n becomes player slot n, so the hotbar comes first; in Paper the
         * first 27 raw slots below the top are player slots 9 to 35 and the hotbar (0 to 8) comes
         * last.
         */
        private int index(int raw) {
            return raw < top.getSize() ? raw : raw - top.getSize();
        }

        @Override
        public Inventory getTopInventory() {
            return top;
        }

        @Override
        public HumanEntity getPlayer() {
            return StandInPlayer.this;
        }

        @Override
        public ItemStack getItem(int slot) {
            StandInInventory inv = at(slot);
            return inv == null ? null : inv.getItem(index(slot));
        }

        @Override
        public void setItem(int slot, ItemStack item) {
            StandInInventory inv = at(slot);
            if (inv != null) {
                inv.setItem(index(slot), item);
            }
        }

        @Override
        public ItemStack getCursor() {
            return cursor;
        }

        @Override
        public String getTitle() {
            return top.title;
        }
    }
}
