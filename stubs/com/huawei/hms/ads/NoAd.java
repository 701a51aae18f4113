// Stand-in for the Huawei ads SDK (HMS Ads Kit): no ad network is reachable, so every ad request answers "no ad".
package com.huawei.hms.ads;

import android.os.Handler;
import android.os.Looper;

/** Not an SDK class: hands the "no ad" answer to a listener on the main thread, later, as the SDK answers. */
public final class NoAd {
    /** The SDK's "no ad" error code. */
    public static final int AD_ERROR_NO_AD = 204;

    private NoAd() {
    }

    public static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }
}
