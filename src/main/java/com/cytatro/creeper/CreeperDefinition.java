/*
 * Holds the settings of one mob type, as read from a YAML file: display name, explosion radius,
 * health, charged flag, potion effects, boss flag, and the auto-wave weight and minimum round.
 * Every field is set once in the constructor and only read afterwards. Values are stored as given,
 * with no checks and no copying. The nested EffectEntry describes one potion effect by type name,
 * amplifier, duration in ticks and particle visibility.
 */
package com.cytatro.creeper;

import java.util.List;

/**
 * Represents a single in-game mob type.
 * Loaded from a YAML file by {@link CreeperRegistry}.
 */
public class CreeperDefinition {
    private final String id;
    private final String displayName;
    private final int explosionRadius;
    private final double health;
    private final boolean powered;
    /**
     * The list is kept by reference, so getEffects returns the same list object that was passed to
     * the constructor.
     */
    private final List<EffectEntry> effects;
    private final boolean boss;
    /** Weight used by the auto-wave system. 0 = never auto-spawned. */
    private final int autoWaveWeight;
    /** First wave round this type can appear in during auto-waves. */
    private final int autoWaveMinRound;

    /**
     * No ranges are enforced here; a negative weight, for example, simply makes the type
     * ineligible for auto-waves in the registry.
     */
    public CreeperDefinition(String id, String displayName, int explosionRadius,
                             double health, boolean powered,
                             List<EffectEntry> effects, boolean boss,
                             int autoWaveWeight, int autoWaveMinRound) {
        this.id = id;
        this.displayName = displayName;
        this.explosionRadius = explosionRadius;
        this.health = health;
        this.powered = powered;
        this.effects = effects;
        this.boss = boss;
        this.autoWaveWeight = autoWaveWeight;
        this.autoWaveMinRound = autoWaveMinRound;
    }

    public String getId() { return id; }
    public String getDisplayName() { return displayName; }
    public int getExplosionRadius() { return explosionRadius; }
    public double getHealth() { return health; }
    public boolean isPowered() { return powered; }
    public List<EffectEntry> getEffects() { return effects; }
    public boolean isBoss() { return boss; }
    public int getAutoWaveWeight() { return autoWaveWeight; }
    public int getAutoWaveMinRound() { return autoWaveMinRound; }

    /**
     * Holds one effect exactly as configured; turning it into a real potion effect happens where
     * the creeper is spawned.
     */
    public static class EffectEntry {
        /**
         * Kept as a name rather than a resolved type, so an unknown name is only noticed when it
         * is looked up at spawn time.
         */
        private final String type;
        private final int amplifier;
        private final int duration; // in ticks; negative = infinite
        private final boolean showParticles;

        public EffectEntry(String type, int amplifier, int duration, boolean showParticles) {
            this.type = type;
            this.amplifier = amplifier;
            this.duration = duration;
            this.showParticles = showParticles;
        }

        public String getType() { return type; }
        public int getAmplifier() { return amplifier; }
        public int getDuration() { return duration; }
        public boolean showParticles() { return showParticles; }
    }
}
