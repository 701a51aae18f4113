/*
 * Shows a non-cancelable alert with one button whose click always passes 2 to the listener.
 */
package com.vallavan.lib.leto.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/** Tells the user the server suggests signing in again (login result suggest_action 2). */
public class SuggestDialog {

    public interface Listener {
        void onAction(int actionType);
    }

    /**
     * Cancelable is off, so back and outside taps do nothing and the button click is the only way
     * the dialog ends; the listener must be non-null for that click.
     */
    public void show(Context context, final Listener listener) {
        new AlertDialog.Builder(context)
                .setMessage("账号状态已变化，请重新登录")
                .setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onAction(2);
                    }
                })
                .show();
    }
}
