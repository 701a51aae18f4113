package com.vallavan.lib.minigame.bean;

import java.io.Serializable;

/**
 * A try-play reward task of a game: its kind (0 newcomer, 1 condition, 2 top-up), what to do and the reward.
 */
public class GameAwardTask implements Serializable {

    private int type;
    private String title;
    private String award;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAward() {
        return award;
    }

    public void setAward(String award) {
        this.award = award;
    }
}
