package com.vallavan.lib.minigame.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The search page's sections: hot games, hot search words (from the server) and the user's search history (kept on the device).
 */
public class GameSectionBean implements Serializable {

    private List<GameInfo> gameList;
    private List<String> hotWords;
    private List<String> historyList;

    public List<GameInfo> getGameList() {
        return gameList;
    }

    public void setGameList(List<GameInfo> gameList) {
        this.gameList = gameList;
    }

    public List<String> getHotWords() {
        return hotWords;
    }

    public void setHotWords(List<String> hotWords) {
        this.hotWords = hotWords;
    }

    public List<String> getHistoryList() {
        return historyList;
    }

    public void setHistoryList(List<String> historyList) {
        this.historyList = historyList;
    }
}
