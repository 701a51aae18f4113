/*
 * Confirmation dialog for stopping acceleration. Its custom view is inflated in the constructor,
 * and updateContent fills the text by putting the current mode's name into one of two format
 * strings, chosen by whether the device supports dual Wi-Fi.
 */
package cn.valnetia.gamemaster.dialog;

import android.app.Activity;
import android.widget.TextView;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.tools.DalvolinVpnClient;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;

public class StopAccelDialog extends StyledDialog {
    private final TextView stopContentText;

    public StopAccelDialog(Activity activity) {
        super(activity);
        stopContentText = inflateCustomView(R.layout.layout_stop_accel).findViewById(R.id.stop_acc_content);
        // The button colour is set only while the activity is still present.
        if (!UiUtils.isActivityGone(activity)) {
            setPositiveButtonColor(activity.getResources().getColor(R.color.color_FF5454));
        }
    }

    public void updateContent(Activity activity, int mode) {
        // Mode 0 maps to ordinary and 1 to stable; any other value maps to athletics.
        String modeStr = UiUtils.getStringById(activity, mode == 0 ? R.string.view_accel_mode_ordinary : mode == 1 ? R.string.view_accel_mode_stable : R.string.view_accel_mode_athletics);
        String formatStr = DalvolinVpnClient.isDeviceSupportDualWifi() ? UiUtils.getStringById(activity, R.string.dialog_stop_accel_content_2) : UiUtils.getStringById(activity, R.string.dialog_stop_accel_content_1);
        // Both format strings take the mode name as their only argument.
        stopContentText.setText(String.format(formatStr, modeStr));
    }
}
