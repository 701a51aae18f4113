package com.vallavan.lib.minigame.model;

/**
 * One ladder round's result as the result and toast views show it; ticket is the coins one more
 * round costs.
 */
public class LadderModel {

    public String gameId;
    public int score;
    public int bestScore;
    public int rank;
    public int rankChange;
    public float defeatPercent;
    public int ticket;
}
