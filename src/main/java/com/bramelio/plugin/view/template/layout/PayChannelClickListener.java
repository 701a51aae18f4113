package com.bramelio.plugin.view.template.layout;

import android.view.View;

/**
 * Receives clicks on the channel rows ({@link com.bramelio.plugin.view.PayChannelView}).
 */
public interface PayChannelClickListener extends View.OnClickListener {
}
