/*
 * Decides whether to warn MIUI users that the system optimization switch is on, shows a dialog
 * offering to open settings or skip, and reports the choice. showMiuiOptimizeDialog creates two
 * AtomicBooleans per dialog. The button and checkbox handlers write them and the dismiss handler
 * reads them, so the dismiss report reflects what happened before the dialog closed. Only the skip
 * button calls the caller's ResultCallback.
 */
package cn.valnetia.gamemaster.download.apk;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.SystemProperties;
import android.widget.CompoundButton;

import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.data.AppSettings;
import cn.valnetia.gamemaster.dialog.NoRemindDialog;
import cn.valnetia.gamemaster.statistic.UmengStatistic;
import cn.valnetia.gamemaster.ui.ActivityBase;
import cn.valnetia.gamemaster.ui.ActivityCloseMIUIOptimize;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;

import com.dalvolin.common.utils.DeviceCheck;
import com.dalvolin.common.utils.StringUtils2;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class MiuiOptimizeHelper {
    /**
     * 检测小米 MIUI 优化开关是否开启
     *
     * @return Boolean
     */
    public static boolean isMiuiOptimizeEnabled() {
        // Falls back to a non-matching value when the property is unset, so only an exact "true"
        // counts as enabled.
        return StringUtils2.isEqual(SystemProperties.get("persist.sys.miui_optimization", "Unknown"), "true");
    }

    /**
     * 前往打开 MIUI 优化关闭页面
     */
    private static void onGoSettingClick(Activity topActivity, AtomicBoolean isGoOrSkip, DialogInterface dialog, int which) {
        UiUtils.launchActivity(topActivity, ActivityCloseMIUIOptimize.class);
        // Marks the choice as go for the dismiss report; the callback is not invoked on this path,
        // so the caller receives no result from it.
        isGoOrSkip.set(true);
        dialog.dismiss();
    }

    /**
     * 跳过设置，继续回调
     */
    private static void onSkipClick(ResultCallback callback, AtomicBoolean isGoOrSkip, DialogInterface dialog, int which) {
        if (callback != null) {
            // Passes true, so skipping counts as success for the caller even though optimization
            // stays on.
            callback.onResult(true);
        }
        isGoOrSkip.set(false);
        dialog.dismiss();
    }

    /**
     * 设置不再提醒
     */
    private static void onCheckedChanged(AtomicBoolean isRemindChecked, CompoundButton buttonView, boolean isChecked) {
        // Saved on every toggle rather than on a button press, so unticking the box before closing
        // restores future reminders.
        AppSettings.getInstance().setMiuiNoRemind(isChecked);
        isRemindChecked.set(isChecked);
    }

    /**
     * 处理弹窗关闭事件
     */
    private static void onPopupDismiss(AtomicBoolean isRemindChecked, AtomicBoolean isGoOrSkip, DialogInterface dialog) {
        // Runs on every close, including one without either button; isGoOrSkip then still holds
        // its initial false and the close is reported as a skip.
        reportPopupClick(false, isRemindChecked.get(), isGoOrSkip.get());
    }

    /**
     * 弹窗点击上报
     *
     * @param isPopupOnly   是否为弹窗展示上报
     * @param isRemindCheck 是否勾选了「不再提醒」框
     * @param isGoOrSkip    true:前往设置，false:跳过
     */
    public static void reportPopupClick(boolean isPopupOnly, boolean isRemindCheck, boolean isGoOrSkip) {
        Map<String, String> event = new HashMap<>();
        // For example, ticking the box and then tapping go reports go_checked. When isPopupOnly is
        // true, the other two flags are ignored.
        event.put("clickAction", isPopupOnly ? "popup" :
                isRemindCheck ? isGoOrSkip ? "go_checked" : "skip_checked"
                        : isGoOrSkip ? "go_unchecked" : "skip_unchecked");
        UmengStatistic.sendEventWithMap(AppMain.getContext(), "miui_optimization_popup", event);
    }

    /**
     * MIUI 设备开启了 MIUI 优化且未勾选「不再提醒」时，弹窗提示用户关闭 MIUI 优化
     *
     * @param miuiCallback ResultCallback
     * @return Boolean: 是否展示了弹窗
     */
    public static boolean showMiuiOptimizeDialog(@Nullable ResultCallback miuiCallback) {
        AtomicBoolean isRemindChecked = new AtomicBoolean(false);
        AtomicBoolean isGoOrSkip = new AtomicBoolean(false);
        Activity topActivity = ActivityBase.getCurrentActivity();
        //页面不可用、非 MIUI ROM、已开启「不再提示」或 MIUI 优化已关闭时，不展示弹窗
        if (UiUtils.isActivityGone(topActivity)
                || !DeviceCheck.isMiui()
                || AppSettings.getInstance().isMiuiNoRemind()
                || !isMiuiOptimizeEnabled()) {
            // Returning false tells the caller no dialog appeared, so the callback will not be
            // called from here.
            return false;
        }
        NoRemindDialog manager = new NoRemindDialog(topActivity);
        manager.setTitle(UiUtils.getStringById(topActivity, R.string.dialog_close_miui_optimize_title));
        manager.setContent(UiUtils.getStringById(topActivity, R.string.dialog_close_miui_optimize_content));
        manager.setNoRemind(true, UiUtils.getStringById(topActivity, R.string.team_dialog_stay_connect_check));
        manager.setConfirmButton(UiUtils.getStringById(topActivity, R.string.go_setting), (dialog, which) -> onGoSettingClick(topActivity, isGoOrSkip, dialog, which));
        manager.setNegativeButton(UiUtils.getStringById(topActivity, R.string.dialog_close_miui_install), (dialog, which) -> onSkipClick(miuiCallback, isGoOrSkip, dialog, which));
        manager.setCheckedListener((buttonView, isChecked) -> onCheckedChanged(isRemindChecked, buttonView, isChecked));
        manager.setOnDismissListener(dialog -> onPopupDismiss(isRemindChecked, isGoOrSkip, dialog));
        manager.setCanceledOnTouchOutside(false);
        manager.show();
        // The display report goes out right after show, before any user action; the click report
        // follows on dismiss.
        reportPopupClick(true, false, false);
        return true;
    }

    public interface ResultCallback {
        void onResult(boolean success);
    }
}
