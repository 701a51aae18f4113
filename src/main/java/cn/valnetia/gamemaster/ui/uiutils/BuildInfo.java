/*
 * Static accessors for build metadata: the OS release string and device fingerprint are read from
 * android.os.Build on each call, while package name, version code, version name, debug flag and
 * the other identifiers are fixed values in the class.
 */
package cn.valnetia.gamemaster.ui.uiutils;

import android.os.Build;

public class BuildInfo {

    public static String getReleaseVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getPackageName() {
        return "cn.valnetia.gamemaster";
    }

    public static String getAppKey() {
        return "";
    }

    public static String getUserId() {
        return "";
    }

    public static String getFingerprint() {
        return Build.FINGERPRINT;
    }

    public static String getChannelId() {
        return "";
    }

    public static boolean isDebug() {
        return false;
    }

    public static int getVersionCode() {
        return 10538;
    }

    public static String getVersionName() {
        return "5.6.27";
    }

}
