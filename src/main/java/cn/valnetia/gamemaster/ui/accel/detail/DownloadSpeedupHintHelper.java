/*
 * Shows a one-button hint dialog about game download speedup while the activity is still alive;
 * the button dismisses it, and touches outside do not.
 */
package cn.valnetia.gamemaster.ui.accel.detail;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.dialog.StyledDialog;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;

public class DownloadSpeedupHintHelper {

    private static void onConfirmClicked(StyledDialog dialog, DialogInterface dialogInterface, int i) {
        // Closes the captured StyledDialog itself.
        dialog.dismiss();
    }

    public static void showDownloadSpeedupHint(@Nullable Activity activity) {
        // A gone activity means no dialog is built.
        if (UiUtils.isActivityGone(activity)) return;

        final StyledDialog dialog = new StyledDialog(activity);
        dialog.setTitle(R.string.helpful_hint);
        dialog.setMessageRes(R.string.game_download_speedup);
        dialog.setPositiveButton(
                R.string.dialog_button_got,
                (dialog1, which) -> onConfirmClicked(dialog, dialog1, which));
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
}
