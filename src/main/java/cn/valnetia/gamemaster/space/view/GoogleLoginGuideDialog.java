/*
 * Shows a dialog that offers a Google login, built from an inflated layout with three clickable
 * views. Only the "go" view starts the login through SpaceSandboxHelper before closing; the other
 * two just close the dialog.
 */
package cn.valnetia.gamemaster.space.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.space.SpaceSandboxHelper;

import com.brisario.viewcommon.dialog.BaseDialog;

public class GoogleLoginGuideDialog extends BaseDialog implements View.OnClickListener {
    private final String sourceTag;

    public GoogleLoginGuideDialog(@NonNull Activity context, String sourceTag) {
        super(context, R.style.AppMainPageDialogTheme);
        this.sourceTag = sourceTag;
        View rootView = LayoutInflater.from(context).inflate(R.layout.dialog_space_google_login_guide_layout, null);
        rootView.findViewById(R.id.exit).setOnClickListener(this);
        rootView.findViewById(R.id.space_guide_dialog_go).setOnClickListener(this);
        rootView.findViewById(R.id.google_dialog_cancel).setOnClickListener(this);
        setContentView(rootView);
        setWindow(context);
        // Tapping outside the dialog does not close it, so the user has to pick one of the wired
        // views.
        setCanceledOnTouchOutside(false);
    }

    @Override
    @SuppressLint("NonConstantResourceId")
    public void onClick(View v) {
        // Any view other than the go button, here the exit and cancel views, only dismisses. The
        // go button calls loginGoogle first and then dismisses, so the login call is made while
        // the dialog is still showing.
        if (v.getId() != R.id.space_guide_dialog_go) {
            dismiss();
        } else {
            SpaceSandboxHelper.loginGoogle();
            dismiss();
        }
    }
}
