/*
 * Builds a two-button upgrade prompt, offered either for mobile data or for dual Wi-Fi. The static
 * showUpgradeDialog is the only way to create one, since the constructor is private. The upgrade
 * type picks both the positive button's text and its action: mobile network settings for
 * NETWORK_4G, otherwise the dual Wi-Fi setting dialog. The negative button only dismisses.
 */
package cn.valnetia.gamemaster.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.Gravity;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.ui.AccelerateDialogManager;
import cn.valnetia.gamemaster.ui.uiutils.ClipboardUtils;

/**
 * 加速 - 升级提示弹框
 */
public class AccelUpgradeDialog extends StyledDialog {

    public enum UpgradeType {
        NETWORK_4G,
        DUAL_WIFI
    }

    private AccelUpgradeDialog(Activity activity) {
        super(activity);
        super.setMessageGravity(Gravity.CENTER);
    }

    /**
     * Returns empty text for any type without a case here.
     */
    private String buttonText(UpgradeType type) {
        switch (type) {
            case NETWORK_4G:
                return getActivity().getString(R.string.dialog_acc_upgrade_new_right_bt_open_4g);
            case DUAL_WIFI:
                return getActivity().getString(R.string.dialog_acc_upgrade_new_right_bt_open_double_wifi);
            default:
                return "";
        }
    }

    /**
     * Any type other than NETWORK_4G, not only DUAL_WIFI, gets the Wi-Fi action.
     */
    private DialogInterface.OnClickListener createClickListener(UpgradeType type) {
        if (type == UpgradeType.NETWORK_4G) {
            return this::openMobileNetworkSettings;
        }
        return this::openWifiSettings;
    }

    /**
     * Each positive action dismisses this prompt before opening the next screen.
     */
    private void openMobileNetworkSettings(DialogInterface dialog, int which) {
        dialog.dismiss();
        ClipboardUtils.openMobileNetworkSettings(getActivity());
    }

    private void openWifiSettings(DialogInterface dialog, int which) {
        dialog.dismiss();
        AccelerateDialogManager.getInstance().showDualWifiSettingDialog(getActivity());
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * The button text and listener come from instance methods, so the dialog is created first.
     * Title, message and both buttons are set before show.
     */
    public static void showUpgradeDialog(Activity activity, UpgradeType type) {
        final AccelUpgradeDialog dialog = new AccelUpgradeDialog(activity);
        final String title = activity.getString(R.string.dialog_acc_upgrade_new_title);
        final String leftButtonText = activity.getString(R.string.cancel);
        final String rightButtonText = dialog.buttonText(type);
        final DialogInterface.OnClickListener rightListener = dialog.createClickListener(type);
        dialog.setTitle(title);
        dialog.setMessageRes(R.string.dialog_acc_upgrade_new_content);
        dialog.setNegativeButton(leftButtonText, (d, i) -> AccelUpgradeDialog.dismissDialog(d, i));
        dialog.setPositiveButton(rightButtonText, rightListener);
        dialog.show();
    }
}
