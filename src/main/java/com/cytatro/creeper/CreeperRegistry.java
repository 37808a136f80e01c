/*
 * Builds the catalog of mob types from YAML files in the plugin's creepers folder. load clears the
 * map, makes sure the folder exists, and writes out each bundled type whose file is missing. It
 * then parses every .yml file in name order into a CreeperDefinition, keyed by the file name
 * without its extension. A file that fails to parse is logged and skipped, and the rest still
 * load. getAutoWaveEligible filters by weight and minimum round, and pickRandom makes a weighted
 * draw from that filtered list.
 */
package com.cytatro.creeper;

import com.cytatro.CytaTro;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.logging.Level;

import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Manages the catalog of creeper (mob) types available in the game.
 *
 * Definitions are loaded in two passes:
 *   1. Bundled defaults — if the file doesn't exist in the plugin's
 *      data folder, it's copied from the jar automatically.
 *   2. Custom creepers — any additional .yml files placed in the
 *      plugin's creepers folder are picked up on load.
 */
public class CreeperRegistry {

    /** IDs of the creeper types bundled in the jar. */
    private static final List<String> BUNDLED_TYPES = List.of(
            "base",
            "fast",
            "turbo",
            "sonic",
            "armored",
            "tank",
            "mega_boom",
            "charged",
            "thunder",
            "nuke",
            "invisible",
            "phantom",
            "ghost_fast",
            "ninja",
            "berserker",
            "mini_boss",
            "final_boss"
    );

    private final CytaTro plugin;
    /**
     * Insertion order follows the sorted file order, so eligibility lists and weighted picks
     * iterate types in that stable order.
     */
    private final Map<String, CreeperDefinition> registry = new LinkedHashMap<>();

    public CreeperRegistry(CytaTro plugin) {
        this.plugin = plugin;
    }

    public void load() {
        // Clearing first means a reload drops types whose files were deleted since the last load.
        registry.clear();
        File creepersDir = new File(plugin.getDataFolder(), "creepers");
        if (!creepersDir.exists()) {
            creepersDir.mkdirs();
        }

        for (String id : BUNDLED_TYPES) {
            File target = new File(creepersDir, id + ".yml");
            // Existing files are never overwritten, so user edits survive; deleting a bundled file
            // restores its default on the next load.
            if (!target.exists()) {
                saveBundledCreeper(id, target);
            }
        }

        // listFiles returns null when the folder is not a directory or cannot be read; load then
        // ends with an empty registry.
        File[] files = creepersDir.listFiles((dir, name) -> name.endsWith(".yml"));
        if (files == null) return;

        // Sorting by path name makes the load order independent of how the filesystem lists the
        // directory.
        Arrays.sort(files);
        for (File file : files) {
            // The id comes from the file name, not from the YAML contents; for example,
            // "mega_boom.yml" becomes "mega_boom".
            String id = file.getName().replace(".yml", "");
            try {
                CreeperDefinition def = loadDefinition(id, file);
                registry.put(id, def);
            } catch (Exception e) {
                plugin.getLogger().log(Level.WARNING,
                        "Failed to load creeper definition: " + file.getName(), e);
            }
        }

        plugin.getLogger().info("Loaded " + registry.size() + " creeper type(s).");
    }

    private void saveBundledCreeper(String id, File target) {
        String resourcePath = "creepers/" + id + ".yml";
        InputStream stream = plugin.getResource(resourcePath);
        if (stream == null) {
            plugin.getLogger().warning("Bundled creeper resource not found: " + resourcePath);
            return;
        }
        try {
            // The resource is parsed and then re-serialised rather than copied byte for byte, so
            // the written file is the YAML library's output.
            YamlConfiguration yaml = YamlConfiguration.loadConfiguration(
                    new InputStreamReader(stream, StandardCharsets.UTF_8));
            yaml.save(target);
        } catch (IOException e) {
            plugin.getLogger().log(Level.WARNING, "Could not save " + resourcePath, e);
        }
    }

    private CreeperDefinition loadDefinition(String id, File file) {
        // Bukkit's loader logs a malformed file and returns an empty configuration, so such a file
        // yields a definition made entirely of fallback values rather than an exception.
        YamlConfiguration yaml = YamlConfiguration.loadConfiguration(file);
        String displayName = yaml.getString("name", "&aCreeper");
        int explosionRadius = yaml.getInt("explosion-radius", 3);
        double health = yaml.getDouble("health", 20.0);
        boolean powered = yaml.getBoolean("powered", false);
        boolean boss = yaml.getBoolean("boss", false);
        int weight = yaml.getInt("auto-wave-weight", 50);
        int minRound = yaml.getInt("auto-wave-min-round", 1);

        List<CreeperDefinition.EffectEntry> effects = new ArrayList<>();
        if (yaml.isList("effects")) {
            // getMapList keeps only list entries that are maps, so scalar items under effects are
            // ignored.
            for (Map<?, ?> rawMap : yaml.getMapList("effects")) {
                Object typeObj = rawMap.get("type");
                // An entry without a type becomes SPEED.
                String type = typeObj != null ? String.valueOf(typeObj) : "SPEED";
                int amplifier = toInt(rawMap.get("amplifier"), 0);
                // The fallback of -1 means an infinite duration under the EffectEntry convention.
                int duration = toInt(rawMap.get("duration"), -1);
                boolean showParticles = toBoolean(rawMap.get("show-particles"), false);
                effects.add(new CreeperDefinition.EffectEntry(type, amplifier, duration, showParticles));
            }
        }

        return new CreeperDefinition(id, displayName, explosionRadius, health,
                powered, effects, boss, weight, minRound);
    }

    private int toInt(Object value, int fallback) {
        if (value instanceof Number n) return n.intValue();
        // A missing value becomes the string "null" and fails to parse, so the fallback is used;
        // "5" gives 5, while "5.5" gives the fallback.
        try { return Integer.parseInt(String.valueOf(value)); }
        catch (NumberFormatException e) { return fallback; }
    }

    private boolean toBoolean(Object value, boolean fallback) {
        if (value instanceof Boolean b) return b;
        // Any string other than a case-insensitive "true" gives false, not the fallback; for
        // example, "yes" gives false.
        if (value instanceof String s) return Boolean.parseBoolean(s);
        return fallback;
    }

    public CreeperDefinition get(String id) {
        return registry.get(id);
    }

    public Map<String, CreeperDefinition> getAll() {
        // The view is read-only but live, so it reflects later reloads.
        return Collections.unmodifiableMap(registry);
    }

    /** Returns only creeper types eligible for auto-wave spawns at the given round. */
    public List<CreeperDefinition> getAutoWaveEligible(int round) {
        List<CreeperDefinition> eligible = new ArrayList<>();
        for (CreeperDefinition def : registry.values()) {
            // For example, a type with minimum round 3 is excluded at rounds 1 and 2, and a weight
            // of 0 or below excludes the type at every round.
            if (def.getAutoWaveWeight() > 0 && def.getAutoWaveMinRound() <= round) {
                eligible.add(def);
            }
        }
        return eligible;
    }

    /** Returns a weighted-random creeper type eligible at the given auto-wave round. */
    public CreeperDefinition pickRandom(int round) {
        List<CreeperDefinition> eligible = getAutoWaveEligible(round);
        if (eligible.isEmpty()) return null;

        int totalWeight = eligible.stream().mapToInt(CreeperDefinition::getAutoWaveWeight).sum();
        // Every eligible weight is at least 1, so the total is positive. For weights 50, 30 and 20
        // (total 100), a roll of 0–49 picks the first type, 50–79 the second and 80–99 the third.
        int roll = new Random().nextInt(totalWeight);
        int cumulative = 0;
        for (CreeperDefinition def : eligible) {
            cumulative += def.getAutoWaveWeight();
            if (roll < cumulative) return def;
        }
        return eligible.get(eligible.size() - 1);
    }

    public int size() {
        return registry.size();
    }
}
