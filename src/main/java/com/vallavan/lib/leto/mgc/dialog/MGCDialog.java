/*
 * Shows a modal message with a title and an OK button, plus an optional cancel button. The shorter
 * constructors delegate to the full one with no cancel button or no listener. Either button first
 * passes the dialog and BUTTON_POSITIVE or BUTTON_NEGATIVE to the optional listener, then
 * dismisses.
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
public class MGCDialog extends Dialog {

    private TextView _msgLabel;
    private TextView _cancelButton;
    private TextView _okButton;
    /**
     * May be null; the buttons then only dismiss.
     */
    private DialogInterface.OnClickListener _listener;
    public MGCDialog(@NonNull Context context, String title, String msg) {
        this(context, title, msg, false, null);
    }
    public MGCDialog(@NonNull Context context, String title, String msg, boolean showCancel) {
        this(context, title, msg, showCancel, null);
    }
    public MGCDialog(@NonNull Context context, String title, String msg, boolean showCancel, DialogInterface.OnClickListener lister) {
        super(context, MResource.getIdByName(context, "R.style.LetoCustomDialog"));
        final LayoutInflater in = LayoutInflater.from(context);
        int id = MResource.getIdByName(context, "R.layout.leto_mgc_dialog_custom");
        final View view = in.inflate(id, null);
        _listener = lister;
        final TextView titleLabel = (TextView) view.findViewById(MResource.getIdByName(context, "R.id.title"));
        _msgLabel = (TextView) view.findViewById(MResource.getIdByName(context, "R.id.msg"));
        _cancelButton = (TextView) view.findViewById(MResource.getIdByName(context, "R.id.cancel"));
        _okButton = (TextView) view.findViewById(MResource.getIdByName(context, "R.id.ok"));
        titleLabel.setText(title);
        _msgLabel.setText(msg);
        // A hidden cancel button keeps its click handler, so only its visibility changes.
        if (!showCancel) {
            _cancelButton.setVisibility(View.GONE);
        }
        _cancelButton.setOnClickListener(new ClickGuard.GuardedOnClickListener() {
            @Override
            public boolean onClicked() {
                // The listener runs before dismiss, while the dialog is still showing.
                if (_listener != null) {
                    _listener.onClick(MGCDialog.this, BUTTON_NEGATIVE);
                }
                MGCDialog.this.dismiss();
                return true;
            }
        });
        _okButton.setOnClickListener(new ClickGuard.GuardedOnClickListener(){
            @Override
            public boolean onClicked() {
                if (_listener != null) {
                    _listener.onClick(MGCDialog.this, BUTTON_POSITIVE);
                }
                MGCDialog.this.dismiss();
                return true;
            }
        });
        setContentView(view);
        // Only the buttons close the dialog, since touches outside it are ignored.
        setCanceledOnTouchOutside(false);
        final Window window = getWindow();
        final WindowManager.LayoutParams attrs = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        // Sets the width in the window's attribute object to the full device width.
        attrs.width = DeviceInfo.getWidth(context);
    }

    /**
     * The button views exist once the constructor returns, so the labels can be changed at any
     * time afterwards.
     */
    public void setOkButtonText(String text) {
        _okButton.setText(text);
    }

    public void setCancelButtonText(String text) {
        _cancelButton.setText(text);
    }
}
