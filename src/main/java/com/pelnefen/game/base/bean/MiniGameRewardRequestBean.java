/*
 * Adds mobile, amount and packagename to the fields BaseRequestBean already carries, each with a
 * plain getter and setter.
 */
package com.pelnefen.game.base.bean;

/**
 * Asks the server for a game's reward for the user (getGameReward): its amount.
 */
public class MiniGameRewardRequestBean extends BaseRequestBean {

    private String mobile;
    /**
     * An int, so it stays 0 unless setAmount is called.
     */
    private int amount;
    private String packagename;

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public String getPackagename() {
        return packagename;
    }

    public void setPackagename(String packagename) {
        this.packagename = packagename;
    }
}
