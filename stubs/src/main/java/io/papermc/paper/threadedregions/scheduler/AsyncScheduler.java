// Stand-in for Paper 1.21's io.papermc.paper.threadedregions.scheduler.AsyncScheduler.
package io.papermc.paper.threadedregions.scheduler;

import java.util.function.Consumer;
import org.bukkit.plugin.Plugin;

public interface AsyncScheduler {
    /**
     * Paper's interface also has delayed, repeating and cancel methods.
     */
    ScheduledTask runNow(Plugin plugin, Consumer<ScheduledTask> task);
}
