/*
 * Base for ad slots. create always returns a TimedAdLoader, and isInSchedule decides whether a
 * time lies inside an ad's start and end times, where 0 means unset.
 */
package cn.valnetia.gamemaster.ad;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

@SuppressWarnings("UnusedParameters")
abstract public class AdLoader {

    /**
     * Package-visible so that subclasses read the current listener when they fire callbacks.
     */
    @Nullable
    AdListener listener;

    private final String slotId;

    AdLoader(String slotId, @Nullable AdListener listener) {
        this.slotId = slotId;
        this.listener = listener;
    }

    @NonNull
    public static AdLoader create(String slotId, @Nullable AdListener listener) {
        return new TimedAdLoader(slotId, listener);
    }

    public abstract void load(Context context);

    public abstract void show();

    public abstract void dismiss();

    public abstract void onPause(Context context);

    public abstract void onDestroy(Context context);

    public final void setListener(@Nullable AdListener listener) {
        this.listener = listener;
    }

    /**
     * Start is inclusive and end is exclusive: with start 1000 and end 2000, a now of 1000 is in
     * and 2000 is out. A now of 0 takes the current time, and both bounds at 0 means always in.
     */
    public static boolean isInSchedule(long now, long startTime, long endTime) {
        if (isUnset(now)) {
            now = System.currentTimeMillis();
        }
        if (isUnset(startTime) && isUnset(endTime)) {
            return true;
        }

        if (isUnset(startTime)) {
            return now < endTime;
        }

        if (isUnset(endTime)) {
            return now >= startTime;
        }
        return now >= startTime && now < endTime;
    }

    private static boolean isUnset(long time) {
        return time == 0;
    }
}
