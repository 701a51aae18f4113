/*
 * Base class for "start acceleration" prompts: subclasses supply onAction, which runs when onEvent
 * receives event 15. isOperatorMatched compares the operator the user saved for Wi-Fi or mobile
 * with the one reported by the VPN client, and showOperatorPrompt asks the user to fix a mismatch.
 * Two instance fields tie these together: isOperatorMatched records the current network kind in
 * netType, and the dialog's check box writes noMoreChecked; reportPromptStat reads both to label
 * its statistics. Static helpers show the prevent-stop tutorial and the mobile fd error dialog and
 * decide when the latter is needed.
 */
package cn.valnetia.gamemaster.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.widget.CompoundButton;

import cn.valnetia.gamemaster.GlobalDefines;
import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.data.ConfigManager;
import cn.valnetia.gamemaster.dialog.CenteredDialog2;
import cn.valnetia.gamemaster.dialog.CheckPromptDialog;
import cn.valnetia.gamemaster.statistic.Statistic;
import cn.valnetia.gamemaster.tools.DalvolinVpnClient;
import cn.valnetia.gamemaster.tools.NetworkTypeParser;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;

import com.dalvolin.common.data.ServiceSettings;
import com.dalvolin.common.net.IspTypes;
import com.dalvolin.common.net.NetworkMonitor;

import java.util.HashMap;
import java.util.Map;

/**
 * “开启加速”提示框的基类
 */


public abstract class AccelPromptBase {

    /**
     * Flag that subclasses read and write through the package-private accessors; nothing in this
     * class acts on it.
     */
    private boolean prompted;
    /**
     * Stays DISCONNECT until isOperatorMatched reaches its Wi-Fi or mobile branch;
     * reportPromptStat labels anything other than WIFI or MOBILE_4G as "unkonwn".
     */
    private int netType = IspTypes.Isp.DISCONNECT.value;   // 进行提示获取的网络状态

    /**
     * Written only by the operator dialog's check box listener; nothing here resets it, so it
     * keeps its last value for this instance.
     */
    private boolean noMoreChecked = false;  // 提示运营商界面，是否选择下次不再提示

    boolean getPrompted() {
        return prompted;
    }

    void setPrompted(boolean value) {
        this.prompted = value;
    }

    void dispatchAction() {
        onAction();
    }

    abstract public void onAction();

    /**
     * Only event 15 runs the subclass action; every other value is ignored.
     */
    void onEvent(int accelEvent) {
        switch (accelEvent) {
            case 15:
                dispatchAction();
                break;
            default:
                break;
        }
    }

    /**
     * 判断当前加载状态，是否需要根据运营商的情况进行提示
     */
    boolean isOperatorMatched() {

        // Returns true (no prompt needed) whenever any input is missing or unusable; false only
        // when the saved operator differs from the detected one. When the saved array is non-null,
        // index 0 (Wi-Fi) and index 1 (mobile) must both exist.
        String[] ispsSetSave = NetworkTypeParser.parseNetworkTypes();
        if (ispsSetSave == null)
            return true;

        String ispSetLoaded = DalvolinVpnClient.getNetworkInfo();
        if (TextUtils.isEmpty(ispSetLoaded))
            return true;

        // The loaded string is "<network type>.<operator>", split on a literal dot; for example
        // "5.2" gives network type 5 and detected operator "2", and any further parts are ignored.
        String[] ispsLoaded = ispSetLoaded.split("\\.");
        if (ispsLoaded.length < 2) // 前端问题情况下的预处理
            return true;
        String ispSetAuto = ispsLoaded[1];

        // This local shadows the field; only this.netType is kept for statistics. A non-numeric
        // first part throws NumberFormatException here.
        int netType = Integer.parseInt(ispsLoaded[0]);
        // Wi-Fi is tested before mobile, so when both report connected the Wi-Fi rule decides.
        if (NetworkMonitor.getInstance().isWifiConnected()) { //wifi
            this.netType = IspTypes.Isp.WIFI.value;
            // A loaded type other than WIFI or UNKNOWN while on Wi-Fi is treated as no mismatch.
            if (netType != IspTypes.Isp.WIFI.value && netType != IspTypes.Isp.UNKNOWN.value) //wifi串4G
                return true;
            // "0" in the saved Wi-Fi slot means no operator was set, so there is nothing to
            // compare.
            if ("0".equals(ispsSetSave[0]) || ispsSetSave[0].equals(ispSetAuto)) // 后台未设置wifi
                return true;
            return false;
        }

        if (NetworkMonitor.getInstance().isMobileConnected()) { // 4G
            this.netType = IspTypes.Isp.MOBILE_4G.value;
            // A loaded type below MOBILE_2G's value, unless UNKNOWN, skips the prompt on mobile.
            if (netType < IspTypes.Isp.MOBILE_2G.value
                    && netType != IspTypes.Isp.UNKNOWN.value) {
                return true;
            }
            if ("0".equals(ispsSetSave[1])  // 4G未设置
                    || ispsSetSave[1].equals(ispSetAuto))  // 设置运营商和自动获取运营商一致
                return true;
            return false;
        }
        // With neither Wi-Fi nor mobile connected the answer is true and netType is left
        // unchanged.
        return true;
    }


    /**
     * Called when the user declines to change the operator, by the negative button or by
     * cancelling; going to settings does not call it.
     */
    public interface OperatorCallback {
        void onAccept();
    }

    void showOperatorPrompt(final Activity activity, final OperatorCallback callback) {

        // netType should already be set by isOperatorMatched on this instance, or the statistics
        // below report "unkonwn".
        CheckPromptDialog dialog = new CheckPromptDialog(activity);
        dialog.setTitle(R.string.dialog_accel_game_when_operator_title);
        dialog.setMessage(R.string.dialog_accel_game_when_operator_message);
        dialog.setNegativeButton(R.string.btn_accel_operator_negative,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        callback.onAccept();
                        reportDismiss(activity.getApplicationContext());

                    }
                });
        dialog.setPositiveButton(R.string.btn_accel_operator_positive,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The positive button opens the operator screen instead of calling the
                        // callback; a shortcut activity is also finished so the user lands in that
                        // screen.
                        ActivityMore.start(activity, false);

                        if (noMoreChecked) {
                            // Ticking "don't ask again" records the "acclHint" key through
                            // ActivityMyOperate on either button or on cancel.
                            ActivityMyOperate.markDialogShown(activity, "acclHint");
                            reportPromptStat(activity.getApplicationContext(), "yes_no_more");
                        } else {
                            reportPromptStat(activity.getApplicationContext(), "yes");
                        }
                        if (activity instanceof ActivityShortcut) {
                            activity.finish();
                        }
                    }
                });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
                callback.onAccept();
                reportDismiss(activity.getApplicationContext());
            }
        });
        dialog.setPromptListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                noMoreChecked = isChecked;
            }
        });
        // With outside touches disabled, only the back key reaches the cancel listener, which
        // behaves like the negative button.
        dialog.setCanceledOnTouchOutside(false); // 禁用点击对话框外的地方，退出对话框的功能
        dialog.show();

    }

    private void reportDismiss(Context context) {
        // Records "no_no_more" or "no", and marks the hint as shown when the box was ticked.
        if (noMoreChecked) {
            ActivityMyOperate.markDialogShown(context, "acclHint");
            reportPromptStat(context, "no_no_more");
        } else {
            reportPromptStat(context, "no");
        }
    }

    private void reportPromptStat(Context context, String value) {
        // A null context skips the report entirely. The keys and values are sent exactly as
        // spelled, so renaming them changes the reported data.
        if (context == null) return;
        Map<String, String> params = new HashMap<>(2);
        if (netType == IspTypes.Isp.WIFI.value) {
            params.put("acccel_prompt_type", "wifi");
        } else if (netType == IspTypes.Isp.MOBILE_4G.value) {
            params.put("acccel_prompt_type", "4g");
        } else {
            params.put("acccel_prompt_type", "unkonwn");
        }
        params.put("acccel_prompt_option", value);
        Statistic.reportEvent(context, Statistic.Event.OTHERS_OPERATOR_SETTING_ACCCEL_PROMPT, params);
    }

    /**
     * 防关机：
     * 防关机说明提示框
     */
    public interface PreventStopCallback {
        void onConfirm(); // 点击确认按钮
        void onCancel2(); // 点击取消按钮和外部

    }

    /**
     * Returns false without showing anything when the user earlier chose not to see the tutorial
     * or the activity is invalid, so the caller must continue on its own; true means a dialog is
     * shown and one of the callback methods will follow.
     */
    public static boolean showTutorialIfNeeded(@NonNull final Activity activity, @NonNull final PreventStopCallback callback) {

        if (ConfigManager.getInstance().isHasClickNoShowAccPreventStopTutorial() || UiUtils.isActivityInvalid(activity))
            return false;

        CheckPromptDialog dialog = new CheckPromptDialog(activity);
        dialog.setTitle(R.string.dialog_acc_prevent_stop_tutorial_title);
        dialog.setMessage(R.string.dialog_acc_prevent_stop_tutorial_content);
        dialog.setNegativeButton(R.string.dialog_acc_prevent_stop_tutorial_negative, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        callback.onCancel2();
                    }
                });
        dialog.setPositiveButton(R.string.dialog_acc_prevent_stop_tutorial_positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        callback.onConfirm();
                    }
                });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
                callback.onCancel2();
            }
        });
        // The preference is written on every toggle, not on confirm, so ticking the box and then
        // cancelling still suppresses future tutorials.
        dialog.setPromptText(R.string.dialog_acc_prevent_stop_tutorial_check_box, new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // true,不再提示
                ConfigManager.getInstance().setHasClickNoShowAccPreventStopTutorial(isChecked);
            }
        });
        dialog.setCanceledOnTouchOutside(false); // 禁用点击对话框外的地方，退出对话框的功能
        dialog.show();
        return true;
    }

    // 双网加速相关
    public static boolean needsDualWifiPrompt(Context context) {
        // Only devices running exactly Android 6.0 (API 23) can need this prompt.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.M) {
            return false;
        }

        // Only a saved stable or athletics mode qualifies; any other ordinal returns false.
        int accelerateMode = ActivityAccelMode.loadSavedModeOrdinal();
        if (GlobalDefines.AccelMode.ACCEL_MODE_STABLE.ordinal() != accelerateMode &&
                GlobalDefines.AccelMode.ACCEL_MODE_ATHLETICS.ordinal() != accelerateMode) {
            return false;
        }

        // Once showMobileFdError has run, this always returns false, so the dialog appears at most
        // once per stored flag.
        if (ConfigManager.getInstance().isMobileFdErrorPrompted()) {
            return false;
        }

        // 错误码为 2002 时需要提示
        ServiceSettings serviceSettings = ServiceSettings.getInstance(context);
        int errorCode = serviceSettings.getFdErrorCode();
        return (Integer.valueOf(2002).equals(errorCode));
    }


    /**
     * 移动网络fd异常导致的 弹框
     */
    public static void showMobileFdError(@NonNull final Activity activity,
                                         @NonNull final PreventStopCallback callback) {
        if (UiUtils.isActivityInvalid(activity))
            return;
        // The flag is stored before the dialog is shown, so it counts as shown even if the user
        // never answers.
        ConfigManager.getInstance().setMobileFdErrorPrompted();
        final CenteredDialog2 dialog = new CenteredDialog2(activity);
        dialog.setTitle(R.string.dialog_mobile_fd_error_title);
        dialog.setMessage(R.string.dialog_mobile_fd_error_content);
        dialog.setPositiveButton(R.string.dialog_mobile_fd_error_positive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Opening the tutorial does not call the callback; only the negative button and
                // cancel call onCancel2, and onConfirm is never used by this dialog.
                UiUtils.openActivity(activity,
                        ActivityTutorial.class, ActivityTutorial.FROM_MAIN_FRAGMENT);
            }
        });
        dialog.setNegativeButton(R.string.dialog_mobile_fd_error_negative, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callback.onCancel2();
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                callback.onCancel2();
            }
        });
        dialog.setCanceledOnTouchOutside(false); // 禁用点击对话框外的地方，退出对话框的功能
        dialog.show();
    }
}
