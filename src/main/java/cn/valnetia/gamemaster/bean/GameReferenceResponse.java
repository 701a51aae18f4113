package cn.valnetia.gamemaster.bean;

import androidx.annotation.Keep;

import java.util.List;

/**
 * 获取应用的引用响应
 *
 */
@Keep
public class GameReferenceResponse {
    /**
     * One entry per game. This is null when never set, not an empty list.
     */
    private List<GameReferenceInfo> games;

    public GameReferenceResponse() {
    }

    public List<GameReferenceInfo> getGames() {
        return games;
    }

    public void setGames(List<GameReferenceInfo> games) {
        this.games = games;
    }
}
