// Stand-in for Paper 1.21's org.bukkit.entity.Entity, with Paper's (Folia's) entity scheduler.
package org.bukkit.entity;

import io.papermc.paper.threadedregions.scheduler.EntityScheduler;
import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.World;

public interface Entity {
    UUID getUniqueId();

    World getWorld();

    Location getLocation();

    EntityScheduler getScheduler();
}
