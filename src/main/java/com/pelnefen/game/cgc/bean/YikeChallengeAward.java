package com.pelnefen.game.cgc.bean;

import java.io.Serializable;

/**
 * An award of the weekly challenge: the rank, the winner's name and the award.
 */
public class YikeChallengeAward implements Serializable {

    private int rank;
    private String nickname;
    private String award;

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAward() {
        return award;
    }

    public void setAward(String award) {
        this.award = award;
    }
}
