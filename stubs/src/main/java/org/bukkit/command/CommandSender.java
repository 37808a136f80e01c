// Stand-in for the Spigot API type of the same name: only what CytaTro calls.
package org.bukkit.command;

public interface CommandSender {
    void sendMessage(String message);
    boolean hasPermission(String name);
    String getName();
}
