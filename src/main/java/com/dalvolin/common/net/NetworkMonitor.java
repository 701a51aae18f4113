/*
 * Answers questions about the phone's network from the active network's capabilities in
 * ConnectivityManager, read fresh on each call. One shared instance, once init has registered a
 * default-network callback, recomputes the link kind on every available, capabilities or lost
 * event and tells the listener only when the kind differs from the last one seen. Cellular links
 * are refined into 2G to 5G from TelephonyManager's data network type. Many public methods are
 * aliases of the same few checks.
 */
package com.dalvolin.common.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.telephony.TelephonyManager;

import com.dalvolin.common.utils.AppContextProvider;

/**
 * The phone's current network, from ConnectivityManager. After init the default network is
 * followed by a callback, and the listener hears each change of link kind.
 */
public final class NetworkMonitor implements IspTypes {

    public interface Listener {
        void onNetworkChanged(Isp isp);
    }

    /**
     * Created eagerly with the class, so getInstance never returns null, but no callback exists
     * until init runs.
     */
    private static final NetworkMonitor instance = new NetworkMonitor();

    private Context context;
    /**
     * Volatile because the callback thread reads both fields while setListener may run on another
     * thread.
     */
    private volatile Listener listener;
    /**
     * Starts as UNKNOWN, so the first event that finds any other kind is reported.
     */
    private volatile Isp lastIsp = Isp.UNKNOWN;

    private NetworkMonitor() {
    }

    public static NetworkMonitor getInstance() {
        return instance;
    }

    /**
     * Starts following the default network; later calls do nothing.
     */
    public synchronized void init(Context context) {
        // A set context marks the callback as registered, so a second init cannot register a
        // second callback.
        if (this.context != null) {
            return;
        }
        // The application context is kept so the monitor outlives any activity handed in.
        this.context = context.getApplicationContext();
        // All three events go to onChanged, which works out the kind itself rather than using the
        // network passed in.
        connectivity().registerDefaultNetworkCallback(new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                onChanged();
            }

            @Override
            public void onCapabilitiesChanged(Network network, NetworkCapabilities capabilities) {
                onChanged();
            }

            @Override
            public void onLost(Network network) {
                onChanged();
            }
        });
    }

    /**
     * Reads the listener once into a local so a concurrent setListener(null) cannot cause a null
     * call; lastIsp is updated even when no listener is set, so a listener set later hears only
     * the next change.
     */
    private void onChanged() {
        Isp isp = getIsp();
        Listener l = listener;
        if (isp != lastIsp) {
            lastIsp = isp;
            if (l != null) {
                l.onNetworkChanged(isp);
            }
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Before init, falls back to the process's application context, so the query methods also work
     * without init.
     */
    private Context context() {
        return context != null ? context : AppContextProvider.getContext();
    }

    private ConnectivityManager connectivity() {
        return (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * Null when there is no active network; every check below then answers false, or DISCONNECT.
     */
    private NetworkCapabilities capabilities() {
        ConnectivityManager cm = connectivity();
        Network network = cm.getActiveNetwork();
        return network == null ? null : cm.getNetworkCapabilities(network);
    }

    public Network getCurrentNetwork() {
        return connectivity().getActiveNetwork();
    }

    @Override
    public boolean isConnected() {
        NetworkCapabilities caps = capabilities();
        return caps != null && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }

    public boolean isAvailable() {
        return isConnected();
    }

    /**
     * Connected and checked by the system to reach the internet.
     */
    public boolean isReady() {
        NetworkCapabilities caps = capabilities();
        return caps != null && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
    }

    public boolean isNetworkReady() {
        return isReady();
    }

    @Override
    public boolean isWifi() {
        NetworkCapabilities caps = capabilities();
        return caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
    }

    public boolean isWifiConnected() {
        return isConnected() && isWifi();
    }

    @Override
    public boolean isMobile() {
        NetworkCapabilities caps = capabilities();
        return caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR);
    }

    public boolean isMobileConnected() {
        return isConnected() && isMobile();
    }

    /**
     * Two Wi-Fi networks up at once (dual Wi-Fi).
     */
    public boolean isDualWifiConnected() {
        // Counts every network the system knows, not just the default one; for example one Wi-Fi
        // plus one cellular gives a count of 1 and false.
        ConnectivityManager cm = connectivity();
        int count = 0;
        for (Network network : cm.getAllNetworks()) {
            NetworkCapabilities caps = cm.getNetworkCapabilities(network);
            if (caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                count++;
            }
        }
        return count >= 2;
    }

    @Override
    public Isp getIsp() {
        NetworkCapabilities caps = capabilities();
        if (caps == null) {
            return Isp.DISCONNECT;
        }
        // Wi-Fi is tested before cellular, so a network carrying both transports reports WIFI.
        if (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            return Isp.WIFI;
        }
        if (caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
            // Only reached for a cellular active network, so the generation read belongs to the
            // link actually in use.
            return getMobileNetType(context());
        }
        // A connected network with neither transport (for example Ethernet or a VPN-only path)
        // ends here.
        return Isp.UNKNOWN;
    }

    /**
     * The link kind as the network detail page numbers it: 1 Wi-Fi, 2, 3 or 4 for 2G, 3G or 4G, 0
     * for anything else.
     */
    public int getNetworkType(Context context) {
        // Works from the instance's getIsp rather than the argument; MOBILE_5G, UNKNOWN and
        // DISCONNECT all give 0.
        switch (getIsp()) {
            case WIFI:
                return 1;
            case MOBILE_2G:
                return 2;
            case MOBILE_3G:
                return 3;
            case MOBILE_4G:
                return 4;
            default:
                return 0;
        }
    }

    public Isp getNetType() {
        return getIsp();
    }

    public Isp getCurrentIsp() {
        return getIsp();
    }

    public Isp getCurrentNetworkType() {
        return getIsp();
    }

    public static Isp getIsp(Context context) {
        // Goes through the shared instance; the argument is not read.
        return getInstance().getIsp();
    }

    public static boolean isKnownIsp(Isp isp) {
        // True only for WIFI and the four mobile generations.
        return isp != null && isp != Isp.UNKNOWN && isp != Isp.DISCONNECT;
    }

    /**
     * The cellular generation of the data network, whatever link is in use; UNKNOWN without
     * READ_PHONE_STATE.
     */
    public static Isp getMobileNetType(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int type;
        // Reading the data network type needs phone-state permission; without it the
        // SecurityException yields UNKNOWN.
        try {
            type = tm.getDataNetworkType();
        } catch (SecurityException e) {
            return Isp.UNKNOWN;
        }
        switch (type) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return Isp.MOBILE_2G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return Isp.MOBILE_3G;
            case TelephonyManager.NETWORK_TYPE_LTE:
            // IWLAN (cellular carried over Wi-Fi) is grouped with LTE.
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return Isp.MOBILE_4G;
            case TelephonyManager.NETWORK_TYPE_NR:
                return Isp.MOBILE_5G;
            default:
                return Isp.UNKNOWN;
        }
    }
}
