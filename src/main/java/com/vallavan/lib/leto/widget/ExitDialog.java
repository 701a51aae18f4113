/*
 * Builds and shows, on each call, an alert that names the game and offers two buttons: the
 * positive one reports onConfirm and the negative one onCancel to the given callback. Nothing is
 * kept between calls.
 */
package com.vallavan.lib.leto.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.pelnefen.game.base.bean.GameModel;

/** On leaving a game that has its own app: offers to download the app (confirm) or just leave. */
public class ExitDialog {

    public interface Callback {
        void onConfirm();

        void onCancel();
    }

    /**
     * The builder keeps its default cancelability, so pressing back or tapping outside closes the
     * dialog without calling either callback method.
     */
    public void show(Context context, GameModel game, final Callback callback) {
        new AlertDialog.Builder(context)
                .setMessage("下载《" + game.getName() + "》APP，随时畅玩？")
                .setPositiveButton("下载", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onConfirm();
                    }
                })
                .setNegativeButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onCancel();
                    }
                })
                .show();
    }
}
