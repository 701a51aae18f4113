package com.vallavan.lib.leto.main;

import android.support.v4.app.FragmentActivity;

/** Base of the mini-game SDK's screens (game containers, game centre, lock screen): counts those started. */
public class BaseActivity extends FragmentActivity {

    @Override
    protected void onStart() {
        super.onStart();
        ActivityStack.foregroundCount++;
    }

    @Override
    protected void onStop() {
        super.onStop();
        ActivityStack.foregroundCount--;
    }
}
