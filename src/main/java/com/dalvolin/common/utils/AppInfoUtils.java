package com.dalvolin.common.utils;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * This install as the statistics name it.
 */
public final class AppInfoUtils {

    private AppInfoUtils() {
    }

    /** The suffix of per-install event names: the channel the APK was built for ("" when none). */
    @NonNull
    public static String getStatisticSuffix(@NonNull Context context) {
        return DeviceUtils.getChannel(context);
    }
}
