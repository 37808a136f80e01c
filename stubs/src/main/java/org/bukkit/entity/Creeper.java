// Stand-in for the Spigot API type of the same name: only what CytaTro calls.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;

public class Creeper extends LivingEntity {

    private boolean powered;
    private int explosionRadius = 3;

    public Creeper(Location location) { super(UUID.randomUUID(), location); }

    @Override public EntityType getType() { return EntityType.CREEPER; }
    public boolean isPowered() { return powered; }
    public void setPowered(boolean value) { this.powered = value; }
    public int getExplosionRadius() { return explosionRadius; }
    public void setExplosionRadius(int radius) { this.explosionRadius = radius; }
}
