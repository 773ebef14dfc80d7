/*
 * Checks an order after part of it is delivered. Cancelling refunds only the unspent escrow and
 * keeps the stash. Collecting moves stash items to the buyer, or drops them when the inventory is
 * full. The repeating expiry check refunds a lapsed order and removes it from the market.
 */
package com.solrovik;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.Material;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** What happens to an order after delivery: cancel, collect, expire. */
class OrderLifecycleTest extends ServerTest {

    /** alice orders 10 diamonds at 5 (escrow 50) and bob delivers 4 of them. */
    @BeforeEach
    void orderWithFourDelivered() {
        run("join alice", "join bob", "money alice 1000", "give bob diamond 4");
        order("alice", 10, 10, "5");
        openDelivery("bob");
        run("click bob 54 shift", "click bob 49");
    }

    /** alice opens her order's detail, then bob delivers 2 more while it is open. */
    void detailOpenWhileTwoMoreAreDelivered() {
        run("cmd alice orders", "click alice 11", "click alice 10", "give bob diamond 2");
        openDelivery("bob");
        run("click bob 54 shift", "click bob 49");
    }

    @Test
    void cancelRefundsUnspentEscrow() throws Exception {
        detailOpenWhileTwoMoreAreDelivered();
        // 6 of 10 are filled by now, so the refund is (10 − 6) × 5 = 20, not the 30 that the 4
        // seen when the detail opened would give; 1000 − 50 + 20 = 970.
        String out = run("click alice 29");
        assertTrue(out.contains("Sipariş iptal edildi, $20.00 iade edildi."));
        assertEquals(970, server.balance("alice"), 1e-9);
        assertEquals(List.of(List.of("CANCELLED", 6)), sql("SELECT status, stash_amount FROM orders"));
        String detail = run("click alice 10", "click alice 29", "show alice");
        // Once cancelled, the detail shows no cancel button, and the second click changes no
        // balance.
        assertFalse(detail.contains("  29: "));
        assertEquals(970, server.balance("alice"), 1e-9);
    }

    @Test
    void collectFromDetailEmptiesStash() throws Exception {
        detailOpenWhileTwoMoreAreDelivered();
        String out = run("click alice 33");
        assertTrue(out.contains("6 eşya depodan envanterine alındı."));
        assertEquals(6, count("alice", Material.DIAMOND));
        assertEquals(List.of(List.of(0)), sql("SELECT stash_amount FROM orders"));
        // With the stash emptied, collect-all in the orders menu finds nothing.
        assertTrue(run("cmd alice orders", "click alice 15").contains("Toplanacak eşya yok."));
    }

    @Test
    void collectAllDropsWhatDoesNotFit() throws Exception {
        order("alice", 11, 2, "1");
        sql("UPDATE orders SET stash_amount = 2 WHERE material = 'IRON_INGOT'");
        // 2300 coal fills all 36 inventory slots, so the 6 collected items (4 diamonds and 2 iron
        // ingots) are dropped in the world.
        run("give alice coal 2300");
        String out = run("cmd alice orders", "click alice 15");
        assertTrue(out.contains("6 eşya depodan envanterine alındı."));
        assertTrue(out.contains("[world] dropped DIAMOND x4"));
        assertTrue(out.contains("[world] dropped IRON_INGOT x2"));
        assertEquals(List.of(List.of(0), List.of(0)), sql("SELECT stash_amount FROM orders"));
    }

    @Test
    void expiredOrderIsRefundedBySchedulerAndLeavesMarket() throws Exception {
        // Escrows of 50 and 2 leave 1000 − 52 = 948.
        order("alice", 11, 2, "1");
        sql("UPDATE orders SET expires_at = ? WHERE material = 'DIAMOND'", System.currentTimeMillis() - 1);
        run("tick 5999");
        assertEquals(948, server.balance("alice"), 1e-9);
        // The refund lands on tick 6000, not 5999. The unspent (10 − 4) × 5 = 30 brings 948 to
        // 978.
        assertTrue(run("tick 1").contains("[economy] alice: 948.00 -> 978.00"));
        assertEquals(List.of(List.of("DIAMOND", "EXPIRED"), List.of("IRON_INGOT", "ACTIVE")),
                sql("SELECT material, status FROM orders ORDER BY id"));
        // Only the still-active iron order is listed.
        assertTrue(run("cmd bob orders", "click bob 13", "show bob").contains("  10: IRON_INGOT x1"));
    }
}
