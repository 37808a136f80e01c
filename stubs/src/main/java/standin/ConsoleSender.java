// Stand-in server, not a Spigot type: the console, which has every permission.
package standin;

import org.bukkit.command.ConsoleCommandSender;

public class ConsoleSender implements ConsoleCommandSender {
    @Override public void sendMessage(String message) { Output.print("[console] " + message); }
    @Override public boolean hasPermission(String name) { return true; }
    @Override public String getName() { return "CONSOLE"; }
}
