/*
 * Looks up a page's class among the app's declared activities and only logs when it is absent, so
 * nothing is thrown to the caller.
 */
package com.bramelio.plugin.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import com.bramelio.plugin.log.LogUtils;

/**
 * Checks that a plug-in page is declared in the merchant's manifest.
 */
public class ActivityChecker {
    private final Context context;

    private ActivityChecker(Context context) {
        // Keeps the application context rather than the page passed in.
        this.context = context.getApplicationContext();
    }

    /**
     * Each call builds a new checker, so no instance is shared.
     */
    public static ActivityChecker getInstance(Context context) {
        return new ActivityChecker(context);
    }

    public void check(Activity activity) {
        try {
            context.getPackageManager().getActivityInfo(new ComponentName(context, activity.getClass()), 0);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.e(activity.getClass().getName() + " is not declared in the manifest");
        }
    }
}
