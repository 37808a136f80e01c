package com.cytatro.command;

import java.util.Collections;
import java.util.List;

import org.bukkit.command.CommandSender;

/**
 * One word of /boom. args are the words after the subcommand's name.
 */
public interface SubCommand {

    String getName();

    String getPermission();

    void execute(CommandSender sender, String[] args);

    default List<String> tabComplete(CommandSender sender, String[] args) {
        return Collections.emptyList();
    }
}
