/*
 * Mutable arena definition holding shape geometry, spawn lists and game settings, with a derived
 * ArenaBounds that the geometry setters keep in step. getMissingConfiguration lists what the
 * current shape still lacks, contains delegates to the bounds, and the two computeAuto methods
 * place evenly spaced points on an ellipse or circle inside the area. A new arena starts as a
 * disabled cuboid with the constructor's defaults.
 */
package com.cytatro.arena;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.bukkit.Location;

public class Arena {

    private String id;
    private String displayName;
    /**
     * Selects which geometry fields matter: pos1 and pos2 for CUBOID, center, radius and heights
     * for CIRCLE. The other group is kept but ignored.
     */
    private ArenaShape shape;
    private ArenaBounds bounds;

    private Location pos1;
    private Location pos2;

    private Location center;
    private double radius;
    private double heightMin;
    private double heightMax;

    private Location lobbyPoint;
    private List<Location> playerSpawns  = new ArrayList<>();
    private List<Location> creeperSpawns = new ArrayList<>();

    private int minPlayers;
    private int maxPlayers;
    private int lives;
    private boolean blockDamage;
    private String oobAction;
    private int warnSeconds;
    /**
     * Compared as exact, case-sensitive text; only "CUSTOM" is checked here, and it makes waveFile
     * required.
     */
    private String waveMode;
    private String waveFile;

    /**
     * Starts false, and nothing in this class changes it except setEnabled, even when the
     * configuration is complete.
     */
    private boolean enabled;

    public Arena(String id) {
        this.id          = id;
        this.displayName = id;
        this.shape       = ArenaShape.CUBOID;
        this.minPlayers  = 2;
        this.maxPlayers  = 8;
        this.lives       = 1;
        this.blockDamage = false;
        this.oobAction   = "WARN_THEN_ELIMINATE";
        this.warnSeconds = 5;
        this.waveMode    = "AUTO";
        this.waveFile    = "";
        this.enabled     = false;
    }

    /**
     * Returns readable labels, or an empty list when nothing is missing, and checks only the
     * current shape's fields. For example, a fresh new Arena("a") reports lobby-point, pos1 and
     * pos2.
     */
    public List<String> getMissingConfiguration() {
        List<String> missing = new ArrayList<>();
        if (lobbyPoint == null) missing.add("lobby-point");
        if (shape == ArenaShape.CUBOID) {
            if (pos1 == null) missing.add("pos1 (cuboid corner 1)");
            if (pos2 == null) missing.add("pos2 (cuboid corner 2)");
        } else {
            if (center == null) missing.add("center (circle center)");
            if (radius <= 0) missing.add("radius (circle radius > 0)");
            // A circle with heightMax not above heightMin still gets bounds from rebuildBounds but
            // is reported here.
            if (heightMax <= heightMin) missing.add("height (height-max > height-min)");
        }
        // The constant-first equals also handles a null waveMode, and isBlank treats a
        // whitespace-only file name as missing.
        if ("CUSTOM".equals(waveMode) && (waveFile == null || waveFile.isBlank())) {
            missing.add("wave-file (required when wave-mode is CUSTOM)");
        }
        return missing;
    }

    /**
     * bounds is null whenever the current shape lacks its required fields, and contains then
     * returns false. Every shape setter calls this, setShape included. Height order is not checked
     * here.
     */
    public void rebuildBounds() {
        if (shape == ArenaShape.CUBOID && pos1 != null && pos2 != null) {
            this.bounds = new CuboidBounds(pos1, pos2);
        } else if (shape == ArenaShape.CIRCLE && center != null && radius > 0) {
            this.bounds = new CircleBounds(center, radius, heightMin, heightMax);
        } else {
            this.bounds = null;
        }
    }

    /**
     * False whenever bounds is null, that is, while the current shape's geometry is incomplete.
     */
    public boolean contains(Location loc) {
        return bounds != null && bounds.contains(loc);
    }

    /**
     * Places count points on an ellipse at 60% of each half-extent around the centre. For pos1
     * (0,64,0) and pos2 (20,70,10): cx=10, cz=5, rx=6, rz=3, y=65, and count 4 gives roughly
     * (16,5), (10,8), (4,5), (10,2). A count of 0 or less returns an empty list.
     */
    public List<Location> computeAutoPlayerSpawns(int count) {
        if (bounds == null) return Collections.emptyList();
        List<Location> result = new ArrayList<>();
        if (shape == ArenaShape.CUBOID && pos1 != null && pos2 != null) {
            double cx = (pos1.getX() + pos2.getX()) / 2.0;
            double cz = (pos1.getZ() + pos2.getZ()) / 2.0;
            // One block above the lower corner, whatever blocks are there.
            double y  = Math.min(pos1.getY(), pos2.getY()) + 1;
            double rx = Math.abs(pos1.getX() - pos2.getX()) / 2.0 * 0.6;
            double rz = Math.abs(pos1.getZ() - pos2.getZ()) / 2.0 * 0.6;
            for (int i = 0; i < count; i++) {
                // The points are evenly spaced by 2π/count, starting on the +X side of the centre.
                double angle = 2 * Math.PI * i / count;
                double x = cx + rx * Math.cos(angle);
                double z = cz + rz * Math.sin(angle);
                result.add(new Location(pos1.getWorld(), x, y, z));
            }
        } else if (shape == ArenaShape.CIRCLE && center != null) {
            // The centre's own Y is ignored: points sit at heightMin + 1 in the centre's world. A
            // radius of 10 gives a ring of radius 6.
            double r = radius * 0.6;
            double y = heightMin + 1;
            for (int i = 0; i < count; i++) {
                double angle = 2 * Math.PI * i / count;
                double x = center.getX() + r * Math.cos(angle);
                double z = center.getZ() + r * Math.sin(angle);
                result.add(new Location(center.getWorld(), x, y, z));
            }
        }
        return result;
    }

    /**
     * Same layout at 85% instead of 60%, so creepers ring outside the players. With the same
     * cuboid, rx=8.5 and rz=4.25. Equal counts give equal angles, so creeper i lines up with
     * player i.
     */
    public List<Location> computeAutoCreeperSpawns(int count) {
        if (bounds == null) return Collections.emptyList();
        List<Location> result = new ArrayList<>();
        if (shape == ArenaShape.CUBOID && pos1 != null && pos2 != null) {
            double cx = (pos1.getX() + pos2.getX()) / 2.0;
            double cz = (pos1.getZ() + pos2.getZ()) / 2.0;
            double y  = Math.min(pos1.getY(), pos2.getY()) + 1;
            double rx = Math.abs(pos1.getX() - pos2.getX()) / 2.0 * 0.85;
            double rz = Math.abs(pos1.getZ() - pos2.getZ()) / 2.0 * 0.85;
            for (int i = 0; i < count; i++) {
                double angle = 2 * Math.PI * i / count;
                double x = cx + rx * Math.cos(angle);
                double z = cz + rz * Math.sin(angle);
                result.add(new Location(pos1.getWorld(), x, y, z));
            }
        } else if (shape == ArenaShape.CIRCLE && center != null) {
            double r = radius * 0.85;
            double y = heightMin + 1;
            for (int i = 0; i < count; i++) {
                double angle = 2 * Math.PI * i / count;
                double x = center.getX() + r * Math.cos(angle);
                double z = center.getZ() + r * Math.sin(angle);
                result.add(new Location(center.getWorld(), x, y, z));
            }
        }
        return result;
    }

    public String getId() { return id; }

    public String getDisplayName() { return displayName; }
    public void setDisplayName(String displayName) { this.displayName = displayName; }

    public ArenaShape getShape() { return shape; }
    public void setShape(ArenaShape shape) { this.shape = shape; rebuildBounds(); }

    public ArenaBounds getBounds() { return bounds; }

    public Location getPos1() { return pos1; }
    public void setPos1(Location l) { this.pos1 = l; rebuildBounds(); }

    public Location getPos2() { return pos2; }
    public void setPos2(Location l) { this.pos2 = l; rebuildBounds(); }

    public Location getCenter() { return center; }
    public void setCenter(Location l) { this.center = l; rebuildBounds(); }

    public double getRadius() { return radius; }
    public void setRadius(double r) { this.radius = r; rebuildBounds(); }

    public double getHeightMin() { return heightMin; }
    public double getHeightMax() { return heightMax; }
    /**
     * Both heights are set together with one rebuild, and their order is not checked.
     */
    public void setHeight(double min, double max) {
        this.heightMin = min; this.heightMax = max; rebuildBounds();
    }

    public Location getLobbyPoint() { return lobbyPoint; }
    /**
     * Has no effect on bounds, so no rebuild follows.
     */
    public void setLobbyPoint(Location l) { this.lobbyPoint = l; }

    /**
     * Returns the live list, so changes made by a caller alter the arena directly.
     */
    public List<Location> getPlayerSpawns() { return playerSpawns; }
    public void addPlayerSpawn(Location l)   { playerSpawns.add(l); }
    public void clearPlayerSpawns()          { playerSpawns.clear(); }

    public List<Location> getCreeperSpawns() { return creeperSpawns; }
    public void addCreeperSpawn(Location l)  { creeperSpawns.add(l); }
    public void clearCreeperSpawns()         { creeperSpawns.clear(); }

    public int getMinPlayers() { return minPlayers; }
    public void setMinPlayers(int v) { this.minPlayers = v; }

    public int getMaxPlayers() { return maxPlayers; }
    public void setMaxPlayers(int v) { this.maxPlayers = v; }

    public int getLives() { return lives; }
    public void setLives(int lives) { this.lives = lives; }

    public boolean isBlockDamage() { return blockDamage; }
    public void setBlockDamage(boolean v) { this.blockDamage = v; }

    public String getOobAction() { return oobAction; }
    public void setOobAction(String oobAction) { this.oobAction = oobAction; }

    public int getWarnSeconds() { return warnSeconds; }
    public void setWarnSeconds(int warnSeconds) { this.warnSeconds = warnSeconds; }

    public String getWaveMode() { return waveMode; }
    public void setWaveMode(String waveMode) { this.waveMode = waveMode; }

    public String getWaveFile() { return waveFile; }
    public void setWaveFile(String waveFile) { this.waveFile = waveFile; }

    public boolean isEnabled() { return enabled; }
    public void setEnabled(boolean enabled) { this.enabled = enabled; }
}
