/*
 * Describes a game that is to be started from inside another game. Because it extends GameModel,
 * it carries the target game's model data itself. The fields declared here add the launch details:
 * which game and path, which game it comes from, for which user and page, and how to open it. It
 * is a plain mutable holder: a sender fills it through the setters before posting it, and a
 * receiver reads the getters. Nothing is checked or derived.
 */
package com.pelnefen.game.base.event;

import com.pelnefen.game.base.bean.GameModel;

/**
 * Posted when a game is to start while another runs: the game (its model), where it starts from and how;
 * the running container of its source game hands it on as a restart.
 */
public class GameStartEvent extends GameModel {

    private String appId;
    private String appPath;
    private String srcAppId;
    private String srcAppPath;
    private String userId;
    private String path;
    private String orientation;
    private String extraData;
    /**
     * scene and compact are ints, so one that was never set reads as 0, the same as an explicit 0.
     */
    private int scene;
    private String clientKey;
    private int compact;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppPath() {
        return appPath;
    }

    public void setAppPath(String appPath) {
        this.appPath = appPath;
    }

    public String getSrcAppId() {
        return srcAppId;
    }

    public void setSrcAppId(String srcAppId) {
        this.srcAppId = srcAppId;
    }

    public String getSrcAppPath() {
        return srcAppPath;
    }

    public void setSrcAppPath(String srcAppPath) {
        this.srcAppPath = srcAppPath;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getOrientation() {
        return orientation;
    }

    public void setOrientation(String orientation) {
        this.orientation = orientation;
    }

    public String getExtraData() {
        return extraData;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }

    public int getScene() {
        return scene;
    }

    public void setScene(int scene) {
        this.scene = scene;
    }

    public String getClientKey() {
        return clientKey;
    }

    public void setClientKey(String clientKey) {
        this.clientKey = clientKey;
    }

    public int getCompact() {
        return compact;
    }

    public void setCompact(int compact) {
        this.compact = compact;
    }
}
