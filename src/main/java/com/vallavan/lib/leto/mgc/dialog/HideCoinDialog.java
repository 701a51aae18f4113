/*
 * Shows a title and message with an OK button and an optional cancel button. Each button passes
 * BUTTON_POSITIVE or BUTTON_NEGATIVE to the optional listener, then dismisses the dialog. The
 * shorter constructors chain to the full one with no cancel button and no listener.
 */
package com.vallavan.lib.leto.mgc.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.vallavan.lib.leto.utils.DeviceInfo;
import com.vallavan.lib.leto.widget.ClickGuard;
import com.pelnefen.game.base.util.MResource;

@Keep
public class HideCoinDialog extends Dialog {
    private TextView _msgLabel;
    private TextView _okButton;
    private TextView _cancelButton;
    /**
     * May be null. The buttons then only dismiss the dialog.
     */
    private DialogInterface.OnClickListener _listener;

    /**
     * Shows only the OK button and has no listener.
     */
    public HideCoinDialog(@NonNull Context context, String title, String msg) {
        this(context, title, msg, false);
    }

    public HideCoinDialog(@NonNull Context context, String title, String msg, boolean showCancelButton) {
        this(context, title, msg, showCancelButton, null);
    }

    public HideCoinDialog(@NonNull Context context, String title, String msg, boolean showCancelButton, DialogInterface.OnClickListener listener) {
        super(context, MResource.getIdByName(context, "R.style.LetoCustomDialog"));

        View view = LayoutInflater.from(context).inflate(MResource
                .getIdByName(context, "R.layout.leto_mgc_dialog_hide_coin"), null);

        _listener = listener;
        TextView _titleLabel = (TextView) view.findViewById(MResource
                .getIdByName(context, "R.id.title"));
        _msgLabel = (TextView) view.findViewById(MResource
                .getIdByName(context, "R.id.msg"));
        _cancelButton = (TextView) view.findViewById(MResource
                .getIdByName(context, "R.id.cancel"));
        _okButton = (TextView) view.findViewById(MResource
                .getIdByName(context, "R.id.ok"));

        _titleLabel.setText(title);
        _msgLabel.setText(msg);

        // The cancel button is hidden rather than removed, so setCancelButtonText still works on
        // it.
        if (!showCancelButton) {
            _cancelButton.setVisibility(View.GONE);
        }

        _cancelButton.setOnClickListener(new ClickGuard.GuardedOnClickListener() {
            @Override
            public boolean onClicked() {
                // The listener is called before dismiss, while the dialog is still showing.
                if (_listener != null) {
                    _listener.onClick(HideCoinDialog.this, DialogInterface.BUTTON_NEGATIVE);
                }
                HideCoinDialog.this.dismiss();
                return true;
            }
        });

        _okButton.setOnClickListener(new ClickGuard.GuardedOnClickListener() {
            @Override
            public boolean onClicked() {
                if (_listener != null) {
                    _listener.onClick(HideCoinDialog.this, DialogInterface.BUTTON_POSITIVE);
                }
                HideCoinDialog.this.dismiss();
                return true;
            }
        });

        setContentView(view);

        // Touching outside does not close the dialog, so it closes only through a button or back.
        setCanceledOnTouchOutside(false);

        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        // The width is set on the window's current attributes after setContentView.
        lp.width = DeviceInfo.getWidth(context);
    }

    /**
     * Changes only the button text. The button still passes BUTTON_POSITIVE.
     */
    public void setOkButtonText(String text) {
        this._okButton.setText(text);
    }

    public void setCancelButtonText(String text) {
        this._cancelButton.setText(text);
    }
}
