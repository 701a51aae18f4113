/*
 * Reads the airplane mode setting from the global system settings and hands it back as a
 * SwitchState through NetworkSwitches.
 */
package com.dalvolin.common.net;

import android.content.Context;
import android.provider.Settings;

import com.dalvolin.common.SwitchState;

/**
 * The airplane mode switch.
 */
public final class AirplaneMode {

    private AirplaneMode() {
    }

    public static SwitchState getState(Context context) {
        return NetworkSwitches.readGlobalSwitch(context, Settings.Global.AIRPLANE_MODE_ON);
    }
}
