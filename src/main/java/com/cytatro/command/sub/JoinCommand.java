/*
 * Handles "join <arena>" for players. It checks the sender and argument, looks up the arena by
 * exact id, and hands the player and arena to the game manager. The returned JoinResult picks the
 * message. Tab completion suggests the ids of enabled arenas that start with what has been typed.
 */
package com.cytatro.command.sub;

import com.cytatro.CytaTro;
import com.cytatro.arena.Arena;
import com.cytatro.command.SubCommand;
import com.cytatro.game.GameManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class JoinCommand implements SubCommand {

    private final CytaTro plugin;
    public JoinCommand(CytaTro plugin) { this.plugin = plugin; }

    @Override public String getName() { return "join"; }
    @Override public String getPermission() { return "cytatro.join"; }

    @Override
    public void execute(CommandSender sender, String[] args) {
        if (!(sender instanceof Player player)) {
            plugin.getMsgUtil().sendPrefixed(sender, plugin.getMessages().getRaw("generic.player-only"));
            return;
        }
        // Without an arena argument, only the usage line is sent.
        if (args.length == 0) {
            plugin.getMsgUtil().sendPrefixed(sender, "&7Usage: &f/boom join <arena>");
            return;
        }
        // Exact map lookup by id, so the typed name must match the id's case.
        Arena arena = plugin.getArenaManager().get(args[0]);
        if (arena == null) {
            plugin.getMsgUtil().sendPrefixed(sender, plugin.getMessages().getRaw("arena.not-found")
                    .replace("{arena}", args[0]));
            return;
        }

        // The game manager decides whether the join succeeds; this command only reports failures.
        GameManager.JoinResult result = plugin.getGameManager().joinArena(player, arena);
        switch (result) {
            case ALREADY_IN_GAME ->
                plugin.getMsgUtil().sendPrefixed(sender, plugin.getMessages().getRaw("game.already-in-game"));
            case FULL ->
                plugin.getMsgUtil().sendPrefixed(sender, plugin.getMessages().getRaw("game.arena-full")
                        .replace("{arena}", arena.getDisplayName()));
            case NOT_AVAILABLE ->
                plugin.getMsgUtil().sendPrefixed(sender, plugin.getMessages().getRaw("game.arena-not-available")
                        .replace("{arena}", arena.getDisplayName()));
            // Every other result sends nothing from this command.
            default -> {}
        }
    }

    @Override
    public List<String> tabComplete(CommandSender sender, String[] args) {
        // Only enabled arenas are offered. The typed text is lower-cased but ids are not, so "Ar"
        // becomes "ar": it matches "arena1" but never "Arena1".
        if (args.length == 1) {
            List<String> names = new ArrayList<>();
            plugin.getArenaManager().getEnabled().forEach(a -> names.add(a.getId()));
            String partial = args[0].toLowerCase();
            names.removeIf(s -> !s.startsWith(partial));
            return names;
        }
        return Collections.emptyList();
    }
}
