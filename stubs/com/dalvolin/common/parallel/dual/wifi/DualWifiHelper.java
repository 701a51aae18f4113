package com.dalvolin.common.parallel.dual.wifi;

/**
 * Stand-in for the native acceleration engine's dual Wi-Fi helper (not available here): answers
 * as a phone without dual Wi-Fi.
 */
public final class DualWifiHelper {

    private DualWifiHelper() {
    }

    public static boolean isSupported() {
        return false;
    }

    public static boolean isReady() {
        return false;
    }
}
