/*
 * Loads the plugin's config.yml and exposes its settings through typed getters. load first lets
 * the plugin copy the bundled file if it is absent and re-read it from disk, then fills in any
 * keys the bundled copy has that the saved file lacks. Each getter reads one path and returns a
 * hardcoded fallback when the key is missing or has the wrong type. load must run before get or
 * any getter, because config stays null until then. mergeDefaults takes the file name and
 * configuration as arguments, so it is not tied to config.yml.
 */
package com.cytatro.config;

import com.cytatro.CytaTro;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.logging.Level;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class ConfigManager {

    private final CytaTro plugin;
    private FileConfiguration config;

    public ConfigManager(CytaTro plugin) {
        this.plugin = plugin;
    }

    /**
     * Order matters: saveDefaultConfig writes the jar copy only when no file exists, and
     * reloadConfig re-reads from disk, so calling load again picks up manual edits before the
     * merge runs.
     */
    public void load() {
        plugin.saveDefaultConfig();
        plugin.reloadConfig();
        this.config = plugin.getConfig();
        mergeDefaults(plugin, config, "config.yml");
    }

    /**
     * Merges any keys present in the bundled jar resource that the
     * user's saved file (config.yml or messages.yml) is missing, and saves the file if
     * anything was added.
     */
    static void mergeDefaults(CytaTro plugin, FileConfiguration config, String fileName) {
        // A null stream means the jar has no resource by that name; nothing is merged and nothing
        // is saved.
        InputStream defaultStream = plugin.getResource(fileName);
        if (defaultStream == null) return;

        FileConfiguration defaults = null;
        // The reader closes the resource stream; only closing can throw, after the values are read.
        try (InputStreamReader reader = new InputStreamReader(defaultStream, StandardCharsets.UTF_8)) {
            defaults = YamlConfiguration.loadConfiguration(reader);
        } catch (IOException ignored) {
        }

        boolean changed = false;
        // Deep keys include both section paths and leaf paths, such as "game" and
        // "game.default-lives". Once either one has been set, the other counts as present, so a
        // missing value is not copied twice.
        for (String key : defaults.getKeys(true)) {
            // Values the user already has are never overwritten; only missing paths are filled in.
            // Defaults attached by reloadConfig don't count as present, since they aren't in the file.
            if (!config.contains(key, true)) {
                config.set(key, defaults.get(key));
                changed = true;
            }
        }

        // Writing only when something was added leaves an up-to-date file untouched on disk.
        if (changed) {
            try {
                config.save(new File(plugin.getDataFolder(), fileName));
            } catch (IOException e) {
                // If saving fails, the merged values still live in memory, so the getters see them
                // for this run.
                plugin.getLogger().log(Level.WARNING, "Could not save merged " + fileName, e);
            }
        }
    }

    /**
     * Returns null until load has run.
     */
    public FileConfiguration get() {
        return config;
    }

    // --- Update Checker ---

    public boolean isUpdateCheckerEnabled() {
        return config.getBoolean("update-checker.enabled", true);
    }

    public String getUpdateCheckerProjectId() {
        return config.getString("update-checker.project-id", "XXXXXXXX");
    }

    public boolean isUpdateCheckerNotifyConsole() {
        return config.getBoolean("update-checker.notify-console", true);
    }

    public boolean isUpdateCheckerNotifyAdmins() {
        return config.getBoolean("update-checker.notify-admins", true);
    }

    // --- Game defaults ---

    public int getDefaultLives() {
        return config.getInt("game.default-lives", 1);
    }

    public int getDefaultMinPlayers() {
        return config.getInt("game.default-min-players", 2);
    }

    public int getDefaultMaxPlayers() {
        return config.getInt("game.default-max-players", 8);
    }

    public boolean isDefaultBlockDamage() {
        return config.getBoolean("game.default-block-damage", false);
    }

    public int getStartCountdown() {
        return config.getInt("game.start-countdown", 10);
    }

    public int getEndDelay() {
        return config.getInt("game.end-delay", 5);
    }

    // --- Out of bounds ---

    public int getOobCheckInterval() {
        return config.getInt("out-of-bounds.check-interval", 10);
    }

    public String getOobAction() {
        // The raw string is returned without validation; whoever reads it must interpret it.
        return config.getString("out-of-bounds.action", "WARN_THEN_ELIMINATE");
    }

    public int getOobWarnSeconds() {
        return config.getInt("out-of-bounds.warn-seconds", 5);
    }

    // --- Waves ---

    public int getWaveDelay() {
        return config.getInt("waves.wave-delay", 5);
    }

    public int getAutoBaseCount() {
        return config.getInt("waves.auto.base-count", 3);
    }

    public int getAutoCountPerWave() {
        return config.getInt("waves.auto.count-per-wave", 1);
    }

    public int getAutoCountPerPlayer() {
        return config.getInt("waves.auto.count-per-player", 1);
    }

    public int getAutoBossEveryN() {
        return config.getInt("waves.auto.boss-every-n-waves", 5);
    }

    /**
     * As with the other string getters, the value is not checked against any fixed set here.
     */
    public String getOnWavesComplete() {
        return config.getString("waves.on-waves-complete", "VICTORY");
    }

    // --- Visualization ---

    public int getVisualizeDuration() {
        return config.getInt("visualization.particle-duration", 10);
    }

    public String getVisualizeParticle() {
        return config.getString("visualization.particle-type", "FLAME");
    }

    // --- PlaceholderAPI ---

    public boolean isPapiEnabled() {
        return config.getBoolean("placeholderapi.enabled", true);
    }
}
