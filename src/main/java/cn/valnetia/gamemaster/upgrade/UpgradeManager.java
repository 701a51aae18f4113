package cn.valnetia.gamemaster.upgrade;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Starts the download of a newer version of the app from the places that offer it.
 */
public class UpgradeManager {

    private UpgradeManager() {
    }

    /**
     * Opens the upgrade dialog, whose button downloads the package, checks its MD5 and installs it.
     * Nothing happens without a known update.
     */
    public static void startUpgradeDownload(@NonNull Activity activity, String region, int source,
                                            @Nullable UpgradeCallback.UpgradeInfo info,
                                            boolean silent, boolean showProgress) {
        if (info != null) {
            UpgradeChecker.showUpgradeDialog(activity);
        }
    }
}
