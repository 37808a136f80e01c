/*
 * Names the two outlines an arena can take; the YAML stores the constant's name.
 */
package com.cytatro.arena;

public enum ArenaShape { CUBOID, CIRCLE }
