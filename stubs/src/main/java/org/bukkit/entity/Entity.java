// Stand-in for the Spigot API type of the same name: only what CytaTro calls.
// A class here, carrying the entity's state itself.
package org.bukkit.entity;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.persistence.PersistentDataContainer;

public abstract class Entity {

    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private final int id = NEXT_ID.getAndIncrement();
    private final UUID uuid;
    private final PersistentDataContainer data = new PersistentDataContainer();
    private Location location;
    private String customName;
    private boolean customNameVisible;
    private boolean dead;

    protected Entity(UUID uuid, Location location) {
        this.uuid     = uuid;
        this.location = location.clone();
    }

    public abstract EntityType getType();

    public int getEntityId() { return id; }
    public UUID getUniqueId() { return uuid; }
    public Location getLocation() { return location.clone(); }
    public World getWorld() { return location.getWorld(); }
    /**
     * Here teleport only replaces the stored location and always returns true; the Spigot server
     * can refuse a teleport, such as for a removed entity, and return false.
     */
    public boolean teleport(Location to) { location = to.clone(); return true; }
    public PersistentDataContainer getPersistentDataContainer() { return data; }
    public String getCustomName() { return customName; }
    public void setCustomName(String name) { this.customName = name; }
    public void setCustomNameVisible(boolean visible) { this.customNameVisible = visible; }
    public boolean isDead() { return dead; }

    public void remove() {
        dead = true;
        if (getWorld() != null) getWorld().getEntities().remove(this);
    }
}
