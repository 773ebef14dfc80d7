/*
 * Persists buy orders in one SQLite table and runs all SQL on a single named worker thread,
 * handing callers a CompletableFuture for each call. init must run first to open the shared
 * connection and create the table. close stops new work and waits for queued work before closing
 * the connection. Most calls go through query, which runs an SqlTask against the shared connection
 * and logs any SQLException before failing the future; update and select build on it, and select
 * turns each row into an Order. createOrder submits to the same executor directly.
 */
package com.solrovik.database;

import com.solrovik.SolroVikPlugin;
import com.solrovik.models.Order;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.bukkit.Material;

/**
 * Orders in an SQLite file in the data folder. Every query runs on one background thread, in the
 * order it was asked for, so a read that follows a write sees it.
 */
public class DatabaseManager {

    private final SolroVikPlugin plugin;
    /**
     * One thread keeps the queue in submission order; PluginTest looks for the name SolroVik-DB to
     * check that close lets the thread end.
     */
    private final ExecutorService executor =
            Executors.newSingleThreadExecutor(r -> new Thread(r, "SolroVik-DB"));
    /**
     * Set by init; stays null if opening the database failed.
     */
    private Connection connection;

    public DatabaseManager(SolroVikPlugin plugin) {
        this.plugin = plugin;
    }

    public void init() {
        File file = new File(plugin.getDataFolder(), "orders.db");
        try {
            // The SQLite driver creates the file if it is absent, and the absolute path keeps the
            // URL independent of the working directory.
            connection = DriverManager.getConnection("jdbc:sqlite:" + file.getAbsolutePath());
            try (Statement st = connection.createStatement()) {
                // IF NOT EXISTS keeps existing rows across restarts. filled and stash start at 0
                // by default, and expires_at holds epoch milliseconds.
                st.executeUpdate("CREATE TABLE IF NOT EXISTS orders ("
                        + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + "buyer_uuid TEXT NOT NULL, "
                        + "buyer_name TEXT NOT NULL, "
                        + "material TEXT NOT NULL, "
                        + "total_amount INTEGER NOT NULL, "
                        + "filled_amount INTEGER NOT NULL DEFAULT 0, "
                        + "stash_amount INTEGER NOT NULL DEFAULT 0, "
                        + "price_per_unit REAL NOT NULL, "
                        + "status TEXT NOT NULL, "
                        + "expires_at INTEGER NOT NULL)");
            }
        } catch (SQLException e) {
            plugin.getLogger().severe("Veritabanı açılamadı: " + e.getMessage());
        }
    }

    /** Queries asked for before close still run; the connection closes after them. */
    public void close() {
        // shutdown refuses new tasks but lets the ones already queued run.
        executor.shutdown();
        try {
            executor.awaitTermination(10, TimeUnit.SECONDS);
            if (connection != null) connection.close();
        } catch (InterruptedException | SQLException e) {
            plugin.getLogger().warning("Veritabanı kapatılırken hata: " + e.getMessage());
        }
    }

    // ── Queries ───────────────────────────────────────────────────────────────

    public CompletableFuture<Integer> countActiveOrdersByPlayer(UUID buyer) {
        return query(c -> {
            try (PreparedStatement ps = prepare(c, "SELECT COUNT(*) FROM orders WHERE buyer_uuid = ? AND status = ?",
                    buyer.toString(), Order.Status.ACTIVE.name());
                 ResultSet rs = ps.executeQuery()) {
                // COUNT(*) yields one row even with no match, so 0 normally comes from the count
                // itself. Only ACTIVE rows count, so finished orders leave room under a per-player
                // limit.
                return rs.next() ? rs.getInt(1) : 0;
            }
        });
    }

    /** Gives null when the order could not be stored. */
    public CompletableFuture<Order> createOrder(UUID buyer, String buyerName, Material material,
                                                int amount, double pricePerUnit, int expiryDays) {
        return CompletableFuture.supplyAsync(() -> {
            // Expiry is taken when the task runs, not when it was asked for. With expiryDays 7 it
            // is now plus 604,800,000 ms.
            Instant expiresAt = Instant.now().plus(expiryDays, ChronoUnit.DAYS);
            // RETURN_GENERATED_KEYS lets the AUTOINCREMENT id be read back for the returned Order.
            try (PreparedStatement ps = connection.prepareStatement("INSERT INTO orders (buyer_uuid, buyer_name, "
                    + "material, total_amount, price_per_unit, status, expires_at) VALUES (?, ?, ?, ?, ?, ?, ?)",
                    Statement.RETURN_GENERATED_KEYS)) {
                ps.setString(1, buyer.toString());
                ps.setString(2, buyerName);
                ps.setString(3, material.name());
                ps.setInt(4, amount);
                ps.setDouble(5, pricePerUnit);
                ps.setString(6, Order.Status.ACTIVE.name());
                ps.setLong(7, expiresAt.toEpochMilli());
                ps.executeUpdate();
                try (ResultSet keys = ps.getGeneratedKeys()) {
                    keys.next();
                    // The returned Order is built from the arguments, with filled and stash set to
                    // 0 to match the column defaults, rather than read back from the table.
                    return new Order(keys.getInt(1), buyer, buyerName, material, amount, 0, 0,
                            pricePerUnit, Order.Status.ACTIVE, expiresAt);
                }
            } catch (SQLException e) {
                plugin.getLogger().severe("Sipariş kaydedilemedi: " + e.getMessage());
                // A failed insert is logged and completes the future with null rather than
                // exceptionally, unlike calls made through query.
                return null;
            }
        }, executor);
    }

    public CompletableFuture<List<Order>> getOrdersByPlayer(UUID buyer) {
        return query(c -> select(c, "buyer_uuid = ?", buyer.toString()));
    }

    public CompletableFuture<List<Order>> getActiveOrders() {
        return query(c -> select(c, "status = ?", Order.Status.ACTIVE.name()));
    }

    public CompletableFuture<Order> getOrderById(int id) {
        // id is the primary key, so at most one row matches; no row gives null.
        return query(c -> select(c, "id = ?", id).stream().findFirst().orElse(null));
    }

    public CompletableFuture<List<Order>> getExpiredActiveOrders() {
        // The bound is inclusive: an order whose expires_at equals the current millisecond already
        // counts as expired.
        return query(c -> select(c, "status = ? AND expires_at <= ?",
                Order.Status.ACTIVE.name(), System.currentTimeMillis()));
    }

    public CompletableFuture<Void> updateOrderFill(int id, int filled, int stash, String status) {
        // status is stored as given. It must be an Order.Status name, since select parses it back
        // with valueOf.
        return update("UPDATE orders SET filled_amount = ?, stash_amount = ?, status = ? WHERE id = ?",
                filled, stash, status, id);
    }

    public CompletableFuture<Void> updateOrderStatus(int id, String status) {
        return update("UPDATE orders SET status = ? WHERE id = ?", status, id);
    }

    public CompletableFuture<Void> updateStashAmount(int id, int stash) {
        return update("UPDATE orders SET stash_amount = ? WHERE id = ?", stash, id);
    }

    // ── Helpers ───────────────────────────────────────────────────────────────

    private interface SqlTask<T> {
        T run(Connection connection) throws SQLException;
    }

    /** A failed query is logged and completes the future exceptionally. */
    private <T> CompletableFuture<T> query(SqlTask<T> task) {
        return CompletableFuture.supplyAsync(() -> {
            try {
                return task.run(connection);
            } catch (SQLException e) {
                plugin.getLogger().severe("Veritabanı hatası: " + e.getMessage());
                // Wrapping keeps the SQLException as the cause the caller sees when the future
                // completes exceptionally.
                throw new CompletionException(e);
            }
        }, executor);
    }

    private CompletableFuture<Void> update(String sql, Object... params) {
        return query(c -> {
            try (PreparedStatement ps = prepare(c, sql, params)) {
                ps.executeUpdate();
            }
            return null;
        });
    }

    private PreparedStatement prepare(Connection c, String sql, Object... params) throws SQLException {
        PreparedStatement ps = c.prepareStatement(sql);
        for (int i = 0; i < params.length; i++) {
            // JDBC parameters are 1-based, so params[0] binds to the first ?.
            ps.setObject(i + 1, params[i]);
        }
        return ps;
    }

    private List<Order> select(Connection c, String where, Object... params) throws SQLException {
        List<Order> orders = new ArrayList<>();
        // where is a fixed fragment from the callers above, with ? placeholders, and only the
        // values are bound. ORDER BY id lists the oldest first.
        try (PreparedStatement ps = prepare(c, "SELECT * FROM orders WHERE " + where + " ORDER BY id", params);
             ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                // Each stored name is turned back into a UUID, Material or Status value, and
                // expires_at back into an Instant.
                orders.add(new Order(rs.getInt("id"), UUID.fromString(rs.getString("buyer_uuid")),
                        rs.getString("buyer_name"), Material.valueOf(rs.getString("material")),
                        rs.getInt("total_amount"), rs.getInt("filled_amount"), rs.getInt("stash_amount"),
                        rs.getDouble("price_per_unit"), Order.Status.valueOf(rs.getString("status")),
                        Instant.ofEpochMilli(rs.getLong("expires_at"))));
            }
        }
        return orders;
    }
}
