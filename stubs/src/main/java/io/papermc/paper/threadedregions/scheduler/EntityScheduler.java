// Stand-in for Paper 1.21's io.papermc.paper.threadedregions.scheduler.EntityScheduler: runs
// work on the thread that owns the entity.
package io.papermc.paper.threadedregions.scheduler;

import java.util.function.Consumer;
import org.bukkit.plugin.Plugin;

public interface EntityScheduler {
    /** Null when the entity is gone; then retired runs instead of the task. */
    ScheduledTask run(Plugin plugin, Consumer<ScheduledTask> task, Runnable retired);
}
