package com.pelnefen.game.base.bean;

import java.io.Serializable;

/**
 * The host app's user as the mini games see it: its guid and the token the host gave for it.
 */
public class ThirdUser implements Serializable {

    private String guid;
    private String nickname;
    private String token;

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public ThirdUser(String guid, String nickname) {
        this.guid = guid;
        this.nickname = nickname;
    }
}
