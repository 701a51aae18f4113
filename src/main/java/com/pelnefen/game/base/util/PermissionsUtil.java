package com.pelnefen.game.base.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.vallavan.lib.leto.mgc.model.MGCSharedModel;

/**
 * The phone-state permission the coin server may ask for (coin config is_get_imei): requested
 * once the configured delay has passed while the game is in front; leaving the game cancels it.
 */
public class PermissionsUtil {

    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static Runnable pending;

    public static void delayCheckPermissionIfNeeded(final Activity activity) {
        cancelDelayCheckPermission();
        if (!MGCSharedModel.checkIMEIPermission
                || activity.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            return;
        }
        pending = new Runnable() {
            @Override
            public void run() {
                pending = null;
                if (!activity.isFinishing()) {
                    activity.requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, 0);
                }
            }
        };
        handler.postDelayed(pending, MGCSharedModel.checkIMEIInterval);
    }

    public static void cancelDelayCheckPermission() {
        if (pending != null) {
            handler.removeCallbacks(pending);
            pending = null;
        }
    }
}
