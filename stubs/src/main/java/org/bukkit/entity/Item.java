// Stand-in for Paper 1.21's org.bukkit.entity.Item: a dropped item stack in the world.
package org.bukkit.entity;

public interface Item extends Entity {
}
