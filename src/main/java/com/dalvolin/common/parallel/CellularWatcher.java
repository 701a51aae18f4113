package com.dalvolin.common.parallel;

/**
 * Watches the cellular network that the parallel (Wi-Fi plus cellular) path uses.
 */
public final class CellularWatcher {

    private CellularWatcher() {
    }

    /** Told when the cellular network comes up (true) or goes away (false). */
    public interface CellularStateCallback {
        void onCellularState(boolean state);
    }
}
