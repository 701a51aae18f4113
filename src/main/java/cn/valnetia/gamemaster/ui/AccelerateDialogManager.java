package cn.valnetia.gamemaster.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.data.AppSettings;
import cn.valnetia.gamemaster.dialog.AccelUpgradeDialog;
import cn.valnetia.gamemaster.dialog.CenteredDialog2;
import cn.valnetia.gamemaster.dialog.ModeNotEffectDialog;
import cn.valnetia.gamemaster.dialog.StyledDialog;
import cn.valnetia.gamemaster.netcheck.NetCheckController;
import cn.valnetia.gamemaster.statistic.UmengStatistic;
import cn.valnetia.gamemaster.tools.DalvolinVpnClient;
import cn.valnetia.gamemaster.ui.uiutils.ClipboardUtils;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;

import com.dalvolin.common.data.Constants;
import com.dalvolin.common.net.NetUtils;
import com.dalvolin.common.net.NetworkMonitor;

public class AccelerateDialogManager {

    private final static AccelerateDialogManager INSTANCE = new AccelerateDialogManager();

    public static AccelerateDialogManager getInstance() {
        return INSTANCE;
    }

    private boolean promptShown;

    private AccelerateDialogManager() {
    }

    private static void openNetworkSettings(Activity activity, DialogInterface dialog, int which) {
        ClipboardUtils.openWifiSettings(activity);
    }

    private static void dismissDialog(CenteredDialog2 dialog, DialogInterface innerDialog, int which) {
        dialog.dismiss();
    }

    private static void openMobileSettingsAndReport(Activity activity, DialogInterface dialog, int which) {
        ClipboardUtils.openMobileNetworkSettings(activity);
        UmengStatistic.sendEvent(activity, UmengStatistic.StatisticEvent.PAGE_MODE_NOEFFECT_PROMPT_OPEN4G_CLOSE, "1");
    }

    private static void cancelMobileAlert(MobileNetworkAlertDialog dialog, Activity activity, DialogInterface innerDialog, int which) {
        dialog.dismiss();
        UmengStatistic.sendEvent(activity, UmengStatistic.StatisticEvent.PAGE_MODE_NOEFFECT_PROMPT_OPEN4G_CLOSE, "0");
    }

    private void onMobileAlertConfirm(ModeNotEffectDialog dialog, Activity activity, View v) {
        dialog.dismiss();
        showDualWifiSettingDialog(activity);
        UmengStatistic.sendEvent(activity, UmengStatistic.StatisticEvent.PAGE_MODE_NOEFFECT_PROMPT_OPEN4GORAUXWIFI_CLOSE, "2");
    }

    private static void onMobileSettingsClick(ModeNotEffectDialog dialog, Activity activity, View v) {
        dialog.dismiss();
        ClipboardUtils.openMobileNetworkSettings(activity);
        UmengStatistic.sendEvent(activity, UmengStatistic.StatisticEvent.PAGE_MODE_NOEFFECT_PROMPT_OPEN4GORAUXWIFI_CLOSE, "1");
    }

    private static void onMobileAlertCancel(ModeNotEffectDialog dialog, View v) {
        dialog.dismiss();
    }

    public static boolean isAccelModeAvailableAt(int index, Context context) {
        Constants.AccelMode accelMode = Constants.AccelMode.values()[index];
        return isAccelModeAvailable(accelMode, context);
    }

    /**
     * 判断指定AccelMode是否可用.
     *
     * @param accelMode 加速模式
     * @param context   上下文
     * @return true：可用，false：不可用
     */
    public static boolean isAccelModeAvailable(Constants.AccelMode accelMode, Context context) {
        if (!DalvolinVpnClient.isDeviceSupportDualWifi()) {
            return false;
        }
        if (accelMode != Constants.AccelMode.ACCEL_MODE_ATHLETICS) {
            return false;
        }
        NetUtils.ConnectionType connectionType =
                NetUtils.getConnectionType(context, DalvolinVpnClient.isDualWifiAvailable());
        return connectionType == NetUtils.ConnectionType.DUAL_WIFI
                || connectionType == NetUtils.ConnectionType.WIFI_AND_MOBILE;
    }

    /**
     * 依据当前连接的网络类型，显示相应的加速通道升级弹窗
     *
     * @param activity 需要显示弹窗的Activity
     */
    public static void showChannelUpgradePopup(Activity activity) {
        NetUtils.ConnectionType connectionType =
                NetUtils.getConnectionType(activity, DalvolinVpnClient.isDualWifiAvailable());
        switch (connectionType) {
            case DUAL_WIFI: {
                UmengStatistic.sendEventWithFormattedValue(activity,
                        "accelerate_treble_channel_upgrade_popup", "popupType", "");
                AccelUpgradeDialog.showUpgradeDialog(activity, AccelUpgradeDialog.UpgradeType.NETWORK_4G);
                break;
            }
            case WIFI_AND_MOBILE: {
                UmengStatistic.sendEventWithFormattedValue(activity,
                        "accelerate_treble_channel_upgrade_popup", "popupType", "");
                AccelUpgradeDialog.showUpgradeDialog(activity, AccelUpgradeDialog.UpgradeType.DUAL_WIFI);
                break;
            }
            default:
                break;
        }
    }

    private void showMobileNetworkAlert(final Activity activity,
                                        final Constants.AccelMode accelMode) {
        if (UiUtils.isActivityGone(activity)) {
            return;
        }
        // 不是双Wifi网络的状态下（比如移动网络或者普通Wifi），如果此时开启加速
        // 给用户一个提示，允许他取消
        MobileNetworkAlertDialog dialog = new MobileNetworkAlertDialog(activity);

        int titleResId = Constants.AccelMode.ACCEL_MODE_ATHLETICS == accelMode
                ? R.string.dialog_athletics_network_alert_title
                : R.string.dialog_stable_network_alert_title;
        dialog.setTitleResId(titleResId);

        int messageResId = Constants.AccelMode.ACCEL_MODE_ATHLETICS == accelMode
                ? R.string.dialog_mobile_network_alert_message_1_1
                : R.string.dialog_mobile_network_alert_message_1_2;
        dialog.setMessageResId(messageResId);

        dialog.setPositiveButton(R.string.dialog_mobile_network_alert_to_open,
                (innerDialog, which) ->
                        openMobileSettingsAndReport(activity, innerDialog, which));

        dialog.setNegativeButton(R.string.cancel,
                (innerDialog, which) ->
                        cancelMobileAlert(dialog, activity, innerDialog, which));

        dialog.show();
    }

    private void showBottomNetworkAlert(final Activity activity,
                                        final Constants.AccelMode accelMode) {
        if (UiUtils.isActivityGone(activity)) {
            return;
        }

        ModeNotEffectDialog dialog = new ModeNotEffectDialog(activity);

        int titleResId = Constants.AccelMode.ACCEL_MODE_ATHLETICS == accelMode
                ? R.string.dialog_athletics_network_alert_title
                : R.string.dialog_stable_network_alert_title;

        String str = activity.getString(titleResId);
        dialog.setTitleText(str);
        dialog.setDualWifiListener(v -> onMobileAlertConfirm(dialog, activity, v));
        dialog.setOpen4gListener(v -> onMobileSettingsClick(dialog, activity, v));
        dialog.setCancelListener(v -> onMobileAlertCancel(dialog, v));

        dialog.show();
    }

    /**
     * 检测显示“开启双wifi/开启4G”弹框
     *
     * @param activity  需要显示该弹窗的Activity
     * @param foremast  是否来自模式页
     * @param accelMode 加速模式
     */
    void checkAndShowAccelPrompt(@NonNull Activity activity, boolean foremast,
                                 @NonNull Constants.AccelMode accelMode) {
        promptShown = true;
        boolean suitable = NetCheckController.shouldShowNetworkPrompt(activity,
                NetworkMonitor.getInstance(), AppSettings.getInstance());
        if (suitable) {
            showAccelPromptForMode(activity, accelMode, foremast);
        } else if (isAccelModeAvailable(accelMode, activity)) {
            showChannelUpgradePopup(activity);
        }
    }

    public boolean isPromptShown() {
        return promptShown;
    }

    public void setPromptShown(boolean promptShown) {
        this.promptShown = promptShown;
    }

    /**
     * 显示模式未生效提示
     *
     * @param activity 需要显示该提示的Activity
     * @param mode     模式
     * @param byUser   是否来自模式页
     */
    public void showAccelPromptForMode(Activity activity, Constants.AccelMode mode, boolean byUser) {
        if (UiUtils.isActivityGone(activity)) {
            return;
        }
        if (DalvolinVpnClient.isDeviceSupportDualWifi()) {
            String value = byUser ? "mode" : "frontpage";
            UmengStatistic.sendEvent(activity, UmengStatistic.StatisticEvent.PAGE_MODE_NOEFFECT_PROMPT_OPEN4GORAUXWIFI, value);
            showBottomNetworkAlert(activity, mode);
        } else {
            String value = byUser ? "mode" : "frontpage";
            UmengStatistic.sendEvent(activity, UmengStatistic.StatisticEvent.PAGE_MODE_NOEFFECT_PROMPT_OPEN4G, value);
            showMobileNetworkAlert(activity, mode);
        }
    }

    public void showDualWifiSettingDialog(Activity activity) {
        if (UiUtils.isActivityGone(activity)) {
            return;
        }
        CenteredDialog2 dialog = new CenteredDialog2(activity);
        dialog.inflateCustomView(R.layout.dialog_dual_wifi_setting_custom_layout);
        dialog.setTitle(R.string.dialog_open_dual_wifi_title);

        dialog.setPositiveButton(R.string.dialog_open_dual_wifi_to_open,
                (innerDialog, which) -> openNetworkSettings(activity, innerDialog, which));

        dialog.setNegativeButton(R.string.cancel,
                (innerDialog, which) -> dismissDialog(dialog, innerDialog, which));

        dialog.show();
    }

    /**
     * 普通的开启4G弹框
     */
    public static class MobileNetworkAlertDialog extends StyledDialog {
        private final TextView messageView;
        private final TextView titleView;

        public MobileNetworkAlertDialog(Activity activity) {
            super(activity);
            View view = inflateCustomView(R.layout.dialog_open_mobile_network);
            titleView = view.findViewById(R.id.open_mobile_network_title);
            messageView = view.findViewById(R.id.open_mobile_network_message);
            super.titleView.setVisibility(View.GONE);
            this.setCanceledOnTouchOutside(false);
        }

        public void setMessageResId(@StringRes int resId) {
            this.messageView.setText(resId);
        }

        public void setTitleResId(@StringRes int resId) {
            this.titleView.setText(resId);
        }
    }  // class MobileNetworkAlertDialog
}
