/*
 * Holds one player's in-game counters (lives, elimination and spectator flags, out-of-bounds
 * warning state) alongside a snapshot of their location, game mode, inventory, armour, health,
 * food, level and experience taken when the object is built. During play the game reads and writes
 * the counters through the accessors, and the previous* getters supply the values for putting the
 * player back afterwards. Because the snapshot is taken only in the constructor, the object must
 * be created before the player's state is changed for the game.
 */
package com.cytatro.game;

import java.util.UUID;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Stores per-player state during a game session, and snapshots
 * the player's original state so it can be restored later.
 */
public class PlayerData {

    private final UUID uuid;

    private int lives;
    private boolean eliminated;
    private boolean spectator;

    // Snapshot of player state before they entered the game
    private final Location previousLocation;
    private final GameMode previousGameMode;
    private final ItemStack[] previousInventory;
    private final ItemStack[] previousArmour;
    private final double previousHealth;
    private final int previousFood;
    private final int previousLevel;
    private final float previousExp;

    private boolean outOfBoundsWarned = false;
    private int oobWarnTicksLeft = 0;

    public PlayerData(Player player, int startingLives) {
        this.uuid             = player.getUniqueId();
        this.lives            = startingLives;
        this.eliminated       = false;
        this.spectator        = false;

        // Snapshot everything
        this.previousLocation  = player.getLocation().clone();
        this.previousGameMode  = player.getGameMode();
        // The location and both item arrays are cloned, so later changes to the player's own
        // location or contents arrays do not reach the snapshot; an array clone is shallow, so the
        // ItemStack objects inside are still shared.
        this.previousInventory = player.getInventory().getContents().clone();
        this.previousArmour    = player.getInventory().getArmorContents().clone();
        this.previousHealth    = player.getHealth();
        this.previousFood      = player.getFoodLevel();
        this.previousLevel     = player.getLevel();
        this.previousExp       = player.getExp();
    }

    // ── Lives ─────────────────────────────────────────────────────────────────

    public int removeLife() {
        // Never drops below zero: with 1 life this returns 0, and with 0 lives it returns 0 again
        // without change.
        if (lives > 0) lives--;
        return lives;
    }

    /**
     * Uses <= rather than == so a negative value given to setLives also counts as out of lives.
     */
    public boolean isOutOfLives() { return lives <= 0; }

    // ── Getters ───────────────────────────────────────────────────────────────

    public UUID          getUuid()               { return uuid; }
    public int           getLives()              { return lives; }
    public void          setLives(int v)         { this.lives = v; }
    public boolean       isEliminated()          { return eliminated; }
    public void          setEliminated(boolean v){ this.eliminated = v; }
    public boolean       isSpectator()           { return spectator; }
    public void          setSpectator(boolean v) { this.spectator = v; }

    public Location      getPreviousLocation()   { return previousLocation; }
    public GameMode      getPreviousGameMode()   { return previousGameMode; }
    public ItemStack[]   getPreviousInventory()  { return previousInventory; }
    public ItemStack[]   getPreviousArmour()     { return previousArmour; }
    public double        getPreviousHealth()     { return previousHealth; }
    public int           getPreviousFood()       { return previousFood; }
    public int           getPreviousLevel()      { return previousLevel; }
    public float         getPreviousExp()        { return previousExp; }

    public boolean       isOutOfBoundsWarned()   { return outOfBoundsWarned; }
    public void          setOutOfBoundsWarned(boolean v) { this.outOfBoundsWarned = v; }

    public int           getOobWarnTicksLeft()   { return oobWarnTicksLeft; }
    public void          setOobWarnTicksLeft(int v) { this.oobWarnTicksLeft = v; }
    /**
     * Floors at zero like removeLife, so calling it every tick after the count has run out leaves
     * it at 0.
     */
    public void          decrementOobWarnTicks() { if (oobWarnTicksLeft > 0) oobWarnTicksLeft--; }
}
