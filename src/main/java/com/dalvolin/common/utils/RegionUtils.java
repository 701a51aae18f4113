package com.dalvolin.common.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.dalvolin.common.CommonUtils;
import com.dalvolin.common.data.Constants;

/**
 * Facts about this build that decide what the app offers: its version, the distribution channel
 * it was built for ({@link DeviceUtils#getChannel}) and the apps it works with.
 */
public final class RegionUtils {

    private static final String QQ_PACKAGE = "com.tencent.mobileqq";

    /**
     * This build serves mainland China (prices in yuan, Chinese pages); the overseas build is
     * another one.
     */
    private static final boolean OVERSEAS = false;

    private RegionUtils() {
    }

    // Version

    public static PackageInfo getPackageInfo(Context context, String packageName) {
        return CommonUtils.getPackageInfo(context.getPackageManager(), packageName);
    }

    public static String getVersionName(Context context) {
        return AppUtils.getVersionName(context);
    }

    public static String getClientVersion(Context context) {
        return getVersionName(context);
    }

    public static String getAppVersion(Context context) {
        return getVersionName(context);
    }

    public static int getVersionCode(Context context) {
        return AppUtils.getVersionCode(context);
    }

    /**
     * 0 when the package cannot be read.
     */
    public static long getFirstInstallTime(Context context) {
        PackageInfo info = getPackageInfo(context, context.getPackageName());
        return info == null ? 0 : info.firstInstallTime;
    }

    public static boolean isDebug() {
        return (AppContextProvider.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    // Installed apps

    /**
     * null when the package is not installed.
     */
    public static PackageInfo getInstalledPackage(String packageName) {
        return getPackageInfo(AppContextProvider.getContext(), packageName);
    }

    public static boolean isQqInstalled(Context context) {
        return getPackageInfo(context, QQ_PACKAGE) != null;
    }

    /** The Jett app is installed. */
    public static boolean isJettAvailable(Context context) {
        return getPackageInfo(context, Constants.JETT_PACKAGE) != null;
    }

    /** The team competition's game (the Dreambox app) is installed. */
    public static boolean isTeamGameInstalled(Context context) {
        return getPackageInfo(context, Constants.DREAMBOX_PACKAGE) != null;
    }

    // Channel

    private static String channel() {
        return DeviceUtils.getChannel(AppContextProvider.getContext()).toLowerCase();
    }

    public static boolean isHuaweiChannel() {
        return channel().contains("huawei");
    }

    /**
     * Huawei's channel takes Huawei's ad aggregation.
     */
    public static boolean useHuaweiAggregation() {
        return isHuaweiChannel();
    }

    public static boolean isGoogleChannel() {
        return channel().contains("google");
    }

    public static boolean isGooglePlayChannel() {
        return isGoogleChannel();
    }

    public static boolean isHuawei() {
        return DeviceCheck.isHuaweiDevice();
    }

    public static boolean isHuaweiDevice() {
        return DeviceCheck.isHuaweiDevice();
    }

    // Region of this build

    public static boolean isOverseas() {
        return OVERSEAS;
    }

    public static boolean isForeignRegion() {
        return OVERSEAS;
    }

    public static boolean isChinaRegion() {
        return !OVERSEAS;
    }

    public static boolean isMainland() {
        return !OVERSEAS;
    }

    public static boolean isDomesticRegion() {
        return !OVERSEAS;
    }

    public static boolean isRegionMatched() {
        return !OVERSEAS;
    }

    /**
     * Huawei's pay serves the mainland.
     */
    public static boolean isSupportedRegion() {
        return !OVERSEAS;
    }

    public static boolean isIndiaRegion() {
        return false;
    }

    public static boolean isGooglePayRegion() {
        return OVERSEAS;
    }

    /**
     * The restricted, lite and simplified variants are other builds.
     */
    public static boolean isRestricted() {
        return false;
    }

    public static boolean isLiteMode() {
        return false;
    }

    public static boolean isSimplifiedMode() {
        return false;
    }

    /**
     * The region this build serves, as the engine and the upgrade request take it.
     */
    public static String getRegion(Context context) {
        return OVERSEAS ? "global" : "cn";
    }

    /**
     * The acceleration service of this build is restarted by the system after it is killed
     * (answering false gives START_STICKY).
     */
    public static boolean isStickyEnabled() {
        return false;
    }

    /**
     * Only Huawei's channel sends its version with product requests.
     */
    public static boolean isVersionOmitted() {
        return !isHuaweiChannel();
    }
}
