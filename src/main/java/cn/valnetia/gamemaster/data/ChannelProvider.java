package cn.valnetia.gamemaster.data;

import android.content.Context;

import cn.valnetia.gamemaster.ui.uiutils.BuildInfo;

/**
 * The distribution channel this build was made for, as BuildInfo names it.
 */
public class ChannelProvider {

    /** The channel of a build made for no particular store. */
    public static final String DEFAULT_CHANNEL = "";

    public static String getChannel(Context context) {
        return BuildInfo.getChannelId();
    }
}
