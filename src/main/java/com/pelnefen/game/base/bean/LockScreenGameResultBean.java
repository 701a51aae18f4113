package com.pelnefen.game.base.bean;

import java.util.List;

/**
 * A group of games the lock screen recommends (stored as LOCK_SCREEN_LIST): its name and games.
 */
public class LockScreenGameResultBean {

    private String name;
    private List<GameModel> gameList;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<GameModel> getGameList() {
        return gameList;
    }

    public void setGameList(List<GameModel> gameList) {
        this.gameList = gameList;
    }
}
