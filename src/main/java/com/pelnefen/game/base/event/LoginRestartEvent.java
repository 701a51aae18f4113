package com.pelnefen.game.base.event;

/** Asks the container running the given game to load it again (the user signed in anew). */
public class LoginRestartEvent {

    public String appId;

    public LoginRestartEvent(String appId) {
        this.appId = appId;
    }
}
