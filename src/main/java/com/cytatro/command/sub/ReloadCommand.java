/*
 * Handles "reload", which reloads config, messages, creeper types, wave files and arenas, then
 * confirms to the sender.
 */
package com.cytatro.command.sub;

import com.cytatro.CytaTro;
import com.cytatro.command.SubCommand;

import org.bukkit.command.CommandSender;

public class ReloadCommand implements SubCommand {

    private final CytaTro plugin;
    public ReloadCommand(CytaTro plugin) { this.plugin = plugin; }

    @Override public String getName() { return "reload"; }
    @Override public String getPermission() { return "cytatro.admin.reload"; }

    @Override
    public void execute(CommandSender sender, String[] args) {
        plugin.getConfigManager().load();
        plugin.getMessages().load();
        plugin.getCreeperRegistry().load();
        plugin.getWaveManager().load();
        plugin.getArenaManager().load();
        // The confirmation is read after messages reload, so it comes from the freshly loaded
        // messages file.
        plugin.getMsgUtil().sendPrefixed(sender, plugin.getMessages().getRaw("generic.reload-success"));
    }
}
