package com.pelnefen.game.base.bean;

/**
 * A sign-in with the account name and password kept on the device (quick sign-in).
 */
public class LoginRequestBean extends BaseRequestBean {

    private String username;
    private String password;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
