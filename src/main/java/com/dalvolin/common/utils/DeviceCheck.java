/*
 * Detects the phone's ROM once, in a lazily created singleton, and answers maker and Wi-Fi
 * capability questions from it. The ROM check probes ROM-specific system properties in a fixed
 * order and then the build display string. The ROM checks all read that cached value through
 * getRomType. Maker checks instead compare Build.MANUFACTURER or Build.BRAND case-insensitively on
 * each call. Each Wi-Fi check guards a WifiManager capability query behind the Android version
 * that added it, and isSupported accepts any of the four.
 */
package com.dalvolin.common.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.SystemProperties;
import android.text.TextUtils;

/**
 * What the phone is: its maker's ROM (read once from the build and the ROMs' system properties)
 * and what its Wi-Fi can do for dual-channel accel.
 */
public final class DeviceCheck {

    /**
     * OTHER is the fallback when none of the probes in detectRomType matches.
     */
    public enum RomType {
        MIUI, EMUI, FUNTOUCH, OPPO, MX, OTHER
    }

    /**
     * Built by the first getInstance call and then kept for the life of the process.
     */
    private static DeviceCheck instance;

    public final RomType romType;

    private DeviceCheck() {
        // The property probes run here, so they run once per process and later calls only read the
        // field.
        romType = detectRomType();
    }

    /**
     * synchronized so two threads racing on the first call cannot each build an instance.
     */
    public static synchronized DeviceCheck getInstance() {
        if (instance == null) {
            instance = new DeviceCheck();
        }
        return instance;
    }

    public static DeviceCheck getInfo() {
        return getInstance();
    }

    public static RomType getRomType() {
        return getInstance().romType;
    }

    private static boolean hasProperty(String key) {
        // A property counts as present only when it has non-empty text.
        return !TextUtils.isEmpty(SystemProperties.get(key));
    }

    private static RomType detectRomType() {
        // Order matters: the first property found wins, so a phone exposing several of these keys
        // is reported as the earliest one checked.
        if (hasProperty("ro.miui.ui.version.name")) {
            return RomType.MIUI;
        }
        if (hasProperty("ro.build.version.emui")) {
            return RomType.EMUI;
        }
        if (hasProperty("ro.vivo.os.version")) {
            return RomType.FUNTOUCH;
        }
        if (hasProperty("ro.build.version.opporom")) {
            return RomType.OPPO;
        }
        // The last probe reads the display build string instead of a property; a null
        // Build.DISPLAY falls through to OTHER.
        if (Build.DISPLAY != null && Build.DISPLAY.toLowerCase().contains("flyme")) {
            return RomType.MX;
        }
        return RomType.OTHER;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static boolean isMiui() {
        return getRomType() == RomType.MIUI;
    }

    public static boolean isMiuiRom() {
        return isMiui();
    }

    public static boolean isHuaweiDevice() {
        return "huawei".equalsIgnoreCase(Build.MANUFACTURER) || "honor".equalsIgnoreCase(Build.BRAND);
    }

    public static boolean isMeizu() {
        // True for that maker's phones and also for any phone whose display string matched the MX
        // probe.
        return "meizu".equalsIgnoreCase(Build.MANUFACTURER) || getRomType() == RomType.MX;
    }

    public static boolean isLenovo() {
        return "lenovo".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /**
     * The makers' ROMs that add their own checks to package installs.
     */
    public static boolean isInstallRestricted() {
        // Any ROM detectRomType recognises counts, so a phone whose ROM sets none of the probed
        // properties gets false whatever its maker.
        return getRomType() != RomType.OTHER;
    }

    /**
     * Only phones with a front camera are asked for the camera (the recording's face overlay).
     */
    public static boolean needsCameraPermission() {
        return AppContextProvider.getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);
    }

    // Dual Wi-Fi

    private static WifiManager wifi() {
        return (WifiManager) AppContextProvider.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * Two internet-providing Wi-Fi connections at once (Android 13).
     */
    public static boolean hasDualWifiFeature() {
        // The && short-circuits, so the WifiManager method, which older versions lack, is only
        // called from Android 13 on; below that the answer is false.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && wifi().isStaConcurrencyForMultiInternetSupported();
    }

    public static boolean hasDualStaFeature() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && wifi().isStaConcurrencyForLocalOnlyConnectionsSupported();
    }

    public static boolean hasDualBandConcurrency() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && wifi().isDualBandSimultaneousSupported();
    }

    public static boolean hasMultiLinkSupport() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && wifi().isStaConcurrencyForRestrictedConnectionsSupported();
    }

    public static boolean isSupported() {
        // True as soon as one capability check passes; the chain stops at the first true, so later
        // WifiManager queries may never run.
        return hasDualWifiFeature() || hasDualStaFeature() || hasDualBandConcurrency() || hasMultiLinkSupport();
    }

    /**
     * The makers whose ROMs have a dual Wi-Fi switch (the tutorials' ROMs).
     */
    public static boolean matchesDualWifiBrand() {
        // Lower-cased once so the exact comparisons below ignore case; a null manufacturer becomes
        // empty and matches none of them.
        String maker = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase();
        return maker.equals("xiaomi") || maker.equals("huawei") || maker.equals("honor") || maker.equals("vivo")
                || maker.equals("oppo") || maker.equals("oneplus") || maker.equals("realme");
    }

    public static boolean matchesDualWifiModel() {
        return hasDualWifiFeature();
    }

    public static boolean matchesDualWifiRom() {
        RomType type = getRomType();
        // Only the ROMs found by the first four property probes qualify; MX and OTHER give false.
        return type == RomType.MIUI || type == RomType.EMUI || type == RomType.FUNTOUCH || type == RomType.OPPO;
    }

    public static boolean matchesDualWifiSystem() {
        // Android 12 or later, the level most of the guarded Wi-Fi checks need; the multi-internet
        // check needs 13.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S;
    }
}
