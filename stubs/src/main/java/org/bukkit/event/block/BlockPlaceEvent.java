// Stand-in for the Spigot API type of the same name: only what CytaTro calls.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.CancellableEvent;

public class BlockPlaceEvent extends CancellableEvent {

    private final Block block;
    private final Player player;

    public BlockPlaceEvent(Block placed, Player player) { this.block = placed; this.player = player; }

    public Block getBlock() { return block; }
    public Block getBlockPlaced() { return block; }
    public Player getPlayer() { return player; }
}
