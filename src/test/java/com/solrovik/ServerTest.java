/*
 * Base for tests that load the plugin's compiled classes into a server built in a fresh temporary
 * folder. A server without Folia and with an economy starts before each test and stops after it.
 * The test fails if any output line contains SEVERE. Tests send console action lines (cmd, click,
 * chat) through run, which returns only what those actions printed. The sql helper reads or writes
 * the plugin's SQLite file directly, and count checks a player's inventory.
 */
package com.solrovik;

import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.inventory.Inventory;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

/** Runs the plugin from target/classes on the stand-in server, in a fresh server folder. */
abstract class ServerTest {

    @TempDir
    File dir;
    StandInServer server;

    @BeforeEach
    void start() throws Exception {
        start(false, true);
    }

    /**
     * Replaces the server field, so a test can call this to run with other Folia or economy
     * settings.
     */
    void start(boolean folia, boolean economy) throws Exception {
        server = new StandInServer(dir, folia, economy);
        server.load(new File("target/classes"));
    }

    @AfterEach
    void stop() {
        server.stop();
        // Any SEVERE line fails the test even when its own assertions passed, and the full output
        // becomes the failure message.
        assertFalse(server.output().stream().anyMatch(line -> line.contains("SEVERE")), String.join("\n", server.output()));
    }

    /** Runs console actions and returns what they printed. */
    String run(String... lines) {
        int from = server.output().size();
        for (String line : lines) {
            server.run(line);
        }
        List<String> all = new ArrayList<>(server.output());
        return String.join("\n", all.subList(from, all.size()));
    }

    /** The player orders through the menus: your orders, new order, the picker's slot, chat. */
    String order(String player, int slot, int amount, String price) {
        return run("cmd " + player + " orders", "click " + player + " 11", "click " + player + " 52",
                "click " + player + " " + slot, "chat " + player + " " + amount, "chat " + player + " " + price);
    }

    /** Opens the delivery screen of the first order in the market. */
    String openDelivery(String player) {
        return run("cmd " + player + " orders", "click " + player + " 13", "click " + player + " 10");
    }

    /**
     * Opens a new connection to plugins/SolroVik/orders.db in the test folder on each call and
     * binds params to the ? marks from index 1. A query gives one list per row with columns in
     * select order, while an insert or update gives an empty list.
     */
    List<List<Object>> sql(String query, Object... params) throws SQLException {
        try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + new File(dir, "plugins/SolroVik/orders.db"));
             PreparedStatement ps = c.prepareStatement(query)) {
            for (int i = 0; i < params.length; i++) {
                ps.setObject(i + 1, params[i]);
            }
            List<List<Object>> rows = new ArrayList<>();
            if (ps.execute()) {
                try (ResultSet rs = ps.getResultSet()) {
                    while (rs.next()) {
                        List<Object> row = new ArrayList<>();
                        for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                            row.add(rs.getObject(i));
                        }
                        rows.add(row);
                    }
                }
            }
            return rows;
        }
    }

    /** Stores an order for 10 diamonds at 1.0 each straight in the database. */
    void insertOrder(String buyer, String status, long expiresAt) throws SQLException {
        sql("INSERT INTO orders (buyer_uuid, buyer_name, material, total_amount, price_per_unit, status, expires_at) "
                + "VALUES (?, ?, 'DIAMOND', 10, 1.0, ?, ?)",
                server.player(buyer).getUniqueId().toString(), buyer, status, expiresAt);
    }

    /**
     * Sums the amounts of all stacks of that material over every slot and skips empty ones, so
     * stacks of 64 and 10 diamonds give 74.
     */
    int count(String player, Material material) {
        Inventory inventory = server.player(player).getInventory();
        int total = 0;
        for (int i = 0; i < inventory.getSize(); i++) {
            if (inventory.getItem(i) != null && inventory.getItem(i).getType() == material) {
                total += inventory.getItem(i).getAmount();
            }
        }
        return total;
    }
}
