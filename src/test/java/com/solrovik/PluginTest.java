/*
 * Checks the plugin's life cycle against a started server. Enabling writes the default files and
 * opens the database, and disabling ends its thread. Invalid configured materials are skipped, and
 * enabling continues without an economy. The orders command tells players from the console, reload
 * and its tab completion are limited to admins, and the market works on Folia.
 */
package com.solrovik;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Enable and disable, /orders, /orders reload and its tab completion. */
class PluginTest extends ServerTest {

    @Test
    void enableWritesDefaultsAndOpensDatabaseThatDisableCloses() throws Exception {
        File data = new File(dir, "plugins/SolroVik");
        assertTrue(new File(data, "config.yml").isFile());
        assertTrue(new File(data, "messages.yml").isFile());
        assertEquals(List.of(), sql("SELECT * FROM orders"));
        assertTrue(run("join alice", "cmd alice orders", "click alice 11").contains("opens: Siparişlerim"));
        // Found by the thread name the database executor gives its worker.
        Thread database = Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.getName().equals("SolroVik-DB")).findFirst().orElseThrow();

        server.stop();
        database.join(2000);
        // Stopping the server must let the database thread finish within two seconds.
        assertFalse(database.isAlive());
        assertTrue(server.output().contains("[INFO] [SolroVik] SolroVik devre dışı bırakıldı."));
    }

    @Test
    void unknownMaterialIsSkippedWithWarning() throws Exception {
        server.stop();
        // The names are given in lower case, as an unknown name, and with surrounding spaces.
        Files.writeString(new File(dir, "plugins/SolroVik/config.yml").toPath(),
                "allowed-materials: [diamond, NOT_A_BLOCK, ' coal']\n");
        start(false, true);
        String log = String.join("\n", server.output());
        assertTrue(log.contains("[WARNING] [SolroVik] Geçersiz materyal config'de: NOT_A_BLOCK"));
        // Two of the three load, so case and surrounding spaces do not stop a valid name.
        assertTrue(log.contains("2 materyal yüklendi."));
    }

    @Test
    void enablesWithWarningWithoutEconomy() throws Exception {
        server.stop();
        // start's first flag is Folia, as marketRunsOnFolia shows. The second, false here, leaves
        // no economy provider.
        start(false, false);
        String log = String.join("\n", server.output());
        assertTrue(log.contains("[WARNING] [SolroVik] Vault/Ekonomi kurulumu başarısız!"));
        assertTrue(log.contains("aktif!"));
        run("join alice");
        // With no economy the balance reads 0, so even a 1.00 order is refused.
        assertTrue(order("alice", 10, 1, "1").contains("Yetersiz bakiye! Gereken: $1.00, bakiyen: $0.00"));
    }

    @Test
    void ordersOpensMainMenuForPlayersOnly() {
        assertTrue(run("join alice", "cmd alice orders").contains("[alice] opens: Sipariş Pazarı"));
        assertTrue(run("cmd console orders").contains("[console] [Sipariş] Pazarı sadece oyuncular açabilir."));
    }

    @Test
    void reloadShowsEditedMaterialsToAdminsOnly() throws Exception {
        run("join alice op", "join bob");
        Files.writeString(new File(dir, "plugins/SolroVik/config.yml").toPath(), "allowed-materials: [EMERALD]\n");

        assertTrue(run("cmd bob orders reload").contains("Bunun için yetkin yok."));
        assertTrue(run("cmd alice orders reload").contains("yeniden yüklendi"));
        String picker = run("cmd alice orders", "click alice 11", "click alice 52", "show alice");
        assertTrue(picker.contains("  10: EMERALD x1"));
        // Only EMERALD remains after the reload, at slot 10.
        assertFalse(picker.contains("  11: "));

        assertTrue(run("tab alice orders re").contains("tab: [reload]"));
        // bob lacks the admin permission, so he gets no suggestion.
        assertTrue(run("tab bob orders ").contains("tab: []"));
    }

    @Test
    void marketRunsOnFolia() throws Exception {
        server.stop();
        start(true, true);
        assertTrue(server.output().contains("[INFO] [SolroVik] Folia: Evet"));
        run("join alice", "join bob", "money alice 100", "give bob diamond 2");
        assertTrue(order("alice", 10, 2, "5").contains("[alice] opens: Siparişlerim"));
        openDelivery("bob");
        // The same 5% cut as elsewhere: 2 × 5 = 10 pays 9.50.
        assertTrue(run("click bob 54 shift", "click bob 49").contains("2 adet Diamond teslim edildi, $9.50 kazandın."));
    }
}
