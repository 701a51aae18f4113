package com.pelnefen.game.base.bean;

/** The account last signed in with on this device (its name, and its password where one was set). */
public class UserInfo {

    public String username;
    public String password;
}
