package com.vallavan.lib.leto.listener;

/** The host's view of a mini game's life in its container: launched, loaded, resumed, paused, left. */
public interface ILetoLifecycleListener {

    void onLetoAppLaunched(String appId);

    void onLetoAppLoaded(String appId);

    void onLetoAppResumed(String appId);

    void onLetoAppPaused(String appId);

    void onLetoAppExit(String appId);
}
