package cn.valnetia.gamemaster.netcheck;

import android.app.Activity;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.data.AppSettings;
import cn.valnetia.gamemaster.data.ConfigManager;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;

import com.dalvolin.common.net.NetworkMonitor;

import java.lang.ref.WeakReference;

/**
 * Watches whether the network is connected, which the accel modes need: posted on a handler, each
 * run reports the state and runs again a while later, until the activity is gone or the caller
 * removes it from the handler.
 */
public abstract class NetCheckController implements Runnable {

    private static final long CHECK_INTERVAL_MS = 3000;

    private final WeakReference<Activity> activityRef;
    private final Handler handler;
    private final NetworkMonitor networkMonitor;

    /**
     * The settings are not needed to tell whether the network is connected.
     */
    protected NetCheckController(@NonNull Activity activity, @NonNull Handler handler,
                                 @NonNull NetworkMonitor networkMonitor, @NonNull AppSettings settings) {
        this(activity, handler, networkMonitor);
    }

    protected NetCheckController(@NonNull Activity activity, @NonNull Handler handler,
                                 @NonNull NetworkMonitor networkMonitor, @NonNull ConfigManager configManager) {
        this(activity, handler, networkMonitor);
    }

    private NetCheckController(@NonNull Activity activity, @NonNull Handler handler,
                               @NonNull NetworkMonitor networkMonitor) {
        this.activityRef = new WeakReference<>(activity);
        this.handler = handler;
        this.networkMonitor = networkMonitor;
    }

    /**
     * @param connected whether the network is connected now
     */
    public abstract void onNetCheckResult(boolean connected);

    @Override
    public void run() {
        Activity activity = activityRef.get();
        if (UiUtils.isActivityGone(activity)) {
            return;
        }
        onNetCheckResult(networkMonitor.isConnected());
        handler.postDelayed(this, CHECK_INTERVAL_MS);
    }

    /**
     * True when the network is connected, so an accel mode can be chosen.
     */
    public static boolean check(@Nullable Activity activity, @NonNull NetworkMonitor networkMonitor,
                                @NonNull AppSettings settings) {
        return networkMonitor.isConnected();
    }

    public static boolean isModeSwitchAvailable(@Nullable Activity activity, @NonNull NetworkMonitor networkMonitor,
                                                @NonNull AppSettings settings) {
        return check(activity, networkMonitor, settings);
    }

    public static boolean shouldShowNetworkPrompt(@Nullable Activity activity, @NonNull NetworkMonitor networkMonitor,
                                                  @NonNull AppSettings settings) {
        return check(activity, networkMonitor, settings);
    }
}
