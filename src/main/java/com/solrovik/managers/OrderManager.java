/*
 * Settles buy orders against money and items. Deliveries pay the seller and add goods to the
 * order's stash, cancellations and expiry refund the buyer's unspent balance, and stash collection
 * gives the goods out. Every operation first takes a per-order lock in a shared in-memory set, so
 * a delivery, cancel, stash collection or expiry step on the same order cannot interleave. A
 * failed tryLock makes the operation give up rather than wait. Deliveries, cancels and stash
 * collection re-read the order from the database under the lock, blocking on the returned future.
 */
package com.solrovik.managers;

import com.solrovik.SolroVikPlugin;
import com.solrovik.models.Order;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class OrderManager {

    private final SolroVikPlugin plugin;
    /**
     * Ids of orders currently being worked on. Set.add returning false is what makes tryLock fail
     * when the id is already held.
     */
    private final Set<Integer> deliveryLocks = ConcurrentHashMap.newKeySet();

    public OrderManager(SolroVikPlugin plugin) {
        this.plugin = plugin;
    }

    public boolean tryLock(int orderId) {
        return deliveryLocks.add(orderId);
    }

    public void unlock(int orderId) {
        deliveryLocks.remove(orderId);
    }

    public boolean isLocked(int orderId) {
        return deliveryLocks.contains(orderId);
    }

    public DeliveryResult processDelivery(Player seller, Order order, ItemStack[] deliveryItems) {
        if (!tryLock(order.getId())) {
            return new DeliveryResult(DeliveryResult.Type.LOCKED, 0, 0);
        }

        try {
            Order fresh;
            try {
                fresh = plugin.getDatabaseManager().getOrderById(order.getId()).get();
            } catch (Exception e) {
                return new DeliveryResult(DeliveryResult.Type.ERROR, 0, 0);
            }

            // An order that is no longer ACTIVE, is past expiry or is missing is reported as
            // ORDER_GONE.
            if (fresh == null || fresh.getStatus() != Order.Status.ACTIVE || fresh.isExpired()) {
                return new DeliveryResult(DeliveryResult.Type.ORDER_GONE, 0, 0);
            }

            int needed = fresh.getRemainingAmount();
            if (needed <= 0) return new DeliveryResult(DeliveryResult.Type.ORDER_GONE, 0, 0);

            int provided = 0;
            // Only stacks of the order's material count; other items are ignored, not rejected.
            for (ItemStack item : deliveryItems) {
                if (item != null && item.getType() == fresh.getMaterial()) {
                    provided += item.getAmount();
                }
            }

            if (provided <= 0) {
                return new DeliveryResult(DeliveryResult.Type.NO_ITEMS, 0, 0);
            }

            // Example: 70 items against 64 still needed delivers 64 and reports 6 as excess for
            // the caller to handle.
            int toDeliver = Math.min(provided, needed);
            int excess    = provided - toDeliver;

            // Vergi hesapla
            double taxPercent  = plugin.getConfig().getDouble("orders.tax-percent", 0.0);
            double grossPayment = toDeliver * fresh.getPricePerUnit();
            // Example: 10 items at 3.0 with tax-percent 5 gives gross 30.0, tax 1.5 and a net
            // payment of 28.5.
            double tax         = grossPayment * (taxPercent / 100.0);
            double netPayment  = grossPayment - tax;

            OfflinePlayer offlineSeller = plugin.getServer().getOfflinePlayer(seller.getUniqueId());
            // The seller is paid before the fill is written. If the write fails, the same net
            // amount is withdrawn again below.
            if (!plugin.getEconomyManager().deposit(offlineSeller, netPayment)) {
                return new DeliveryResult(DeliveryResult.Type.ERROR, 0, 0);
            }

            int newFilled = fresh.getFilledAmount() + toDeliver;
            // Delivered items are added to the stash as well as to the filled count; collectStash
            // later hands them to the collecting player and zeroes the stash.
            int newStash  = fresh.getStashAmount()  + toDeliver;
            // The order becomes COMPLETED once the filled count reaches the total, for example 60
            // filled plus 4 delivered against a total of 64.
            String newStatus = newFilled >= fresh.getTotalAmount() ? "COMPLETED" : "ACTIVE";

            try {
                plugin.getDatabaseManager().updateOrderFill(fresh.getId(), newFilled, newStash, newStatus).get();
            } catch (Exception e) {
                plugin.getLogger().severe("DB güncelleme hatası: " + e.getMessage());
                plugin.getEconomyManager().withdraw(offlineSeller, netPayment);
                return new DeliveryResult(DeliveryResult.Type.ERROR, 0, 0);
            }

            return new DeliveryResult(DeliveryResult.Type.SUCCESS, toDeliver, excess, netPayment, tax);

        } finally {
            unlock(order.getId());
        }
    }

    /**
     * Gives the cancelled order as it was read again under the delivery lock, or null. A screen's
     * copy may be older than a delivery or a cancel made since it opened.
     */
    public Order cancelOrder(Order cached, Player requester) {
        if (!tryLock(cached.getId())) return null;
        try {
            Order order = plugin.getDatabaseManager().getOrderById(cached.getId()).join();
            if (order == null || order.getStatus() != Order.Status.ACTIVE) return null;
            // Only the buyer may cancel; anyone else gets null, just as for a missing order.
            if (!order.getBuyerUUID().equals(requester.getUniqueId())) return null;

            double refund = order.getUnspentBalance();
            OfflinePlayer buyer = plugin.getServer().getOfflinePlayer(order.getBuyerUUID());
            plugin.getEconomyManager().deposit(buyer, refund);
            plugin.getDatabaseManager().updateOrderStatus(order.getId(), "CANCELLED");
            return order;
        } finally {
            unlock(cached.getId());
        }
    }

    /** The stash is read again under the delivery lock, as the caller's copy may be out of date. */
    public int collectStash(Player player, Order cached) {
        if (!tryLock(cached.getId())) return 0;
        try {
            Order order = plugin.getDatabaseManager().getOrderById(cached.getId()).join();
            int stash = order == null ? 0 : order.getStashAmount();
            if (stash <= 0) return 0;

            int remaining = stash;

            while (remaining > 0) {
                // Items are handed out in stacks no bigger than the material allows. A stash of
                // 130 with a maximum stack of 64 gives 64, 64 and 2.
                int stackSize = Math.min(remaining, order.getMaterial().getMaxStackSize());
                ItemStack stack = new ItemStack(order.getMaterial(), stackSize);
                Map<Integer, ItemStack> leftover = player.getInventory().addItem(stack);
                // Whatever does not fit in the inventory is dropped at the player's location, so
                // no part of the stash is held back.
                if (!leftover.isEmpty()) {
                    for (ItemStack item : leftover.values()) {
                        player.getWorld().dropItemNaturally(player.getLocation(), item);
                    }
                }
                remaining -= stackSize;
            }

            // The stash is zeroed only after every stack has been given or dropped, and the
            // returned count is the full stash.
            plugin.getDatabaseManager().updateStashAmount(order.getId(), 0);
            return stash;
        } finally {
            unlock(cached.getId());
        }
    }

    public void processExpiredOrders() {
        plugin.getDatabaseManager().getExpiredActiveOrders().thenAccept(orders -> {
            for (Order order : orders) {
                // An order in a delivery or a cancel is left for the next run.
                if (!tryLock(order.getId())) continue;
                double refund = order.getUnspentBalance();
                OfflinePlayer buyer = plugin.getServer().getOfflinePlayer(order.getBuyerUUID());
                // A refund is deposited only when it is positive; the order is marked EXPIRED
                // either way.
                if (refund > 0) plugin.getEconomyManager().deposit(buyer, refund);
                plugin.getDatabaseManager().updateOrderStatus(order.getId(), "EXPIRED");
                plugin.getLogger().info("Sipariş #" + order.getId() + " süresi doldu. $" + refund + " iade edildi.");
                unlock(order.getId());
            }
        });
    }

    /**
     * Outcome of processDelivery. The three-argument constructor leaves payment and tax at 0 for
     * failures.
     */
    public static class DeliveryResult {
        public enum Type { SUCCESS, LOCKED, ORDER_GONE, NO_ITEMS, ERROR }
        public final Type type;
        public final int delivered;
        public final int excess;
        public final double payment;  // Net ödeme (vergi düşülmüş)
        public final double tax;      // Kesinti miktarı

        public DeliveryResult(Type type, int delivered, int excess) {
            this(type, delivered, excess, 0, 0);
        }

        public DeliveryResult(Type type, int delivered, int excess, double payment, double tax) {
            this.type      = type;
            this.delivered = delivered;
            this.excess    = excess;
            this.payment   = payment;
            this.tax       = tax;
        }

        public boolean isSuccess() { return type == Type.SUCCESS; }
    }
}
