/*
 * Carries one row of a season's ladder award list as plain values; SeasonListBean holds lists of
 * it for the current and previous season. The rank is an int, so an unset rank reads as 0. The
 * award stays free text and is never parsed here.
 */
package com.vallavan.lib.minigame.bean;

import java.io.Serializable;

/**
 * A ladder game's awards in a season: the game, the user's rank and the award won.
 */
public class SeasonGameBean implements Serializable {

    private String game_id;
    private String game_name;
    private String game_icon;
    private int rank;
    private String award;

    public String getGame_id() {
        return game_id;
    }

    public void setGame_id(String game_id) {
        this.game_id = game_id;
    }

    public String getGame_name() {
        return game_name;
    }

    public void setGame_name(String game_name) {
        this.game_name = game_name;
    }

    public String getGame_icon() {
        return game_icon;
    }

    public void setGame_icon(String game_icon) {
        this.game_icon = game_icon;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public String getAward() {
        return award;
    }

    public void setAward(String award) {
        this.award = award;
    }
}
