package com.brisario.viewcommon.utils;

import android.app.ActivityManager;
import android.content.Context;

public class MemoryUtils {

    /** The device's total memory in the given unit (e.g. 1048576 for MB), 0 when unknown. */
    public static long getTotalMemory(Context context, long unit) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return 0;
        }
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        return info.totalMem / unit;
    }
}
