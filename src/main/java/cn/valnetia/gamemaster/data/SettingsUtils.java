/*
 * Static helpers that read and write values in a PreferenceStore named by a category, which is
 * "settings" unless an InCategory variant is used. Each call builds a fresh PreferenceStore. Every
 * method that touches the store is synchronized on the class, so reads and writes from several
 * threads run one at a time. A null context or an empty key makes reads return the default and
 * makes writes do nothing. hasFlag treats one stored long as a set of bits.
 */
package cn.valnetia.gamemaster.data;

import android.content.Context;

import androidx.annotation.NonNull;

import com.dalvolin.common.utils.StringUtils2;

public class SettingsUtils {

    public static long defaultFlag = 1;
    public static final String HONOR_BIND_USER_ID = "honor_bind_user_id";

    /**
     * Delegates to the synchronized category variant, so it needs no lock of its own.
     */
    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return getBooleanInCategory(context, key, defaultValue, "settings");
    }

    public static synchronized boolean getBooleanInCategory(Context context, String key, boolean defaultValue, String category) {
        if (context == null || StringUtils2.isEmpty(key)) {
            return defaultValue;
        }
        PreferenceStore preferenceStore = new PreferenceStore(context, category);
        return preferenceStore.getBoolean(key, defaultValue);
    }

    public static int getInt(Context context, String key, int defaultValue) {
        return getIntInCategory(context, key, defaultValue, "settings");
    }

    public static synchronized int getIntInCategory(Context context, String key, int defaultValue, String category) {
        if (context == null || StringUtils2.isEmpty(key)) {
            return defaultValue;
        }
        PreferenceStore preferenceStore = new PreferenceStore(context, category);
        return preferenceStore.getInt(key, defaultValue);
    }

    /**
     * Has no category variant; strings are always read from and written to "settings".
     */
    public static synchronized String getString(Context context, String key, String defaultValue) {
        if (context == null || StringUtils2.isEmpty(key)) {
            return defaultValue;
        }
        PreferenceStore preferenceStore = new PreferenceStore(context, "settings");
        return preferenceStore.getString(key, defaultValue);
    }

    /**
     * key is a bit mask tested against the long stored under AppSettings.getCommonFlagKey(), and
     * defaultValue is the mask used when nothing is stored. For a stored value of 5 (binary 101),
     * key 4 gives true and key 2 gives false; key 0 always gives false. A null context yields
     * false rather than testing defaultValue.
     */
    public static synchronized boolean hasFlag(Context context, long key, long defaultValue) {
        if (context == null) {
            return false;
        }
        PreferenceStore preferenceStore = new PreferenceStore(context, "settings");
        long flag = preferenceStore.getLong(AppSettings.getCommonFlagKey(), defaultValue);
        if ((flag & key) != 0) {
            return true;
        } else {
            return false;
        }
    }

    public static void putBoolean(Context context, String key, boolean value) {
        putBooleanInCategory(context, key, value, "settings");
    }

    public static synchronized void putBooleanInCategory(Context context, String key, boolean value, @NonNull String category) {
        if (context == null || StringUtils2.isEmpty(key)) {
            return;
        }
        PreferenceStore preferenceStore = new PreferenceStore(context, category);
        preferenceStore.putValue(key, value);
    }

    public static void putInt(Context context, String key, int value) {
        putIntInCategory(context, key, value, "settings");
    }

    public static synchronized void putIntInCategory(Context context, String key, int value, @NonNull String category) {
        if (context == null || StringUtils2.isEmpty(key)) {
            return;
        }
        PreferenceStore preferenceStore = new PreferenceStore(context, category);
        preferenceStore.putValue(key, value);
    }

    public static synchronized void putString(Context context, String key, String value) {
        if (context == null || StringUtils2.isEmpty(key)) {
            return;
        }
        PreferenceStore preferenceStore = new PreferenceStore(context, "settings");
        preferenceStore.putValue(key, value);
    }
}
