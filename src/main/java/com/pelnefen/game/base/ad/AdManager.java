package com.pelnefen.game.base.ad;

import android.content.Context;

/**
 * The mini games' ads and ad tasks. No ad SDK is served to this app, so the manager is never set
 * up: getInstance answers null and the games run without ads.
 */
public class AdManager {

    /** Whether the ad-task list (tasks rewarded for trying an ad) is shown; off without ads. */
    public static boolean tmTaskEnabled;

    public static AdManager getInstance() {
        return null;
    }

    /** Loads the ads a game shows. */
    public void prepare() {
    }

    public void prepareTmTask() {
    }

    public void getTmTaskList(Context context) {
    }
}
