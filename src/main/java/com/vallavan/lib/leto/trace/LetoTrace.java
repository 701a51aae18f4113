/*
 * Thin static wrappers over android.util.Log for debug, info, warning and error. The one-argument
 * d logs under the fixed tag "LetoTrace", and the others take the caller's tag.
 */
package com.vallavan.lib.leto.trace;

import android.util.Log;

/**
 * Log output of the mini-game runtime.
 */
public class LetoTrace {

    public static void d(String msg) {
        d("LetoTrace", msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
