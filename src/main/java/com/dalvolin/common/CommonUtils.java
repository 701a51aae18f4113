/*
 * Static helpers used across the app: closing without throwing, null-safe equality, classifying
 * uids as app or system, comparing package names, and looking up package data. The several
 * equality methods all give the same result as isEqual, and isApplicationUid and isUserUid give
 * the same result as isAppUid. Both package lookups return null instead of throwing when the
 * package is not installed.
 */
package com.dalvolin.common;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Process;

import java.io.Closeable;

/**
 * Small helpers shared by the whole app: null-safe equality, quiet closing, uid and package checks.
 */
public final class CommonUtils {

    private CommonUtils() {
    }

    /**
     * A null argument is ignored, and any Exception thrown by close is swallowed, so callers
     * cannot tell whether closing failed.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }

    public static void close(Closeable closeable) {
        closeQuietly(closeable);
    }

    public static boolean isEqual(Object a, Object b) {
        // Two nulls are equal, and null against non-null is unequal. Otherwise only a.equals(b)
        // decides, so b's own equals is never consulted.
        return a == null ? b == null : a.equals(b);
    }

    public static boolean objectEquals(Object a, Object b) {
        return isEqual(a, b);
    }

    public static boolean objectsEqual(Object a, Object b) {
        return isEqual(a, b);
    }

    public static boolean equals(Object a, Object b) {
        return isEqual(a, b);
    }

    public static boolean isStringEqual(String a, String b) {
        return isEqual(a, b);
    }

    /**
     * Spliced into "Android/..." paths by callers; the path has no padding.
     */
    public static String getPathPadding() {
        return "";
    }

    /**
     * An installed app's uid (not a system uid), whatever the device user.
     */
    public static boolean isAppUid(int uid) {
        // The modulo removes the device-user part of the uid. For example, 1010123 % 100000 =
        // 10123, which is at least FIRST_APPLICATION_UID (10000), so it counts as an app uid. A
        // system uid such as 1000 does not.
        return uid % 100000 >= Process.FIRST_APPLICATION_UID;
    }

    public static boolean isApplicationUid(int uid) {
        return isAppUid(uid);
    }

    public static boolean isUserUid(int uid) {
        return isAppUid(uid);
    }

    public static boolean isSamePackage(String packageName, String other) {
        // Unlike isEqual, a null packageName is never a match, even when other is also null.
        return packageName != null && packageName.equals(other);
    }

    public static boolean matchesOwnPackage(String ownPackageName, String packageName) {
        return isSamePackage(ownPackageName, packageName);
    }

    public static PackageInfo getPackageInfo(PackageManager pm, String packageName) {
        try {
            // Flags 0 asks for no extra package data. A package that is not installed gives null,
            // so callers must check for it.
            return pm.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static ApplicationInfo getApplicationInfo(PackageManager pm, String packageName) {
        try {
            return pm.getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
