/*
 * Tests whether a location lies in a vertical cylinder in the center's world. The horizontal
 * distance to the center is compared with the radius, and the height is checked against an
 * inclusive range.
 */
package com.cytatro.arena;

import org.bukkit.Location;

/**
 * A cylinder: within radius of the center on x and z, and between the two heights.
 */
public class CircleBounds implements ArenaBounds {

    private final Location center;
    private final double   radius;
    private final double   heightMin;
    private final double   heightMax;

    public CircleBounds(Location center, double radius, double heightMin, double heightMax) {
        this.center    = center;
        this.radius    = radius;
        this.heightMin = heightMin;
        this.heightMax = heightMax;
    }

    @Override
    public boolean contains(Location loc) {
        if (loc == null || loc.getWorld() == null || !loc.getWorld().equals(center.getWorld())) return false;
        double dx = loc.getX() - center.getX();
        double dz = loc.getZ() - center.getZ();
        // Squared values are compared, so no square root is needed. With radius 5, a point at dx 3
        // and dz 4 gives 9 + 16 = 25 <= 25, so it is inside.
        return dx * dx + dz * dz <= radius * radius
            && loc.getY() >= heightMin && loc.getY() <= heightMax;
    }

    @Override
    public ArenaShape getShape() { return ArenaShape.CIRCLE; }
}
