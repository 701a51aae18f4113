/*
 * Watches the network on Android M and later by combining two sources: a network callback for
 * networks with internet and no restrictions, and a broadcast on device idle-mode changes. Both
 * report to the listener given to start. Network changes report the current NetworkState. Idle
 * changes report the idle state while the device idles and the app is not exempt from battery
 * optimizations. stop unregisters both sources, ignoring unregister errors, and clears the fields.
 */
package com.vallavan.lib.leto.network;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.PowerManager;
import android.support.annotation.NonNull;

@TargetApi(Build.VERSION_CODES.M)
public class IdleAwareNetworkStrategy extends ConnectivityManager.NetworkCallback
        implements NetworkStrategy {
    /**
     * Built by the overridable createIdleReceiver during construction, so one receiver serves
     * every start/stop cycle of this instance.
     */
    private final BroadcastReceiver idleReceiver = createIdleReceiver();
    private Context context;
    private NetworkChangeListener listener;
    private ConnectivityManager connectivityManager;


    @Override
    public void start(Context context, NetworkChangeListener listener) {
        this.context = context;
        this.listener = listener;
        connectivityManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // Registered before the network callback. The receiver reads listener, which is already
        // set by this point.
        registerIdleReceiver(context);

        NetworkRequest request = new NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED)
                .build();

        connectivityManager.registerNetworkCallback(request, this);
    }

    @Override
    public void stop() {
        try {
            connectivityManager.unregisterNetworkCallback(this);
        } catch (Exception ignored) {
        }

        try {
            context.unregisterReceiver(idleReceiver);
        } catch (Exception ignored) {
        }

        this.context = null;
        this.listener = null;
        this.connectivityManager = null;
    }


    protected void registerIdleReceiver(Context context) {
        IntentFilter filter = new IntentFilter(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED);
        context.registerReceiver(idleReceiver, filter);
    }

    @NonNull
    protected BroadcastReceiver createIdleReceiver() {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (isDeviceIdle(context)) {
                    listener.onStateChanged(NetworkState.getIdleState());
                } else {
                    listener.onStateChanged(NetworkState.getState(context));
                }
            }
        };
    }


    /**
     * True only while the device is in idle mode and the package is not on the
     * battery-optimization exemption list. An exempt app keeps getting normal states.
     */
    protected boolean isDeviceIdle(Context context) {
        final String pkg = context.getPackageName();
        PowerManager powerManager = (PowerManager) context.getSystemService(
                Context.POWER_SERVICE);
        boolean whiteList = powerManager.isIgnoringBatteryOptimizations(pkg);
        return powerManager.isDeviceIdleMode() && !whiteList;
    }

    @Override
    public void onAvailable(Network network) {
        // Exceptions, such as a null listener after stop, are printed rather than thrown back into
        // the system callback.
        try {
            listener.onStateChanged(NetworkState.getState(context));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLost(Network network) {
        try {
            listener.onStateChanged(NetworkState.getState(context));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
