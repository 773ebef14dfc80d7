// Stand-in for Paper 1.21's org.bukkit.scheduler.BukkitTask: a handle on a scheduled task.
package org.bukkit.scheduler;

public interface BukkitTask {
}
