/*
 * Runs one arena's game as a state machine: addPlayer moves IDLE to WAITING, reaching the minimum
 * starts a once-per-second countdown in STARTING, startGame moves to IN_GAME, endGame to ENDING,
 * and the delayed cleanup returns to IDLE. During play, startNextWave takes each wave from a
 * custom wave file or the auto generator and spawns its creepers into activeMobs; when
 * onMobRemoved empties that list, the next wave is scheduled. damagePlayer and eliminatePlayer
 * drain lives and call checkWinCondition, which ends the game once at most one online player is
 * alive. Players and spectators are held as PlayerData, which removePlayer and cleanup hand to
 * restorePlayer. Delayed wave starts are never cancelled, so startNextWave checks the state when
 * it runs.
 */
package com.cytatro.game;

import com.cytatro.CytaTro;
import com.cytatro.arena.Arena;
import com.cytatro.creeper.CreeperDefinition;
import com.cytatro.creeper.CreeperSpawner;
import com.cytatro.wave.AutoWaveGenerator;
import com.cytatro.wave.CustomWaveFile;
import com.cytatro.wave.WaveDefinition;
import com.cytatro.wave.WaveEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.attribute.Attribute;
import org.bukkit.entity.Creeper;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

/**
 * Manages a single active game within one Arena.
 * Handles player joining, countdowns, wave spawning, elimination, and win detection.
 */
public class GameSession {

    private final CytaTro       plugin;
    private final Arena          arena;
    private final AutoWaveGenerator autoGenerator;

    /**
     * Read by every guard and scheduled task below; after this initial value it changes only
     * through setState.
     */
    private GameState              state = GameState.IDLE;
    /**
     * Participants in join order, each with the PlayerData made at join; eliminated players stay
     * here, flagged, so they still get messages and are restored by cleanup. The order sets spawn
     * assignment and the order of getAlivePlayers.
     */
    private final Map<UUID, PlayerData> players = new LinkedHashMap<>();
    /**
     * Creepers of the wave in play; the wave counts as finished when this list becomes empty,
     * either through onMobRemoved or because nothing spawned.
     */
    private final List<Creeper>    activeMobs  = new ArrayList<>();
    /** Spectators added through addSpectator, with their snapshot taken as they came. */
    private final Map<UUID, PlayerData> spectators = new LinkedHashMap<>();

    /**
     * Number of the wave last started, 0 before the first; startNextWave raises it before looking
     * up the definition.
     */
    private int  currentWave     = 0;
    /**
     * Set by startGame only when the effective mode is CUSTOM and the file is found; cleared by
     * CONTINUE_AUTO and by cleanup, after which waves come from the auto generator.
     */
    private CustomWaveFile customWaveFile = null;  // non-null when arena uses CUSTOM mode

    // ── Override fields (kept on this session only) ───────────────────────────
    private int    overrideLives      = -1;
    /**
     * A value of -1 or null means no override, and the getEffective methods use an int override
     * only when it is above 0. Nothing in this class resets them, so they stay in force for every
     * later game of this session object.
     */
    private int    overrideMinPlayers = -1;
    private int    overrideMaxPlayers = -1;
    private String overrideWaveMode   = null;
    private String overrideWaveFile   = null;

    /**
     * Timer driving the pre-game countdown; null when none is running.
     */
    private BukkitTask countdownTask;
    /**
     * Action bar timer that runs during IN_GAME; null when stopped.
     */
    private BukkitTask actionBarTask;

    public GameSession(CytaTro plugin, Arena arena, AutoWaveGenerator autoGenerator) {
        this.plugin        = plugin;
        this.arena         = arena;
        this.autoGenerator = autoGenerator;
    }

    // ── Join / Leave ──────────────────────────────────────────────────────────

    /**
     * Add a player to this session's waiting room.
     * Returns false if denied (game running, full, etc.).
     */
    public boolean addPlayer(Player player) {
        // Joins are allowed only before the countdown starts; in STARTING, IN_GAME or ENDING the
        // call returns false with no side effects.
        if (state != GameState.IDLE && state != GameState.WAITING) return false;
        if (players.size() >= getEffectiveMaxPlayers()) return false;
        // A player already listed is refused, so their first PlayerData stays in place.
        if (players.containsKey(player.getUniqueId())) return false;

        // The PlayerData is created before the lobby teleport and preparePlayerForLobby change the
        // player.
        PlayerData data = new PlayerData(player, getEffectiveLives());
        players.put(player.getUniqueId(), data);

        // Teleport to lobby
        if (arena.getLobbyPoint() != null) {
            player.teleport(arena.getLobbyPoint());
        }
        preparePlayerForLobby(player);

        // Set on every join, including the first, which lifts an IDLE session to WAITING;
        // checkStartConditions below may then move it on to STARTING.
        setState(GameState.WAITING);
        broadcastArena("game.join-broadcast", map("player", player.getName(),
                "current", String.valueOf(players.size()),
                "max", String.valueOf(getEffectiveMaxPlayers())));
        sendPlayer(player, "game.join", map("arena", arena.getDisplayName(),
                "current", String.valueOf(players.size()),
                "min", String.valueOf(getEffectiveMinPlayers())));

        // Example: with a minimum of 2, the second join starts the countdown here, and any later
        // join is refused by the state check at the top.
        checkStartConditions();
        return true;
    }

    /** Remove a player from the session (teleport back, restore inventory). */
    public void removePlayer(Player player) {
        // Participants are looked up first and spectators second; a player in neither map gets no
        // message and nothing changes.
        PlayerData data = players.remove(player.getUniqueId());
        if (data == null) data = spectators.remove(player.getUniqueId());
        if (data == null) return;

        restorePlayer(player, data);
        sendPlayer(player, "game.leave", null);
        broadcastArena("game.leave-broadcast", map("player", player.getName()));

        // Before the game starts, the countdown is cancelled only when the last player leaves;
        // while others remain it keeps running, even below the minimum. In ENDING nothing more
        // happens here.
        if (state == GameState.WAITING || state == GameState.STARTING) {
            if (players.isEmpty()) {
                cancelCountdown();
                setState(GameState.IDLE);
            }
        } else if (state == GameState.IN_GAME) {
            // The leaver is already out of players, so they no longer count as alive; if one
            // player is left alive, the game ends with that player as the winner.
            checkWinCondition();
        }
    }

    /** Add a player as spectator to a running or ending game. */
    public void addSpectator(Player player) {
        // Spectators are not added to players, so broadcastArena does not reach them; they are
        // snapshotted apart so that leaving or cleanup restores them. A player already in a game
        // keeps that game's snapshot, so cannot also spectate.
        if (state != GameState.IN_GAME && state != GameState.ENDING) return;
        if (plugin.getGameManager().isInGame(player)) return;
        // The PlayerData is made before the game mode is switched to SPECTATOR. Spectators get 0
        // lives and never lose any, because damagePlayer reads only players.
        spectators.put(player.getUniqueId(), new PlayerData(player, 0));
        player.setGameMode(GameMode.SPECTATOR);
        if (arena.getLobbyPoint() != null) player.teleport(arena.getLobbyPoint());
        sendPlayer(player, "game.spectate-join", map("arena", arena.getDisplayName()));
    }

    // ── Game start ────────────────────────────────────────────────────────────

    private void checkStartConditions() {
        // Called after each join; only WAITING qualifies, so once STARTING further joins cannot
        // start a second countdown.
        if (state == GameState.WAITING && players.size() >= getEffectiveMinPlayers()) {
            startCountdown();
        }
    }

    /** Start the pre-game countdown. */
    public void startCountdown() {
        // A second call while STARTING returns here, so only one countdown timer runs at a time.
        if (state == GameState.STARTING) return;
        setState(GameState.STARTING);

        int seconds = plugin.getConfigManager().getStartCountdown();
        // A one-element array lets the anonymous runnable change a count captured from this
        // method.
        int[] remaining = {seconds};

        countdownTask = new BukkitRunnable() {
            @Override public void run() {
                // The timer runs at once and then every 20 ticks, one second apart. The game
                // starts on the run after the count reaches 0, and a configured countdown of 0 or
                // less starts it on the first run.
                if (remaining[0] <= 0) {
                    cancel();
                    startGame();
                    return;
                }
                // Example: counting from 30, the values announced are 30, 20, 10, 5, 4, 3, 2 and
                // 1; 0 itself is never announced.
                if (remaining[0] <= 5 || remaining[0] % 10 == 0) {
                    broadcastArena("game.countdown", map("seconds", String.valueOf(remaining[0])));
                    for (Player p : getOnlinePlayers()) {
                        plugin.getMsgUtil().sendTitle(p,
                                msg("game.countdown-title", map("seconds", String.valueOf(remaining[0]))),
                                msg("game.countdown-subtitle", null), 5, 25, 5);
                    }
                }
                remaining[0]--;
            }
        }.runTaskTimer(plugin, 0L, 20L);
    }

    private void cancelCountdown() {
        if (countdownTask != null) {
            countdownTask.cancel();
            countdownTask = null;
        }
    }

    /** Actually begin the game: prepare players, load wave source, start first wave. */
    public void startGame() {
        // forceStart calls this directly, so a countdown that is still running must be stopped
        // here, or it would call startGame a second time.
        cancelCountdown();
        setState(GameState.IN_GAME);

        // Load wave source
        String waveMode = getEffectiveWaveMode();
        // A mode other than CUSTOM, compared ignoring case, leaves customWaveFile null, so waves
        // come from the auto generator; a missing file leads to the same result.
        if ("CUSTOM".equalsIgnoreCase(waveMode)) {
            String waveFileId = getEffectiveWaveFileId();
            customWaveFile = plugin.getWaveManager().get(waveFileId);
            if (customWaveFile == null) {
                plugin.getLogger().warning("Wave file '" + waveFileId + "' not found for arena '"
                        + arena.getId() + "'. Falling back to AUTO.");
            }
        }

        // Teleport players to player spawns
        List<Location> playerSpawnList = arena.getPlayerSpawns().isEmpty()
                ? arena.computeAutoPlayerSpawns(Math.max(players.size(), 4))
                : arena.getPlayerSpawns();

        // When the arena lists no player spawns, computed ones are used, at least 4. Spawns are
        // handed out round-robin to online players: 3 spawns for 5 players give indices 0, 1, 2,
        // 0, 1. Offline entries do not advance spawnIndex.
        int spawnIndex = 0;
        for (Map.Entry<UUID, PlayerData> entry : players.entrySet()) {
            // Lives were set at join; a forceStart override set since then applies from here.
            entry.getValue().setLives(getEffectiveLives());
            Player p = Bukkit.getPlayer(entry.getKey());
            // An offline entry still gets its lives reset above, but is skipped for preparation,
            // spawn and titles.
            if (p == null) continue;
            preparePlayerForGame(p);
            // With no spawn points at all, the lobby point is used, or failing that the player
            // stays where they are.
            Location spawnLoc = playerSpawnList.isEmpty()
                    ? (arena.getLobbyPoint() != null ? arena.getLobbyPoint() : p.getLocation())
                    : playerSpawnList.get(spawnIndex % playerSpawnList.size());
            p.teleport(spawnLoc);
            spawnIndex++;
            plugin.getMsgUtil().sendTitle(p,
                    msg("game.start-title", null), msg("game.start-subtitle", null), 10, 40, 10);
            sendPlayer(p, "game.start", null);
        }

        // Start action bar task
        startActionBarTask();

        // Start first wave after short delay
        Bukkit.getScheduler().runTaskLater(plugin, this::startNextWave, 40L);
    }

    // ── Wave management ───────────────────────────────────────────────────────

    /** Start the next wave (increments wave counter, spawns creepers). */
    public void startNextWave() {
        // The delayed calls from startGame and onWaveComplete are never cancelled, so this check
        // drops any that fire after the game has ended.
        if (state != GameState.IN_GAME) return;
        currentWave++;

        WaveDefinition wave = getNextWaveDefinition();
        // currentWave has already advanced at this point, so it goes back to the last wave played:
        // the victory names that wave, and under CONTINUE_AUTO the retry in handleWavesComplete
        // carries on from the following number.
        if (wave == null) {
            currentWave--;
            // No more waves – handle waves-complete setting
            handleWavesComplete();
            return;
        }

        // The announced total comes from the wave definition, not from how many creepers spawnWave
        // manages to place.
        int total = wave.getTotalCount();
        broadcastArena("game.wave-start", map("wave", String.valueOf(currentWave),
                "count", String.valueOf(total)));

        for (Player p : getOnlinePlayers()) {
            plugin.getMsgUtil().sendTitle(p,
                    msg("game.wave-start-title", map("wave", String.valueOf(currentWave))),
                    msg("game.wave-start-subtitle", map("count", String.valueOf(total))),
                    5, 30, 5);
        }

        if (wave.hasBoss()) {
            broadcastArena("game.boss-wave", null);
            for (Player p : getOnlinePlayers()) {
                plugin.getMsgUtil().sendTitle(p,
                        msg("game.boss-wave-title", null),
                        msg("game.boss-wave-subtitle", null), 5, 40, 10);
            }
        }

        spawnWave(wave);
        // A wave that spawned nothing is complete at once, since no onMobRemoved will come.
        if (activeMobs.isEmpty()) onWaveComplete();
    }

    private void spawnWave(WaveDefinition wave) {
        CreeperSpawner spawner = plugin.getCreeperSpawner();
        // Without configured creeper spawns, computed ones are used: at least 8, and more when the
        // wave's total is larger.
        List<Location> creeperSpawnList = arena.getCreeperSpawns().isEmpty()
                ? arena.computeAutoCreeperSpawns(Math.max(wave.getTotalCount(), 8))
                : arena.getCreeperSpawns();

        // With no spawn points nothing is added, so startNextWave then treats the wave as complete
        // at once.
        if (creeperSpawnList.isEmpty()) return; // safety guard

        Random rand = new Random();

        // Spawn boss first
        if (wave.hasBoss()) {
            // The boss is placed before the regular creepers; an unknown boss type is skipped
            // without a warning.
            CreeperDefinition bossDef = plugin.getCreeperRegistry().get(wave.getBossType());
            if (bossDef != null) {
                Location loc = creeperSpawnList.get(rand.nextInt(creeperSpawnList.size()));
                Creeper c = spawner.spawn(loc, bossDef);
                if (c != null) activeMobs.add(c);
            }
        }

        // Spawn regular creepers
        for (WaveEntry entry : wave.getEntries()) {
            CreeperDefinition def = plugin.getCreeperRegistry().get(entry.getType());
            // Unknown types are logged with the wave number and skipped, so the wave runs with the
            // creepers that could be placed.
            if (def == null) {
                plugin.getLogger().warning("Unknown creeper type '" + entry.getType()
                        + "' in wave " + currentWave);
                continue;
            }
            // Each creeper draws its own random spawn point, so several may share one. A null from
            // the spawner is not tracked, so it never holds up wave completion.
            for (int i = 0; i < entry.getCount(); i++) {
                Location loc = creeperSpawnList.get(rand.nextInt(creeperSpawnList.size()));
                Creeper c = spawner.spawn(loc, def);
                if (c != null) activeMobs.add(c);
            }
        }
    }

    private WaveDefinition getNextWaveDefinition() {
        if (customWaveFile != null) {
            // The first call asks for wave 1. A file is looked up by that number, while the auto
            // generator also gets the number of online players still alive.
            return customWaveFile.getWave(currentWave); // null if no more waves
        }
        // AUTO mode: generate for current wave and alive player count
        return autoGenerator.generate(currentWave, getAlivePlayers().size());
    }

    /** Called when a spawned creeper is removed. */
    public void onMobRemoved(Creeper creeper) {
        // The wave ends only when this removal leaves the list empty while IN_GAME. Once endGame
        // has set ENDING, removals never lead to a next wave.
        activeMobs.remove(creeper);
        if (state == GameState.IN_GAME && activeMobs.isEmpty()) {
            onWaveComplete();
        }
    }

    private void onWaveComplete() {
        // The delay is in seconds and the scheduler counts ticks, 20 per second: a wave delay of
        // 10 schedules the next wave 200 ticks later.
        int delaySeconds = plugin.getConfigManager().getWaveDelay();
        broadcastArena("game.wave-complete",
                map("wave", String.valueOf(currentWave), "seconds", String.valueOf(delaySeconds)));
        for (Player p : getOnlinePlayers()) {
            plugin.getMsgUtil().sendTitle(p,
                    msg("game.wave-complete-title", null),
                    msg("game.wave-complete-subtitle", map("seconds", String.valueOf(delaySeconds))),
                    5, 30, 5);
        }

        Bukkit.getScheduler().runTaskLater(plugin, this::startNextWave,
                delaySeconds * 20L);
    }

    private void handleWavesComplete() {
        String onComplete = plugin.getConfigManager().getOnWavesComplete();
        // CONTINUE_AUTO drops the custom file and retries at once, so startNextWave raises the
        // wave number again and asks the auto generator. Example: a file with 5 waves returns
        // nothing for 6, currentWave goes back to 5, and the retry plays wave 6 from the
        // generator.
        if ("CONTINUE_AUTO".equalsIgnoreCase(onComplete)) {
            customWaveFile = null; // switch to auto
            startNextWave();
        } else {
            // Any other setting ends the game
            List<Player> survivors = getAlivePlayers();
            // All online players still alive are passed, so one survivor wins, several make a draw
            // and none means no winner.
            endGame(survivors);
        }
    }

    // ── Damage / Elimination ──────────────────────────────────────────────────

    /** Removes one life from the player; eliminates them when out of lives. */
    public void damagePlayer(Player player) {
        // Only participants take damage; spectators and players already eliminated are ignored.
        PlayerData data = players.get(player.getUniqueId());
        if (data == null || data.isEliminated()) return;

        // The count left after the loss is shown in the messages; once isOutOfLives is true, the
        // player is eliminated instead.
        int remaining = data.removeLife();
        if (data.isOutOfLives()) {
            eliminatePlayer(player, data);
        } else {
            sendPlayer(player, "game.life-lost", map("lives", String.valueOf(remaining)));
            plugin.getMsgUtil().sendTitle(player,
                    msg("game.life-lost-title", null),
                    msg("game.life-lost-subtitle", map("lives", String.valueOf(remaining))),
                    5, 30, 5);
        }
    }

    public void eliminatePlayer(Player player, PlayerData data) {
        // A repeat call does nothing, so the elimination broadcast and the win check run once per
        // player.
        if (data.isEliminated()) return;
        data.setEliminated(true);
        data.setSpectator(true);
        player.setGameMode(GameMode.SPECTATOR);

        plugin.getMsgUtil().sendTitle(player,
                msg("game.eliminated-title", null),
                msg("game.eliminated-subtitle", null), 10, 60, 10);
        sendPlayer(player, "game.eliminated", null);

        // Counted after the eliminated flag is set, so this player is already excluded.
        int alive = getAlivePlayers().size();
        broadcastArena("game.eliminated-broadcast",
                map("player", player.getName(), "alive", String.valueOf(alive)));

        // Example: with three players, the second elimination leaves one alive and ends the game
        // with that player as winner.
        checkWinCondition();
    }

    /** Overload by UUID; does nothing if the player is offline. */
    public void eliminatePlayer(UUID uuid) {
        // Needs both an online player and a participant entry; otherwise nothing happens.
        Player player = Bukkit.getPlayer(uuid);
        PlayerData data = players.get(uuid);
        if (player != null && data != null) {
            eliminatePlayer(player, data);
        }
    }

    /** Check if only one player remains alive → win condition. */
    private void checkWinCondition() {
        // Checked only during play, so a leave or an elimination in any other state never ends a
        // game here.
        if (state != GameState.IN_GAME) return;
        List<Player> alive = getAlivePlayers();
        // Offline players do not count as alive. One alive player wins; with zero, endGame gets an
        // empty list and announces no winner.
        if (alive.size() <= 1) {
            endGame(alive);
        }
    }

    // ── Game end ──────────────────────────────────────────────────────────────

    /** End the game. winners may be empty (no winner), size 1 (win) or larger (draw). */
    public void endGame(List<Player> winners) {
        // forceStop and stopAll call this in any state, including WAITING and STARTING, which is
        // why the countdown is cancelled below. A second call while ENDING, or any call while
        // IDLE, returns here.
        if (state == GameState.ENDING || state == GameState.IDLE) return;
        // Setting ENDING before clearing mobs means that onMobRemoved calls caused by the clearing
        // cannot complete a wave.
        setState(GameState.ENDING);
        cancelCountdown();
        stopActionBarTask();
        clearMobs();

        if (winners.isEmpty()) {
            broadcastArena("game.no-winner", null);
        } else if (winners.size() == 1) {
            Player winner = winners.get(0);
            for (Player p : getOnlinePlayers()) {
                plugin.getMsgUtil().sendTitle(p,
                        msg("game.victory-title", null),
                        msg("game.victory-subtitle", null), 10, 80, 20);
            }
            // The players value is the size of the whole players map, eliminated participants
            // included; wave is the last wave started.
            broadcastArena("game.victory-broadcast",
                    map("player", winner.getName(), "arena", arena.getDisplayName(),
                        "wave", String.valueOf(currentWave),
                        "players", String.valueOf(players.size())));
            // Execute win commands
            executeWinCommands(winner);
        } else {
            broadcastArena("game.draw-broadcast", map("arena", arena.getDisplayName()));
        }

        // Delay then teleport back and clean up
        int delay = plugin.getConfigManager().getEndDelay();
        broadcastArena("game.teleport-back", map("seconds", String.valueOf(delay)));
        // Players stay in the session, in ENDING, until cleanup runs after the configured end
        // delay; meanwhile new joins are refused, but spectators can still be added.
        Bukkit.getScheduler().runTaskLater(plugin, this::cleanup, delay * 20L);
    }

    private void executeWinCommands(Player winner) {
        // In each configured command, {player}, {arena} and {wave} become the winner's name, the
        // arena id and the wave number, and the command runs as the console; an empty list runs
        // nothing.
        List<String> commands = plugin.getConfig().getStringList("game.win-commands");
        for (String cmd : commands) {
            String parsed = cmd.replace("{player}", winner.getName())
                    .replace("{arena}", arena.getId())
                    .replace("{wave}", String.valueOf(currentWave));
            Bukkit.dispatchCommand(Bukkit.getConsoleSender(), parsed);
        }
    }

    /** Restore all players to their pre-game state and reset the session. */
    private void cleanup() {
        stopActionBarTask();
        clearMobs();
        // Data for offline players is dropped without being restored. Spectators are restored too.
        players.putAll(spectators);
        // Spectators are merged into players so that one loop restores both groups.
        spectators.clear();
        for (Map.Entry<UUID, PlayerData> entry : players.entrySet()) {
            Player p = Bukkit.getPlayer(entry.getKey());
            if (p != null) restorePlayer(p, entry.getValue());
        }
        players.clear();
        activeMobs.clear();
        // Only game progress is reset here; the override fields keep their values.
        currentWave    = 0;
        customWaveFile = null;
        // Back in IDLE, the same session object can take new joins for its arena.
        setState(GameState.IDLE);
    }

    // ── Action bar task ───────────────────────────────────────────────────────

    private void startActionBarTask() {
        // Stopping any previous timer first keeps a single action bar timer per session.
        stopActionBarTask();
        actionBarTask = new BukkitRunnable() {
            @Override public void run() {
                // The timer ends itself once the state leaves IN_GAME, as well as being cancelled
                // by endGame and cleanup.
                if (state != GameState.IN_GAME) { cancel(); return; }
                // Computed once per run and shared by every player's bar; eliminated players still
                // get the bar.
                int alive = getAlivePlayers().size();
                for (Map.Entry<UUID, PlayerData> entry : players.entrySet()) {
                    Player p = Bukkit.getPlayer(entry.getKey());
                    if (p == null) continue;
                    PlayerData data = entry.getValue();
                    plugin.getMsgUtil().sendActionBar(p,
                            msg("game.actionbar",
                                map("lives", String.valueOf(data.getLives()),
                                    "wave",  String.valueOf(currentWave),
                                    "alive", String.valueOf(alive))));
                }
            }
        }.runTaskTimer(plugin, 0L, 20L);
    }

    private void stopActionBarTask() {
        if (actionBarTask != null) { actionBarTask.cancel(); actionBarTask = null; }
    }

    // ── Player preparation ────────────────────────────────────────────────────

    private void preparePlayerForLobby(Player player) {
        // Lobby and game preparation differ only in game mode, ADVENTURE here and SURVIVAL for
        // play. Both empty inventory and armour, set health to the player's maximum and food to
        // 20, and zero level and experience.
        player.setGameMode(GameMode.ADVENTURE);
        player.getInventory().clear();
        player.getInventory().setArmorContents(null);
        player.setHealth(player.getAttribute(
                Attribute.MAX_HEALTH).getValue());
        player.setFoodLevel(20);
        player.setLevel(0);
        player.setExp(0f);
    }

    private void preparePlayerForGame(Player player) {
        player.setGameMode(GameMode.SURVIVAL);
        player.getInventory().clear();
        player.getInventory().setArmorContents(null);
        player.setHealth(player.getAttribute(
                Attribute.MAX_HEALTH).getValue());
        player.setFoodLevel(20);
        player.setLevel(0);
        player.setExp(0f);
    }

    /** Restore a player to their pre-game state. */
    private void restorePlayer(Player player, PlayerData data) {
        // The steps run in order inside one try, so an exception skips the rest, the final
        // teleport included. It is logged and not rethrown, so a caller such as cleanup goes on to
        // the next player.
        try {
            player.setGameMode(data.getPreviousGameMode());
            player.getInventory().setContents(data.getPreviousInventory());
            player.getInventory().setArmorContents(data.getPreviousArmour());
            double maxHealth = player.getAttribute(
                    Attribute.MAX_HEALTH).getValue();
            // Health is capped at the current maximum, since Bukkit rejects a value above it: a
            // saved 30 with a maximum of 20 restores 20.
            player.setHealth(Math.min(data.getPreviousHealth(), maxHealth));
            player.setFoodLevel(data.getPreviousFood());
            player.setLevel(data.getPreviousLevel());
            player.setExp(data.getPreviousExp());
            player.teleport(data.getPreviousLocation());
        } catch (Exception e) {
            plugin.getLogger().log(Level.WARNING,
                    "Failed to restore player " + player.getName(), e);
        }
    }

    // ── Mob cleanup ───────────────────────────────────────────────────────────

    public void clearMobs() {
        for (Creeper c : new ArrayList<>(activeMobs)) {
            if (!c.isDead()) c.remove();
        }
        activeMobs.clear();
    }

    // ── Messaging helpers ─────────────────────────────────────────────────────

    public void broadcastArena(String key, Map<String, String> placeholders) {
        // The prefix is formatted on its own, then formatted again together with the message and
        // placeholders.
        String raw = plugin.getMessages().getRaw(key);
        String prefix = plugin.getMsgUtil().format(plugin.getMessages().getPrefix());
        String formatted = plugin.getMsgUtil().format(prefix + raw, placeholders);
        // Reaches every online participant, eliminated ones included, but not spectators.
        for (Player p : getOnlinePlayers()) {
            p.sendMessage(formatted);
        }
    }

    private void sendPlayer(Player player, String key, Map<String, String> placeholders) {
        String raw = plugin.getMessages().getRaw(key);
        plugin.getMsgUtil().sendPrefixedToPlayer(player, raw, placeholders);
    }

    private String msg(String key, Map<String, String> placeholders) {
        return plugin.getMsgUtil().format(plugin.getMessages().getRaw(key), placeholders);
    }

    /**
     * Builds a map from alternating keys and values; a trailing key with no value is dropped, so
     * a, 1, b gives only a mapped to 1.
     */
    private Map<String, String> map(String... pairs) {
        Map<String, String> m = new HashMap<>();
        for (int i = 0; i + 1 < pairs.length; i += 2)
            m.put(pairs[i], pairs[i + 1]);
        return m;
    }

    // ── State helpers ─────────────────────────────────────────────────────────

    private void setState(GameState newState) {
        this.state = newState;
    }

    /** Effective lives: override takes priority over arena config. */
    public int getEffectiveLives() {
        // Example: with an override of 5 and arena lives of 3 this gives 5; the default -1 falls
        // back to 3.
        return overrideLives > 0 ? overrideLives : arena.getLives();
    }

    /** Effective min players: override takes priority over arena config. */
    public int getEffectiveMinPlayers() {
        return overrideMinPlayers > 0 ? overrideMinPlayers : arena.getMinPlayers();
    }

    /** Effective max players: override takes priority over arena config. */
    public int getEffectiveMaxPlayers() {
        return overrideMaxPlayers > 0 ? overrideMaxPlayers : arena.getMaxPlayers();
    }

    /** Effective wave mode: override takes priority over arena config. */
    public String getEffectiveWaveMode() {
        // Mode and file treat null as no override, unlike the int overrides, which need a value
        // above 0.
        return overrideWaveMode != null ? overrideWaveMode : arena.getWaveMode();
    }

    /** Effective wave file: override takes priority over arena config. */
    public String getEffectiveWaveFileId() {
        return overrideWaveFile != null ? overrideWaveFile : arena.getWaveFile();
    }

    public void setOverrideLives(int v)       { this.overrideLives      = v; }
    public void setOverrideMinPlayers(int v)  { this.overrideMinPlayers = v; }
    public void setOverrideMaxPlayers(int v)  { this.overrideMaxPlayers = v; }
    public void setOverrideWaveMode(String v) { this.overrideWaveMode   = v; }
    public void setOverrideWaveFile(String v) { this.overrideWaveFile   = v; }

    // ── Accessors ─────────────────────────────────────────────────────────────

    public Arena                    getArena()         { return arena; }
    public GameState                getState()         { return state; }
    /**
     * A read-only view of the live map, so callers see later changes but cannot make them.
     */
    public Map<UUID, PlayerData>    getPlayers()       { return Collections.unmodifiableMap(players); }
    public int                      getCurrentWave()   { return currentWave; }
    public List<Creeper>            getActiveMobs()    { return Collections.unmodifiableList(activeMobs); }

    /**
     * Spectators count too, so GameManager treats a spectator as in a game and finds this session
     * for them.
     */
    public boolean hasPlayer(UUID uuid)  { return players.containsKey(uuid) || spectators.containsKey(uuid); }

    /**
     * Online, non-eliminated participants in join order; this list is what the win check and the
     * auto generator use.
     */
    public List<Player> getAlivePlayers() {
        List<Player> alive = new ArrayList<>();
        for (Map.Entry<UUID, PlayerData> entry : players.entrySet()) {
            if (!entry.getValue().isEliminated()) {
                Player p = Bukkit.getPlayer(entry.getKey());
                if (p != null) alive.add(p);
            }
        }
        return alive;
    }

    /**
     * All online participants, eliminated ones included, in join order; spectators are left out,
     * so titles and broadcasts skip them.
     */
    public List<Player> getOnlinePlayers() {
        List<Player> online = new ArrayList<>();
        for (UUID uuid : players.keySet()) {
            Player p = Bukkit.getPlayer(uuid);
            if (p != null) online.add(p);
        }
        return online;
    }
}
