/*
 * Holds one game's listing fields as plain, mutable properties with matching getters and setters.
 * Number fields read 0 and text fields read null until set. Being Serializable, a whole object can
 * be put into an Intent extra or a Bundle.
 */
package com.pelnefen.game.cgc.bean;

import java.io.Serializable;

/**
 * A game as the game centre's data lists it (stored game lists, search results).
 */
public class GameCenterData_Game implements Serializable {

    /**
     * Because this is a primitive int, a game whose id was never set reads as 0 rather than null.
     */
    private int id;
    private String name;
    private String icon;
    private String version;
    /**
     * Kept as the raw string; nothing here maps it to a screen orientation constant.
     */
    private String deviceOrientation;
    /**
     * The underscores in these names carry into the accessor names, such as getPlay_num. Renaming
     * either one changes the property name that bean-style or reflective mappers see.
     */
    private int play_num;
    private String pic;
    private String splash_pic;
    private String publicity;
    private String packageurl;
    /**
     * classify and classify_game_id are separate ints, and both stay 0 when not set.
     */
    private int classify;
    private int classify_game_id;
    private int game_reward_type;
    private int game_type;
    /**
     * Stored as text and not parsed into a colour value here.
     */
    private String backgroundcolor;
    /**
     * A single string; any splitting into separate tags happens elsewhere.
     */
    private String tags;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getDeviceOrientation() {
        return deviceOrientation;
    }

    public void setDeviceOrientation(String deviceOrientation) {
        this.deviceOrientation = deviceOrientation;
    }

    /**
     * Returns the count exactly as stored, with no formatting.
     */
    public int getPlay_num() {
        return play_num;
    }

    public void setPlay_num(int play_num) {
        this.play_num = play_num;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getSplash_pic() {
        return splash_pic;
    }

    public void setSplash_pic(String splash_pic) {
        this.splash_pic = splash_pic;
    }

    public String getPublicity() {
        return publicity;
    }

    public void setPublicity(String publicity) {
        this.publicity = publicity;
    }

    public String getPackageurl() {
        return packageurl;
    }

    public void setPackageurl(String packageurl) {
        this.packageurl = packageurl;
    }

    public int getClassify() {
        return classify;
    }

    public void setClassify(int classify) {
        this.classify = classify;
    }

    public int getClassify_game_id() {
        return classify_game_id;
    }

    public void setClassify_game_id(int classify_game_id) {
        this.classify_game_id = classify_game_id;
    }

    public int getGame_reward_type() {
        return game_reward_type;
    }

    public void setGame_reward_type(int game_reward_type) {
        this.game_reward_type = game_reward_type;
    }

    public int getGame_type() {
        return game_type;
    }

    public void setGame_type(int game_type) {
        this.game_type = game_type;
    }

    public String getBackgroundcolor() {
        return backgroundcolor;
    }

    public void setBackgroundcolor(String backgroundcolor) {
        this.backgroundcolor = backgroundcolor;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }
}
