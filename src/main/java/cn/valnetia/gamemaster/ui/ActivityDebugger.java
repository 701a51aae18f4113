package cn.valnetia.gamemaster.ui;

/**
 * The delay a debug session puts in place of the measured one; none is set (-1) in a normal run.
 */
public class ActivityDebugger {

    private static long overriddenDelay = -1;

    public static boolean isDelayOverridden() {
        return overriddenDelay >= 0;
    }

    public static long getOverriddenDelay() {
        return overriddenDelay;
    }
}
