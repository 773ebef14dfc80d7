package com.solrovik.economy;

import com.solrovik.SolroVikPlugin;

import net.milkbowl.vault.economy.Economy;
import org.bukkit.OfflinePlayer;
import org.bukkit.plugin.RegisteredServiceProvider;

/**
 * Balances through Vault. Without an economy provider every balance is 0 and every transaction
 * fails.
 */
public class EconomyManager {

    private final SolroVikPlugin plugin;
    private Economy economy;

    public EconomyManager(SolroVikPlugin plugin) {
        this.plugin = plugin;
    }

    /** Returns false when no economy provider is registered with the server. */
    public boolean setup() {
        RegisteredServiceProvider<Economy> provider =
                plugin.getServer().getServicesManager().getRegistration(Economy.class);
        if (provider == null) return false;
        economy = provider.getProvider();
        return economy != null;
    }

    public double getBalance(OfflinePlayer player) {
        return economy == null ? 0 : economy.getBalance(player);
    }

    public boolean withdraw(OfflinePlayer player, double amount) {
        return economy != null && economy.withdrawPlayer(player, amount).transactionSuccess();
    }

    public boolean deposit(OfflinePlayer player, double amount) {
        return economy != null && economy.depositPlayer(player, amount).transactionSuccess();
    }
}
