/*
 * Gates the Leto game center behind UiUtils.isGameCenterEnabled, and both methods do nothing when
 * it is off. initSdk initializes the SDK with the application context. openGameCenter first
 * requests storage and phone-state permissions, then either starts the game center and tells
 * ConfigManager, or shows a toast.
 */
package cn.valnetia.gamemaster.gamecenter;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.data.ConfigManager;
import cn.valnetia.gamemaster.permission.PermissionResultAction;
import cn.valnetia.gamemaster.permission.PermissionsManager;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;

import com.vallavan.lib.leto.Leto;

public class GameCenterLauncher {

    public static void initSdk(@NonNull Context context) {
        if (UiUtils.isGameCenterEnabled()) {
            // Passing the application context keeps the SDK from holding the caller's Activity.
            Leto.init(context.getApplicationContext());
        }
    }

    public static void openGameCenter(@NonNull final Activity activity) {
        if (UiUtils.isGameCenterEnabled()) {
            String[] permissions = new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_PHONE_STATE,
            };
            // The game center opens only through the granted callback; a denial shows a toast.
            PermissionsManager.getInstance().requestPermissionsWithCallback(activity, permissions, new PermissionResultAction() {
                @Override
                public void onPermissionGranted() {
                    Leto.getInstance().startGameCenter(activity);
                    // ConfigManager is notified only after startGameCenter returns without
                    // throwing.
                    ConfigManager.getInstance().onGameCenterStarted();
                }

                @Override
                public void onPermissionDenied(String deniedPermission) {
                    UiUtils.showToast(R.string.toast_h5_games_no_permission);
                }
            });
        }
    }
}
