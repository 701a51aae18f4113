/*
 * Request parameters for a coin operation, layered on BaseUserRequestBean, which receives the
 * Context. The fields are set only through setters and have no getters; coins_order_id is also
 * public, so it can be set directly.
 */
package com.vallavan.lib.leto.mgc.bean;

import android.content.Context;

public class CoinRequestBean extends BaseUserRequestBean {

    private int coins_scene_type;
    private String game_id;
    private String coins_token;
    private int coins_num;
    public int coins_order_id;

    public CoinRequestBean(Context context){
        super(context);

    }

    public void setCoins_scene_type(int coins_scene_type) {
        this.coins_scene_type = coins_scene_type;
    }

    public void setGame_id(String game_id) {
        this.game_id = game_id;
    }

    public void setCoins_token(String coins_token) {
        this.coins_token = coins_token;
    }

    public void setCoins_num(int coins_num) {
        this.coins_num = coins_num;
    }

    public void setCoins_order_id(int coins_order_id) {
        this.coins_order_id = coins_order_id;
    }
}
