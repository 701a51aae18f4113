/*
 * A channel row is a text view that carries its PayChannel, so a click listener can read the
 * chosen channel from the clicked view.
 */
package com.bramelio.plugin.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.bramelio.plugin.view.template.item.channel.PayChannel;

/**
 * A row of the channel list.
 */
@SuppressLint("ViewConstructor")
public class PayChannelView extends TextView {
    private final PayChannel payChannel;

    public PayChannelView(Context context, PayChannel payChannel) {
        super(context);
        this.payChannel = payChannel;
        // PayMethodUI passes the TRANS_TYPE constant's name as the text.
        setText(payChannel.getName());
        setGravity(Gravity.CENTER_VERTICAL);
    }

    public PayChannel getPayChannel() {
        return payChannel;
    }
}
