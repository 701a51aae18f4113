/*
 * A single static lookup of the width from the given context's resource display metrics.
 */
package com.vallavan.lib.leto.utils;

import android.content.Context;

public class DeviceInfo {

    /**
     * Screen width in px.
     */
    public static int getWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
