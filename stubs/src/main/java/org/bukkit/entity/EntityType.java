// Stand-in for the Spigot API type of the same name: only what CytaTro calls.
package org.bukkit.entity;

public enum EntityType { CREEPER, PLAYER }
