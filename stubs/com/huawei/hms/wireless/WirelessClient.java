// Stand-in for the Huawei HMS SDK (not served): answers as a phone without HMS Core.
package com.huawei.hms.wireless;

import android.content.Context;

public final class WirelessClient {

    private WirelessClient() {
    }

    public static WifiEnhanceClient getDualWifiClient(Context context) {
        return new WifiEnhanceClient();
    }
}
