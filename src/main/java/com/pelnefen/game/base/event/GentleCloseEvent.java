package com.pelnefen.game.base.event;

/** Asks the container running the given game to close it (after its ladder result was shown). */
public class GentleCloseEvent {

    private String appId;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }
}
