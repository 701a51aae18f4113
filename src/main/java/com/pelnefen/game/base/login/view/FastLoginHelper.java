package com.pelnefen.game.base.login.view;

import android.content.Context;
import android.view.View;

/** Switches the sign-in page between its quick sign-in and its code sign-in views. */
public class FastLoginHelper {

    private static FastLoginHelper instance;

    public static synchronized FastLoginHelper getInstance(Context context) {
        if (instance == null) {
            instance = new FastLoginHelper();
        }
        return instance;
    }

    public void showView(View view) {
        view.setVisibility(View.VISIBLE);
    }

    public void hideView(View view) {
        view.setVisibility(View.GONE);
    }
}
