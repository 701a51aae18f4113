/*
 * Logs debug and error lines under one fixed tag; String.valueOf turns null into "null" and a
 * Throwable into its toString only.
 */
package com.bramelio.plugin.log;

import android.util.Log;

public class LogUtils {
    private static final String TAG = "bramelio";

    public static void d(Object message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void e(Object message) {
        Log.e(TAG, String.valueOf(message));
    }
}
