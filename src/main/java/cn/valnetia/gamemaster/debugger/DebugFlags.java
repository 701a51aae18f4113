package cn.valnetia.gamemaster.debugger;

import android.util.Log;

import com.dalvolin.common.DalvolinLog;

/**
 * Flag held only in memory, so it is false after every process start.
 */
public class DebugFlags {

    private static boolean enabled;

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean value) {
        enabled = value;
    }

    /**
     * On when the debug switch is set or the tag is loggable at DEBUG.
     */
    public static boolean isEnabled(String tag) {
        return enabled || Log.isLoggable(tag, Log.DEBUG);
    }

    /**
     * A debug line only while debugging is on for the tag.
     */
    public static void log(String tag, String msg) {
        if (isEnabled(tag)) {
            DalvolinLog.debug(tag, msg);
        }
    }
}
