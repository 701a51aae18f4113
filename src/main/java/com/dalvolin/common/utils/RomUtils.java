package com.dalvolin.common.utils;

import android.os.Build;

/**
 * What the system allows for installing packages from the app.
 */
public final class RomUtils {

    private RomUtils() {
    }

    /**
     * Before Android 8 there is no per-app permission to install packages.
     */
    public static boolean isInstallPermissionExempt() {
        return DalvolinEnvUtils.isInstallPermissionNotRequired();
    }

    /**
     * The user has already allowed this app to install packages.
     */
    public static boolean isInstallPermissionPreGranted() {
        return DalvolinEnvUtils.canManageUnknownSources()
                && AppContextProvider.getContext().getPackageManager().canRequestPackageInstalls();
    }

    /**
     * Split packages (.apks) are installed through install sessions, which exist from Android 5.
     */
    public static boolean isApksInstallUnsupported() {
        return !DalvolinEnvUtils.isLollipopOrLater();
    }

    public static boolean isVersionAbove13() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
    }
}
