package com.vallavan.lib.minigame.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A game of the try-play list: its id, name, icon and what trying it pays.
 */
public class GameRoundBean implements Serializable {

    private String game_id;
    private String name;
    private String icon;
    private String award;

    public String getGame_id() {
        return game_id;
    }

    public void setGame_id(String game_id) {
        this.game_id = game_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getAward() {
        return award;
    }

    public void setAward(String award) {
        this.award = award;
    }

    /** The try-play list's demo games (the list has no server of its own). */
    public static List<GameRoundBean> debugFakeList() {
        List<GameRoundBean> list = new ArrayList<>();
        for (int i = 1; i <= 3; i++) {
            GameRoundBean game = new GameRoundBean();
            game.game_id = String.valueOf(i);
            game.name = "试玩游戏" + i;
            game.award = "最高得 " + (i * 100) + " 金币";
            list.add(game);
        }
        return list;
    }
}
