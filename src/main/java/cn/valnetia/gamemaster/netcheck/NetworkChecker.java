/*
 * Registers a default-network callback with ConnectivityManager once per start, reposts each
 * availability or loss event to the main thread as a listener call, and on stop unregisters it and
 * drops any events still queued.
 */
package cn.valnetia.gamemaster.netcheck;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Tells its listener, on the main thread, when the device loses its network and when it has one
 * again, between start and stop.
 */
public class NetworkChecker {

    public interface NetworkCheckListener {

        void onNetworkLost();

        void onNetworkRestored();
    }

    private final ConnectivityManager connectivityManager;
    private final NetworkCheckListener listener;
    /**
     * Network events arrive on a system thread; reposting them here moves the listener calls to
     * the main thread and lets stop cancel pending ones.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    @Nullable
    private ConnectivityManager.NetworkCallback callback;

    public NetworkChecker(@NonNull Context context, @NonNull NetworkCheckListener listener) {
        // The application context is used, so the checker holds no activity.
        this.connectivityManager = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        this.listener = listener;
    }

    public void start() {
        // A second start while registered is ignored, so the callback is never registered twice.
        if (callback != null) {
            return;
        }
        callback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(@NonNull Network network) {
                // When a default network already exists, onAvailable also fires right after
                // registration, so the listener can hear onNetworkRestored without a loss first.
                mainHandler.post(listener::onNetworkRestored);
            }

            @Override
            public void onLost(@NonNull Network network) {
                mainHandler.post(listener::onNetworkLost);
            }
        };
        connectivityManager.registerDefaultNetworkCallback(callback);
    }

    public void stop() {
        if (callback != null) {
            connectivityManager.unregisterNetworkCallback(callback);
            callback = null;
        }
        // Clears every pending post, so the listener hears nothing after stop, even for events
        // that came just before it.
        mainHandler.removeCallbacksAndMessages(null);
    }
}
