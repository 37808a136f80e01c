/*
 * Handles "spectate <arena>" for players. It looks up a running session by name and adds the
 * player as a spectator. Tab completion offers the keys of all running sessions.
 */
package com.cytatro.command.sub;

import com.cytatro.CytaTro;
import com.cytatro.command.SubCommand;
import com.cytatro.game.GameSession;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class SpectateCommand implements SubCommand {

    private final CytaTro plugin;
    public SpectateCommand(CytaTro plugin) { this.plugin = plugin; }

    @Override public String getName() { return "spectate"; }
    @Override public String getPermission() { return "cytatro.spectate"; }

    @Override
    public void execute(CommandSender sender, String[] args) {
        if (!(sender instanceof Player player)) {
            plugin.getMsgUtil().sendPrefixed(sender, plugin.getMessages().getRaw("generic.player-only"));
            return;
        }
        if (args.length == 0) {
            plugin.getMsgUtil().sendPrefixed(sender, "&7Usage: &f/boom spectate <arena>");
            return;
        }
        // Only arenas with a live session are found; an arena that exists but isn't running gets
        // the spectate-not-running message.
        GameSession session = plugin.getGameManager().getSession(args[0]);
        if (session == null) {
            plugin.getMsgUtil().sendPrefixed(sender, plugin.getMessages().getRaw("game.spectate-not-running")
                    .replace("{arena}", args[0]));
            return;
        }
        session.addSpectator(player);
    }

    @Override
    public List<String> tabComplete(CommandSender sender, String[] args) {
        // The session keys are offered without filtering by what has been typed.
        if (args.length == 1)
            return new ArrayList<>(plugin.getGameManager().getSessions().keySet());
        return Collections.emptyList();
    }
}
