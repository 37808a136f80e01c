// Stand-in for the Spigot API type of the same name: only what CytaTro calls.
package org.bukkit.potion;

import java.util.LinkedHashMap;
import java.util.Map;

public final class PotionEffectType {

    private static final Map<String, PotionEffectType> BY_NAME = new LinkedHashMap<>();

    public static final PotionEffectType SPEED        = new PotionEffectType("speed");
    public static final PotionEffectType SLOWNESS     = new PotionEffectType("slowness");
    public static final PotionEffectType STRENGTH     = new PotionEffectType("strength");
    public static final PotionEffectType INVISIBILITY = new PotionEffectType("invisibility");
    public static final PotionEffectType RESISTANCE   = new PotionEffectType("resistance");

    private final String key;

    private PotionEffectType(String key) {
        this.key = key;
        BY_NAME.put(key, this);
    }

    /** By name in any case; null for a name the server doesn't know. */
    public static PotionEffectType getByName(String name) {
        return name == null ? null : BY_NAME.get(name.toLowerCase());
    }

    public String getName() { return key.toUpperCase(); }
}
