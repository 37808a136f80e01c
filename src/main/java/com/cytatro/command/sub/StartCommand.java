/*
 * Handles "start <arena> [waveFile]", which forces a game to begin on an existing arena through
 * the game manager. An optional wave file switches the wave mode to CUSTOM for that start. The
 * command reports success or failure by message key.
 */
package com.cytatro.command.sub;

import com.cytatro.CytaTro;
import com.cytatro.arena.Arena;
import com.cytatro.command.SubCommand;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.bukkit.command.CommandSender;

public class StartCommand implements SubCommand {

    private final CytaTro plugin;
    public StartCommand(CytaTro plugin) { this.plugin = plugin; }

    @Override public String getName() { return "start"; }
    @Override public String getPermission() { return "cytatro.admin.start"; }

    @Override
    public void execute(CommandSender sender, String[] args) {
        if (args.length == 0) {
            plugin.getMsgUtil().sendPrefixed(sender, "&7Usage: &f/boom start <arena> [waveFile]");
            return;
        }
        Arena arena = plugin.getArenaManager().get(args[0]);
        if (arena == null) {
            plugin.getMsgUtil().sendPrefixed(sender, plugin.getMessages().getRaw("arena.not-found")
                    .replace("{arena}", args[0]));
            return;
        }
        // With a second argument, the wave file is passed and the mode is "CUSTOM". Without it,
        // both are passed as null.
        String waveFile = args.length > 1 ? args[1] : null;
        String waveMode = waveFile != null ? "CUSTOM" : null;

        boolean ok = plugin.getGameManager().forceStart(arena, -1, -1, -1, waveMode, waveFile);
        // A false result from forceStart is reported with the not-running message.
        String key = ok ? "game.start-manual" : "game.not-running";
        plugin.getMsgUtil().sendPrefixed(sender, plugin.getMessages().getRaw(key)
                .replace("{arena}", arena.getDisplayName()));
    }

    @Override
    public List<String> tabComplete(CommandSender sender, String[] args) {
        if (args.length == 1) {
            // Unlike join, all arenas are offered, whether enabled or not.
            List<String> names = new ArrayList<>(plugin.getArenaManager().getAll().keySet());
            String partial = args[0].toLowerCase();
            names.removeIf(s -> !s.startsWith(partial));
            return names;
        }
        if (args.length == 2) {
            // The second argument lists every loaded wave id without prefix filtering.
            return new ArrayList<>(plugin.getWaveManager().getAll().keySet());
        }
        return Collections.emptyList();
    }
}
