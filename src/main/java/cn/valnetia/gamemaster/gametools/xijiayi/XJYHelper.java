/*
 * Logging helpers under the "DalvolinXJY" tag, plus the check that decides whether the accelerator
 * entry is offered.
 */
package cn.valnetia.gamemaster.gametools.xijiayi;

import androidx.annotation.NonNull;

import cn.valnetia.gamemaster.data.AppSettings;
import cn.valnetia.gamemaster.gametools.data.ToolEntrance;

import dalvolin.logging.SdkLog;

public class XJYHelper {

    public static final String TAG = "DalvolinXJY";

    /**
     * Cloud 1000 with local 500 or 1000 gives true; local 1001, or cloud 0, gives false.
     */
    public static boolean isAccelAvailable(@NonNull ToolEntrance entrance) {
        if (!entrance.isEnabled()) {
            return false;
        }
        long cloudCreateTime = XJYGamesCache.getCachedCreateTime();
        long localCreateTime = AppSettings.getInstance().getXjyTagDisappearTime();
        return localCreateTime <= cloudCreateTime &&
                ( cloudCreateTime != 0 );
    }

    public static void logInfo(String infoLog) {
        SdkLog.logDebug("[%s] %s", TAG, infoLog);
    }

    public static void logError(Throwable ex) {
        SdkLog.logException(ex, "%s", TAG);
    }

    /**
     * Saving a value above the cloud time turns availability off until a newer cloud time is
     * cached.
     */
    public static void saveCreateTime(@NonNull ToolEntrance entrance, long createTime) {
        if (XJYHelper.isAccelAvailable(entrance)) {
            AppSettings.getInstance().setXjyTagDisappearTime(createTime);
        }
    }
}
