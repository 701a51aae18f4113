/*
 * Reads this app's package name, version name and version code from the package manager, with
 * empty or zero defaults.
 */
package com.dalvolin.common.utils;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.dalvolin.common.CommonUtils;

/**
 * This app's own package facts.
 */
public final class AppUtils {

    private AppUtils() {
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * "" when the package cannot be read.
     */
    public static String getVersionName(Context context) {
        PackageInfo info = CommonUtils.getPackageInfo(context.getPackageManager(), context.getPackageName());
        // Falls back to "" both when the package info cannot be read and when no version name is
        // declared.
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = CommonUtils.getPackageInfo(context.getPackageManager(), context.getPackageName());
        // The long version code is cast to int, so only its low 32 bits survive; unreadable info
        // gives 0.
        return info == null ? 0 : (int) info.getLongVersionCode();
    }
}
