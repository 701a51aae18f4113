/*
 * Shows a full-screen, top-aligned guide overlay that closes on any tap and then reports back.
 * show() builds the dialog, stretches its window to match the parent and displays it. The
 * constructor inflates the layout and routes taps on the whole view to dismiss(). dismiss() closes
 * the window, calls the caller's callback and then calls ConfigManager's markAccelModeGuideShown,
 * so every close path runs both steps.
 */
package cn.valnetia.gamemaster.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.data.ConfigManager;

public class AccelModeGuiderDialog extends Dialog {

    public interface AccelModeGuideDismissCallback {
        void onDismiss();
    }

    private AccelModeGuideDismissCallback dismissCallback;

    public static void show(@NonNull Activity activity, AccelModeGuideDismissCallback callback) {
        AccelModeGuiderDialog dialog = new AccelModeGuiderDialog(activity, callback);
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            params.gravity = Gravity.TOP;
            window.setAttributes(params);
        }
        dialog.show();
    }

    private AccelModeGuiderDialog(@NonNull Activity activity, AccelModeGuideDismissCallback callback) {
        super(activity, R.style.TransDialogTheme);
        this.dismissCallback = callback;

        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_acc_mode_guider, null);
        setContentView(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

    }

    @Override
    public void dismiss() {
        super.dismiss();
        // The callback is invoked with no null check, so show() must be given a non-null callback.
        // Dialog.cancel() also ends in dismiss(), so a back press runs the callback and the
        // marking too.
        dismissCallback.onDismiss();
        ConfigManager.getInstance().markAccelModeGuideShown();
    }
}
