package com.pelnefen.game.ad.toutiao.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts of the Toutiao ad views.
 */
public class TToast {

    public static void show(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
