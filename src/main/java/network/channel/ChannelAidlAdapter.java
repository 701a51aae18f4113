/*
 * Subclasses g_2 for a given Context, passing a fixed second constructor argument of 1.
 */
package network.channel;

import android.content.Context;

import anetwork.channel.aidl.adapter.g_2;

public class ChannelAidlAdapter extends g_2 {

    public ChannelAidlAdapter(Context context) {
        super(context, 1);
    }
}
