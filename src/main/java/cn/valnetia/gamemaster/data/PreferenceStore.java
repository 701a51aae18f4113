/*
 * Wraps one private SharedPreferences file with synchronized typed reads and a single putValue
 * writer. Each read falls back to the default when the stored type does not match. Int and long
 * reads accept either stored width, so a value written as one can be read as the other.
 */
package cn.valnetia.gamemaster.data;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

public class PreferenceStore {


    private final SharedPreferences preferences;

    public PreferenceStore(Context context, @NonNull String preferencesName) {
        this.preferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
    }

    public synchronized void clear() {
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.clear();
        // commit makes clear synchronous, unlike putValue, which queues its write with apply.
        editor.commit();
    }


    public synchronized boolean hasKey(String key) {
        return preferences.contains(key);
    }


    synchronized boolean getBoolean(String key, boolean defaultValue) {
        try {
            // A key holding another type makes SharedPreferences throw ClassCastException, which
            // is turned into the default here.
            return preferences.getBoolean(key, defaultValue);
        } catch (ClassCastException e) {
            return defaultValue;
        }
    }


    public synchronized int getInt(String key, int defaultValue) {
        try {
            defaultValue = preferences.getInt(key, defaultValue);
        } catch (ClassCastException e) {
            try {
                // A stored long is narrowed by the cast; for example, 4294967297 reads back as 1.
                defaultValue = (int) preferences.getLong(key, defaultValue);
            } catch (ClassCastException ignored) {
            }
        }
        return defaultValue;
    }


    synchronized long getLong(String key, long defaultValue) {
        try {
            defaultValue = preferences.getLong(key, defaultValue);
        } catch (ClassCastException e) {
            try {
                // Reached only when the key holds something other than a long. An int is widened
                // and returned, and any other type leaves the original long default.
                defaultValue = (long) preferences.getInt(key, (int) defaultValue);
            } catch (ClassCastException ignored) {
            }
        }
        return defaultValue;
    }


    public synchronized String getString(String key, String defaultValue) {
        try {
            return preferences.getString(key, defaultValue);
        } catch (ClassCastException e) {
            return defaultValue;
        }
    }


    public synchronized void putValue(String key, Object value) {
        SharedPreferences.Editor editor = preferences.edit();
        // null deletes the key, and types other than Boolean, Integer, String and Long, such as a
        // Float, throw before anything is written.
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof String) {
            editor.putString(key, value.toString());
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            throw new RuntimeException(String.format("setValue(\"%s\", %s) not implemented", key, value.getClass().getName()));
        }
        // apply returns before the disk write finishes.
        editor.apply();
    }

    /**
     * Writes synchronously, after the changes putValue has applied, so they are on disk when this
     * returns.
     */
    public synchronized void commit() {
        preferences.edit().commit();
    }
}
