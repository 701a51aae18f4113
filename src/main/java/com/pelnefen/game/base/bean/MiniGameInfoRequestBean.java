/*
 * Request bean that adds only a game id, as a String, to BaseRequestBean.
 */
package com.pelnefen.game.base.bean;

import android.support.annotation.Keep;

@Keep
public class MiniGameInfoRequestBean extends BaseRequestBean{
    private String game_id;

    public String getGame_id() {
        return game_id;
    }

    public void setGame_id(String game_id) {
        this.game_id = game_id;
    }
}
