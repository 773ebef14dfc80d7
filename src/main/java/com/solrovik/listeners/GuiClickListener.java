/*
 * Drives the plugin's chest menus, choosing a branch by the type of the open inventory's holder:
 * main menu, own orders, order detail, market browsing, material selection and delivery.
 * Navigation clicks open another menu; order lists are loaded from the database manager
 * asynchronously, and each menu is opened on the player's scheduler through SchedulerUtil.runSync.
 * Every non-delivery menu cancels all clicks and drags. The delivery screen lets only the ordered
 * material into its grid, checked by the click, drag and shift-click handlers. Confirming empties
 * the grid, closes the screen and runs the delivery off the main thread, then returns items
 * according to the result type.
 */
package com.solrovik.listeners;

import com.solrovik.SolroVikPlugin;
import com.solrovik.gui.BrowseMarketGui;
import com.solrovik.gui.DeliveryGui;
import com.solrovik.gui.MainMenuGui;
import com.solrovik.gui.MaterialSelectGui;
import com.solrovik.gui.OrderDetailGui;
import com.solrovik.gui.YourOrdersGui;
import com.solrovik.managers.OrderManager;
import com.solrovik.models.Order;
import com.solrovik.utils.GuiUtil;
import com.solrovik.utils.SchedulerUtil;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

public class GuiClickListener implements Listener {

    private final SolroVikPlugin plugin;

    public GuiClickListener(SolroVikPlugin plugin) {
        this.plugin = plugin;
    }

    // ── Main inventory click handler ───────────────────────────────────────────

    @EventHandler(priority = EventPriority.HIGH)
    public void onInventoryClick(InventoryClickEvent event) {
        // Only players are handled; the pattern also binds the player used by every branch below.
        if (!(event.getWhoClicked() instanceof Player player)) return;

        // The top inventory's holder tells which menu is open; any other holder matches no branch
        // and the click goes through untouched.
        InventoryHolder holder = event.getInventory().getHolder();

        if (holder instanceof MainMenuGui) {
            // Cancelled before the slot is checked, so no icon can be taken from the menu,
            // whichever slot was hit.
            event.setCancelled(true);
            int slot = event.getRawSlot();
            if (slot == MainMenuGui.SLOT_MY_ORDERS) {
                // Page numbers start at 0.
                openYourOrders(player, 0);
            } else if (slot == MainMenuGui.SLOT_BROWSE) {
                openBrowseMarket(player, 0);
            } else if (slot == MainMenuGui.SLOT_STASH) {
                // The stash button collects every stash at once and does not open a menu of its
                // own.
                openCollectStash(player);
            }
            return;
        }

        if (holder instanceof YourOrdersGui gui) {
            event.setCancelled(true);
            int slot = event.getRawSlot();
            List<Order> orders = gui.getOrders();
            // Page and list come from the open GUI, so the index worked out below matches what the
            // player sees.
            int page = gui.getPage();

            if (slot == YourOrdersGui.SLOT_BACK) {
                new MainMenuGui(plugin).open(player);
            } else if (slot == YourOrdersGui.SLOT_PREV && page > 0) {
                openYourOrders(player, page - 1);
            } else if (slot == YourOrdersGui.SLOT_NEXT) {
                openYourOrders(player, page + 1);
            } else if (slot == YourOrdersGui.SLOT_NEW_ORDER) {
                openMaterialSelect(player, 0);
            } else {
                // Check if an order slot was clicked
                int[] slots = {10,11,12,13,14,15,16, 19,20,21,22,23,24,25, 28,29,30,31,32,33,34, 37,38,39,40,41,42,43};
                for (int i = 0; i < slots.length; i++) {
                    if (slots[i] == slot) {
                        int orderIndex = page * YourOrdersGui.ITEMS_PER_PAGE + i;
                        // A grid slot past the end of the list does nothing.
                        if (orderIndex < orders.size()) {
                            new OrderDetailGui(plugin, orders.get(orderIndex)).open(player);
                        }
                        // Each slot appears once in the array, so the search stops at the first
                        // match.
                        break;
                    }
                }
            }
            return;
        }

        if (holder instanceof OrderDetailGui gui) {
            event.setCancelled(true);
            int slot = event.getRawSlot();
            // The checks below use the order object held by the detail GUI since it was opened.
            Order order = gui.getOrder();

            if (slot == OrderDetailGui.SLOT_BACK) {
                openYourOrders(player, 0);
            } else if (slot == OrderDetailGui.SLOT_CANCEL) {
                // Cancelling needs an active, unexpired order owned by the clicking player;
                // otherwise the click does nothing.
                if (order.getStatus() == Order.Status.ACTIVE && !order.isExpired()
                        && order.getBuyerUUID().equals(player.getUniqueId())) {
                    Order cancelled = plugin.getOrderManager().cancelOrder(order, player);
                    // When cancelOrder returns null, no message is sent and the detail screen
                    // stays open.
                    if (cancelled != null) {
                        plugin.getMessages().send(player, "order-cancel-success",
                                Map.of("refund", String.format("%.2f", cancelled.getUnspentBalance())));
                        openYourOrders(player, 0);
                    }
                }
            } else if (slot == OrderDetailGui.SLOT_COLLECT && order.getStashAmount() > 0) {
                int collected = plugin.getOrderManager().collectStash(player, order);
                if (collected > 0) {
                    plugin.getMessages().send(player, "stash-collected",
                            Map.of("amount", String.valueOf(collected)));
                } else {
                    plugin.getMessages().send(player, "stash-empty");
                }
                // Whether or not anything was collected, the player goes back to the first page of
                // their orders.
                openYourOrders(player, 0);
            }
            return;
        }

        if (holder instanceof BrowseMarketGui gui) {
            event.setCancelled(true);
            int slot = event.getRawSlot();
            List<Order> orders = gui.getOrders();
            int page = gui.getPage();

            if (slot == BrowseMarketGui.SLOT_BACK) {
                new MainMenuGui(plugin).open(player);
            } else if (slot == BrowseMarketGui.SLOT_PREV && page > 0) {
                openBrowseMarket(player, page - 1);
            } else if (slot == BrowseMarketGui.SLOT_NEXT) {
                openBrowseMarket(player, page + 1);
            } else {
                int[] slots = {10,11,12,13,14,15,16, 19,20,21,22,23,24,25, 28,29,30,31,32,33,34, 37,38,39,40,41,42,43};
                for (int i = 0; i < slots.length; i++) {
                    if (slots[i] == slot) {
                        int orderIndex = page * BrowseMarketGui.ITEMS_PER_PAGE + i;
                        if (orderIndex < orders.size()) {
                            Order order = orders.get(orderIndex);
                            // A buyer cannot deliver to their own order; the return ends the
                            // handler just as the break would.
                            if (order.getBuyerUUID().equals(player.getUniqueId())) {
                                player.sendMessage(plugin.getMessages().getPrefix() + "§cKendi siparişine teslim yapamazsın!");
                                return;
                            }
                            new DeliveryGui(plugin, order).open(player);
                        }
                        break;
                    }
                }
            }
            return;
        }

        if (holder instanceof MaterialSelectGui gui) {
            event.setCancelled(true);
            int slot = event.getRawSlot();
            // Materials come from the GUI, so the index matches the page on screen.
            List<Material> materials = gui.getAllowedMaterials();
            int page = gui.getPage();

            if (slot == MaterialSelectGui.SLOT_BACK) {
                new MainMenuGui(plugin).open(player);
            } else if (slot == MaterialSelectGui.SLOT_PREV && page > 0) {
                openMaterialSelect(player, page - 1);
            } else if (slot == MaterialSelectGui.SLOT_NEXT) {
                openMaterialSelect(player, page + 1);
            } else {
                int[] slots = {10,11,12,13,14,15,16, 19,20,21,22,23,24,25, 28,29,30,31,32,33,34, 37,38,39,40,41,42,43};
                for (int i = 0; i < slots.length; i++) {
                    if (slots[i] == slot) {
                        int matIndex = page * MaterialSelectGui.ITEMS_PER_PAGE + i;
                        if (matIndex < materials.size()) {
                            Material chosen = materials.get(matIndex);
                            // From here ChatListener sends the player's next chat lines to this
                            // session instead of public chat.
                            plugin.getChatInputManager().startSession(player, chosen);
                        }
                        break;
                    }
                }
            }
            return;
        }

        if (holder instanceof DeliveryGui gui) {
            // Unlike the other menus nothing is cancelled yet, because grid slots must accept
            // items.
            int slot = event.getRawSlot();

            // Raw slots 54 and up are the player's own inventory, below the 54-slot screen. They
            // are let through; onInventoryClickShift refuses wrong items shifted from there.
            if (slot >= 54) return;

            // Clicks in the delivery grid (slots 0-44) are allowed
            if (slot >= 0 && slot < DeliveryGui.GRID_SIZE) {
                // Let items be placed freely, validate on confirm
                ItemStack cursor = event.getCursor();
                Order order = gui.getOrder();

                // If placing item, check it's the right material
                if (cursor != null && cursor.getType() != Material.AIR) {
                    if (cursor.getType() != order.getMaterial()) {
                        event.setCancelled(true);
                        plugin.getMessages().send(player, "delivery-wrong-item",
                                Map.of("required", GuiUtil.materialName(order.getMaterial())));
                    }
                }
                return;
            }

            // Control slots
            event.setCancelled(true);

            // Remaining raw slots from GRID_SIZE up to 53 are the control row; a control slot
            // other than back or confirm is just cancelled.
            if (slot == DeliveryGui.SLOT_BACK) {
                // Return items and go back
                returnDeliveryItems(player, gui.getInventory());
                openBrowseMarket(player, 0);

            } else if (slot == DeliveryGui.SLOT_CONFIRM) {
                processDelivery(player, gui);
            }
            return;
        }
    }

    // ── Drag event ─────────────────────────────────────────────────────────────

    @EventHandler(priority = EventPriority.HIGH)
    public void onInventoryDrag(InventoryDragEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) return;
        InventoryHolder holder = event.getInventory().getHolder();

        if (holder instanceof DeliveryGui gui) {
            Order order = gui.getOrder();
            // Only allow placing the correct item in the delivery grid
            boolean inGrid = event.getRawSlots().stream().anyMatch(s -> s < DeliveryGui.GRID_SIZE);
            if (inGrid) {
                // getOldCursor is the stack being spread by the drag.
                ItemStack dragged = event.getOldCursor();
                if (dragged != null && dragged.getType() != order.getMaterial()) {
                    event.setCancelled(true);
                    plugin.getMessages().send(player, "delivery-wrong-item",
                            Map.of("required", GuiUtil.materialName(order.getMaterial())));
                }
            }
            return;
        }

        // Cancel drag in all other plugin GUIs
        if (holder instanceof MainMenuGui || holder instanceof YourOrdersGui
                || holder instanceof BrowseMarketGui || holder instanceof OrderDetailGui
                || holder instanceof MaterialSelectGui) {
            // In every other plugin menu, drags are refused outright.
            event.setCancelled(true);
        }
    }

    // ── Shift-click from player inventory into DeliveryGui ────────────────────

    @EventHandler(priority = EventPriority.HIGH)
    public void onInventoryClickShift(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) return;
        InventoryHolder holder = event.getInventory().getHolder();

        if (holder instanceof DeliveryGui gui) {
            if (event.getAction() == InventoryAction.MOVE_TO_OTHER_INVENTORY) {
                ItemStack clicked = event.getCurrentItem();
                // getCurrentItem is the stack being shift-moved; only a stack of the ordered
                // material may move into the screen.
                if (clicked != null && clicked.getType() != gui.getOrder().getMaterial()) {
                    event.setCancelled(true);
                    plugin.getMessages().send(player, "delivery-wrong-item",
                            Map.of("required", GuiUtil.materialName(gui.getOrder().getMaterial())));
                }
            }
        }
    }

    // ── Open helpers ───────────────────────────────────────────────────────────

    private void openYourOrders(Player player, int page) {
        // The database query completes asynchronously; the menu is then built and opened on the
        // player's scheduler.
        plugin.getDatabaseManager().getOrdersByPlayer(player.getUniqueId())
            .thenAccept(orders -> SchedulerUtil.runSync(plugin, player, () ->
                new YourOrdersGui(plugin, orders, page).open(player)
            ));
    }

    private void openBrowseMarket(Player player, int page) {
        // Expired orders are filtered out before the menu is built, so browse indices never point
        // at them.
        plugin.getDatabaseManager().getActiveOrders().thenAccept(orders -> {
            List<Order> live = orders.stream()
                    .filter(o -> !o.isExpired())
                    .collect(Collectors.toList());
            SchedulerUtil.runSync(plugin, player, () ->
                new BrowseMarketGui(plugin, live, page).open(player)
            );
        });
    }

    private void openMaterialSelect(Player player, int page) {
        // The material list comes straight from the plugin with no database call, but the menu is
        // still opened through runSync.
        List<Material> allowed = plugin.getAllowedMaterials();
        SchedulerUtil.runSync(plugin, player, () ->
            new MaterialSelectGui(plugin, allowed, page).open(player)
        );
    }

    private void openCollectStash(Player player) {
        plugin.getDatabaseManager().getOrdersByPlayer(player.getUniqueId())
            .thenAccept(orders -> {
                // Only orders with a positive stash are kept; if none remain, the player gets the
                // empty message and the main menu.
                List<Order> withStash = orders.stream()
                        .filter(o -> o.getStashAmount() > 0)
                        .collect(Collectors.toList());
                SchedulerUtil.runSync(plugin, player, () -> {
                    if (withStash.isEmpty()) {
                        plugin.getMessages().send(player, "stash-empty");
                        new MainMenuGui(plugin).open(player);
                        return;
                    }
                    int totalCollected = 0;
                    for (Order order : withStash) {
                        // Each collectStash call returns what it collected, e.g. stashes of 64 and
                        // 10 that are both collected give 74.
                        totalCollected += plugin.getOrderManager().collectStash(player, order);
                    }
                    // If stashes existed but nothing was collected, no message is sent and the
                    // main menu just reopens.
                    if (totalCollected > 0) {
                        plugin.getMessages().send(player, "stash-collected",
                                Map.of("amount", String.valueOf(totalCollected)));
                    }
                    new MainMenuGui(plugin).open(player);
                });
            });
    }

    private void returnDeliveryItems(Player player, Inventory deliveryInv) {
        // Each non-air grid stack is added to the player's inventory; addItem returns what did not
        // fit, and that is dropped at the player. Clearing the slot means a second call finds
        // nothing to return.
        for (int i = 0; i < DeliveryGui.GRID_SIZE; i++) {
            ItemStack item = deliveryInv.getItem(i);
            if (item != null && item.getType() != Material.AIR) {
                Map<Integer, ItemStack> leftover = player.getInventory().addItem(item);
                leftover.values().forEach(l -> player.getWorld().dropItemNaturally(player.getLocation(), l));
                deliveryInv.setItem(i, null);
            }
        }
    }

    private void processDelivery(Player player, DeliveryGui gui) {
        Order order = gui.getOrder();
        Inventory inv = gui.getInventory();
        // Holds the grid stacks before the slots are cleared; the async delivery and every refund
        // below work from this array.
        ItemStack[] deliveryItems = new ItemStack[DeliveryGui.GRID_SIZE];
        for (int i = 0; i < DeliveryGui.GRID_SIZE; i++) {
            deliveryItems[i] = inv.getItem(i);
        }

        // Count how many the player is giving
        int provided = 0;
        // Only the ordered material counts, e.g. stacks of 64 and 32 plus an unrelated stack give
        // provided = 96.
        for (ItemStack item : deliveryItems) {
            if (item != null && item.getType() == order.getMaterial()) {
                provided += item.getAmount();
            }
        }

        // With nothing to deliver, the grid is left untouched and the screen stays open.
        if (provided == 0) {
            plugin.getMessages().send(player, "delivery-no-items");
            return;
        }

        // Take the ordered material out of the grid before the async call; anything else, such as
        // an item swapped in with a number key, goes back to the player
        for (int i = 0; i < DeliveryGui.GRID_SIZE; i++) {
            if (deliveryItems[i] != null && deliveryItems[i].getType() == order.getMaterial()) inv.setItem(i, null);
        }
        returnDeliveryItems(player, inv);
        // Closed only after the grid is empty, so no items remain in the screen.
        player.closeInventory();

        // The delivery is processed asynchronously, the result is handled on the player's thread
        SchedulerUtil.runAsync(plugin, () -> {
            // Runs off the main thread on the held stacks; the result carries a type and the
            // delivered amount, payment and excess used below.
            OrderManager.DeliveryResult result = plugin.getOrderManager().processDelivery(player, order, deliveryItems);

            SchedulerUtil.runSync(plugin, player, () -> {
                switch (result.type) {
                    case SUCCESS -> {
                        plugin.getMessages().send(player, "delivery-success", Map.of(
                                "amount",   String.valueOf(result.delivered),
                                "material", GuiUtil.materialName(order.getMaterial()),
                                "payment",  String.format("%.2f", result.payment)
                        ));
                        // Return excess items
                        if (result.excess > 0) {
                            // Return excess from deliveryItems (what player gave)
                            int excessLeft = result.excess;
                            // Excess is handed back by walking the matching stacks. Example:
                            // stacks 64 and 32 with excess 40 give min(40, 64) = 40 from the
                            // first, then excessLeft is 0 and the loop stops.
                            for (ItemStack item : deliveryItems) {
                                if (item == null || item.getType() != order.getMaterial()) continue;
                                if (excessLeft <= 0) break;
                                int toReturn = Math.min(excessLeft, item.getAmount());
                                // The returned items are fresh stacks of the plain material, not
                                // copies of the delivered stacks.
                                ItemStack returnItem = new ItemStack(order.getMaterial(), toReturn);
                                Map<Integer, ItemStack> leftover = player.getInventory().addItem(returnItem);
                                leftover.values().forEach(l -> player.getWorld().dropItemNaturally(player.getLocation(), l));
                                excessLeft -= toReturn;
                            }
                            plugin.getMessages().send(player, "delivery-excess-returned",
                                    Map.of("amount", String.valueOf(result.excess)));
                        }
                        // Return to browse market
                        openBrowseMarket(player, 0);
                    }
                    case LOCKED -> {
                        // All delivered material is returned; since the screen was closed, no menu
                        // reopens here.
                        returnItemsToPlayer(player, deliveryItems, order.getMaterial());
                        plugin.getMessages().send(player, "delivery-locked");
                    }
                    case ORDER_GONE -> {
                        // Return all items since order is gone
                        returnItemsToPlayer(player, deliveryItems, order.getMaterial());
                        plugin.getMessages().send(player, "delivery-order-full");
                        openBrowseMarket(player, 0);
                    }
                    case NO_ITEMS -> {
                        returnItemsToPlayer(player, deliveryItems, order.getMaterial());
                        plugin.getMessages().send(player, "delivery-no-items");
                    }
                    case ERROR -> {
                        returnItemsToPlayer(player, deliveryItems, order.getMaterial());
                        player.sendMessage("§cTeslimat sırasında hata oluştu. Eşyalar iade edildi.");
                    }
                    default -> { }
                }
            });
        });
    }

    /**
     * Only the expected material is returned, because processDelivery already gave other items
     * back through returnDeliveryItems before the async step.
     */
    private void returnItemsToPlayer(Player player, ItemStack[] items, Material expected) {
        for (ItemStack item : items) {
            if (item == null || item.getType() != expected) continue;
            Map<Integer, ItemStack> leftover = player.getInventory().addItem(item);
            leftover.values().forEach(l -> player.getWorld().dropItemNaturally(player.getLocation(), l));
        }
    }
}
