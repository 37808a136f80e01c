/*
 * Tracks the creepers that the spawner marks as its own. When one explodes or dies, the session
 * whose active mobs include it is told, and a death drops no items or experience. When such a
 * creeper damages a player in a running game, the vanilla hit is cancelled and the session's
 * damagePlayer counts it instead.
 */
package com.cytatro.listener;

import com.cytatro.CytaTro;
import com.cytatro.game.GameManager;
import com.cytatro.game.GameSession;
import com.cytatro.game.GameState;

import org.bukkit.entity.Creeper;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.EntityExplodeEvent;

/**
 * Hands the plugin's creepers that explode or die to their session, and turns their explosion
 * damage into lost lives.
 */
public class CreeperListener implements Listener {

    private final CytaTro     plugin;
    private final GameManager gameManager;

    public CreeperListener(CytaTro plugin, GameManager gameManager) {
        this.plugin      = plugin;
        this.gameManager = gameManager;
    }

    @EventHandler
    public void onExplode(EntityExplodeEvent event) {
        if (isBoomCreeper(event.getEntity())) mobRemoved((Creeper) event.getEntity());
    }

    @EventHandler
    public void onDeath(EntityDeathEvent event) {
        if (!isBoomCreeper(event.getEntity())) return;
        event.getDrops().clear();
        event.setDroppedExp(0);
        mobRemoved((Creeper) event.getEntity());
    }

    @EventHandler
    public void onDamage(EntityDamageByEntityEvent event) {
        // Both conditions must hold: the victim is a player and the damager is one of the plugin's
        // creepers. All other damage passes through untouched.
        if (!(event.getEntity() instanceof Player player) || !isBoomCreeper(event.getDamager())) return;
        GameSession session = gameManager.getSessionOf(player);
        // A player in no session, or in a session that is not IN_GAME, takes the vanilla damage.
        if (session == null || session.getState() != GameState.IN_GAME) return;
        // The game's lives replace the vanilla damage.
        event.setCancelled(true);
        session.damagePlayer(player);
    }

    private boolean isBoomCreeper(Entity entity) {
        return entity instanceof Creeper && plugin.getCreeperSpawner().isBoomMob(entity);
    }

    private void mobRemoved(Creeper creeper) {
        // Only the first session listing the creeper is told. A creeper that no session lists is
        // ignored.
        for (GameSession session : gameManager.getSessions().values()) {
            if (session.getActiveMobs().contains(creeper)) {
                session.onMobRemoved(creeper);
                return;
            }
        }
    }
}
