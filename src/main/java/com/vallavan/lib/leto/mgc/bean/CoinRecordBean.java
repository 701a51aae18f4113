package com.vallavan.lib.leto.mgc.bean;

/**
 * A withdrawal record: the amount, the coins it took, its status text and when it was made.
 */
public class CoinRecordBean {

    private String money;
    private int coins;
    private String status;
    private String add_time;

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public int getCoins() {
        return coins;
    }

    public void setCoins(int coins) {
        this.coins = coins;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getAdd_time() {
        return add_time;
    }

    public void setAdd_time(String add_time) {
        this.add_time = add_time;
    }
}
