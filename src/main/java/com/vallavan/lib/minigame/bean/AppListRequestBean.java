package com.vallavan.lib.minigame.bean;

/**
 * Asks for the game categories of a channel (dt 1: the category tree).
 */
public class AppListRequestBean {

    private String app_id;
    private int dt;

    public String getApp_id() {
        return app_id;
    }

    public void setApp_id(String app_id) {
        this.app_id = app_id;
    }

    public int getDt() {
        return dt;
    }

    public void setDt(int dt) {
        this.dt = dt;
    }
}
