// Stand-in host: the Vault economy provider that an economy plugin would register, with
// in-memory balances. Every change is printed.
package standin;

import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;
import net.milkbowl.vault.economy.EconomyResponse.ResponseType;
import org.bukkit.OfflinePlayer;

final class StandInEconomy implements Economy {
    private final StandInServer server;
    private final Map<UUID, Double> balances = new ConcurrentHashMap<>();

    StandInEconomy(StandInServer server) {
        this.server = server;
    }

    @Override
    public double getBalance(OfflinePlayer player) {
        return balances.getOrDefault(player.getUniqueId(), 0.0);
    }

    @Override
    public synchronized EconomyResponse withdrawPlayer(OfflinePlayer player, double amount) {
        double balance = getBalance(player);
        if (amount < 0 || balance < amount) {
            return new EconomyResponse(0, balance, ResponseType.FAILURE, "Insufficient funds");
        }
        return set(player.getUniqueId(), balance - amount, amount);
    }

    @Override
    public synchronized EconomyResponse depositPlayer(OfflinePlayer player, double amount) {
        if (amount < 0) {
            return new EconomyResponse(0, getBalance(player), ResponseType.FAILURE, "Cannot deposit negative funds");
        }
        return set(player.getUniqueId(), getBalance(player) + amount, amount);
    }

    /**
     * Not part of Vault's Economy: it overwrites the balance with no checks, prints the change and
     * always answers SUCCESS.
     */
    synchronized EconomyResponse set(UUID id, double balance, double amount) {
        server.print(String.format(Locale.ROOT, "[economy] %s: %.2f -> %.2f",
                server.nameOf(id), balances.getOrDefault(id, 0.0), balance));
        balances.put(id, balance);
        return new EconomyResponse(amount, balance, ResponseType.SUCCESS, null);
    }
}
