/*
 * Checks the chat-driven creation of an order. It covers the escrow taken from the buyer, the
 * stored row and its seven-day expiry, re-prompts for bad amounts and prices, cancel and quit
 * ending the session, and refusals for a short balance and the active-order limit.
 */
package com.solrovik;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The chat session that creates an order, and its escrow. */
class OrderCreationTest extends ServerTest {

    @BeforeEach
    void joinBuyer() {
        run("join alice", "money alice 1000");
    }

    @Test
    void orderTakesEscrowAndIsStoredAndListed() throws Exception {
        // The price 12,5 is read as 12.5; 20 × 12.50 = 250 is taken, leaving 750.
        String out = order("alice", 10, 20, "12,5");
        assertTrue(out.contains("20 adet Diamond siparişi verildi. Birim fiyat: $12.50, toplam: $250.00"));
        assertEquals(750, server.balance("alice"), 1e-9);
        // The last column is expires_at minus the current time in ms.
        List<List<Object>> rows = sql("SELECT material, total_amount, filled_amount, price_per_unit, status, "
                + "expires_at - CAST(strftime('%s', 'now') AS INTEGER) * 1000 FROM orders");
        assertEquals(List.of("DIAMOND", 20, 0, 12.5, "ACTIVE"), rows.get(0).subList(0, 5));
        // Seven days is 604,800,000 ms, allowed to differ by a minute.
        assertEquals(7 * 86_400_000L, ((Number) rows.get(0).get(5)).longValue(), 60_000);
        assertTrue(out.endsWith("[alice] opens: Siparişlerim"));
        assertTrue(run("show alice").contains("  10: DIAMOND x1 \"Diamond\""));
    }

    @Test
    void badInputIsAskedForAgainAndCancelEndsSession() throws Exception {
        // abc and 0 are rejected as amounts and 3 is accepted. Then -1 and NaN are rejected as
        // prices before cancel.
        String out = run("cmd alice orders", "click alice 11", "click alice 52", "click alice 11",
                "chat alice abc", "chat alice 0", "chat alice 3", "chat alice -1", "chat alice NaN", "chat alice cancel");
        assertEquals(2, out.split("Geçersiz miktar!", -1).length - 1);
        assertEquals(2, out.split("Geçersiz fiyat!", -1).length - 1);
        assertTrue(out.contains("Sipariş oluşturma iptal edildi."));
        // No chat line from alice appears, so her inputs went to the session. After cancel, her
        // next chat line is public again.
        assertFalse(out.contains("<alice>"));
        assertTrue(run("chat alice 5").contains("<alice> 5"));
        assertEquals(List.of(), sql("SELECT * FROM orders"));
        assertEquals(1000, server.balance("alice"), 1e-9);
    }

    @Test
    void shortBalanceAndOrderLimitRefuse() throws Exception {
        // 10 × 100.01 = 1000.10 exceeds the balance of 1000.
        assertTrue(order("alice", 10, 10, "100.01").contains("Yetersiz bakiye! Gereken: $1000.10, bakiyen: $1000.00"));
        for (int i = 0; i < 9; i++) {
            insertOrder("alice", "ACTIVE", Long.MAX_VALUE);
        }
        insertOrder("alice", "COMPLETED", Long.MAX_VALUE);
        // Nine active orders plus one completed: the completed one does not count, so a tenth
        // active order is accepted and an eleventh refused.
        assertTrue(order("alice", 10, 1, "1").contains("1 adet Diamond siparişi verildi."));
        assertTrue(order("alice", 10, 1, "1").contains("En fazla 10 aktif siparişin olabilir!"));
        // Only the accepted 1 × 1 escrow was taken.
        assertEquals(999, server.balance("alice"), 1e-9);
        assertEquals(11, sql("SELECT * FROM orders").size());
    }

    @Test
    void quitEndsChatSession() {
        run("cmd alice orders", "click alice 11", "click alice 52", "click alice 10", "quit alice", "join alice");
        // Quitting ends the session, so after rejoining, a chat line is public.
        assertTrue(run("chat alice 5").contains("<alice> 5"));
    }
}
