// Stand-in for the Spigot API type of the same name: only what CytaTro calls.
// A class here, carrying the stand-in world's entities, placed blocks and particles itself.
package org.bukkit;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.block.Block;
import org.bukkit.entity.Creeper;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;

public class World {

    private final String name;
    private final List<Entity> entities = new ArrayList<>();
    private final Map<String, Material> blocks = new LinkedHashMap<>();
    private final Map<Particle, Integer> particles = new LinkedHashMap<>();

    public World(String name) { this.name = name; }

    public String getName() { return name; }

    /** Living non-player entities, in spawn order. */
    public List<Entity> getEntities() { return entities; }

    public Entity spawnEntity(Location location, EntityType type) {
        if (type != EntityType.CREEPER) throw new IllegalArgumentException("Stand-in spawns creepers only: " + type);
        Creeper creeper = new Creeper(location);
        entities.add(creeper);
        return creeper;
    }

    public Block getBlockAt(int x, int y, int z) { return new Block(this, x, y, z); }

    public Material getTypeAt(int x, int y, int z) { return blocks.getOrDefault(x + " " + y + " " + z, Material.AIR); }

    public void setTypeAt(int x, int y, int z, Material type) {
        if (type == Material.AIR) blocks.remove(x + " " + y + " " + z); else blocks.put(x + " " + y + " " + z, type);
    }

    /** Every block that is not air. */
    public List<Block> getPlacedBlocks() {
        List<Block> list = new ArrayList<>();
        for (String key : blocks.keySet()) {
            String[] p = key.split(" ");
            list.add(getBlockAt(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2])));
        }
        return list;
    }

    public <T> void spawnParticle(Particle particle, double x, double y, double z, int count,
                                  double offsetX, double offsetY, double offsetZ, double extra, T data, boolean force) {
        particles.merge(particle, count, Integer::sum);
    }

    /** The particles spawned since the last call, by type. */
    public Map<Particle, Integer> takeParticles() {
        Map<Particle, Integer> copy = new LinkedHashMap<>(particles);
        particles.clear();
        return copy;
    }
}
