/*
 * Subclasses supply the listeners PayMethodUI attaches: one for the back row and one shared by the
 * channel rows.
 */
package com.bramelio.plugin.view.template.layout;

import android.view.View;

/**
 * Gives the channel list its click handling.
 */
public abstract class BasePayMethodAdapter {
    protected final PayMethodUI target;

    protected BasePayMethodAdapter(PayMethodUI target) {
        this.target = target;
    }

    public abstract View.OnClickListener createBackClickListener();

    public abstract PayChannelClickListener createPayClickListener();
}
