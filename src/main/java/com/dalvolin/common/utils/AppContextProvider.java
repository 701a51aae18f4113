package com.dalvolin.common.utils;

import android.app.ActivityThread;
import android.content.Context;

/**
 * The process's application context for code that is handed none. Nobody registers it: it is the
 * Application the process runs (the one AppMain.onCreate is called on).
 */
public final class AppContextProvider {

    private AppContextProvider() {
    }

    public static Context getContext() {
        return ActivityThread.currentApplication();
    }

    public static Context getAppContext() {
        return getContext();
    }

    public static Context resolveContext(Context context) {
        return context != null ? context : getContext();
    }
}
