/*
 * Reports network state from the active network that ConnectivityManager gives: a connected flag
 * and a type name, both read through activeNetwork.
 */
package com.pelnefen.game.base.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetUtil {

    public static boolean isConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        // A missing active network counts as not connected.
        return info != null && info.isConnected();
    }

    public static boolean isNetWorkConneted(Context context) {
        return isConnected(context);
    }

    /** "wifi", "mobile" (the mobile network's sub-type name when known) or "none". */
    public static String getNetworkType(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null || !info.isConnected()) {
            return "none";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        String subtype = info.getSubtypeName();
        // A null or empty sub-type name falls back to "mobile"; any connected non-wifi type
        // reaches here.
        return subtype == null || subtype.isEmpty() ? "mobile" : subtype;
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null manager becomes a null network, so callers handle both with one null check.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }
}
