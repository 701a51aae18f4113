/*
 * Static getters and setters over one app-private SharedPreferences file, fetched through the app
 * context on each call. Writes use apply, so reads see them at once while the disk write happens
 * in the background.
 */
package prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalvolin.common.utils.AppContextProvider;

/**
 * The SDK's own persisted key-value settings (log reporting flags, sid, accel id).
 */
public final class Prefs {

    private static final String NAME = "dalvolin_sdk";

    private Prefs() {
    }

    private static SharedPreferences get() {
        return AppContextProvider.getContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return get().getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        get().edit().putBoolean(key, value).apply();
    }

    /**
     * defValue comes back when the key was never written.
     */
    public static String getString(String key, String defValue) {
        return get().getString(key, defValue);
    }

    public static void putString(String key, String value) {
        get().edit().putString(key, value).apply();
    }
}
