/*
 * Holds the request fields shared by every request in private fields with plain accessors;
 * channel_id has a setter but no getter, and @Keep stops code shrinking from removing or renaming
 * the class.
 */
package com.pelnefen.game.base.bean;

import android.support.annotation.Keep;

/**
 * Fields every mini-game server request carries; subclasses add their own.
 */
@Keep
public class BaseRequestBean {

    private String app_id;
    private String user_token;
    /**
     * An int, so it reads 0 until setChannel_id is called.
     */
    private int channel_id;

    public String getApp_id() {
        return app_id;
    }

    public void setApp_id(String app_id) {
        this.app_id = app_id;
    }

    public String getUser_token() {
        return user_token;
    }

    public void setUser_token(String user_token) {
        this.user_token = user_token;
    }

    public void setChannel_id(int channel_id) {
        this.channel_id = channel_id;
    }
}
