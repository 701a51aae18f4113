/*
 * Keeps one user's values in private fields, each with a plain getter and setter that store and
 * return them without checks.
 */
package com.pelnefen.game.base.bean;

import java.io.Serializable;

/**
 * A signed-in mini-game user as the server answers a login or sync and as stored on the device.
 */
public class LoginResultBean implements Serializable {

    /**
     * Serializable with no serialVersionUID, so Java derives one from the fields; changing them
     * stops copies serialized earlier from being read back.
     */
    private String mem_id;
    private String user_token;
    private String mobile;
    private String nickname;
    private String portrait;
    /**
     * gender and suggest_action are ints and read 0 until set, while every String field here reads
     * null until set.
     */
    private int gender;
    private int suggest_action;

    public String getMem_id() {
        return mem_id;
    }

    public void setMem_id(String mem_id) {
        this.mem_id = mem_id;
    }

    public String getUser_token() {
        return user_token;
    }

    public void setUser_token(String user_token) {
        this.user_token = user_token;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getPortrait() {
        return portrait;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public int getSuggest_action() {
        return suggest_action;
    }

    public void setSuggest_action(int suggest_action) {
        this.suggest_action = suggest_action;
    }
}
