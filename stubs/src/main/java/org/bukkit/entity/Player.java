// Stand-in for the Spigot API type of the same name: only what CytaTro calls.
// A class here, carrying the connected player's state itself; what the server sends it is printed.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Particle;
import org.bukkit.command.CommandSender;

import standin.Output;

public class Player extends HumanEntity implements CommandSender, OfflinePlayer {

    private final String name;
    private final Spigot spigot = new Spigot();
    private boolean op;
    private boolean online = true;
    private int foodLevel = 20;
    private int level;
    private float exp;

    public Player(String name, Location location) {
        super(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), location);
        this.name = name;
    }

    @Override public EntityType getType() { return EntityType.PLAYER; }
    @Override public String getName() { return name; }

    @Override public void sendMessage(String message) { Output.print("[" + name + "] " + message); }

    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        Output.print("[" + name + " title] " + title + " | " + subtitle);
    }

    /** A permission plugin.yml defaults to true, or one that isn't false for an operator. */
    @Override public boolean hasPermission(String permission) {
        String def = Bukkit.getPluginManager().getPermissionDefault(permission);
        if ("true".equals(def)) return true;
        if ("false".equals(def)) return false;
        if ("not op".equals(def)) return !op;
        return op;
    }

    public void setOp(boolean value) { this.op = value; }
    public boolean isOnline() { return online; }
    /** Stand-in: set by the server when the player disconnects. */
    public void setOnline(boolean value) { this.online = value; }
    public int getFoodLevel() { return foodLevel; }
    public void setFoodLevel(int value) { this.foodLevel = value; }
    public int getLevel() { return level; }
    public void setLevel(int value) { this.level = value; }
    public float getExp() { return exp; }
    public void setExp(float value) { this.exp = value; }

    /** Shown to this player alone; the stand-in counts it with its world's particles of the tick. */
    public <T> void spawnParticle(Particle particle, double x, double y, double z, int count,
                                  double offsetX, double offsetY, double offsetZ, double extra, T data) {
        getWorld().spawnParticle(particle, x, y, z, count, offsetX, offsetY, offsetZ, extra, data, false);
    }

    public Spigot spigot() { return spigot; }

    public class Spigot {
        public void sendMessage(ChatMessageType position, BaseComponent... components) {
            String where = position == ChatMessageType.ACTION_BAR ? " actionbar" : "";
            Output.print("[" + name + where + "] " + BaseComponent.toLegacyText(components));
        }
    }
}
