package com.dalvolin.common.utils;

import android.content.Context;

import cn.valnetia.gamemaster.data.ChannelProvider;

/**
 * The build's channel as the task requests carry it: a number, 0 for a build made for no particular store.
 */
public final class InfoUtils {

    private InfoUtils() {
    }

    public static int getChannelId(Context context) {
        try {
            return Integer.parseInt(ChannelProvider.getChannel(context));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
