package com.vallavan.lib.leto.main;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The mini-game screens that are open (the lock-screen game list adds itself), and how many of the
 * SDK's screens are started (BaseActivity counts them): none means the app is not in front.
 */
public class ActivityStack {

    public static final List<Activity> activities = new ArrayList<>();
    public static int foregroundCount;
}
