/*
 * Keeps at most one not-supported notice in a static field, so repeated requests while it is
 * showing do not stack dialogs. Confirming or calling dismissCurrent closes it and clears the
 * field.
 */
package cn.valnetia.gamemaster.dialog;

import android.app.Activity;
import android.content.DialogInterface;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;

/**
 * Google Pay 不支持时弹窗提示
 */
public class GooglePayNotSupportDialog {

    private static CenteredDialog3 dialog;

    private static void onConfirmClick(DialogInterface dialog, int which) {
        dismissCurrent();
    }

    /**
     * The field is cleared even when the dialog was not showing, so the next request builds a new
     * one for its own activity.
     */
    public static void dismissCurrent() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }

    public static void showNotSupportDialog(Activity activity) {
        // Nothing is built or shown when UiUtils reports the activity gone.
        if(UiUtils.isActivityGone(activity)){
            return;
        }
        // A dialog that is not showing is rebuilt for the given activity. If it is
        // already showing, nothing happens.
        if (dialog == null || !dialog.isShowing()) {
            dialog = new CenteredDialog3(activity);
            dialog.setTitle(activity.getString(R.string.dialog_google_pay_not_support_title));
            dialog.setMessage(activity.getString(R.string.dialog_google_pay_not_support_message));
            dialog.setPositiveButton(R.string.i_known, (d,i) -> onConfirmClick(d,i));
        }
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }
}
