/*
 * Abstract reward ad that holds a name and a callback that can be swapped. Subclasses implement
 * loading, showing and the lifecycle hooks, and fire events through callback. The static create
 * factory chooses the implementation.
 */
package cn.valnetia.gamemaster.debugger.ad;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public abstract class AdTask {

    private final String adName;

    @Nullable
    AdCallback callback;

    @NonNull
    public static AdTask create(String adName, @Nullable AdCallback callback) {
        // Always returns a SimulatedRewardAd, whatever adName is.
        return new SimulatedRewardAd(adName, callback);
    }

    /**
     * Zero means unset for every argument: a curTime of 0 becomes the current time, and an unset
     * bound leaves that side open. The range is half-open: with begin 1000 and end 2000, time 1000
     * is inside and 2000 is not.
     */
    public static boolean isWithinTimeRange(long curTime, long beginTime, long endTime) {
        if (isZeroTime(curTime)) {
            curTime = System.currentTimeMillis();
        }
        if (isZeroTime(beginTime) && isZeroTime(endTime)) {
            return true;
        }
        if (isZeroTime(beginTime)) {
            return curTime < endTime;
        }
        if (isZeroTime(endTime)) {
            return curTime >= beginTime;
        }
        return curTime >= beginTime && curTime < endTime;
    }

    private static boolean isZeroTime(long milliseconds) {
        return milliseconds == 0L;
    }

    AdTask(String adName, @Nullable AdCallback callback) {
        this.adName = adName;
        this.callback = callback;
    }

    public final void setCallback(@Nullable AdCallback callback) {
        this.callback = callback;
    }

    public String getName() {
        return adName;
    }

    public abstract void load(Context context);

    public abstract boolean isLoaded();

    public abstract void show();

    public abstract void onPause();

    public abstract void onStart(Context context);

    public abstract void onStop(Context context);
}
