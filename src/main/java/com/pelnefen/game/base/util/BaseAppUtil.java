/*
 * Static helpers over PackageManager, display metrics, app storage, the clipboard and
 * ActivityManager. The manifest meta-data lookups share getMetaData. Package lookups turn a
 * missing package into false or an empty string rather than letting the exception out.
 */
package com.pelnefen.game.base.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.Random;

/**
 * App and device helpers of the mini-game runtime.
 */
public class BaseAppUtil {

    /**
     * The mini-game channel (app) id: manifest meta-data MGC_APPID.
     */
    public static String getChannelID(Context context) {
        // Gives an empty string when the key is absent.
        return getMetaStringValue(context, "MGC_APPID");
    }

    public static String getMetaStringValue(Context context, String key) {
        Bundle meta = getMetaData(context);
        // Any type of meta-data value is turned into text, so an integer value 12345 comes back as
        // "12345"; a missing key or missing meta-data gives "".
        Object value = meta == null ? null : meta.get(key);
        return value == null ? "" : String.valueOf(value);
    }

    public static boolean getMetaBooleanValue(Context context, String key) {
        Bundle meta = getMetaData(context);
        // Bundle.getBoolean gives false when the key is missing or does not hold a boolean.
        return meta != null && meta.getBoolean(key);
    }

    private static Bundle getMetaData(Context context) {
        try {
            // metaData is itself null when the manifest declares no meta-data entries, so callers
            // handle null in either case.
            return context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static boolean isInstallApp(Context context, String packageName) {
        try {
            // Flag 0 only asks whether the package exists; no extra package details are loaded.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void installApk(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets a non-activity context start the installer, and the read grant lets the
        // installer open the content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The authority is the package name plus ".download". It must match a FileProvider
        // declared in the manifest whose paths cover the file, or getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".download", file);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    public static boolean isHasInstallPermissionWithO(Context context) {
        // Before Android O there is no per-app install permission, so the answer is true. From O
        // on it asks canRequestPackageInstalls, which is false unless the manifest requests
        // REQUEST_INSTALL_PACKAGES and the user allowed it.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.O || context.getPackageManager().canRequestPackageInstalls();
    }

    public static boolean isDestroy(Activity activity) {
        // A null activity counts as destroyed, so callers can use one check before touching the
        // UI.
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    public static int getDeviceWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * A folder of the app's external files (internal when there is none) named by subDir.
     */
    public static File getDefaultSaveRootPath(Context context, String subDir) {
        File root = context.getExternalFilesDir(null);
        // getExternalFilesDir returns null when shared storage is not available.
        if (root == null) {
            root = context.getFilesDir();
        }
        File dir = new File(root, subDir);
        // The result of mkdirs is not checked, so the File is returned even when the folder could
        // not be made.
        dir.mkdirs();
        return dir;
    }

    /**
     * A random number from start to end, both included.
     */
    public static int getNum(int start, int end) {
        // The bound is end - start + 1, so getNum(3, 5) picks one of 3, 4 or 5. An end below start
        // gives a bound of zero or less, and nextInt throws IllegalArgumentException.
        return new Random().nextInt(end - start + 1) + start;
    }

    public static String getAppName(Context context, String packageName) {
        try {
            PackageManager pm = context.getPackageManager();
            return pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)).toString();
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getAppVersionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static boolean isApkInDebug(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * Total memory in KB.
     */
    public static long getTotalMemory(Context context) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        // totalMem is in bytes, so 4294967296 bytes comes back as 4194304 KB.
        return info.totalMem / 1024;
    }

    public static void copyToSystem(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip has no label, and it replaces whatever was on the clipboard.
        clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
    }
}
