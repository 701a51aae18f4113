/*
 * Wraps the two season lists decoded from ApiUtil.getLadderAwardList. Either list stays null when
 * not set, so readers must check for null before iterating rather than expect an empty list.
 */
package com.vallavan.lib.minigame.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The ladder award lists of the current and the previous season.
 */
public class SeasonListBean implements Serializable {

    private List<SeasonGameBean> now_season;
    private List<SeasonGameBean> prev_season;

    public List<SeasonGameBean> getNow_season() {
        return now_season;
    }

    public void setNow_season(List<SeasonGameBean> now_season) {
        this.now_season = now_season;
    }

    public List<SeasonGameBean> getPrev_season() {
        return prev_season;
    }

    public void setPrev_season(List<SeasonGameBean> prev_season) {
        this.prev_season = prev_season;
    }
}
