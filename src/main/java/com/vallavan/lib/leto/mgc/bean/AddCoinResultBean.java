/*
 * Holds three int coin counts from an add-coins result, each with a getter and setter, plus a
 * fixed sample for debugging.
 */
package com.vallavan.lib.leto.mgc.bean;

import android.support.annotation.Keep;

@Keep
public class AddCoinResultBean {
    private int left_coins;

    private int total_coins;

    private int add_coins;

    public int getLeft_coins() {
        return left_coins;
    }

    public void setLeft_coins(int left_coins) {
        this.left_coins = left_coins;
    }

    public int getTotal_coins() {
        return total_coins;
    }

    public void setTotal_coins(int total_coins) {
        this.total_coins = total_coins;
    }

    public int getAdd_coins() {
        return add_coins;
    }

    public void setAdd_coins(int add_coins) {
        this.add_coins = add_coins;
    }

    /**
     * Builds an instance without any parsing and assigns the fields directly rather than through
     * the setters: add_coins 10, left_coins 10 and total_coins 1111.
     */
    public static AddCoinResultBean debugFakeData() {
        AddCoinResultBean bean = new AddCoinResultBean();
        bean.add_coins = 10;
        bean.left_coins = 10;
        bean.total_coins = 1111;
        return bean;
    }
}
