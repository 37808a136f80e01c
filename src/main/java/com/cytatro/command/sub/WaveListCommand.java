/*
 * Handles the "wave" subcommand, which lists loaded wave files. It shows each file's id and wave
 * count, or an empty-list message when none are loaded.
 */
package com.cytatro.command.sub;

import com.cytatro.CytaTro;
import com.cytatro.command.SubCommand;

import org.bukkit.command.CommandSender;

public class WaveListCommand implements SubCommand {

    private final CytaTro plugin;
    public WaveListCommand(CytaTro plugin) { this.plugin = plugin; }

    @Override public String getName() { return "wave"; }
    @Override public String getPermission() { return "cytatro.admin.wave"; }

    @Override
    public void execute(CommandSender sender, String[] args) {
        plugin.getMsgUtil().send(sender, plugin.getMessages().getRaw("wave.list-header"));
        if (plugin.getWaveManager().getAll().isEmpty()) {
            plugin.getMsgUtil().send(sender, plugin.getMessages().getRaw("wave.list-empty"));
            return;
        }
        // One line per wave file, in the wave manager's map iteration order.
        plugin.getWaveManager().getAll().forEach((id, wf) ->
                plugin.getMsgUtil().send(sender, plugin.getMessages().getRaw("wave.list-entry")
                        .replace("{file}", id)
                        .replace("{waves}", String.valueOf(wf.getWaveCount()))));
    }
}
