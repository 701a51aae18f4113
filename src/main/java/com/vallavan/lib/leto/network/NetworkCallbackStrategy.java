/*
 * Watches the network on Lollipop and later. It registers a network callback with a default
 * request and reports the current NetworkState whenever a network becomes available or is lost.
 */
package com.vallavan.lib.leto.network;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkRequest;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class NetworkCallbackStrategy extends ConnectivityManager.NetworkCallback
        implements NetworkStrategy {
    private Context context;
    private NetworkChangeListener listener;
    private ConnectivityManager connectivityManager;


    @Override
    public void start(Context context, NetworkChangeListener listener) {
        this.context = context;
        this.listener = listener;
        connectivityManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // No capabilities are added, so the builder's defaults decide which networks are watched.
        NetworkRequest request = new NetworkRequest.Builder().build();
        connectivityManager.registerNetworkCallback(request, this);
    }

    @Override
    public void stop() {
        try {
            connectivityManager.unregisterNetworkCallback(this);
        } catch (Exception ignored) {
        }

        this.context = null;
        this.listener = null;
        this.connectivityManager = null;
    }


    @Override
    public void onAvailable(Network network) {
        // The fields are copied into locals before the null check because stop may clear them
        // while a callback runs. A late callback after stop is then skipped instead of failing.
        NetworkChangeListener currentListener = listener;
        Context currentContext = context;
        if (currentListener == null || currentContext == null) {
            return;
        }
        currentListener.onStateChanged(NetworkState.getState(currentContext));
    }

    @Override
    public void onLost(Network network) {
        NetworkChangeListener currentListener = listener;
        Context currentContext = context;
        if (currentListener == null || currentContext == null) {
            return;
        }
        currentListener.onStateChanged(NetworkState.getState(currentContext));
    }

}
