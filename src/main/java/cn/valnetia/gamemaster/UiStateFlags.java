package cn.valnetia.gamemaster;

/**
 * Flags of the screens now open (a screen sets its flag in onCreate and clears it in onDestroy).
 */
public class UiStateFlags {

    private static final UiStateFlags INSTANCE = new UiStateFlags();

    private int flags;

    public static UiStateFlags getInstance() {
        return INSTANCE;
    }

    public synchronized void set(int flag) {
        flags |= flag;
    }

    public synchronized void clear(int flag) {
        flags &= ~flag;
    }
}
