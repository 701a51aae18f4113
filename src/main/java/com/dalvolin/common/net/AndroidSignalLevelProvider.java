package com.dalvolin.common.net;

import android.content.Context;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

/**
 * The cellular signal level as the phone reports it: its 0-4 bars scaled to [0, 100].
 */
public class AndroidSignalLevelProvider extends SignalLevelProvider {

    public AndroidSignalLevelProvider(LevelCallback callback) {
        super(callback);
    }

    /**
     * Each poll reads the level afresh, so there is nothing kept to reset.
     */
    @Override
    public void reset() {
    }

    @Override
    public void poll(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        SignalStrength strength = telephonyManager == null ? null : telephonyManager.getSignalStrength();
        notifyLevel(strength == null ? 0 : strength.getLevel() * 25);
    }
}
