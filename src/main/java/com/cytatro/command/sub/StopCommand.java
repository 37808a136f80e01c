/*
 * Handles "stop <arena>", which asks the game manager to force-stop the named session and reports
 * the outcome. Tab completion offers the keys of running sessions.
 */
package com.cytatro.command.sub;

import com.cytatro.CytaTro;
import com.cytatro.command.SubCommand;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.bukkit.command.CommandSender;

public class StopCommand implements SubCommand {

    private final CytaTro plugin;
    public StopCommand(CytaTro plugin) { this.plugin = plugin; }

    @Override public String getName() { return "stop"; }
    @Override public String getPermission() { return "cytatro.admin.stop"; }

    @Override
    public void execute(CommandSender sender, String[] args) {
        if (args.length == 0) {
            plugin.getMsgUtil().sendPrefixed(sender, "&7Usage: &f/boom stop <arena>");
            return;
        }
        // The raw argument is passed as the session name, and the reply echoes that typed name
        // rather than a display name.
        boolean ok = plugin.getGameManager().forceStop(args[0]);
        String key = ok ? "game.stop-manual" : "game.not-running";
        plugin.getMsgUtil().sendPrefixed(sender, plugin.getMessages().getRaw(key)
                .replace("{arena}", args[0]));
    }

    @Override
    public List<String> tabComplete(CommandSender sender, String[] args) {
        if (args.length == 1)
            return new ArrayList<>(plugin.getGameManager().getSessions().keySet());
        return Collections.emptyList();
    }
}
