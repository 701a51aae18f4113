package com.dalvolin.common.net;

import android.content.Context;
import android.telephony.TelephonyManager;

import androidx.annotation.NonNull;

/**
 * Whether the phone's mobile data is switched on (it may carry traffic beside Wi-Fi).
 */
public final class MobileDataChecker {

    private MobileDataChecker() {
    }

    public static boolean isMobileDataActive(@NonNull Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            return manager != null && manager.isDataEnabled();
        } catch (SecurityException e) {
            return false;
        }
    }
}
