/*
 * Routes /boom to a registry of subcommands, keyed by the lower-cased first word, and passes the
 * remaining words on. Help and tab completion are built from the same registry. The constructor
 * fills both maps through register, and that order is the order help lists them in. Each dispatch
 * and each completion checks the subcommand's permission first. A missing or unknown word falls
 * back to the help text.
 */
package com.cytatro.command;

import com.cytatro.CytaTro;
import com.cytatro.command.sub.GuiCommand;
import com.cytatro.command.sub.InfoCommand;
import com.cytatro.command.sub.JoinCommand;
import com.cytatro.command.sub.LeaveCommand;
import com.cytatro.command.sub.ListCommand;
import com.cytatro.command.sub.ReloadCommand;
import com.cytatro.command.sub.SpectateCommand;
import com.cytatro.command.sub.StartCommand;
import com.cytatro.command.sub.StopCommand;
import com.cytatro.command.sub.WaveListCommand;
import com.cytatro.command.sub.arena.ArenaCommand;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;

/**
 * /boom: hands each word to its subcommand, after the permission check.
 */
public class BoomCommand implements CommandExecutor, TabCompleter {

    private final CytaTro plugin;
    /** Subcommands by name, in help order; the value beside each is its help line's arguments. */
    private final Map<String, SubCommand> subCommands = new LinkedHashMap<>();
    private final Map<String, String>     helpArgs    = new LinkedHashMap<>();

    public BoomCommand(CytaTro plugin) {
        this.plugin = plugin;
        register(new JoinCommand(plugin),     "<arena>");
        register(new LeaveCommand(plugin),    "");
        register(new ListCommand(plugin),     "");
        register(new SpectateCommand(plugin), "<arena>");
        register(new StartCommand(plugin),    "<arena> [waveFile]");
        register(new StopCommand(plugin),     "<arena>");
        register(new WaveListCommand(plugin), "");
        register(new GuiCommand(plugin),      "");
        register(new InfoCommand(plugin),     "");
        register(new ReloadCommand(plugin),   "");
        register(new ArenaCommand(plugin),    "<action> ...");
    }

    /**
     * A second subcommand with an existing name would replace the first in both maps but keep its
     * place, since LinkedHashMap keeps the first insertion order when a key is put again.
     */
    private void register(SubCommand sub, String args) {
        subCommands.put(sub.getName(), sub);
        helpArgs.put(sub.getName(), args);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Lower-casing makes the word case-insensitive. With no words or an unknown word, sub
        // stays null and help is shown. Because true is always returned, Bukkit never prints the
        // command's usage line.
        SubCommand sub = args.length == 0 ? null : subCommands.get(args[0].toLowerCase());
        if (sub == null) { sendHelp(sender); return true; }
        if (!sender.hasPermission(sub.getPermission())) {
            plugin.getMsgUtil().sendPrefixed(sender, plugin.getMessages().getRaw("generic.no-permission"));
            return true;
        }
        // Strips the subcommand's own name, so /boom start a1 classic hands [a1, classic] to the
        // start subcommand.
        sub.execute(sender, Arrays.copyOfRange(args, 1, args.length));
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // For the first word, only names the sender has permission for that start with the typed
        // prefix are offered. With start and stop registered, typing "st" offers both.
        if (args.length == 1) {
            List<String> names = new ArrayList<>();
            String partial = args[0].toLowerCase();
            for (SubCommand sub : subCommands.values())
                if (sender.hasPermission(sub.getPermission()) && sub.getName().startsWith(partial))
                    names.add(sub.getName());
            return names;
        }
        SubCommand sub = subCommands.get(args[0].toLowerCase());
        // An unknown name or a missing permission gives no suggestions rather than an error.
        if (sub == null || !sender.hasPermission(sub.getPermission())) return Collections.emptyList();
        return sub.tabComplete(sender, Arrays.copyOfRange(args, 1, args.length));
    }

    private void sendHelp(CommandSender sender) {
        plugin.getMsgUtil().send(sender, "&8&m      &r &#FF6B35/boom &7help &8&m      ");
        for (SubCommand sub : subCommands.values()) {
            // Only subcommands the sender may use are listed, each followed by its argument text
            // from helpArgs.
            if (sender.hasPermission(sub.getPermission()))
                plugin.getMsgUtil().send(sender, " &f/boom " + sub.getName() + " &7" + helpArgs.get(sub.getName()));
        }
    }
}
