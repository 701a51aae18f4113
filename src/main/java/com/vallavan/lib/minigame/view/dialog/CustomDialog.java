/*
 * Builds and shows a new two-button AlertDialog on each showUnFavoriteDialog call; the positive
 * button calls onConfirm and the negative one calls onCancel. Closing the dialog with back or an
 * outside touch calls neither, because no cancel listener is set.
 */
package com.vallavan.lib.minigame.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/** Asks whether to remove a game from the favourites. */
public class CustomDialog {

    public interface UnfavoriteCallback {
        void onConfirm();

        void onCancel();
    }

    public void showUnFavoriteDialog(Context context, final UnfavoriteCallback callback) {
        new AlertDialog.Builder(context)
                .setMessage("确定取消收藏该游戏？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // callback must be non-null; it is first used only when a button is
                        // tapped.
                        callback.onConfirm();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onCancel();
                    }
                })
                .show();
    }
}
