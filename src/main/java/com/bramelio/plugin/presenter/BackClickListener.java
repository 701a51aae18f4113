/*
 * Routes a tap on the header back button to the activity's onBackPressed, so the tap takes the
 * same slide-out-and-cancel path as the back key.
 */
package com.bramelio.plugin.presenter;

import android.view.View;

final class BackClickListener implements View.OnClickListener {
    final PayMethodAdapter presenterAdapter;

    BackClickListener(PayMethodAdapter presenterAdapter) {
        super();
        this.presenterAdapter = presenterAdapter;
    }

    @Override
    public final void onClick(View v) {
        presenterAdapter.payMethodActivity.onBackPressed();
    }
}
