package com.pelnefen.game.base.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

/**
 * Why a game could not be opened, with "retry" (confirm) and, when set, a cancel button. The
 * buttons' clicks go to the listeners given; they close the dialog themselves.
 */
public class ErrorDialog extends AlertDialog {

    private View.OnClickListener confirmListener;
    private View.OnClickListener cancelListener;
    private String cancelText;

    public ErrorDialog(Context context) {
        super(context);
        setCancelable(false);
    }

    public void setConfirmListener(View.OnClickListener listener) {
        confirmListener = listener;
    }

    public void setCancelListener(View.OnClickListener listener) {
        cancelListener = listener;
    }

    public void setCancelText(String text) {
        cancelText = text;
    }

    @Override
    public void show() {
        setButton(BUTTON_POSITIVE, getContext().getString(android.R.string.ok), (OnClickListener) null);
        if (cancelText != null) {
            setButton(BUTTON_NEGATIVE, cancelText, (OnClickListener) null);
        }
        super.show();
        getButton(BUTTON_POSITIVE).setOnClickListener(confirmListener);
        if (cancelText != null) {
            getButton(BUTTON_NEGATIVE).setOnClickListener(cancelListener);
        }
    }
}
