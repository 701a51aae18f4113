/*
 * Carries play-time values for a request on top of BaseUserRequestBean: total and current time in
 * seconds, a scene type and a game id. Fields are write-only through setters and keep 0 or null
 * until set.
 */
package com.vallavan.lib.leto.mgc.bean;

import android.content.Context;

public class PlayTimeRequestBean extends BaseUserRequestBean {

    private int total_time_sec;
    private int current_time_sec;
    private int coins_scene_type;
    private String game_id;

    public PlayTimeRequestBean(Context context){
        super(context);
    }

    public void setTotal_time_sec(int total_time_sec) {
        this.total_time_sec = total_time_sec;
    }

    public void setCurrent_time_sec(int current_time_sec) {
        this.current_time_sec = current_time_sec;
    }

    public void setCoins_scene_type(int coins_scene_type) {
        this.coins_scene_type = coins_scene_type;
    }

    public void setGame_id(String game_id) {
        this.game_id = game_id;
    }
}
