package com.dalvolin.common.thread;

import android.os.Handler;
import android.os.Looper;

/**
 * The main thread's handler, for posting back to the UI.
 */
public final class MainThread2 {

    private static final Handler handler = new Handler(Looper.getMainLooper());

    private MainThread2() {
    }

    public static Handler getHandler() {
        return handler;
    }

    public static Handler getInstance() {
        return handler;
    }
}
