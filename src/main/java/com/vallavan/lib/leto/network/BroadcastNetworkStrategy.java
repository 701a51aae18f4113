/*
 * Listens for the connectivity-change broadcast and reports a freshly computed NetworkState to the
 * listener on each one. start must come before stop.
 */
package com.vallavan.lib.leto.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

public class BroadcastNetworkStrategy implements NetworkStrategy {
    private Context context;
    private NetworkChangeListener listener;

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            listener.onStateChanged(NetworkState.getState(context));
        }
    };

    @Override
    public void start(Context context, NetworkChangeListener listener) {
        this.context = context;
        this.listener = listener;

        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(receiver, filter);
    }

    @Override
    public void stop() {
        try {
            // Errors such as a receiver that was never registered are ignored, so stop can be
            // called twice. Afterwards the fields are cleared.
            context.unregisterReceiver(receiver);
        } catch (Exception ignored) {
        }

        this.context = null;
        this.listener = null;
    }
}
