package com.dalvolin.common.utils;

import android.os.Looper;

/**
 * Whether the acceleration effect of a stopped game is read at once on the calling thread. The
 * main thread does not wait for the service: there the effect is read later, on the worker thread.
 */
public final class EffectSwitch {

    private EffectSwitch() {
    }

    public static boolean isEnabled() {
        return Looper.myLooper() != Looper.getMainLooper();
    }
}
