// Stand-in for Paper 1.21's org.bukkit.plugin.ServicesManager.
package org.bukkit.plugin;

public interface ServicesManager {
    /** Null when no provider of that service is registered. */
    <T> RegisteredServiceProvider<T> getRegistration(Class<T> service);
}
