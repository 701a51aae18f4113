package cn.valnetia.gamemaster.upgrade;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.dialog.UpgradeDialog;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;

import com.dalvolin.common.AppCacheDir;
import com.dalvolin.common.net.NetworkMonitor;
import com.dalvolin.common.utils.AppUtils;
import com.dalvolin.common.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the portal whether a newer version of the app exists, remembers the answer in
 * UpgradeCallback.callback, tells the registered callbacks and offers the upgrade dialog.
 * Main thread only.
 */
public class UpgradeChecker {

    private static final UpgradeChecker instance = new UpgradeChecker();

    private final List<UpgradeLauncher.ResultCallback> callbacks = new ArrayList<>();

    private UpgradeChecker() {
    }

    public static UpgradeChecker getInstance() {
        return instance;
    }

    public void addCallback(@NonNull UpgradeLauncher.ResultCallback callback) {
        callbacks.add(callback);
    }

    /**
     * Starts a check whose answer comes later.
     *
     * @param userAsked  the user asked from the settings: a found update opens the dialog
     * @param showDialog a found update opens the dialog (the check at start)
     */
    public void check(@NonNull Activity activity, boolean userAsked, boolean showDialog) {
        Activity host = userAsked || showDialog ? activity : null;
        UpgradeLauncher.launch(AppCacheDir.getInstance().getServerAddress(), NetworkMonitor.getInstance(), null,
                activity.getPackageName(), DeviceUtils.getChannel(activity), AppUtils.getVersionCode(activity),
                info -> onResult(host, info));
    }

    /**
     * Opens the dialog at once for an update already known, and checks again.
     *
     * @return false when no newer version is known (the app is up to date as far as is known)
     */
    public boolean checkUpdate(@NonNull Activity activity, boolean userAsked, boolean showDialog) {
        boolean known = UpgradeCallback.callback != null;
        if (known) {
            showUpgradeDialog(activity);
        }
        check(activity, userAsked && !known, showDialog && !known);
        return known;
    }

    private void onResult(@Nullable Activity host, @Nullable UpgradeCallback.UpgradeInfo info) {
        UpgradeCallback.callback = info;
        for (UpgradeLauncher.ResultCallback callback : new ArrayList<>(callbacks)) {
            callback.onResult(info);
        }
        if (info != null && host != null) {
            showUpgradeDialog(host);
        }
    }

    static void showUpgradeDialog(@NonNull Activity activity) {
        if (!UiUtils.isActivityGone(activity)) {
            new UpgradeDialog(activity).show();
        }
    }
}
