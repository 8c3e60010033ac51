package com.example.amongushideandseek.game;

/**
 * WAITING lets players ready up, COUNTDOWN shows the five titles, ACTIVE is the round, and ENDED
 * lasts the ten seconds before WAITING returns.
 */
public enum GameState {
    WAITING,
    COUNTDOWN,
    ACTIVE,
    ENDED
}
