package com.vallavan.lib.leto.main;

import android.support.v4.app.FragmentActivity;

/** Base of the mini-game SDK's screens (game containers, game centre, lock screen). */
public class BaseActivity extends FragmentActivity {
}
