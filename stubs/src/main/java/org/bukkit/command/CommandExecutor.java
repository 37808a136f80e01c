// Stand-in for the Spigot API type of the same name: only what CytaTro calls.
package org.bukkit.command;

public interface CommandExecutor {
    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
