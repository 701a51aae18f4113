package com.dalvolin.common.accel;

import androidx.annotation.Nullable;

/**
 * Stand-in for the native acceleration engine's settings (not available here): it keeps the
 * download-accel config from accel_configs/general.
 */
public class AccelSettings {

    @Nullable
    private volatile String downloadAccel;

    public void setDownloadAccel(@Nullable String config) {
        this.downloadAccel = config;
    }

    /**
     * The general config was stored; the stand-in has nothing to reload.
     */
    public void onConfigUpdated() {
    }
}
