/*
 * Classifies the current process by what follows the app package name in its process name. It
 * finds this process's entry in the running-process list by pid. It returns UI when the name
 * equals the package name and maps a known colon suffix to a module type. null means the activity
 * service or process list was unavailable, or no entry matched.
 */
package com.brisario.viewcommon.utils;

import android.app.ActivityManager;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalvolin.common.data.Constants;

import java.util.List;

/**
 * 根据进程名后缀获取当前进程类型
 */

public class ProcessUtil {

    private static final String CHANNEL_SUFFIX = ":channel";
    private static final String EMULATOR_CHECK_SUFFIX = ":EmulatorCheckService";
    private static final String SANDBOX_SUFFIX = ":sandbox";
    private static final String REMOTE_SUFFIX = ":remote";


    @Nullable
    public static Constants.ModuleType getCurrentProcessType(@NonNull Context context) {
        ActivityManager ams = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (ams == null) {
            return null;
        }
        List<ActivityManager.RunningAppProcessInfo> processList = ams.getRunningAppProcesses();
        if (processList == null || processList.size() == 0) {
            return null;
        }
        int pid = android.os.Process.myPid();
        String pkgName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo processInfo : processList) {
            // Only the entry for this pid is considered, and entries whose name does not begin
            // with the package name are skipped too.
            if (processInfo.pid != pid) {
                continue;
            }
            if (processInfo.processName == null) {
                continue;
            }
            if (processInfo.processName.length() < pkgName.length() ||
                    !processInfo.processName.startsWith(pkgName)) {
                continue;
            }
            if (pkgName.length() == processInfo.processName.length()) {
                return Constants.ModuleType.UI;
            }
            // Example: package com.example.app with process com.example.app:remote gives the
            // suffix :remote, which maps to SERVICE.
            String suffix = processInfo.processName.substring(pkgName.length());
            switch (suffix) {
                case CHANNEL_SUFFIX:
                    return Constants.ModuleType.UM_CHANNEL;
                case EMULATOR_CHECK_SUFFIX:
                    return Constants.ModuleType.EMULATOR_CHECK;
                case SANDBOX_SUFFIX:
                    return Constants.ModuleType.SAND_BOX;
                case REMOTE_SUFFIX:
                    return Constants.ModuleType.SERVICE;
                // This continue applies to the enclosing loop, so an unknown suffix moves on to
                // the next entry and can end in null.
                default:
                    continue;
            }
        }
        return null;
    }
}
