/*
 * Pairs two lists of YikeChallengeAward, one for last week and one for this week, behind plain
 * getters and setters.
 */
package com.pelnefen.game.cgc.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The weekly challenge awards of last week and this week.
 */
public class YikeGetChallengeAwardListResultBean implements Serializable {

    /**
     * Stays null until set, so readers must handle a missing list as well as an empty one.
     */
    private List<YikeChallengeAward> lastWeek;
    private List<YikeChallengeAward> thisWeek;

    public List<YikeChallengeAward> getLastWeek() {
        return lastWeek;
    }

    public void setLastWeek(List<YikeChallengeAward> lastWeek) {
        this.lastWeek = lastWeek;
    }

    public List<YikeChallengeAward> getThisWeek() {
        return thisWeek;
    }

    public void setThisWeek(List<YikeChallengeAward> thisWeek) {
        this.thisWeek = thisWeek;
    }
}
