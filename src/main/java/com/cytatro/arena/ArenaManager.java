/*
 * Holds the plugin's arena definitions in memory, keyed by id, and keeps them in sync with
 * arenas.yml. load() rebuilds the map from the file and sets the file path that save() needs, so
 * save() writes nothing until load() has run. Every create or delete writes the whole map back at
 * once. serialize and deserialize turn an arena into a YAML section and back, storing only the
 * geometry fields that belong to the arena's shape. Locations are stored as a world name plus
 * coordinates and rotation. When a world isn't loaded at read time, its name is kept in an
 * identity map so a later save writes it back.
 */
package com.cytatro.arena;

import com.cytatro.CytaTro;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Manages arena definitions: load/save from arenas.yml.
 */
public class ArenaManager {

    private final CytaTro plugin;
    /**
     * Insertion-ordered, so listings, tab completion and the saved file follow the order in which
     * arenas were read or created.
     */
    private final Map<String, Arena> arenas = new LinkedHashMap<>();
    /** World names of loaded locations whose world isn't loaded, so save() writes them back unchanged. */
    private final Map<Location, String> unloadedWorlds = new IdentityHashMap<>();
    /**
     * Null until load() runs; save() checks it and returns early, so saving before the first load
     * is a no-op.
     */
    private File arenaFile;

    public ArenaManager(CytaTro plugin) { this.plugin = plugin; }

    // ── Lifecycle ─────────────────────────────────────────────────────────────

    public void load() {
        // Both maps are cleared before reading, so a reload drops arenas removed from the file. It
        // also drops world names tied to Location objects from the previous load.
        arenas.clear();
        unloadedWorlds.clear();
        arenaFile = new File(plugin.getDataFolder(), "arenas.yml");
        // A missing file is created empty, and the load continues with it. If creation fails, load
        // stops with no arenas loaded.
        if (!arenaFile.exists()) {
            try { arenaFile.createNewFile(); } catch (IOException e) {
                plugin.getLogger().log(Level.SEVERE, "Could not create arenas.yml", e);
                return;
            }
        }
        FileConfiguration yaml = YamlConfiguration.loadConfiguration(arenaFile);
        ConfigurationSection root = yaml.getConfigurationSection("arenas");
        // An empty or freshly created file has no "arenas" section, so nothing is loaded and no
        // count is logged.
        if (root == null) return;

        for (String id : root.getKeys(false)) {
            // Each arena is parsed in its own try, so one malformed entry is logged and skipped
            // while the rest still load.
            try {
                Arena arena = deserialize(id, root.getConfigurationSection(id));
                if (arena != null) arenas.put(id, arena);
            } catch (Exception e) {
                plugin.getLogger().log(Level.WARNING, "Failed to load arena: " + id, e);
            }
        }
        plugin.getLogger().info("Loaded " + arenas.size() + " arena(s).");
    }

    public void save() {
        if (arenaFile == null) return;
        // The YAML is built from scratch rather than read back from disk, so an arena removed from
        // the map disappears from the file on the next save.
        FileConfiguration yaml = new YamlConfiguration();
        for (Arena arena : arenas.values()) {
            yaml.set("arenas." + arena.getId(), serialize(arena));
        }
        try { yaml.save(arenaFile); } catch (IOException e) {
            plugin.getLogger().log(Level.SEVERE, "Could not save arenas.yml", e);
        }
    }

    // ── CRUD ──────────────────────────────────────────────────────────────────

    public Arena create(String id) {
        // An existing id yields null rather than an overwrite, so callers must check the result.
        if (arenas.containsKey(id)) return null;
        Arena arena = new Arena(id);
        // The starting values come from config.yml, each with a built-in fallback, for example 2
        // min and 8 max players when the keys are absent.
        arena.setMinPlayers(plugin.getConfig().getInt("game.default-min-players", 2));
        arena.setMaxPlayers(plugin.getConfig().getInt("game.default-max-players", 8));
        arena.setLives(plugin.getConfig().getInt("game.default-lives", 1));
        arena.setBlockDamage(plugin.getConfig().getBoolean("game.default-block-damage", false));
        arena.setOobAction(plugin.getConfig().getString("out-of-bounds.action", "WARN_THEN_ELIMINATE"));
        arena.setWarnSeconds(plugin.getConfig().getInt("out-of-bounds.warn-seconds", 5));
        arenas.put(id, arena);
        // Saved immediately, so the new arena survives a restart without an explicit save.
        save();
        return arena;
    }

    public boolean delete(String id) {
        if (!arenas.containsKey(id)) return false;
        arenas.remove(id);
        save();
        return true;
    }

    public Arena get(String id) { return arenas.get(id); }
    /**
     * Read-only view of the live map, so callers see later creates and deletes but cannot change
     * the map through it.
     */
    public Map<String, Arena> getAll() { return Collections.unmodifiableMap(arenas); }
    /**
     * A fresh list on each call, in map order, holding only arenas whose enabled flag is set.
     */
    public List<Arena> getEnabled() {
        List<Arena> list = new ArrayList<>();
        for (Arena a : arenas.values()) if (a.isEnabled()) list.add(a);
        return list;
    }
    public int size() { return arenas.size(); }

    // ── Serialization ─────────────────────────────────────────────────────────

    private Map<String, Object> serialize(Arena arena) {
        // The returned map becomes the arena's section in the file; its insertion order is the key
        // order written out.
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("display-name", arena.getDisplayName());
        map.put("shape", arena.getShape().name());
        map.put("enabled", arena.isEnabled());
        map.put("min-players", arena.getMinPlayers());
        map.put("max-players", arena.getMaxPlayers());
        map.put("lives", arena.getLives());
        map.put("block-damage", arena.isBlockDamage());
        map.put("out-of-bounds-action", arena.getOobAction());
        map.put("warn-seconds", arena.getWarnSeconds());
        map.put("wave-mode", arena.getWaveMode());
        map.put("wave-file", arena.getWaveFile());

        if (arena.getLobbyPoint() != null)
            map.put("lobby-point", serializeLocation(arena.getLobbyPoint()));

        // Only the current shape's geometry is written, so a CUBOID arena's file entry has no
        // center or radius, and a CIRCLE arena's has no pos1 or pos2. After a reload, only those
        // fields come back.
        if (arena.getShape() == ArenaShape.CUBOID) {
            if (arena.getPos1() != null) map.put("pos1", serializeLocation(arena.getPos1()));
            if (arena.getPos2() != null) map.put("pos2", serializeLocation(arena.getPos2()));
        } else {
            if (arena.getCenter() != null) map.put("center", serializeLocation(arena.getCenter()));
            map.put("radius", arena.getRadius());
            map.put("height-min", arena.getHeightMin());
            map.put("height-max", arena.getHeightMax());
        }

        // Both spawn lists are always written, as lists of location maps, even when empty.
        map.put("player-spawns", serializeLocationList(arena.getPlayerSpawns()));
        map.put("creeper-spawns", serializeLocationList(arena.getCreeperSpawns()));

        return map;
    }

    private Arena deserialize(String id, ConfigurationSection section) {
        // A key whose value isn't a section yields null, which load() skips without logging.
        if (section == null) return null;
        Arena arena = new Arena(id);
        // Missing keys fall back to fixed defaults: the display name falls back to the id, and an
        // arena without "enabled" loads disabled.
        arena.setDisplayName(section.getString("display-name", id));
        arena.setEnabled(section.getBoolean("enabled", false));
        arena.setMinPlayers(section.getInt("min-players", 2));
        arena.setMaxPlayers(section.getInt("max-players", 8));
        arena.setLives(section.getInt("lives", 1));
        arena.setBlockDamage(section.getBoolean("block-damage", false));
        arena.setOobAction(section.getString("out-of-bounds-action", "WARN_THEN_ELIMINATE"));
        arena.setWarnSeconds(section.getInt("warn-seconds", 5));
        arena.setWaveMode(section.getString("wave-mode", "AUTO"));
        arena.setWaveFile(section.getString("wave-file", ""));

        // valueOf is case-sensitive, so an unknown or miscased name such as "circle" or "SPHERE"
        // falls back to CUBOID instead of failing the arena.
        String shapeStr = section.getString("shape", "CUBOID");
        ArenaShape shape;
        try { shape = ArenaShape.valueOf(shapeStr); } catch (IllegalArgumentException e) { shape = ArenaShape.CUBOID; }
        arena.setShape(shape);

        if (section.contains("lobby-point"))
            arena.setLobbyPoint(deserializeLocation(section.getConfigurationSection("lobby-point")));

        if (shape == ArenaShape.CUBOID) {
            if (section.contains("pos1")) arena.setPos1(deserializeLocation(section.getConfigurationSection("pos1")));
            if (section.contains("pos2")) arena.setPos2(deserializeLocation(section.getConfigurationSection("pos2")));
        } else {
            if (section.contains("center")) arena.setCenter(deserializeLocation(section.getConfigurationSection("center")));
            arena.setRadius(section.getDouble("radius", 0));
            // Height bounds default to 0 and 256 when the keys are absent.
            arena.setHeight(section.getDouble("height-min", 0), section.getDouble("height-max", 256));
        }

        // Spawn lists hold plain maps rather than sections, so each entry goes through
        // deserializeLocationMap. An entry that returns null is skipped on its own.
        if (section.isList("player-spawns"))
            for (Map<?, ?> raw : section.getMapList("player-spawns"))
                { Location loc = deserializeLocationMap(raw); if (loc != null) arena.addPlayerSpawn(loc); }

        if (section.isList("creeper-spawns"))
            for (Map<?, ?> raw : section.getMapList("creeper-spawns"))
                { Location loc = deserializeLocationMap(raw); if (loc != null) arena.addCreeperSpawn(loc); }

        // Called once, after shape, corners or center, radius, height and spawns are all set.
        arena.rebuildBounds();
        return arena;
    }

    // ── Location helpers ──────────────────────────────────────────────────────

    private Map<String, Object> serializeLocation(Location loc) {
        Map<String, Object> map = new LinkedHashMap<>();
        // A location whose world wasn't loaded keeps the name it was read with; any other location
        // with no world is written as "world".
        map.put("world", loc.getWorld() != null ? loc.getWorld().getName()
                : unloadedWorlds.getOrDefault(loc, "world"));
        // Coordinates are stored as doubles. Yaw and pitch are floats widened to double below, and
        // narrowed back with a float cast when read.
        map.put("x", loc.getX());
        map.put("y", loc.getY());
        map.put("z", loc.getZ());
        map.put("yaw", (double) loc.getYaw());
        map.put("pitch", (double) loc.getPitch());
        return map;
    }

    private List<Map<String, Object>> serializeLocationList(List<Location> list) {
        List<Map<String, Object>> result = new ArrayList<>();
        for (Location loc : list) result.add(serializeLocation(loc));
        return result;
    }

    /**
     * Missing x, y or z read as 0 through getDouble's default, and yaw and pitch default to 0
     * explicitly.
     */
    private Location deserializeLocation(ConfigurationSection section) {
        if (section == null) return null;
        // A section with no world key is treated as the world named "world".
        String worldName = section.getString("world", "world");
        // Bukkit.getWorld returns null for a world that isn't loaded, so the Location may carry a
        // null world; its name is kept for save().
        World world = Bukkit.getWorld(worldName);
        Location loc = new Location(world,
                section.getDouble("x"), section.getDouble("y"), section.getDouble("z"),
                (float) section.getDouble("yaw", 0), (float) section.getDouble("pitch", 0));
        // The name is recorded only when the world is missing, so loaded worlds are later named
        // from the world itself.
        if (world == null) unloadedWorlds.put(loc, worldName);
        return loc;
    }

    private Location deserializeLocationMap(Map<?, ?> raw) {
        try {
            // A missing key makes String.valueOf return the text "null". The check below keeps
            // that from being recorded, so such a location is later saved as "world".
            String worldName = String.valueOf(raw.get("world"));
            World world = Bukkit.getWorld(worldName);
            // A missing or non-numeric x, y or z throws here. The catch below turns that into
            // null, and the caller skips that spawn.
            double x = ((Number) raw.get("x")).doubleValue();
            double y = ((Number) raw.get("y")).doubleValue();
            double z = ((Number) raw.get("z")).doubleValue();
            // Yaw and pitch are optional and default to 0.
            float yaw = raw.containsKey("yaw") ? ((Number) raw.get("yaw")).floatValue() : 0f;
            float pitch = raw.containsKey("pitch") ? ((Number) raw.get("pitch")).floatValue() : 0f;
            Location loc = new Location(world, x, y, z, yaw, pitch);
            if (world == null && raw.get("world") != null) unloadedWorlds.put(loc, worldName);
            return loc;
        } catch (Exception e) { return null; }
    }
}
