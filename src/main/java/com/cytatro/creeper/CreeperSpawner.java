package com.cytatro.creeper;

import com.cytatro.CytaTro;

import java.util.logging.Level;

import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.Creeper;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/**
 * Spawns custom creepers at specified locations based on their
 * definitions. Each spawned creeper is tagged with a PersistentDataContainer
 * value so the plugin can identify its own mobs in the world
 * without affecting server-native creepers.
 */
public class CreeperSpawner {

    public static final String BOOM_TAG = "cytatro.mob";
    private final CytaTro plugin;

    public CreeperSpawner(CytaTro plugin) {
        this.plugin = plugin;
    }

    /**
     * Spawns a creeper of the given type at the given location.
     *
     * @return the spawned Creeper, or null if spawning failed.
     */
    public Creeper spawn(Location location, CreeperDefinition definition) {
        // With no world there is nothing to spawn into, so null is returned.
        if (location.getWorld() == null) return null;

        Entity entity = null;
        try {
            entity = location.getWorld().spawnEntity(location, EntityType.CREEPER);
            // Anything that is not a Creeper is removed rather than left untagged in the world.
            if (!(entity instanceof Creeper creeper)) {
                entity.remove();
                return null;
            }
            // The key "boom_mob" must match isBoomMob and getBoomMobType. The stored value is the
            // definition id.
            creeper.getPersistentDataContainer().set(
                    new NamespacedKey(plugin, "boom_mob"),
                    PersistentDataType.STRING,
                    definition.getId());

            creeper.setCustomName(plugin.getMsgUtil().format(definition.getDisplayName()));
            creeper.setCustomNameVisible(true);
            creeper.setPowered(definition.isPowered());
            creeper.setExplosionRadius(definition.getExplosionRadius());

            // Raise max health first so the current health isn't capped
            AttributeInstance maxHealthAttr = creeper.getAttribute(Attribute.MAX_HEALTH);
            // If the attribute is absent, the creeper keeps its vanilla health.
            if (maxHealthAttr != null) {
                maxHealthAttr.setBaseValue(definition.getHealth());
                creeper.setHealth(definition.getHealth());
            }

            // Keeps game mobs from despawning when no player is nearby.
            creeper.setRemoveWhenFarAway(false);

            for (CreeperDefinition.EffectEntry entry : definition.getEffects()) {
                PotionEffectType effectType = PotionEffectType.getByName(entry.getType());
                if (effectType == null) {
                    plugin.getLogger().warning("Unknown potion effect type '"
                            + entry.getType() + "' for creeper type '"
                            + definition.getId() + "'.");
                    continue;
                }
                // A negative duration maps to Integer.MAX_VALUE, which makes the effect
                // effectively permanent.
                int duration = entry.getDuration() < 0 ? Integer.MAX_VALUE : entry.getDuration();
                // Arguments are: not ambient, particles per the entry, and no icon.
                creeper.addPotionEffect(new PotionEffect(
                        effectType,
                        duration,
                        entry.getAmplifier(),
                        false,
                        entry.showParticles(),
                        false));
            }

            return creeper;

        } catch (Exception e) {
            plugin.getLogger().log(Level.WARNING,
                    "Failed to spawn creeper of type '" + definition.getId() + "'", e);
            // A creeper that failed half-way is not left in the world untracked.
            if (entity != null) entity.remove();
            return null;
        }
    }

    /**
     * Only the key's presence is checked; the stored id is not.
     */
    public boolean isBoomMob(Entity entity) {
        return entity.getPersistentDataContainer().has(
                new NamespacedKey(plugin, "boom_mob"), PersistentDataType.STRING);
    }

    /**
     * Returns null for untagged entities. After a reload, the stored id may no longer be in the
     * registry.
     */
    public String getBoomMobType(Entity entity) {
        return entity.getPersistentDataContainer().get(
                new NamespacedKey(plugin, "boom_mob"), PersistentDataType.STRING);
    }
}
