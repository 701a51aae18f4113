/*
 * Holds a category's id, name and game list; setGameList stores the list reference itself and
 * getGameList returns that same reference.
 */
package com.pelnefen.game.base.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A sub-category of a game category: its id, name and games.
 */
public class MoreCategory implements Serializable {

    private int id;
    private String name;
    /**
     * Null until setGameList is called, so a reader must check it before walking the games.
     */
    private List<GameModel> gameList;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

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
