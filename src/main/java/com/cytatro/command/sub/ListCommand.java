/*
 * Handles "list", which prints one line per arena in map order, or an empty-list message when none
 * exist. Each line shows the display name, the shape and a status.
 */
package com.cytatro.command.sub;

import com.cytatro.CytaTro;
import com.cytatro.arena.Arena;
import com.cytatro.command.SubCommand;
import com.cytatro.game.GameSession;

import org.bukkit.command.CommandSender;

public class ListCommand implements SubCommand {

    private final CytaTro plugin;
    public ListCommand(CytaTro plugin) { this.plugin = plugin; }

    @Override public String getName() { return "list"; }
    @Override public String getPermission() { return "cytatro.list"; }

    @Override
    public void execute(CommandSender sender, String[] args) {
        plugin.getMsgUtil().send(sender, plugin.getMessages().getRaw("arena.list-header"));
        if (plugin.getArenaManager().getAll().isEmpty()) {
            plugin.getMsgUtil().send(sender, plugin.getMessages().getRaw("arena.list-empty"));
            return;
        }
        for (Arena a : plugin.getArenaManager().getAll().values()) {
            // A running session takes precedence: an enabled arena with a session shows the
            // session's state name in yellow rather than ENABLED.
            GameSession session = plugin.getGameManager().getSession(a.getId());
            String status = session != null ? "&e" + session.getState().name()
                    : (a.isEnabled() ? "&aENABLED" : "&7DISABLED");
            plugin.getMsgUtil().send(sender, plugin.getMessages().getRaw("arena.list-entry")
                    .replace("{arena}", a.getDisplayName())
                    .replace("{shape}", a.getShape().name())
                    .replace("{status}", status));
        }
    }
}
