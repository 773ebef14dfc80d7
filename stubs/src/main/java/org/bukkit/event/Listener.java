// Stand-in for Paper 1.21's org.bukkit.event.Listener: marks a class that holds event handlers.
package org.bukkit.event;

public interface Listener {
}
