// Stand-in for the Spigot API type of the same name: only what CytaTro calls.
package org.bukkit;

public enum Particle { FLAME, END_ROD, HAPPY_VILLAGER, SMOKE, CLOUD }
