package com.pelnefen.game.base.bean;

/** Whether the user signed in today (status 1) or not (0). */
public class SigninStatusBean {

    private int status;

    public SigninStatusBean(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
