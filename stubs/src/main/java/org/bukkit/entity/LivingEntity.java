// Stand-in for the Spigot API type of the same name: only what CytaTro calls.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.potion.PotionEffect;

public abstract class LivingEntity extends Entity {

    private final AttributeInstance maxHealth = new AttributeInstance(20.0);
    private final List<PotionEffect> effects = new ArrayList<>();
    private double health = 20.0;
    private boolean removeWhenFarAway = true;

    protected LivingEntity(UUID uuid, Location location) { super(uuid, location); }

    /**
     * The argument is ignored: every attribute gives the one max-health instance, where Spigot
     * keeps one per attribute.
     */
    public AttributeInstance getAttribute(Attribute attribute) { return maxHealth; }
    public double getHealth() { return health; }
    public void setHealth(double health) {
        if (health < 0 || health > maxHealth.getValue())
            throw new IllegalArgumentException("Health must be between 0 and " + maxHealth.getValue() + ", was " + health);
        this.health = health;
    }
    public boolean addPotionEffect(PotionEffect effect) { return effects.add(effect); }
    public Collection<PotionEffect> getActivePotionEffects() { return effects; }
    public void setRemoveWhenFarAway(boolean remove) { this.removeWhenFarAway = remove; }
}
