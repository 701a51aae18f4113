/*
 * Keeps one game's values in fields that each getter and setter pair reads and writes without any
 * check, so any value, null included, is stored as given. Two fields, classify and is_open_ad, are
 * public; classify also has accessors, while is_open_ad has none and is reached only through the
 * field itself.
 */
package com.pelnefen.game.base.bean;

import java.io.Serializable;

/**
 * A mini game as the server lists it and as stored on the device (recently played, favourites, details):
 * its id, name, icon, package and start options, sharing text, ad and reward flags.
 */
public class GameModel implements Serializable {

    /**
     * The class is Serializable with no serialVersionUID, so Java derives one from the class's
     * shape; adding, removing or retyping any field changes it, and copies serialized before that
     * change no longer read back.
     */
    private int id;
    private String name;
    private String icon;
    private String version;
    private String packageurl;
    private String apkurl;
    private String apkpackagename;
    /**
     * Kept as free text rather than an int or enum, so nothing here limits which orientation
     * values are accepted.
     */
    private String deviceOrientation;
    /**
     * Public yet also read and written by getClassify and setClassify; both paths change this one
     * value.
     */
    public int classify;
    private int classify_game_id;
    private int game_type;
    private int game_reward_type;
    /**
     * A String, so it is held as text just as given and is never counted or parsed here.
     */
    private String play_num;
    private String publicity;
    private String splash_pic;
    /**
     * The is_ flags from here on are ints, not booleans; one that is never set reads 0.
     */
    private int is_collect;
    private int is_cps;
    private int is_kp_ad;
    private int is_more;
    private int is_like;
    private String share_url;
    private String share_msg;
    private String share_title;
    private int share_type;
    /**
     * An int like the flags, so a game whose value was never set reports 0 coins here rather than
     * a missing value.
     */
    private int highrewardcoin;
    private String cs_wechat;
    /**
     * Has no getter or setter, unlike the private fields around it; code sets and reads it
     * directly, and it reads 0 until then.
     */
    public int is_open_ad;

    /**
     * An int, so a model whose setId was never called reports id 0.
     */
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

    public String getPackageurl() {
        return packageurl;
    }

    public void setPackageurl(String packageurl) {
        this.packageurl = packageurl;
    }

    public String getApkurl() {
        return apkurl;
    }

    public void setApkurl(String apkurl) {
        this.apkurl = apkurl;
    }

    public String getApkpackagename() {
        return apkpackagename;
    }

    public void setApkpackagename(String apkpackagename) {
        this.apkpackagename = apkpackagename;
    }

    public String getDeviceOrientation() {
        return deviceOrientation;
    }

    public void setDeviceOrientation(String deviceOrientation) {
        this.deviceOrientation = deviceOrientation;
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

    public int getGame_type() {
        return game_type;
    }

    public void setGame_type(int game_type) {
        this.game_type = game_type;
    }

    public int getGame_reward_type() {
        return game_reward_type;
    }

    public void setGame_reward_type(int game_reward_type) {
        this.game_reward_type = game_reward_type;
    }

    public String getPlay_num() {
        return play_num;
    }

    public void setPlay_num(String play_num) {
        this.play_num = play_num;
    }

    public String getPublicity() {
        return publicity;
    }

    public void setPublicity(String publicity) {
        this.publicity = publicity;
    }

    public String getSplash_pic() {
        return splash_pic;
    }

    public void setSplash_pic(String splash_pic) {
        this.splash_pic = splash_pic;
    }

    public int getIs_collect() {
        return is_collect;
    }

    public void setIs_collect(int is_collect) {
        this.is_collect = is_collect;
    }

    public int getIs_cps() {
        return is_cps;
    }

    public void setIs_cps(int is_cps) {
        this.is_cps = is_cps;
    }

    public int getIs_kp_ad() {
        return is_kp_ad;
    }

    public void setIs_kp_ad(int is_kp_ad) {
        this.is_kp_ad = is_kp_ad;
    }

    public int getIs_more() {
        return is_more;
    }

    public void setIs_more(int is_more) {
        this.is_more = is_more;
    }

    public int getIs_like() {
        return is_like;
    }

    public void setIs_like(int is_like) {
        this.is_like = is_like;
    }

    public String getShare_url() {
        return share_url;
    }

    public void setShare_url(String share_url) {
        this.share_url = share_url;
    }

    public String getShare_msg() {
        return share_msg;
    }

    public void setShare_msg(String share_msg) {
        this.share_msg = share_msg;
    }

    public String getShare_title() {
        return share_title;
    }

    public void setShare_title(String share_title) {
        this.share_title = share_title;
    }

    public int getShare_type() {
        return share_type;
    }

    public void setShare_type(int share_type) {
        this.share_type = share_type;
    }

    public int getHighrewardcoin() {
        return highrewardcoin;
    }

    public void setHighrewardcoin(int highrewardcoin) {
        this.highrewardcoin = highrewardcoin;
    }

    public String getCs_wechat() {
        return cs_wechat;
    }

    public void setCs_wechat(String cs_wechat) {
        this.cs_wechat = cs_wechat;
    }
}
