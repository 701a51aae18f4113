/*
 * A serializable game-centre page from the server: a string id and the ordered list of its
 * sections.
 */
package com.vallavan.lib.minigame.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The game centre page the server sends: its id and its sections.
 */
public class GameCenterBean implements Serializable {

    private String gameCenterID;
    /**
     * Null if never set; the getter returns this list itself, not a copy.
     */
    private List<GameCenterSectionBean> gameCenterData;

    public String getGameCenterID() {
        return gameCenterID;
    }

    public void setGameCenterID(String gameCenterID) {
        this.gameCenterID = gameCenterID;
    }

    public List<GameCenterSectionBean> getGameCenterData() {
        return gameCenterData;
    }

    public void setGameCenterData(List<GameCenterSectionBean> gameCenterData) {
        this.gameCenterData = gameCenterData;
    }
}
