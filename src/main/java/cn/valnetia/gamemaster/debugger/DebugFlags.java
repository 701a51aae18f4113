package cn.valnetia.gamemaster.debugger;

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
}
