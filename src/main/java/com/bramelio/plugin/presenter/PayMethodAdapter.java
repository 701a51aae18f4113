/*
 * Connects the channel-list UI to the activity. The UI gets its back-button and channel-tap
 * listeners from the two factory methods, and both listeners reach the activity through this
 * adapter's field. Each call returns a new listener, so each PayButtonClickListener keeps its own
 * two-second tap lockout.
 */
package com.bramelio.plugin.presenter;

import android.view.View;

import com.bramelio.plugin.view.template.layout.BasePayMethodAdapter;
import com.bramelio.plugin.view.template.layout.PayChannelClickListener;
import com.bramelio.plugin.view.template.layout.PayMethodUI;

final class PayMethodAdapter extends BasePayMethodAdapter {
    final PayMethodActivity payMethodActivity;

    PayMethodAdapter(PayMethodActivity payMethodActivity, PayMethodUI target) {
        super(target);
        this.payMethodActivity = payMethodActivity;
    }

    public final View.OnClickListener createBackClickListener() {
        return new BackClickListener(this);
    }

    public final PayChannelClickListener createPayClickListener() {
        return new PayButtonClickListener(this);
    }
}
