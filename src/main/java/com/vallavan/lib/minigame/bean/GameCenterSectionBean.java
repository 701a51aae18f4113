package com.vallavan.lib.minigame.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One section of a game-centre page: its id, name and style (compact), its games, its rank lists
 * (each a section of its own: the rank tabs) and its categories.
 */
public class GameCenterSectionBean implements Serializable {

    private int id;
    private String name;
    private int compact;
    private List<GameInfo> gameList;
    private List<GameCenterSectionBean> rankList;
    private List<GameCategory> categoryList;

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

    public int getCompact() {
        return compact;
    }

    public void setCompact(int compact) {
        this.compact = compact;
    }

    public List<GameInfo> getGameList() {
        return gameList;
    }

    public void setGameList(List<GameInfo> gameList) {
        this.gameList = gameList;
    }

    public List<GameCenterSectionBean> getRankList() {
        return rankList;
    }

    public void setRankList(List<GameCenterSectionBean> rankList) {
        this.rankList = rankList;
    }

    public List<GameCategory> getCategoryList() {
        return categoryList;
    }

    public void setCategoryList(List<GameCategory> categoryList) {
        this.categoryList = categoryList;
    }
}
