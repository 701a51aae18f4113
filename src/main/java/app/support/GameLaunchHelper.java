package app.support;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

public class GameLaunchHelper {

    public static void redirectToGameActivity(Intent intent) {
        try {
            // Intents without an explicit component throw here and are left unchanged.
            if (intent.getComponent().getPackageName().equals("com.tgc.sky.android")) {
                intent.setComponent(new ComponentName(
                        "com.tgc.sky.android", "com.tgc.sky.GameActivity"));
            }
        } catch (Exception ignored) {
        }
    }

    public static void delayGameLaunch(String pkg, Activity activity) {
        try {
            if (pkg != null && pkg.equals("com.tgc.sky.android")
                    && activity != null
                    && activity.getClass().getName().equals("com.tgc.sky.GameActivity")) {
                // Blocks the calling thread for five seconds, only for this exact package and
                // activity class; interruption is swallowed.
                Thread.sleep(5000);
            }
        } catch (Exception ignored) {
        }
    }

    public static void setQqLogLevel(String pkg, ClassLoader loader) {
        if ("com.tencent.mobileqq".equals(pkg)) {
            try {
                // Reflection failures are printed and ignored, so host startup continues.
                ReflectHelper.onClass("com.tencent.qphone.base.util.QLog", true, loader)
                        .field("UIN_REPORTLOG_LEVEL")
                        .set(100);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
