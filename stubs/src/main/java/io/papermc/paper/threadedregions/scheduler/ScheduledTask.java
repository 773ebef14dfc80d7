// Stand-in for Paper 1.21's io.papermc.paper.threadedregions.scheduler.ScheduledTask.
package io.papermc.paper.threadedregions.scheduler;

public interface ScheduledTask {
}
