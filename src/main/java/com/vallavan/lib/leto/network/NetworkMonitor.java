/*
 * Process-wide entry point that picks a network-watching strategy by platform level and runs at
 * most one strategy at a time.
 */
package com.vallavan.lib.leto.network;

import android.content.Context;
import android.support.annotation.RequiresPermission;

public class NetworkMonitor {
    private NetworkStrategy strategy;
    private static NetworkMonitor instance;

    protected NetworkMonitor() {
    }

    /**
     * Created on the first call and kept for the life of the process.
     */
    public static NetworkMonitor getInstance() {
        if (null == instance) {
            instance = new NetworkMonitor();
        }

        return instance;
    }

    @RequiresPermission("android.permission.ACCESS_NETWORK_STATE")
    public void start(Context context, NetworkChangeListener listener) {
        if (null != strategy) {
            return;
        }

        if (NetworkUtils.isAtLeastM()) {
            strategy = new IdleAwareNetworkStrategy();
        } else if (NetworkUtils.isAtLeastL()) {
            strategy = new NetworkCallbackStrategy();
        } else {
            strategy = new BroadcastNetworkStrategy();
        }

        NetworkUtils.checkNotNull(context, "context == null");
        NetworkUtils.checkNotNull(strategy, "strategy == null");

        strategy.start(context, listener);
    }

    /**
     * Clears the strategy so that a later start picks a fresh one.
     */
    public void stop() {
        if (null != strategy) {
            strategy.stop();
            strategy = null;
        }
    }
}
