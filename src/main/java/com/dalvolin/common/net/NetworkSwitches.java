/*
 * Reads the Wi-Fi radio switch through WifiManager and the mobile data switch from the global
 * system setting, giving a three-way answer for the latter.
 */
package com.dalvolin.common.net;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import com.dalvolin.common.SwitchState;

/**
 * The Wi-Fi and mobile data switches.
 */
public final class NetworkSwitches {

    private NetworkSwitches() {
    }

    public static boolean isWifiEnabled(Context context) {
        // Uses the application context to get WifiManager; a missing service counts as disabled.
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifiManager != null && wifiManager.isWifiEnabled();
    }

    public static SwitchState getMobileDataState(Context context) {
        return readGlobalSwitch(context, "mobile_data");
    }

    static SwitchState readGlobalSwitch(Context context, String name) {
        try {
            // Any nonzero value is ON and 0 is OFF; a setting absent from the store gives UNKNOWN
            // rather than guessing.
            return Settings.Global.getInt(context.getContentResolver(), name) != 0 ? SwitchState.ON : SwitchState.OFF;
        } catch (Settings.SettingNotFoundException e) {
            return SwitchState.UNKNOWN;
        }
    }
}
