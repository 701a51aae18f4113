package com.vallavan.lib.minigame.config;

/** Game-centre state shared between pages: whether the user's ladder ranks failed to load. */
public class GameConfig {

    public static boolean ladderEmpty;
}
