/*
 * Holds a coin amount, a multiple and a token string, each with a getter and setter. The token has
 * the same String type that CoinRequestBean.setCoins_token accepts, and @Keep shields the class
 * from removal by code shrinking.
 */
package com.vallavan.lib.leto.mgc.bean;

import android.support.annotation.Keep;

@Keep
public class PreAddCoinResultBean {

    public int getAdd_coins() {
        return add_coins;
    }

    public void setAdd_coins(int add_coins) {
        this.add_coins = add_coins;
    }

    public int getCoins_multiple() {
        return coins_multiple;
    }

    public void setCoins_multiple(int coins_multiple) {
        this.coins_multiple = coins_multiple;
    }

    public String getCoins_token() {
        return coins_token;
    }

    public void setCoins_token(String coins_token) {
        this.coins_token = coins_token;
    }

    private int add_coins;
    private int coins_multiple;
    private String coins_token;




}
