package com.pelnefen.game.base.db;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small values of the mini-game SDK kept in preferences: the signed-in user's id and token, the
 * channel and city the black list is checked with, and the "more games" badge (its number, whether
 * it was seen, and when it was set). init gives it the application's preferences (Leto.init).
 */
public class LoginControl {

    private static SharedPreferences prefs;

    public static void init(Context context) {
        if (prefs == null) {
            prefs = context.getApplicationContext().getSharedPreferences("leto_login_control", Context.MODE_PRIVATE);
        }
    }

    private static String getString(String key) {
        return prefs == null ? "" : prefs.getString(key, "");
    }

    private static void put(String key, Object value) {
        if (prefs == null) {
            return;
        }
        SharedPreferences.Editor editor = prefs.edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            editor.putString(key, String.valueOf(value));
        }
        editor.apply();
    }

    public static void saveUserToken(String token) {
        put("user_token", token);
    }

    public static void setUserId(String userId) {
        put("user_id", userId);
    }

    public static String getChannelName() {
        return getString("channel_name");
    }

    public static String getCityId() {
        return getString("city_id");
    }

    public static long getCityUpdateTime(Context context) {
        init(context);
        return prefs.getLong("city_update_time", 0);
    }

    public static long getMoreGameDate() {
        return prefs == null ? 0 : prefs.getLong("more_game_date", 0);
    }

    public static void setMoreGameDate(long date) {
        put("more_game_date", date);
    }

    public static int getMoreGameNumber() {
        return prefs == null ? 0 : prefs.getInt("more_game_number", 0);
    }

    public static void setMoreGameNumber(int number) {
        put("more_game_number", number);
    }

    public static boolean getMoreGameShow() {
        return prefs != null && prefs.getBoolean("more_game_show", false);
    }

    public static void setMoreGameShow(boolean show) {
        put("more_game_show", show);
    }
}
