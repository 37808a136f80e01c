package com.cytatro.listener;

import com.cytatro.CytaTro;
import com.cytatro.game.GameManager;
import com.cytatro.game.GameSession;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityExplodeEvent;

public class ArenaProtectionListener implements Listener {

    private final CytaTro     plugin;
    private final GameManager gameManager;

    public ArenaProtectionListener(CytaTro plugin, GameManager gameManager) {
        this.plugin      = plugin;
        this.gameManager = gameManager;
    }

    @EventHandler
    public void onBreak(BlockBreakEvent event) {
        if (gameManager.isInGame(event.getPlayer())) event.setCancelled(true);
    }

    @EventHandler
    public void onPlace(BlockPlaceEvent event) {
        if (gameManager.isInGame(event.getPlayer())) event.setCancelled(true);
    }

    /**
     * Runs before CreeperListener hands the creeper on, while its session still lists it. A game
     * that the explosion's damage has just ended lists no creepers, so then its arena is found by
     * place; the session that lists the creeper comes first, as arenas may overlap.
     */
    @EventHandler(priority = EventPriority.LOW)
    public void onExplode(EntityExplodeEvent event) {
        if (!plugin.getCreeperSpawner().isBoomMob(event.getEntity())) return;
        GameSession found = null;
        for (GameSession session : gameManager.getSessions().values()) {
            if (session.getActiveMobs().contains(event.getEntity())) { found = session; break; }
            if (found == null && session.getArena().contains(event.getLocation())) found = session;
        }
        if (found != null && !found.getArena().isBlockDamage()) event.blockList().clear();
    }
}
