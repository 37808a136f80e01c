/*
 * Loads wave files from the plugin's waves folder into an ordered map keyed by file name without
 * its extension. load must run before any lookup. It first copies missing bundled defaults out of
 * the plugin's resources, then parses every .yml file in name order and skips files that fail or
 * lack a waves list. Each file becomes a CustomWaveFile whose waves hold creeper entries and an
 * optional boss id.
 */
package com.cytatro.wave;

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
import java.util.logging.Level;

import org.bukkit.configuration.file.YamlConfiguration;

public class WaveManager {

    private static final List<String> BUNDLED_WAVES = List.of("classic", "boss_rush");

    private final CytaTro plugin;
    /**
     * Insertion order follows the sorted file list, so getAll iterates alphabetically by file
     * name.
     */
    private final Map<String, CustomWaveFile> waveFiles = new LinkedHashMap<>();

    public WaveManager(CytaTro plugin) {
        this.plugin = plugin;
    }

    public void load() {
        // Clearing first lets load run again as a reload, which drops files removed from disk.
        waveFiles.clear();

        File wavesDir = new File(plugin.getDataFolder(), "waves");
        if (!wavesDir.exists()) wavesDir.mkdirs();

        for (String id : BUNDLED_WAVES) {
            File target = new File(wavesDir, id + ".yml");
            // Existing files are left alone, so edits to them survive restarts.
            if (!target.exists()) saveBundledWave(id, target);
        }

        File[] files = wavesDir.listFiles((dir, name) -> name.endsWith(".yml"));
        // listFiles returns null when the folder is not a readable directory, and nothing is
        // loaded then.
        if (files == null) return;

        Arrays.sort(files);

        for (File file : files) {
            String fileId = file.getName().replace(".yml", "");
            // A failure in one file is logged and skipped, so the remaining files still load.
            try {
                CustomWaveFile wf = parseWaveFile(fileId, file);
                if (wf != null) waveFiles.put(fileId, wf);
            } catch (Exception e) {
                plugin.getLogger().log(Level.WARNING,
                        "Failed to load wave file: " + file.getName(), e);
            }
        }

        plugin.getLogger().info("Loaded " + waveFiles.size() + " wave file(s).");
    }

    private void saveBundledWave(String id, File target) {
        String resourcePath = "waves/" + id + ".yml";
        InputStream stream = plugin.getResource(resourcePath);
        if (stream == null) {
            plugin.getLogger().warning("Bundled wave resource not found: " + resourcePath);
            return;
        }
        try {
            YamlConfiguration yaml = YamlConfiguration.loadConfiguration(
                    new InputStreamReader(stream, StandardCharsets.UTF_8));
            // The resource is parsed and re-saved through YamlConfiguration rather than copied
            // byte for byte.
            yaml.save(target);
        } catch (IOException e) {
            plugin.getLogger().log(Level.WARNING, "Could not save " + resourcePath, e);
        }
    }

    private CustomWaveFile parseWaveFile(String fileId, File file) {
        YamlConfiguration yaml = YamlConfiguration.loadConfiguration(file);

        String name        = yaml.getString("name", fileId);
        String description = yaml.getString("description", "");

        List<WaveDefinition> definitions = new ArrayList<>();

        if (!yaml.isList("waves")) {
            plugin.getLogger().warning("Wave file '" + fileId + "' has no 'waves' list.");
            return null;
        }

        for (Map<?, ?> rawWave : yaml.getMapList("waves")) {
            // A missing or non-numeric wave number falls back to the wave's position in the list,
            // starting at 1.
            int waveNum = toInt(rawWave.get("wave"), definitions.size() + 1);

            String bossType = rawWave.containsKey("boss")
                    ? String.valueOf(rawWave.get("boss"))
                    : null;

            List<WaveEntry> entries = new ArrayList<>();
            Object rawCreepers = rawWave.get("creepers");

            // A missing or non-list creepers value leaves the wave with no regular entries;
            // non-map items are skipped, a missing type defaults to base, and a missing count
            // defaults to 1.
            if (rawCreepers instanceof List<?> creepers) {
                for (Object item : creepers) {
                    if (!(item instanceof Map<?, ?> creepMap)) continue;
                    Object typeObj    = creepMap.get("type");
                    String type       = typeObj != null ? String.valueOf(typeObj) : "base";
                    int    count      = toInt(creepMap.get("count"), 1);
                    entries.add(new WaveEntry(type, count));
                }
            }

            definitions.add(new WaveDefinition(waveNum, entries, bossType));
        }

        return new CustomWaveFile(fileId, name, description, definitions);
    }

    private int toInt(Object value, int fallback) {
        // Numbers are truncated by intValue, so 2.7 becomes 2; anything else is parsed from its
        // string form, and null or text such as ten yields the fallback.
        if (value instanceof Number n) return n.intValue();
        try { return Integer.parseInt(String.valueOf(value)); }
        catch (NumberFormatException e) { return fallback; }
    }

    public CustomWaveFile get(String fileId) {
        return waveFiles.get(fileId);
    }

    public Map<String, CustomWaveFile> getAll() {
        // Read-only view backed by the live map, so it reflects later reloads.
        return Collections.unmodifiableMap(waveFiles);
    }

    public int size() {
        return waveFiles.size();
    }
}
