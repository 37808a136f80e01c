/*
 * Region test for locations inside an arena, together with the region's shape.
 */
package com.cytatro.arena;

import org.bukkit.Location;

public interface ArenaBounds {

    boolean contains(Location location);

    ArenaShape getShape();
}
