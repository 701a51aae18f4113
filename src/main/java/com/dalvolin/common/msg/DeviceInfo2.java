package com.dalvolin.common.msg;

import android.content.Context;

/**
 * The device a statistic message comes from, read once by the message factory.
 */
public class DeviceInfo2 {

    public DeviceInfo2(Context context) {
    }
}
