package com.dalvolin.common.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

/**
 * What the running system allows: Android-version gates for features and permission flows, and the
 * environment switches (test, restricted, disabled parts) that a normal release install has off.
 */
public final class DalvolinEnvUtils {

    private static final int SDK = Build.VERSION.SDK_INT;

    private DalvolinEnvUtils() {
    }

    // Android versions

    public static boolean isLollipopOrLater() {
        return SDK >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isNougatOrLater() {
        return SDK >= Build.VERSION_CODES.N;
    }

    public static boolean isAndroidO() {
        return SDK >= Build.VERSION_CODES.O;
    }

    public static boolean isAndroidOOrLater() {
        return isAndroidO();
    }

    public static boolean isAndroidOOrHigher() {
        return isAndroidO();
    }

    public static boolean isOreoOrLater() {
        return isAndroidO();
    }

    public static boolean isOreoOrAbove() {
        return isAndroidO();
    }

    public static boolean isQOrLater() {
        return SDK >= Build.VERSION_CODES.Q;
    }

    public static boolean isAndroidQOrLater() {
        return isQOrLater();
    }

    public static boolean isAndroid11OrAbove() {
        return SDK >= Build.VERSION_CODES.R;
    }

    public static boolean isAndroidS() {
        return SDK >= Build.VERSION_CODES.S;
    }

    // Features the system version carries

    /**
     * Screen capture, overlays and the multi-network APIs the tools rest on (API 21).
     */
    public static boolean isSupported() {
        return isLollipopOrLater();
    }

    public static boolean isSystemSupported() {
        return isSupported();
    }

    public static boolean isSystemVersionSupported() {
        return isSupported();
    }

    public static boolean isSupportedDevice() {
        return isSupported();
    }

    public static boolean isAthleticsModeSupported() {
        return isSupported();
    }

    public static boolean isOneKeyChangeSupported() {
        return isSupported();
    }

    /**
     * Wi-Fi and cellular at once for parallel accel (Android 12).
     */
    public static boolean isAvailable() {
        return isAndroidS();
    }

    public static boolean isEnabled() {
        return isSupported();
    }

    public static boolean hasDisplayCutout() {
        return SDK >= Build.VERSION_CODES.P;
    }

    public static boolean hasDisplayCutoutSupport() {
        return hasDisplayCutout();
    }

    /**
     * Before Android 10 the projection token is used at once; later it goes to a
     * foreground service of type mediaProjection.
     */
    public static boolean isDirectProjectionSupported() {
        return !isQOrLater();
    }

    /**
     * Android 14 asks for capture consent on every projection.
     */
    public static boolean shouldShowMediaPermissionGuide() {
        return SDK >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE;
    }

    // Permission flows

    public static boolean isRuntimePermissionSupported() {
        return SDK >= Build.VERSION_CODES.M;
    }

    public static boolean isOverlayNotRequired() {
        return !isRuntimePermissionSupported();
    }

    public static boolean isRequestUnsupported() {
        return !isRuntimePermissionSupported();
    }

    public static boolean isLocationPermissionNeeded() {
        return isRuntimePermissionSupported();
    }

    /**
     * The install-unknown-apps permission exists from Android 8.
     */
    public static boolean canManageUnknownSources() {
        return isAndroidO();
    }

    public static boolean isInstallPermissionNotRequired() {
        return !canManageUnknownSources();
    }

    public static boolean isUnsupportedDevice() {
        return !canManageUnknownSources();
    }

    public static boolean supportsInitialUri() {
        return isAndroidO();
    }

    /**
     * Android/data is reached only through the storage framework from Android 11.
     */
    public static boolean isScopedStorage() {
        return SDK >= Build.VERSION_CODES.R;
    }

    public static boolean shouldUsePackageSubDir() {
        return isScopedStorage();
    }

    /**
     * Android 13 grants Android/data trees per package only.
     */
    public static boolean useDocumentTreeUri() {
        return SDK >= Build.VERSION_CODES.TIRAMISU;
    }

    public static boolean useDataRootTreeUri() {
        return isScopedStorage();
    }

    /**
     * All-files access exists from Android 11.
     */
    public static boolean isUnsupportedSdkVersion() {
        return !isScopedStorage();
    }

    public static boolean useFileProvider() {
        return isNougatOrLater();
    }

    /**
     * Android 7.1 throws from toasts shown after their window token is gone.
     */
    public static boolean useSafeToast() {
        return SDK == Build.VERSION_CODES.N_MR1;
    }

    /**
     * The always-on VPN setting exists from Android 7.
     */
    public static boolean isAlwaysOnVpnUnsupported() {
        return !isNougatOrLater();
    }

    /**
     * The default data subscription can be read from Android 7.
     */
    public static boolean isDataSubIdDisabled() {
        return !isNougatOrLater();
    }

    /**
     * 5G (NR) state is reported from Android 10.
     */
    public static boolean isNrCheckDisabled() {
        return !isQOrLater();
    }

    public static boolean isUsageQueryDisabled() {
        return !isLollipopOrLater();
    }

    public static boolean isUsagePermissionAssumed() {
        return !isLollipopOrLater();
    }

    /**
     * Before Android 6 every resolved activity is a default match anyway.
     */
    public static boolean isDefaultOnlyMatch() {
        return !isRuntimePermissionSupported();
    }

    public static boolean shouldMatchDefaultOnly() {
        return isDefaultOnlyMatch();
    }

    // Environment switches: all off in a release install

    public static boolean isTestEnv() {
        return false;
    }

    public static boolean isRestrictedEnv() {
        return false;
    }

    public static boolean isUnsafeEnv() {
        return false;
    }

    public static boolean isDalvolinDisabled() {
        return false;
    }

    public static boolean isPluginDisabled() {
        return false;
    }

    public static boolean isSpaceDisabled() {
        return false;
    }

    public static boolean isFilePermissionDialogDisabled() {
        return false;
    }

    public static boolean isToastSuppressed() {
        return false;
    }

    // Also called under the name EnvUtils

    public static boolean isAtLeastO() {
        return isAndroidO();
    }

    public static boolean isSdkBelowO() {
        return !isAndroidO();
    }

    public static boolean useDefaultOnlyMatch() {
        return isDefaultOnlyMatch();
    }

    public static boolean shouldUseContentUri() {
        return useFileProvider();
    }

    public static boolean useGameSubDirectory() {
        return shouldUsePackageSubDir();
    }

    /**
     * Per-process WebView data directories exist from Android 9.
     */
    public static boolean shouldSkip() {
        return SDK < Build.VERSION_CODES.P;
    }

    public static boolean isChineseEnvSupported() {
        return isSupported();
    }

    public static boolean isReady() {
        return isSupported();
    }

    public static boolean isEnvDisabled() {
        return false;
    }

    /**
     * Less than 4 GB of RAM.
     */
    public static boolean isLowMemoryDevice() {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) AppContextProvider.getContext().getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        return info.totalMem < 4L * 1024 * 1024 * 1024;
    }
}
