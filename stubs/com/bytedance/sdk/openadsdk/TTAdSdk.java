// Stand-in for the Pangle (ByteDance) ad SDK: starts nothing; its ad manager answers every request with "no ad".
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdSdk {

    private static final TTAdManager AD_MANAGER = new TTAdManager();

    public static TTAdManager init(Context context, TTAdConfig config) {
        return AD_MANAGER;
    }

    public static TTAdManager getAdManager() {
        return AD_MANAGER;
    }
}
