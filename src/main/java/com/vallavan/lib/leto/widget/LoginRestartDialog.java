package com.vallavan.lib.leto.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/** After a sign-in the server asks to start over: the user confirms and the game page reloads. */
public class LoginRestartDialog {

    public interface OnActionListener {
        void onAction(int reBind);
    }

    public void show(Context context, final OnActionListener listener) {
        new AlertDialog.Builder(context)
                .setMessage("账号已切换，将重新进入游戏")
                .setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onAction(1);
                    }
                })
                .show();
    }
}
