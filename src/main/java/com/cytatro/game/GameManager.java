package com.cytatro.game;

import com.cytatro.CytaTro;
import com.cytatro.arena.Arena;
import com.cytatro.wave.AutoWaveGenerator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * Owns all active GameSessions keyed by arena ID.
 */
public class GameManager {

    private final CytaTro        plugin;
    private final AutoWaveGenerator autoGenerator;

    /** Active sessions keyed by arena id */
    private final Map<String, GameSession> sessions = new LinkedHashMap<>();

    public GameManager(CytaTro plugin, AutoWaveGenerator autoGenerator) {
        this.plugin        = plugin;
        this.autoGenerator = autoGenerator;
    }

    // ── Session access ────────────────────────────────────────────────────────

    /** Get or create a session for the given arena. */
    public GameSession getOrCreate(Arena arena) {
        // There is one session per arena id. It stays in the map until leaveArena finds it IDLE,
        // until forceStop's cleanup is done, or until stopAll runs, so it also survives a game
        // ending normally.
        return sessions.computeIfAbsent(arena.getId(),
                id -> new GameSession(plugin, arena, autoGenerator));
    }

    /** Get session for a given arena id, or null. */
    public GameSession getSession(String arenaId) {
        return sessions.get(arenaId);
    }

    /** Get the session a player is currently in (any state), or null. */
    public GameSession getSessionOf(Player player) {
        // This scans every session in turn. The ALREADY_IN_GAME check in joinArena keeps each
        // player in at most one session.
        for (GameSession session : sessions.values()) {
            if (session.hasPlayer(player.getUniqueId()))
                return session;
        }
        return null;
    }

    /** Whether a player is in any active session. */
    public boolean isInGame(Player player) {
        return getSessionOf(player) != null;
    }

    // ── Join / Leave ──────────────────────────────────────────────────────────

    public enum JoinResult { SUCCESS, NOT_AVAILABLE, FULL, ALREADY_IN_GAME }

    /** Attempt to join a player to an arena. */
    public JoinResult joinArena(Player player, Arena arena) {
        // This is checked before getOrCreate, so a disabled arena never gets a session entry.
        if (!arena.isEnabled())            return JoinResult.NOT_AVAILABLE;
        if (isInGame(player))              return JoinResult.ALREADY_IN_GAME;

        GameSession session = getOrCreate(arena);

        if (session.getState() == GameState.IN_GAME
         || session.getState() == GameState.ENDING) {
            return JoinResult.NOT_AVAILABLE;
        }

        // Overrides set by forceStart stay on the session after its game ends, so this limit can
        // still be the overridden value.
        if (session.getPlayers().size() >= session.getEffectiveMaxPlayers()) {
            return JoinResult.FULL;
        }

        // addPlayer refuses once the countdown has begun.
        return session.addPlayer(player) ? JoinResult.SUCCESS : JoinResult.NOT_AVAILABLE;
    }

    /** Remove player from whatever session they are in. */
    public boolean leaveArena(Player player) {
        GameSession session = getSessionOf(player);
        if (session == null) return false;
        session.removePlayer(player);
        // Clean up empty idle sessions
        if (session.getState() == GameState.IDLE) {
            sessions.remove(session.getArena().getId());
        }
        return true;
    }

    // ── Admin force-start ─────────────────────────────────────────────────────

    /**
     * Force-start an arena session with optional overrides.
     * Overrides are stored on the session only; the arena itself is not changed.
     */
    public boolean forceStart(Arena arena, int overrideLives, int overrideMin,
                              int overrideMax, String overrideMode, String overrideFile) {
        GameSession session = getOrCreate(arena);
        if (session.getState() == GameState.IN_GAME || session.getState() == GameState.ENDING)
            return false;

        // Zero, negative or null values keep the arena setting, which matches the > 0 and null
        // checks in the getEffective* methods.
        if (overrideLives > 0) session.setOverrideLives(overrideLives);
        if (overrideMin   > 0) session.setOverrideMinPlayers(overrideMin);
        if (overrideMax   > 0) session.setOverrideMaxPlayers(overrideMax);
        if (overrideMode  != null) session.setOverrideWaveMode(overrideMode);
        if (overrideFile  != null) session.setOverrideWaveFile(overrideFile);

        // This works from IDLE, WAITING or STARTING and skips both the countdown and the
        // minimum-player check. startGame cancels any countdown already running.
        session.startGame();
        return true;
    }

    /** Force-stop and clean up the session for the given arena id. */
    public boolean forceStop(String arenaId) {
        GameSession session = sessions.get(arenaId);
        if (session == null) return false;
        // endGame only schedules cleanup, so the session leaves the map once cleanup has restored
        // its players after the end delay; until then they still count as in a game. An IDLE
        // session ignores endGame and is removed at once.
        session.endGame(Collections.emptyList());
        if (session.getState() == GameState.IDLE) sessions.remove(arenaId);
        else Bukkit.getScheduler().runTaskLater(plugin, () -> {
            if (session.getState() == GameState.IDLE) sessions.remove(arenaId, session);
        }, plugin.getConfigManager().getEndDelay() * 20L);
        return true;
    }

    /** Stop all active sessions. */
    public void stopAll() {
        for (GameSession session : new ArrayList<>(sessions.values())) {
            // An IDLE session skips endGame; the clear below drops it anyway.
            session.endGame(Collections.emptyList());
            // The delayed cleanup won't run once the plugin stops, so players are restored now.
            for (Player p : Bukkit.getOnlinePlayers())
                if (session.hasPlayer(p.getUniqueId())) session.removePlayer(p);
        }
        sessions.clear();
    }

    // ── Accessors ─────────────────────────────────────────────────────────────

    public Map<String, GameSession> getSessions() { return Collections.unmodifiableMap(sessions); }

    /** Count of arenas currently in IN_GAME state. */
    public int getActiveCount() {
        // WAITING and STARTING sessions are not counted.
        return (int) sessions.values().stream()
                .filter(s -> s.getState() == GameState.IN_GAME)
                .count();
    }
}
