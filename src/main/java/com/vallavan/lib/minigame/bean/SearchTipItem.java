package com.vallavan.lib.minigame.bean;

/**
 * A suggestion shown while typing a search.
 */
public class SearchTipItem {

    private String tip;

    public String getTip() {
        return tip;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }
}
