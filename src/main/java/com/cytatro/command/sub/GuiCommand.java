/*
 * Handles the "gui" subcommand: a player who runs it gets the setup GUI opened. Any other sender,
 * such as the console, gets the player-only message instead.
 */
package com.cytatro.command.sub;

import com.cytatro.CytaTro;
import com.cytatro.command.SubCommand;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class GuiCommand implements SubCommand {

    private final CytaTro plugin;
    public GuiCommand(CytaTro plugin) { this.plugin = plugin; }

    @Override public String getName() { return "gui"; }
    @Override public String getPermission() { return "cytatro.admin.gui"; }

    @Override
    public void execute(CommandSender sender, String[] args) {
        if (sender instanceof Player player) {
            plugin.getSetupGui().open(player);
        } else {
            plugin.getMsgUtil().sendPrefixed(sender, plugin.getMessages().getRaw("generic.player-only"));
        }
    }
}
