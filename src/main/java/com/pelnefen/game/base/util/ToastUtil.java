package com.pelnefen.game.base.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

public class ToastUtil {

    /** A short toast; an empty text or a null context shows nothing. */
    public static void show(Context context, String text) {
        if (context != null && !TextUtils.isEmpty(text)) {
            Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
        }
    }

    public static void show(Context context, int textId) {
        if (context != null) {
            show(context, context.getString(textId));
        }
    }
}
