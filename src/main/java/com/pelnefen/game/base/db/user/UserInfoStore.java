package com.pelnefen.game.base.db.user;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelnefen.game.base.bean.UserInfo;

/** Keeps the account last signed in with, to fill the sign-in page's name next time. */
public class UserInfoStore {

    private static UserInfoStore instance;
    private final SharedPreferences prefs;

    private UserInfoStore(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("leto_user_info", Context.MODE_PRIVATE);
    }

    public static synchronized UserInfoStore getInstance(Context context) {
        if (instance == null) {
            instance = new UserInfoStore(context);
        }
        return instance;
    }

    /** The stored account; null when none was stored. */
    public UserInfo getUserInfo() {
        if (!prefs.contains("username")) {
            return null;
        }
        UserInfo info = new UserInfo();
        info.username = prefs.getString("username", "");
        info.password = prefs.getString("password", "");
        return info;
    }

    public void saveUserInfo(UserInfo info) {
        prefs.edit().putString("username", info.username).putString("password", info.password).apply();
    }
}
