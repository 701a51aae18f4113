package com.vallavan.lib.leto.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The connectivity state handed to a NetworkChangeListener.
 */
public class NetworkState {

    private final NetworkInfo.State state;

    private NetworkState(NetworkInfo.State state) {
        this.state = state;
    }

    public NetworkInfo.State getState() {
        return state;
    }

    /**
     * The active network's state now; DISCONNECTED when there is none.
     */
    public static NetworkState getState(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return new NetworkState(info == null ? NetworkInfo.State.DISCONNECTED : info.getState());
    }

    /**
     * While the device is idle (doze) the network is held back: reported as suspended.
     */
    public static NetworkState getIdleState() {
        return new NetworkState(NetworkInfo.State.SUSPENDED);
    }
}
