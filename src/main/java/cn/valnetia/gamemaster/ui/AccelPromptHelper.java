/*
 * Builds and shows the acceleration prompt dialogs and reports which button the user picked, and
 * also answers whether such prompts or network types apply right now. The operator-network dialog
 * shares the static noMoreReminder flag between its checkbox listener and its button handlers. Its
 * negative button, its back-press handler and recordPromptChoice all report the choice through
 * reportAccelPrompt, which tags each event with the current connection kind. shouldShowAccelPrompt
 * and isNetworkTypeAllowed only read settings, the accel mode and VPN client state, and show
 * nothing. Every member is static except the abstract onAccelStateChanged.
 */
package cn.valnetia.gamemaster.ui;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.data.AppSettings;
import cn.valnetia.gamemaster.dialog.CenteredDialog2;
import cn.valnetia.gamemaster.dialog.CheckPromptDialog;
import cn.valnetia.gamemaster.statistic.UmengStatistic;
import cn.valnetia.gamemaster.tools.NetworkTypeParser;
import cn.valnetia.gamemaster.tools.DalvolinVpnClient;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;

import com.dalvolin.common.data.Constants;
import com.dalvolin.common.net.IspTypes;
import com.dalvolin.common.net.NetworkMonitor;
import com.dalvolin.common.utils.DalvolinEnvUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps no instance state, so a subclass only has to supply onAccelStateChanged; all dialogs and
 * checks are reached statically.
 */
public abstract class AccelPromptHelper {

    /**
     * In showPreventStopTutorial, onSkip fires for the skip button and for back, and onSetting
     * fires for the setting button; showMobileFdErrorDialog only ever calls onSkip.
     */
    public interface PromptCallback {
        void onSkip();

        void onSetting();
    }

    /**
     * showOperatorAccelDialog calls onConfirm only for the negative button and for back, never for
     * the positive button.
     */
    public interface OperatorCallback {
        void onConfirm();
    }

    /**
     * Static, so a ticked state set in one operator dialog still holds in the next one until its
     * checkbox fires again.
     */
    private static boolean noMoreReminder = false;

    public abstract void onAccelStateChanged(boolean vpnStarted);

    //运营商网络下加速游戏的提示弹框
    public static void showOperatorAccelDialog(Activity activity, OperatorCallback operatorCallback) {
        CheckPromptDialog dialog = new CheckPromptDialog(activity);
        dialog.setTitle(R.string.dialog_accel_game_when_operator_title);
        dialog.setMessage(R.string.dialog_accel_game_when_operator_message);

        // Dismisses, then notifies the caller, then records the choice as "no" or "no_no_more"
        // depending on the checkbox.
        dialog.setNegativeButton(R.string.btn_accel_operator_negative, (d, w) -> {
            d.dismiss();
            operatorCallback.onConfirm();
            recordPromptChoice(activity.getApplicationContext());
        });

        // Opens ActivityMore and does not call operatorCallback; if the checkbox is ticked it also
        // marks "acclHint" as shown, the same key the negative path marks.
        dialog.setPositiveButton(R.string.btn_accel_operator_positive, (d, w) -> {
            d.dismiss();
            ActivityMore.start(activity, false);
            if (noMoreReminder) {
                ActivityMyOperate.markDialogShown(activity, "acclHint");
                reportAccelPrompt(activity.getApplicationContext(), "yes_no_more");

            } else {
                reportAccelPrompt(activity.getApplicationContext(), "yes");
            }
        });

        // Back is handled exactly like the negative button: callback plus the same recorded
        // choice.
        dialog.setOnCancelListener(d -> {
            d.dismiss();
            operatorCallback.onConfirm();
            recordPromptChoice(activity.getApplicationContext());
        });

        dialog.setPromptListener((buttonView, isChecked) -> {
            noMoreReminder = isChecked;
        });

        // Touching outside cannot close the dialog, so it always ends through one of the three
        // handlers above.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Shared by the negative button and back so that both mark "acclHint" and send the same option
     * values.
     */
    private static void recordPromptChoice(Context context) {
        if (noMoreReminder) {
            //记录不再提示
            ActivityMyOperate.markDialogShown(context, "acclHint");
            reportAccelPrompt(context, "no_no_more");
        } else {
            reportAccelPrompt(context, "no");
        }
    }


    public static void showMobileFdErrorDialog(@NonNull Activity activity,
                                               @NonNull PromptCallback callback) {
        // A gone activity returns before the shown flag is set, so the dialog stays eligible for a
        // later call.
        if (UiUtils.isActivityGone(activity)) {
            return;
        }
        // Marked before the dialog appears, so it counts as shown even when the user backs out at
        // once.
        AppSettings.getInstance().markMobileFdErrorShown();
        CenteredDialog2 dialog = new CenteredDialog2(activity);
        dialog.setTitle(R.string.dialog_mobile_fd_error_title);
        dialog.setMessage(R.string.dialog_mobile_fd_error_content);
        // Opens the tutorial without calling either callback method.
        dialog.setPositiveButton(R.string.dialog_mobile_fd_error_positive, (d, w) -> {
            UiUtils.launchActivityWithSourceName(activity, ActivityTutorial.class, ActivityTutorial.FROM_MAIN_FRAGMENT);
        });
        dialog.setNegativeButton(R.string.cancel, (d, w) -> {
            callback.onSkip();
        });
        dialog.setOnCancelListener(d -> {
            callback.onSkip();
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * A null context sends nothing. The connection kind is chosen in order: wifi wins over mobile,
     * so with both connected the value is "wifi", and with neither it falls to the third value.
     */
    public static void reportAccelPrompt(Context context, String option) {
        if (context == null) {
            return;
        }
        Map<String, String> params = new HashMap<>(2);
        if (NetworkMonitor.getInstance().isWifiConnected()) {
            params.put("acccel_prompt_type", "wifi");
        } else {
            if (NetworkMonitor.getInstance().isMobileConnected()) {
                params.put("acccel_prompt_type", "4g");
            } else {
                params.put("acccel_prompt_type", "unkonwn");
            }
        }
        params.put("acccel_prompt_option", option);
        UmengStatistic.sendEvent(context, UmengStatistic.StatisticEvent.OTHERS_OPERATOR_SETTING_ACCCEL_PROMPT, params);
    }

    /**
     * All four checks must pass: the environment is enabled, the mode is STABLE or ATHLETICS, the
     * operator prompt is not disabled, and the ISP code equals 2002; any other code returns false.
     */
    public static boolean shouldShowAccelPrompt() {
        if (!DalvolinEnvUtils.isEnabled()) {
            return false;
        }
        int accelMode = ActivityAccelMode.getAccelMode();
        // The int mode is compared with enum ordinals, so reordering the AccelMode constants
        // changes which modes pass.
        if (Constants.AccelMode.ACCEL_MODE_STABLE.ordinal() != accelMode && Constants.AccelMode.ACCEL_MODE_ATHLETICS.ordinal() != accelMode) {
            return false;
        }
        if (AppSettings.getInstance().isOperatorPromptDisabled()) {
            return false;
        }
        int type = DalvolinVpnClient.getIspCode();
        return 2002 == type;
    }

    /**
     * Returns whether the dialog was shown, so a false result tells the caller that no callback
     * will fire; this happens when the no-show box was saved earlier or the activity is gone.
     */
    public static boolean showPreventStopTutorial(@NonNull Activity activity, @NonNull PromptCallback callback) {
        boolean showCondition = !(AppSettings.getInstance().hasClickNoShowAccPreventStopTutorial() || UiUtils.isActivityGone(activity));
        if (showCondition) {
            CheckPromptDialog dialog = new CheckPromptDialog(activity);
            dialog.setTitle(R.string.dialog_acc_prevent_stop_tutorial_title);
            dialog.setMessage(R.string.dialog_acc_prevent_stop_tutorial_content);
            dialog.setNegativeButton(R.string.dialog_acc_prevent_stop_tutorial_negative,
                    (d, w) -> {
                        // Each button sends the click event with network params plus a "click" key
                        // before dismissing and notifying the caller.
                        HashMap<String, String> params = UmengStatistic.getNetworkParams(activity);
                        params.put("click", "skip");
                        UmengStatistic.sendEvent(activity, UmengStatistic.StatisticEvent.GUIDE_HOMEPAGE_PUP_ANTIOFFLINE_CLICK, params);
                        d.dismiss();
                        callback.onSkip();
                    });
            dialog.setPositiveButton(R.string.dialog_acc_prevent_stop_tutorial_positive,
                    (d, w) -> {
                        HashMap<String, String> params = UmengStatistic.getNetworkParams(activity);
                        params.put("click", "setting");
                        UmengStatistic.sendEvent(activity, UmengStatistic.StatisticEvent.GUIDE_HOMEPAGE_PUP_ANTIOFFLINE_CLICK, params);
                        d.dismiss();
                        callback.onSetting();
                    });
            // Back counts as a skip for the caller but sends no click event.
            dialog.setOnCancelListener(d -> {
                d.dismiss();
                callback.onSkip();
            });
            // The checkbox state decides whether the tutorial is disabled for later calls.
            dialog.setPromptText(R.string.dialog_acc_prevent_stop_tutorial_check_box, (buttonView, isChecked) -> {
                // Written on every toggle rather than when a button is pressed, so unticking
                // before closing turns the tutorial back on.
                AppSettings.getInstance().setHasClickNoShowAccPreventStopTutorial(isChecked);
            });
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            // The show event is sent only on the path where the dialog was actually shown.
            UmengStatistic.sendEvent(activity, UmengStatistic.StatisticEvent.GUIDE_HOMEPAGE_PUP_ANTIOFFLINE_SHOW, UmengStatistic.getNetworkParams(activity));
        }
        return showCondition;
    }

    /**
     * Falls back to true whenever data is missing or malformed: no allowed types, empty network
     * info, fewer than two dot-separated parts, a non-numeric first part, or neither wifi nor
     * mobile connected. The info string is read as "<ispType>.<networkType>".
     */
    public static boolean isNetworkTypeAllowed() {
        String[] allowedTypes = NetworkTypeParser.parseNetworkTypes();
        if (allowedTypes == null) {
            return true;
        }
        String info = DalvolinVpnClient.getNetworkInfo();
        if (TextUtils.isEmpty(info)) {
            return true;
        }
        // The dot is escaped because split takes a regex; "3.5" splits to ["3","5"], while an
        // unescaped "." would match every character and leave an empty array.
        String[] split = info.split("\\.");
        if (split.length < 2) {
            return true;
        }
        try {
            String networkType = split[1];
            int ispType = Integer.parseInt(split[0]);
            if (NetworkMonitor.getInstance().isWifiConnected()) {
                // On wifi, index 0 of allowedTypes applies: the network passes if the ISP type is
                // neither WIFI nor UNKNOWN, if allowedTypes[0] is "0", or if it equals the network
                // type part.
                return !(ispType == IspTypes.Isp.WIFI.value || ispType == IspTypes.Isp.UNKNOWN.value)
                        || "0".equals(allowedTypes[0])
                        || allowedTypes[0].equals(networkType);
            }
            // On mobile, index 1 applies, so allowedTypes needs two entries here; only
            // NumberFormatException is caught below.
            if (NetworkMonitor.getInstance().isMobileConnected()) {
                // Passes if the ISP type is below the MOBILE_2G value and not UNKNOWN, if
                // allowedTypes[1] is "0", or if it equals the network type part.
                return !(ispType >= IspTypes.Isp.MOBILE_2G.value || ispType == IspTypes.Isp.UNKNOWN.value)
                        || "0".equals(allowedTypes[1])
                        || allowedTypes[1].equals(networkType);
            }
            return true;
        } catch (NumberFormatException ignored) {
            return true;
        }
    }
}
