/*
 * Plugin entry point that wires the order-market feature together. onEnable loads config and
 * messages, sets up the economy and database, builds the order, chat-input and order-creation
 * managers, reads the allowed materials, registers two listeners and the "orders" command, and
 * starts the expiry scheduler. Every manager receives this plugin and is exposed through a getter.
 * reloadPlugin refreshes only config, messages and materials, and onDisable closes the database if
 * it was created.
 */
package com.solrovik;

import com.solrovik.commands.OrdersCommand;
import com.solrovik.database.DatabaseManager;
import com.solrovik.economy.EconomyManager;
import com.solrovik.listeners.ChatListener;
import com.solrovik.listeners.GuiClickListener;
import com.solrovik.managers.ChatInputManager;
import com.solrovik.managers.MessageManager;
import com.solrovik.managers.OrderCreationHandler;
import com.solrovik.managers.OrderManager;
import com.solrovik.schedulers.ExpiryScheduler;
import com.solrovik.utils.SchedulerUtil;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.plugin.java.JavaPlugin;

public class SolroVikPlugin extends JavaPlugin {

    private DatabaseManager databaseManager;
    private EconomyManager economyManager;
    private MessageManager messageManager;
    private OrderManager orderManager;
    private ChatInputManager chatInputManager;
    private OrderCreationHandler orderCreationHandler;

    /**
     * The same list object is cleared and refilled on reload rather than replaced, so any
     * reference already taken from getAllowedMaterials sees the new contents.
     */
    private List<Material> allowedMaterials = new ArrayList<>();

    @Override
    public void onEnable() {
        // saveDefaultConfig writes the bundled config.yml only when no config file exists yet, so
        // edited configs are kept.
        saveDefaultConfig();

        // ── Initialize managers ───────────────────────────────────────────────

        messageManager = new MessageManager(this);
        messageManager.load();

        economyManager = new EconomyManager(this);
        // A failed setup does not stop startup; only a warning is logged and the other managers
        // are still created.
        if (!economyManager.setup()) {
            getLogger().warning("Vault/Ekonomi kurulumu başarısız! Ekonomi özellikleri devre dışı.");
        }

        // Ensures the plugin data folder exists before the database manager is initialised.
        getDataFolder().mkdirs();
        databaseManager = new DatabaseManager(this);
        databaseManager.init();

        orderManager = new OrderManager(this);
        chatInputManager = new ChatInputManager(this);
        orderCreationHandler = new OrderCreationHandler(this);

        // Load allowed materials
        loadAllowedMaterials();

        // ── Register listeners ────────────────────────────────────────────────
        getServer().getPluginManager().registerEvents(new GuiClickListener(this), this);
        getServer().getPluginManager().registerEvents(new ChatListener(this), this);

        // ── Register commands ─────────────────────────────────────────────────
        OrdersCommand ordersCmd = new OrdersCommand(this);
        // getCommand returns null when "orders" is not declared in plugin.yml, so the command must
        // be declared there for these two calls to succeed.
        getCommand("orders").setExecutor(ordersCmd);
        getCommand("orders").setTabCompleter(ordersCmd);

        // ── Start expiry scheduler ────────────────────────────────────────────
        new ExpiryScheduler(this).start();

        getLogger().info("SolroVik v" + getDescription().getVersion() + " aktif! ✓");
        getLogger().info("Folia: " + (SchedulerUtil.isFolia() ? "Evet" : "Hayır"));
    }

    @Override
    public void onDisable() {
        // databaseManager is still null if onEnable threw before it was assigned, and this check
        // lets shutdown finish in that case.
        if (databaseManager != null) {
            databaseManager.close();
        }

        getLogger().info("SolroVik devre dışı bırakıldı.");
    }

    /**
     * Managers, listeners, the database and the scheduler are not recreated here.
     */
    public void reloadPlugin() {
        reloadConfig();
        messageManager.load();
        loadAllowedMaterials();
    }

    /**
     * Each name is upper-cased then trimmed, so " diamond" becomes "DIAMOND". Unknown names are
     * logged and skipped, duplicates are added twice, and a missing key yields an empty list and
     * zero materials.
     */
    private void loadAllowedMaterials() {
        allowedMaterials.clear();
        List<String> matNames = getConfig().getStringList("allowed-materials");
        for (String name : matNames) {
            try {
                Material mat = Material.valueOf(name.toUpperCase().trim());
                allowedMaterials.add(mat);
            } catch (IllegalArgumentException e) {
                getLogger().warning("Geçersiz materyal config'de: " + name);
            }
        }
        getLogger().info(allowedMaterials.size() + " materyal yüklendi.");
    }

    // ── Getters ───────────────────────────────────────────────────────────────

    public DatabaseManager getDatabaseManager() { return databaseManager; }
    public EconomyManager getEconomyManager() { return economyManager; }
    public MessageManager getMessages() { return messageManager; }
    public OrderManager getOrderManager() { return orderManager; }
    public ChatInputManager getChatInputManager() { return chatInputManager; }
    public OrderCreationHandler getOrderCreationHandler() { return orderCreationHandler; }
    /**
     * Returns the live list, not a copy.
     */
    public List<Material> getAllowedMaterials() { return allowedMaterials; }

}
