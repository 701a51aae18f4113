package com.dalvolin.common.accel;

/**
 * Stand-in for the native acceleration engine's speed mode switch (not available here): it keeps
 * the fast/normal choice.
 */
public class SpeedModeController {

    private static final SpeedModeController INSTANCE = new SpeedModeController();

    private volatile boolean fast;

    public static SpeedModeController getInstance() {
        return INSTANCE;
    }

    public void setSpeedMode(boolean fast) {
        this.fast = fast;
    }
}
