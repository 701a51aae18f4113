package com.pelnefen.game.base.event;

/** The game a "more games" tap came from (its id and path) and the orientation to open the list in. */
public class MoreGameParams {

    private final String appId;
    private final String appPath;
    private String orientation;

    public MoreGameParams(String appId, String appPath) {
        this.appId = appId;
        this.appPath = appPath;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppPath() {
        return appPath;
    }

    public String getOrientation() {
        return orientation;
    }

    public void setOrientation(String orientation) {
        this.orientation = orientation;
    }
}
