/*
 * Handles the "info" subcommand, which sends the sender a status block built from message
 * templates. The block shows the plugin version and the live counts from the arena, game, creeper
 * and wave managers. It also shows whether PlaceholderAPI is present. Each template's placeholder
 * is replaced with the current value at the moment the command runs.
 */
package com.cytatro.command.sub;

import com.cytatro.CytaTro;
import com.cytatro.command.SubCommand;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;

public class InfoCommand implements SubCommand {

    private final CytaTro plugin;
    public InfoCommand(CytaTro plugin) { this.plugin = plugin; }

    @Override public String getName() { return "info"; }
    @Override public String getPermission() { return "cytatro.admin.info"; }

    @Override
    public void execute(CommandSender sender, String[] args) {
        // Counts as active whenever the plugin manager knows a plugin by that name.
        boolean papi = Bukkit.getPluginManager().getPlugin("PlaceholderAPI") != null;
        plugin.getMsgUtil().send(sender, plugin.getMessages().getRaw("info.header"));
        plugin.getMsgUtil().send(sender, plugin.getMessages().getRaw("info.title"));
        // Placeholders are replaced with plain string substitution; a template without the
        // placeholder is sent unchanged.
        plugin.getMsgUtil().send(sender, plugin.getMessages().getRaw("info.version")
                .replace("{version}", plugin.getDescription().getVersion()));
        plugin.getMsgUtil().send(sender, plugin.getMessages().getRaw("info.arenas-loaded")
                .replace("{count}", String.valueOf(plugin.getArenaManager().size())));
        plugin.getMsgUtil().send(sender, plugin.getMessages().getRaw("info.games-active")
                .replace("{count}", String.valueOf(plugin.getGameManager().getActiveCount())));
        plugin.getMsgUtil().send(sender, plugin.getMessages().getRaw("info.creeper-types")
                .replace("{count}", String.valueOf(plugin.getCreeperRegistry().size())));
        plugin.getMsgUtil().send(sender, plugin.getMessages().getRaw("info.wave-files")
                .replace("{count}", String.valueOf(plugin.getWaveManager().size())));
        // The status text carries colour codes, which send handles along with those in the
        // templates.
        plugin.getMsgUtil().send(sender, plugin.getMessages().getRaw("info.papi-status")
                .replace("{status}", papi ? "&aActive" : "&7Not installed"));
        plugin.getMsgUtil().send(sender, plugin.getMessages().getRaw("info.footer"));
        // A fixed colour-coded line placed between two footer lines. It is not read from the
        // messages file, so editing messages does not change it.
        plugin.getMsgUtil().send(sender, " &#4FC3F7- &l&#5ABCF4&lᴀ&#65B5F1&lᴄ&#70AEEF&lᴍ&#7BA7EB&lᴇ&#86A0E8&lꜱ&#9199E5&lᴛ&#9C92E2&lᴜ&#A78BDF&lᴅ&#B284DC&lɪ&#BD7DD9&lᴏ&#C876D6&lꜱ ");
        plugin.getMsgUtil().send(sender, plugin.getMessages().getRaw("info.footer"));
    }
}
