/*
 * Handles /boom leave. The sender must be a player, and the game manager's leaveArena reports
 * whether they were in a game. When it returns false, the sender gets the not-in-game message.
 */
package com.cytatro.command.sub;

import com.cytatro.CytaTro;
import com.cytatro.command.SubCommand;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class LeaveCommand implements SubCommand {

    private final CytaTro plugin;
    public LeaveCommand(CytaTro plugin) { this.plugin = plugin; }

    @Override public String getName() { return "leave"; }
    @Override public String getPermission() { return "cytatro.leave"; }

    @Override
    public void execute(CommandSender sender, String[] args) {
        // Console and command blocks get the player-only message, because only a player can leave
        // an arena.
        if (!(sender instanceof Player player)) {
            plugin.getMsgUtil().sendPrefixed(sender, plugin.getMessages().getRaw("generic.player-only"));
            return;
        }
        // GameSession.removePlayer sends the leave message itself.
        if (!plugin.getGameManager().leaveArena(player)) {
            plugin.getMsgUtil().sendPrefixed(sender, plugin.getMessages().getRaw("game.not-in-game"));
        }
    }
}
