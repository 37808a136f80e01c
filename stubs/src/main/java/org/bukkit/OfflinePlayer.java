// Stand-in for the Spigot API type of the same name: only what CytaTro calls.
package org.bukkit;

import java.util.UUID;

public interface OfflinePlayer {
    String getName();
    UUID getUniqueId();
}
