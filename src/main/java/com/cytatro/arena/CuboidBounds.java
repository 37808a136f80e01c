/*
 * Tests whether a location lies in the axis-aligned box spanned by two corners, in the first
 * corner's world. Each axis is checked on its own against the corners' smaller and larger value.
 */
package com.cytatro.arena;

import org.bukkit.Location;

/**
 * The box between two corners, given in either order; its edges count as inside.
 */
public class CuboidBounds implements ArenaBounds {

    private final Location pos1;
    private final Location pos2;

    public CuboidBounds(Location pos1, Location pos2) {
        this.pos1 = pos1;
        this.pos2 = pos2;
    }

    @Override
    public boolean contains(Location loc) {
        if (loc == null || loc.getWorld() == null || !loc.getWorld().equals(pos1.getWorld())) return false;
        return between(loc.getX(), pos1.getX(), pos2.getX())
            && between(loc.getY(), pos1.getY(), pos2.getY())
            && between(loc.getZ(), pos1.getZ(), pos2.getZ());
    }

    /**
     * Taking min and max on each call lets the corners come in either order. For example,
     * between(0, 5, -5) tests -5 <= 0 <= 5, which is true.
     */
    private static boolean between(double v, double a, double b) {
        return v >= Math.min(a, b) && v <= Math.max(a, b);
    }

    @Override
    public ArenaShape getShape() { return ArenaShape.CUBOID; }
}
