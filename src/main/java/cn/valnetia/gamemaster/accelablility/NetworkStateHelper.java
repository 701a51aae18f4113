/*
 * Static helpers that report network conditions as STATE_NONE, STATE_BAD or STATE_GOOD. They read
 * two-bit state fields packed into one flag integer and keep the last ability score for
 * statistics. They also manage a single system network callback that forwards any network gain or
 * loss to one listener. The callback and connectivity manager are static, so registering again
 * replaces the earlier listener.
 */
package cn.valnetia.gamemaster.accelablility;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkRequest;

import androidx.annotation.NonNull;

import cn.valnetia.gamemaster.tools.DalvolinVpnClient;

import com.dalvolin.common.net.NetworkMonitor;

import dalvolin.logging.SdkLog;

public class NetworkStateHelper {

    public interface NetworkChangeListener {
        void onNetworkChanged();
    }

    /**
     * Flag layout: bits 0 to 1 hold the Wi-Fi state, bits 2 to 3 the cellular state, bits 4 to 5
     * the network mode, and bit 6 a separate flag; each two-bit field holds one STATE_ value.
     */
    public static final int WIFI_STATUS_MASK = 3 << 0;
    public static final int CELLULAR_STATUS_MASK = 3 << 2;
    public static final int NETWORK_MODE_MASK = 3 << 4;
    public static final int FLAG_BIT6 = 1 << 6;
    /**
     * 三组状态位均为良好（2）时对应的位
     */
    public static final int NO_NET_MASK = 42;
    public static final int CELLULAR_STATUS_SHIFT = 2;
    public static final int NETWORK_MODE_SHIFT = 4;
    public static final int FLAG_BIT6_SHIFT = 6;


    public static final int STATE_NONE = 0;
    public static final int STATE_BAD = 1;

    /**
     * 网络良好
     */
    public static final int STATE_GOOD = 2;

    /**
     * Shared by all callers; at most one callback is registered at a time.
     */
    private static ConnectivityManager connectivityManager;
    private static NetworkChangeCallback networkCallback;

    /**
     * Forwards both gain and loss of any matching network as the same change event.
     */
    private static class NetworkChangeCallback extends ConnectivityManager.NetworkCallback {

        private final NetworkChangeListener callback;

        private NetworkChangeCallback(@NonNull NetworkChangeListener callback) {
            this.callback = callback;
        }

        @Override
        public void onAvailable(@NonNull Network network) {
            super.onAvailable(network);
            this.callback.onNetworkChanged();
        }

        @Override
        public void onLost(@NonNull Network network) {
            super.onLost(network);
            this.callback.onNetworkChanged();
        }

    }

    /**
     * Returns NONE without a connection, GOOD on Wi-Fi, and BAD on any other connected network.
     */
    public static int getNetworkType(Context context) {
        if (isNetworkUnavailable(context)) {
            return STATE_NONE;
        }
        if (NetworkMonitor.getInstance().isWifiConnected()) {
            return STATE_GOOD;
        }
        return STATE_BAD;
    }

    public static boolean isWifiGood(int flag) {
        // Example: flag 6 (binary 0110) has a Wi-Fi field of 2, so this is true, while its
        // cellular field is 1, so isCellularGood is false.
        return (flag & WIFI_STATUS_MASK) == STATE_GOOD;
    }

    public static boolean isCellularGood(int flag) {
        return ((flag & CELLULAR_STATUS_MASK) >> 2) == STATE_GOOD;
    }

    @NonNull
    public static String getNetworkTypeLabel(Context context) {
        // Both booleans are true when the matching state is STATE_NONE; for example, a connected
        // device without dual Wi-Fi support takes the else branch and gets "wifi+4g".
        boolean isCellularGood = getNetworkType(context) == STATE_NONE;
        boolean isWifiGood = getNetworkState() == STATE_NONE;
        if (isCellularGood) {
            return isWifiGood ? "wifi" : "wifi+wifi";
        } else {
            return isWifiGood ? "wifi+4g" : "wifi+wifi+4g";
        }
    }

    public static int getAccelState() {
        // Never returns STATE_NONE, only GOOD or BAD.
        return NetworkMonitor.getInstance().isAvailable() ? STATE_GOOD : STATE_BAD;
    }

    /**
     * 检测当前网络状态
     * @return 返回双 Wifi 网络状态
     */
    public static int getNetworkState() {
        // Devices without dual Wi-Fi support report STATE_NONE, not BAD.
        if (!DalvolinVpnClient.isDeviceSupportDualWifi()) {
            return STATE_NONE;
        }
        return DalvolinVpnClient.isDualWifiAvailable() ? STATE_GOOD : STATE_BAD;
    }

    /**
     * Stays 0 until setScore is first called.
     */
    private static int score;

    public static int getScore() {
        return score;
    }

    public static void setScore(int score) {
        NetworkStateHelper.score = score;
    }

    /**
     * No connected network counts as no network.
     */
    public static boolean isNetworkUnavailable(Context context) {
        return !NetworkMonitor.getInstance().isConnected();
    }

    public static boolean isMidTierFlag(int flag) {
        // Reads bits 4 to 5 and compares them with STATE_GOOD.
        return ((flag & NETWORK_MODE_MASK) >> 4) == STATE_GOOD;
    }

    public static boolean hasBit6(int flag) {
        // The comparison with zero holds because bit 6 is positive in an int.
        return (flag & FLAG_BIT6) > 0;
    }

    public static void registerNetworkListener(Context context, @NonNull NetworkChangeListener listener) {
        // Any earlier callback is dropped first, so a new registration never leaves two listeners
        // active.
        unregisterNetworkListener();
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        networkCallback = new NetworkChangeCallback(listener);
        try {
            // A default request, so changes on any network type are reported.
            NetworkRequest request = new NetworkRequest.Builder().build();
            if (connectivityManager != null) {
                connectivityManager.registerNetworkCallback(request, networkCallback);
            }
        } catch (Exception e) {
            SdkLog.logException(e, "");
        }
    }

    public static void unregisterNetworkListener() {
        try {
            // Does nothing when no callback is held, and the finally block clears the reference
            // even if unregistering throws.
            if (networkCallback != null) {
                connectivityManager.unregisterNetworkCallback(networkCallback);
            }
        } catch (Exception e) {
            SdkLog.logException(e, "");
        } finally {
            networkCallback = null;
        }
    }
}
