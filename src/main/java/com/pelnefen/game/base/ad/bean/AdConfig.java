package com.pelnefen.game.base.ad.bean;

/**
 * An ad network's config: the app's id with the network and the app name shown to it.
 */
public class AdConfig {

    private String app_id;
    private String appName;

    public String getApp_id() {
        return app_id;
    }

    public String getAppName() {
        return appName;
    }
}
