// Stand-in for the WindMill (ToBid) ad SDK: no ad network is reachable, so every ad request answers "no ad".
package com.windmill.sdk;

import android.os.Handler;
import android.os.Looper;

/** Not an SDK class: hands the "no ad" answer to a listener on the main thread, later, as the SDK answers. */
public final class NoAd {
    private NoAd() {
    }

    public static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }
}
