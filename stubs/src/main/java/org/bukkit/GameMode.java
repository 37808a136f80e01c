// Stand-in for the Spigot API type of the same name: only what CytaTro calls.
package org.bukkit;

public enum GameMode { CREATIVE, SURVIVAL, ADVENTURE, SPECTATOR }
