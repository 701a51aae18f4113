/*
 * Request reporting coins that a game minted. The super constructor stamps it with the channel's
 * app id, and the caller fills in the game, the seconds played, the coin count and the scene type.
 */
package com.vallavan.lib.leto.mgc.bean;

import android.content.Context;

/**
 * Coins a game minted in the host's coin system, reported to the server with the play time and scene.
 */
public class GameCoinsRequestBean extends BaseUserRequestBean {

    public GameCoinsRequestBean(Context context) {
        super(context);
    }

    private String game_id;
    /**
     * Play time in whole seconds, as an int. It is 0 if never set.
     */
    private int time_sec;
    private int coins;
    /**
     * A numeric scene type, left at 0 when unset. The meaning of each value is not defined here.
     */
    private int coins_scene_type;

    public String getGame_id() {
        return game_id;
    }

    public void setGame_id(String game_id) {
        this.game_id = game_id;
    }

    public int getTime_sec() {
        return time_sec;
    }

    public void setTime_sec(int time_sec) {
        this.time_sec = time_sec;
    }

    public int getCoins() {
        return coins;
    }

    public void setCoins(int coins) {
        this.coins = coins;
    }

    public int getCoins_scene_type() {
        return coins_scene_type;
    }

    public void setCoins_scene_type(int coins_scene_type) {
        this.coins_scene_type = coins_scene_type;
    }
}
