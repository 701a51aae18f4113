package cn.valnetia.gamemaster.utils;

/**
 * While active, the home page skips its startup checks (notice, VIP and mine-tab). Nothing turns it
 * on yet; reset turns it off.
 */
public final class StartupGuard {

    private static volatile boolean active;

    private StartupGuard() {
    }

    public static boolean isActive() {
        return active;
    }

    public static void reset() {
        active = false;
    }
}
