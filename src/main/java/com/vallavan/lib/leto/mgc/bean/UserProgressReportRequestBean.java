/*
 * Request reporting a game's whole progress record for a user, named by the mobile field. It sets
 * no app id of its own.
 */
package com.vallavan.lib.leto.mgc.bean;

import com.pelnefen.game.base.bean.BaseRequestBean;

/**
 * A game's progress data (gameinfo JSON) of the user, reported to the server.
 */
public class UserProgressReportRequestBean extends BaseRequestBean {

    private int game_id;
    /**
     * The progress is carried as one JSON string, passed through unparsed.
     */
    private String gameinfo;
    private String mobile;

    public int getGame_id() {
        return game_id;
    }

    public void setGame_id(int game_id) {
        this.game_id = game_id;
    }

    public String getGameinfo() {
        return gameinfo;
    }

    public void setGameinfo(String gameinfo) {
        this.gameinfo = gameinfo;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
}
