/*
 * On a screen-on broadcast, while no app activity is in the foreground, this finishes every
 * activity in ActivityStack. It then wakes the screen and starts LockScreenActivity in a new task
 * excluded from recents. Exceptions are swallowed.
 */
package com.vallavan.lib.leto.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.vallavan.lib.leto.main.ActivityStack;
import com.vallavan.lib.leto.main.LockScreenActivity;

public class LockScreenReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        try {
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                // A count of zero means none of the app's activities is in the foreground.
                if (ActivityStack.foregroundCount == 0) {

                    if (!ActivityStack.activities.isEmpty()) {
                        for (Activity activity : ActivityStack.activities) {
                            activity.finish();
                        }
                    }
                    acquireWakeLock(context);
                    Intent lockIntent = new Intent(context, LockScreenActivity.class);
                    lockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    lockIntent.putExtra("SCREEN_STATUS", action);
                    context.startActivity(lockIntent);
                }
            }
        } catch (Exception e) {
        }

    }

    public static void acquireWakeLock(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(
                Context.POWER_SERVICE
        );
        // ACQUIRE_CAUSES_WAKEUP turns the screen on at acquire. ON_AFTER_RELEASE resets the user
        // activity timer, keeping the screen on briefly after the immediate release.
        PowerManager.WakeLock wl = pm.newWakeLock(
                PowerManager.SCREEN_DIM_WAKE_LOCK |
                        PowerManager.ACQUIRE_CAUSES_WAKEUP |
                        PowerManager.ON_AFTER_RELEASE, "bright"
        );
        wl.acquire();
        wl.release();
    }
}
