/*
 * Scripts a buyer and a seller through the market and delivery menus. It checks the chat output,
 * menu contents, balances and the orders table. The cases cover which orders the market lists and
 * how it pages, refusal of self-delivery, the payout with the seller's cut taken, partial fills,
 * refusal of wrong items and an empty grid, and the back button returning grid items.
 */
package com.solrovik;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.Material;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Browsing the market and delivering to an order. */
class MarketTest extends ServerTest {

    @BeforeEach
    void joinBuyerAndSeller() {
        // alice owns the orders and has 1000 to spend; bob delivers.
        run("join alice", "join bob", "money alice 1000");
    }

    @Test
    void marketShowsOnlyLiveOrders28APage() throws Exception {
        // A completed order and an expired active one are inserted first and must not be listed,
        // so only the 29 live orders count.
        insertOrder("alice", "COMPLETED", Long.MAX_VALUE);
        insertOrder("alice", "ACTIVE", System.currentTimeMillis() - 1000);
        for (int i = 0; i < 29; i++) {
            insertOrder("alice", "ACTIVE", Long.MAX_VALUE);
        }
        String first = run("cmd bob orders", "click bob 13", "show bob");
        // Page one ends at slot 43, the last of the 28 inner slots, with the next-page arrow at
        // 50.
        assertTrue(first.contains("  43: DIAMOND x1"));
        assertTrue(first.contains("  50: ARROW x1 \"Sonraki Sayfa »\""));
        String second = run("click bob 50", "show bob");
        assertTrue(second.contains("  10: DIAMOND x1"));
        // Slot 11 being empty shows that page two holds just the 29th order.
        assertFalse(second.contains("  11: DIAMOND"));
        assertTrue(second.contains("  48: ARROW x1 \"« Önceki Sayfa\""));
        assertTrue(run("click bob 48", "show bob").contains("  43: DIAMOND x1"));
    }

    @Test
    void buyerCannotDeliverToOwnOrder() {
        order("alice", 10, 5, "1");
        String out = openDelivery("alice");
        assertTrue(out.contains("Kendi siparişine teslim yapamazsın!"));
        // Refused before the delivery menu opens.
        assertFalse(out.contains("opens: Teslimat"));
    }

    @Test
    void deliveryPaysSellerLessTaxFillsOrderAndReturnsExcess() throws Exception {
        order("alice", 10, 10, "5");
        run("give bob diamond 6");
        assertTrue(openDelivery("bob").contains("[bob] opens: Teslimat"));
        // Six diamonds, then eight more, go into the grid by different clicks: 14 diamonds for an
        // order of 10. Three coal go in as well.
        run("click bob 54", "click bob 0", "give bob diamond 8", "click bob 54 shift", "give bob coal 3", "click bob 1 1");
        assertEquals(0, count("bob", Material.DIAMOND));
        assertEquals(0, count("bob", Material.COAL));

        String out = run("click bob 49");
        // 10 × 5 = 50 from the escrow, less a 2.50 cut, is paid to bob. The 4 extra diamonds and
        // the coal come back.
        assertTrue(out.contains("10 adet Diamond teslim edildi, $47.50 kazandın."));
        assertTrue(out.contains("4 fazla eşya sana geri verildi."));
        assertTrue(out.endsWith("[bob] opens: Pazar"));
        assertEquals(47.5, server.balance("bob"), 1e-9);
        assertEquals(4, count("bob", Material.DIAMOND));
        assertEquals(3, count("bob", Material.COAL));
        // All 10 delivered units wait in alice's stash, and the full fill completes the order.
        assertEquals(List.of(List.of(10, 10, "COMPLETED")), sql("SELECT filled_amount, stash_amount, status FROM orders"));
    }

    @Test
    void partialDeliveryKeepsOrderActive() throws Exception {
        order("alice", 10, 10, "5");
        run("give bob diamond 4");
        openDelivery("bob");
        assertTrue(run("click bob 54", "drag bob 0 1", "click bob 49").contains("4 adet Diamond teslim edildi"));
        // 4 of 10 filled keeps the order ACTIVE.
        assertEquals(List.of(List.of(4, 4, "ACTIVE")), sql("SELECT filled_amount, stash_amount, status FROM orders"));
    }

    @Test
    void wrongItemsAndEmptyGridAreRefused() throws Exception {
        order("alice", 10, 10, "5");
        run("give bob coal 4");
        openDelivery("bob");
        assertTrue(run("click bob 54 shift").contains("Bu siparişe sadece Diamond teslim edebilirsin!"));
        assertTrue(run("click bob 54", "click bob 0").contains("Bu siparişe sadece Diamond teslim edebilirsin!"));
        assertTrue(run("drag bob 1 2").contains("Bu siparişe sadece Diamond teslim edebilirsin!"));
        // Confirming with nothing in the grid is refused too.
        assertTrue(run("click bob 54", "click bob 49").contains("Teslim edilecek eşya koymadın."));
        assertTrue(run("show bob").contains("  54: COAL x4"));
        // None of the refused attempts filled anything.
        assertEquals(List.of(List.of(0, "ACTIVE")), sql("SELECT filled_amount, status FROM orders"));
    }

    @Test
    void backReturnsGridItems() throws Exception {
        order("alice", 10, 10, "5");
        run("give bob diamond 7");
        openDelivery("bob");
        assertTrue(run("click bob 54 shift", "click bob 45").endsWith("[bob] opens: Pazar"));
        assertEquals(7, count("bob", Material.DIAMOND));
        // Back at slot 45 returns all 7 diamonds, with no pay and no fill.
        assertEquals(0, server.balance("bob"), 1e-9);
        assertEquals(List.of(List.of(0)), sql("SELECT filled_amount FROM orders"));
    }
}
