/*
 * Determines the mobile network type from TelephonyManager. It prefers the data network type of
 * the default data subscription and upgrades LTE to NETWORK_TYPE_NR when the service state text
 * shows an NR state. getNetworkType is the entry point; correctNrNetworkType runs only for LTE and
 * reads ServiceState, per subscriber where the reflective call succeeds. isNrConnected matches
 * substrings of that state's toString. A missing permission or manager, or a reflection failure,
 * leaves the value that was read before it.
 */
package com.dalvolin.common.net;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.ServiceState;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.dalvolin.common.utils.DalvolinEnvUtils;

import java.lang.reflect.Method;

class NetworkTypeDetector {

    /**
     * Returned in place of LTE when isNrConnected matches the service state text.
     */
    private static final int NETWORK_TYPE_NR = 20;

    /**
     * Returns networkType unchanged unless NR checking is enabled, a TelephonyManager exists,
     * READ_PHONE_STATE is granted and the service state text matches; any Throwable also returns
     * it unchanged.
     */
    private static int correctNrNetworkType(Context context, int networkType) {
        if (DalvolinEnvUtils.isNrCheckDisabled()) {
            return networkType;
        }
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null) {
            return networkType;
        }
        if (context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return networkType;
        }

        ServiceState state = null;
        try {
            state = telephonyManager.getServiceState();
            // getServiceState is read first as a fallback. When a default data subscription is
            // known, the reflective per-subscriber call replaces it, and failures of that call are
            // ignored so the fallback stays.
            int subId = getDataSubId();
            if (subId != -1) {
                try {
                    Method method = null;
                    method = TelephonyManager.class.getDeclaredMethod("getServiceStateForSubscriber", int.class);
                    method.setAccessible(true);
                    state = (ServiceState) method.invoke(telephonyManager, subId);
                } catch (Throwable ignored) {
                }
            }
            if (state != null) {
                String state2 = state.toString();
                if (isNrConnected(state2)) {
                    return NETWORK_TYPE_NR;
                }
            }
        } catch (Throwable e) {
            return networkType;
        }
        return networkType;
    }

    /**
     * Returns UNKNOWN without a TelephonyManager or, on Q and later, without READ_PHONE_STATE.
     * Otherwise it starts from getNetworkType and, when a subscription id is available, overrides
     * that with the reflective getDataNetworkType(subId); reflection failures keep the first
     * value.
     */
    @SuppressLint("MissingPermission")
    public static int getNetworkType(@NonNull Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null) {
            return TelephonyManager.NETWORK_TYPE_UNKNOWN;
        }
        if (DalvolinEnvUtils.isQOrLater()) {
            if (context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                return TelephonyManager.NETWORK_TYPE_UNKNOWN;
            }
        }
        int networkType =  telephonyManager.getNetworkType();
        try {
            int subId = getDataSubId();
            if (subId != -1) {
                Method method = null;
                // TelephonyManager getDataNetworkType (int subId)
                method = TelephonyManager.class.getDeclaredMethod("getDataNetworkType", int.class);
                method.setAccessible(true);
                networkType =  (int) method.invoke(telephonyManager, subId);
            }
        } catch (Throwable ignored) {
        }

        // Only LTE is rechecked, so a device reporting LTE may come back as NETWORK_TYPE_NR.
        if (networkType == TelephonyManager.NETWORK_TYPE_LTE) {
            networkType = correctNrNetworkType(context, networkType);
        }
        return networkType;
    }

    /**
     * Before Nougat no subscription is looked up, and -1 tells both callers to skip their
     * per-subscriber reflective calls.
     */
    private static int getDataSubId() {
        if (DalvolinEnvUtils.isNougatOrLater()) {
            return SubscriptionManager.getDefaultDataSubscriptionId();
        }
        return -1;
    }

    /**
     * Null or empty text never matches; otherwise either nrState substring counts as NR.
     */
    private static boolean isNrConnected(String state) {
        return (!TextUtils.isEmpty(state)) && (state.contains("nrState=NOT_RESTRICTED") || state.contains("nrState=CONNECTED"));
    }
}
