/*
 * Periodically checks the living players of each running game against their arena's bounds and
 * applies the arena's out-of-bounds action. The action is either elimination, teleporting back, or
 * a warning followed by a countdown. The warned flag and the ticks left are kept in each player's
 * PlayerData. They are set on leaving and cleared on return, so they carry over from one run to
 * the next.
 */
package com.cytatro.listener;

import com.cytatro.CytaTro;
import com.cytatro.arena.Arena;
import com.cytatro.game.GameManager;
import com.cytatro.game.GameSession;
import com.cytatro.game.GameState;
import com.cytatro.game.PlayerData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Runs every out-of-bounds.check-interval ticks: players of a running game who are outside their
 * arena get its out-of-bounds-action.
 */
public class BoundsCheckTask extends BukkitRunnable {

    private final CytaTro     plugin;
    private final GameManager gameManager;
    /** The period the task is scheduled with at enable; a reload doesn't change it. */
    private final int         interval;

    public BoundsCheckTask(CytaTro plugin, GameManager gameManager) {
        this.plugin      = plugin;
        this.gameManager = gameManager;
        // Read once here. Each run subtracts this from a warned player's ticks, so the countdown
        // stays in step with the fixed schedule.
        this.interval    = plugin.getConfigManager().getOobCheckInterval();
    }

    @Override
    public void run() {
        // Looping over copies keeps both loops unaffected by changes that the called session
        // methods make to these maps.
        for (GameSession session : new ArrayList<>(gameManager.getSessions().values())) {
            Arena arena = session.getArena();
            for (Map.Entry<UUID, PlayerData> entry : new ArrayList<>(session.getPlayers().entrySet())) {
                // An elimination may end the game part way through.
                if (session.getState() != GameState.IN_GAME) break;
                Player player   = Bukkit.getPlayer(entry.getKey());
                PlayerData data = entry.getValue();
                // Offline and already eliminated players are skipped, and their warning state is
                // left as it is.
                if (player == null || data.isEliminated()) continue;

                // Coming back in clears any running warning, so the next time the player leaves
                // they get a fresh, full countdown.
                if (arena.contains(player.getLocation())) {
                    if (data.isOutOfBoundsWarned()) {
                        data.setOutOfBoundsWarned(false);
                        data.setOobWarnTicksLeft(0);
                        send(player, "game.oob-back", null);
                    }
                    continue;
                }

                switch (arena.getOobAction()) {
                    case "ELIMINATE"     -> session.eliminatePlayer(player, data);
                    case "TELEPORT_BACK" -> {
                        List<Location> spawns = arena.getPlayerSpawns();
                        // The first player spawn is the return point, with the lobby as a
                        // fallback. With neither set, the player stays where they are and gets no
                        // message.
                        Location back = spawns.isEmpty() ? arena.getLobbyPoint() : spawns.get(0);
                        if (back == null) continue;
                        player.teleport(back);
                        send(player, "game.oob-teleported", null);
                    }
                    // Any action string other than the two above takes this path.
                    default              -> {
                        // WARN_THEN_ELIMINATE: counted in ticks, so the warning lasts warn-seconds
                        // whatever the check interval.
                        if (!data.isOutOfBoundsWarned()) {
                            data.setOutOfBoundsWarned(true);
                            // For example, warn-seconds 5 gives 100 ticks. With an interval of 20,
                            // the ticks fall to 80, 60, 40, 20 and then 0, so elimination comes on
                            // the fifth run after the warning.
                            data.setOobWarnTicksLeft(arena.getWarnSeconds() * 20);
                            send(player, "game.oob-warning", Map.of("seconds", String.valueOf(arena.getWarnSeconds())));
                        } else {
                            // Clamping at zero lets an interval that does not divide the warning
                            // still reach zero: 30 ticks left minus 40 becomes 0, not -10.
                            data.setOobWarnTicksLeft(Math.max(0, data.getOobWarnTicksLeft() - interval));
                            if (data.getOobWarnTicksLeft() == 0) session.eliminatePlayer(player, data);
                        }
                    }
                }
            }
        }
    }

    private void send(Player player, String key, Map<String, String> placeholders) {
        plugin.getMsgUtil().sendPrefixedToPlayer(player, plugin.getMessages().getRaw(key), placeholders);
    }
}
