/*
 * Reacts to players joining and quitting. A joining player is handed to the update checker. A
 * quitting player is taken out of any game through the game manager's leaveArena.
 */
package com.cytatro.listener;

import com.cytatro.CytaTro;
import com.cytatro.game.GameManager;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class PlayerListener implements Listener {

    private final CytaTro     plugin;
    private final GameManager gameManager;

    public PlayerListener(CytaTro plugin, GameManager gameManager) {
        this.plugin      = plugin;
        this.gameManager = gameManager;
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        // Every joining player is passed on; the update checker decides whether anything is shown.
        plugin.getUpdateChecker().notifyPlayer(event.getPlayer());
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        // A player who leaves the server leaves the game too, and is restored before going.
        gameManager.leaveArena(event.getPlayer());
    }
}
