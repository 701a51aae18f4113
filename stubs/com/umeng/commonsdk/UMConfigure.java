// Stand-in for the Umeng common SDK: remembers that it was initialised (no data leaves the phone).
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {

    public static final int DEVICE_TYPE_PHONE = 1;

    private static volatile boolean initStatus;

    public static void preInit(Context context, String appKey, String channel) {
    }

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        initStatus = true;
    }

    public static boolean getInitStatus() {
        return initStatus;
    }

    public static void setLogEnabled(boolean enabled) {
    }
}
