// Stand-in for the Spigot API type of the same name: only what CytaTro calls.
package org.bukkit.scheduler;

public interface BukkitTask {
    boolean isCancelled();
    void cancel();
}
