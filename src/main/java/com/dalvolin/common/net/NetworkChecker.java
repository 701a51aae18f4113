package com.dalvolin.common.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

/**
 * Static checks of the phone's networks, whichever one is the default.
 */
public final class NetworkChecker {

    private NetworkChecker() {
    }

    /**
     * True when a cellular network is up, also beside a Wi-Fi default (the mobile leg of a
     * dual-channel acceleration).
     */
    public static boolean isNetworkAvailable(Context context) {
        return isMobileConnected(context);
    }

    public static boolean isMobileConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        for (Network network : cm.getAllNetworks()) {
            NetworkCapabilities caps = cm.getNetworkCapabilities(network);
            if (caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                    && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
                return true;
            }
        }
        return false;
    }
}
