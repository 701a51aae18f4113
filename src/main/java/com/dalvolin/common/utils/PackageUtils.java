package com.dalvolin.common.utils;

import android.content.Context;
import android.content.pm.PackageInfo;

import androidx.annotation.Nullable;

import com.dalvolin.common.CommonUtils;

/**
 * Other apps' packages on this phone.
 */
public final class PackageUtils {

    private PackageUtils() {
    }

    /**
     * The installed app of that package, or null when it is not installed.
     */
    @Nullable
    public static PackageInfo findInstalledApp(String packageName) {
        Context context = AppContextProvider.getContext();
        return CommonUtils.getPackageInfo(context.getPackageManager(), packageName);
    }
}
