package com.dalvolin.common.utils;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.dalvolin.common.data.Constants;

/**
 * The phone and this install: device id, model, memory, phone identifiers where the system still
 * gives them, and the distribution channel the APK was built for.
 */
public final class DeviceUtils {

    /**
     * The manifest meta-data key the channel is packed under (the analytics SDK's key).
     */
    private static final String CHANNEL_KEY = "UMENG_CHANNEL";

    public static final String MODEL = Build.MODEL;

    public static final String PHONE_MODEL = Build.MANUFACTURER + " " + Build.MODEL;

    /**
     * Settings.Secure.ANDROID_ID of this app on this phone; "" before the app is up.
     */
    public static final String DEVICE_ID = readDeviceId();

    /**
     * The process kind (UI, SERVICE…), set by the process's entry point.
     */
    public static Constants.ModuleType moduleType;

    private static String channel;

    private DeviceUtils() {
    }

    @SuppressLint("HardwareIds")
    private static String readDeviceId() {
        Context context = AppContextProvider.getContext();
        String id = context == null ? null : Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /**
     * "" when the APK carries no channel.
     */
    public static synchronized String getChannel(Context context) {
        if (channel == null) {
            String value = null;
            try {
                ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (info.metaData != null) {
                    Object raw = info.metaData.get(CHANNEL_KEY);
                    value = raw == null ? null : String.valueOf(raw);
                }
            } catch (PackageManager.NameNotFoundException ignored) {
            }
            channel = value == null ? "" : value;
        }
        return channel;
    }

    public static String getAppChannel(Context context) {
        return getChannel(context);
    }

    /**
     * The name the maker sells the phone under, else the model.
     */
    public static String getMarketName(Context context) {
        String name = Settings.Global.getString(context.getContentResolver(), Settings.Global.DEVICE_NAME);
        return TextUtils.isEmpty(name) ? Build.MODEL : name;
    }

    public static String getDeviceInfo(Context context) {
        return String.format("%s %s, Android %s (API %d)", Build.MANUFACTURER, Build.MODEL, Build.VERSION.RELEASE, Build.VERSION.SDK_INT);
    }

    /**
     * Bytes of RAM.
     */
    public static long getTotalMemory() {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) AppContextProvider.getContext().getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        return info.totalMem;
    }

    /**
     * null where the system withholds it (no READ_PHONE_STATE, or Android 10+ for ordinary apps).
     */
    @SuppressLint({"HardwareIds", "MissingPermission"})
    public static String getImei(Context context) {
        try {
            return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getImei();
        } catch (SecurityException | UnsupportedOperationException e) {
            return null;
        }
    }

    @SuppressLint({"HardwareIds", "MissingPermission"})
    public static String getImsi(Context context) {
        try {
            return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
        } catch (SecurityException | UnsupportedOperationException e) {
            return null;
        }
    }
}
