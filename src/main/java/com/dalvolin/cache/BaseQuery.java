package com.dalvolin.cache;

import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.upgrade.UpgradeCallback;

/**
 * A query made at the app's start, whose findings are kept for the whole process.
 */
public abstract class BaseQuery {

    /** The app update the version query found; null when there is none or no answer yet. */
    @Nullable
    public static volatile UpgradeCallback.UpgradeInfo updateInfo;

    /** What a query found: the update, when there is one. */
    public static class AccelerateResult {

        @Nullable
        public final UpgradeCallback.UpgradeInfo updateInfo;

        AccelerateResult(@Nullable UpgradeCallback.UpgradeInfo updateInfo) {
            this.updateInfo = updateInfo;
        }
    }

    /** Told on the main thread once the query has been answered. */
    public interface QueryCallback {

        void onResult(@Nullable AccelerateResult result, int rId);
    }

    @Nullable
    private QueryCallback callback;

    public void setCallback(@Nullable QueryCallback callback) {
        this.callback = callback;
    }

    protected void deliver(@Nullable AccelerateResult result, int rId) {
        QueryCallback cb = callback;
        if (cb != null) {
            cb.onResult(result, rId);
        }
    }

    public abstract void start();
}
