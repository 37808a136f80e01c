// Stand-in for the Spigot API type of the same name: only what CytaTro calls.
package org.bukkit.event;

public interface Cancellable {
    boolean isCancelled();
    void setCancelled(boolean cancel);
}
