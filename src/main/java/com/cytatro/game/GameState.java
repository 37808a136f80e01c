package com.cytatro.game;

/**
 * Lifecycle states for a game session.
 */
public enum GameState {

    /** No players / arena is idle */
    IDLE,

    /** Waiting for minimum players to join */
    WAITING,

    /** Countdown before the game begins */
    STARTING,

    /** Game is in progress */
    IN_GAME,

    /** Game over – players teleporting back */
    ENDING;
}
