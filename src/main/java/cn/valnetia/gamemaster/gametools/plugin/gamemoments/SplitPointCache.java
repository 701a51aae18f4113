/*
 * Stores, for each recording name, a comma-separated list of up to ten integer marks in a
 * preferences store named game_moments; for example, key 12345 holds the value 15000,45000. One
 * shared instance built on the application context does the reads and writes, and parseSplitPoints
 * turns a stored value back into an int array.
 */
package cn.valnetia.gamemaster.gametools.plugin.gamemoments;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.data.PreferenceStore;

public class SplitPointCache {

    private static final String STORE_NAME = "game_moments";
    private static volatile SplitPointCache instance;
    private final PreferenceStore store;

    private SplitPointCache(Context context) {
        store = new PreferenceStore(context.getApplicationContext(), STORE_NAME);
    }

    /**
     * Returns null for an empty string or when any piece is not an integer: 15000,45000 gives
     * [15000, 45000], while 15000,,45000 gives null.
     */
    @Nullable
    public static int[] parseSplitPoints(@NonNull String splitPoints) {
        String[] points = splitPoints.split(",");
        if (splitPoints.isEmpty()) {
            return null;
        }

        int[] results = new int[points.length];
        try {
            for (int i = 0, count = points.length; i < count; ++i) {
                results[i] = Integer.parseInt(points[i]);
            }
        } catch (NumberFormatException e) {
            return null;
        }

        return results;
    }

    public static SplitPointCache getInstance() {
        if (instance == null) {
            synchronized (SplitPointCache.class) {
                if (instance == null) {
                    instance = new SplitPointCache(AppMain.getContext());
                }
            }
        }

        return instance;
    }

    /**
     * Wipes the marks of every recording.
     */
    public void clear() {
        store.clear();
    }

    @Nullable
    public int[] getSplitPoints(@NonNull String fileName) {
        // A missing key reads as empty and yields null.
        String splitPoints = store.getString(fileName, "");
        if (TextUtils.isEmpty(splitPoints)) {
            return null;
        }

        return parseSplitPoints(splitPoints);
    }

    /**
     * Appends a mark and returns true; when ten marks are already stored it writes nothing and
     * returns false. Duplicate values are kept.
     */
    public boolean appendSplitPoint(@NonNull String fileName, int splitPoint) {
        String splitPoints = store.getString(fileName, "");
        String value;
        if (TextUtils.isEmpty(splitPoints)) {
            value = String.valueOf(splitPoint);
        } else {
            if (splitPoints.split(",").length >= 10) {
                return false;
            }
            value = splitPoints + "," + splitPoint;
        }
        store.putValue(fileName, value);

        return true;
    }

}
