package com.vallavan.lib.leto.api.ad;

import android.os.Handler;
import android.os.Looper;

/** The main thread's handler, shared by the mini-game runtime. */
public class MainHandler extends Handler {

    private static MainHandler instance;

    private MainHandler() {
        super(Looper.getMainLooper());
    }

    public static synchronized MainHandler getInstance() {
        if (instance == null) {
            instance = new MainHandler();
        }
        return instance;
    }
}
