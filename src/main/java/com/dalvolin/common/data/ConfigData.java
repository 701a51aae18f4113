package com.dalvolin.common.data;

import android.content.Context;

import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.data.UserSession;

import com.dalvolin.common.io.AppDirectories;

/**
 * The process-wide config, loaded in every process (UI or service): the signed-in user read from
 * the saved session.
 */
public class ConfigData {

    @Nullable
    private UserInfo2 userInfo;
    private boolean loaded;

    /**
     * Reads the saved session; no session (or an unreadable one) leaves the user null.
     */
    public synchronized void load(Context context, @Nullable Constants.ModuleType moduleType) {
        AppDirectories.init(context);
        UserSession session = UserSession.load();
        userInfo = session == null ? null : new UserInfo2(session.getUserId(), session.getAccessToken());
        loaded = true;
    }

    public synchronized boolean isLoaded() {
        return loaded;
    }

    @Nullable
    public synchronized UserInfo2 getUserInfo() {
        return userInfo;
    }

    /**
     * The user as it is now; a later load replaces the holder's user, not this one.
     */
    @Nullable
    public synchronized UserInfo2 getUserInfoSnapshot() {
        return userInfo;
    }
}
