/*
 * Handles a request to accelerate a game while another acceleration may already be running. If
 * nothing is accelerating, it goes straight to applyMode. If something is running and
 * AppSettings.isSwitchPromptEnabled() is true, it shows a toast naming the target game and server,
 * then releases the running acceleration and continues. Otherwise it shows a confirm dialog:
 * confirm does the same release-then-continue, while cancel or dismiss only report a statistic.
 * RealNameAuthPretreat is supplied as the following step.
 */
package cn.valnetia.gamemaster.ui.accpretreat;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.data.AccelGameInfo;
import cn.valnetia.gamemaster.data.AppSettings;
import cn.valnetia.gamemaster.dialog.StyledDialog;
import cn.valnetia.gamemaster.service.ServiceProtocol;
import cn.valnetia.gamemaster.space.bean.SpaceGameInfo;
import cn.valnetia.gamemaster.statistic.UmengStatistic;
import cn.valnetia.gamemaster.ui.accel.AccelController;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;

import com.brisario.viewcommon.utils.ToastUtil;
import com.dalvolin.common.DalvolinLog;
import com.dalvolin.common.utils.StringUtils2;

import java.util.HashMap;

/**
 * 加速中的单机模式，提示切换
 */
public class AccelSwitchPrompt extends PretreatmentMode {

    /**
     * Positive-button handler: records "confirm" and then switches acceleration; the dialog and
     * which arguments are not used.
     */
    private void onConfirmAccel(@NonNull Activity activity, @NonNull AccelGameInfo accelGame, DialogInterface dialog, int which) {
        reportStopClick(activity.getApplicationContext(), true);
        startAccel(activity, accelGame);
    }

    /**
     * Negative-button handler only reports "cancel"; applyMode is not called, so this request goes
     * no further.
     */
    private static void onCancelAccel(@NonNull Activity activity, DialogInterface dialog, int which) {
        reportStopClick(activity.getApplicationContext(), false);
    }

    /**
     * Back-key or outside cancel is reported as "cancel" too, so the event cannot tell it apart
     * from the cancel button.
     */
    private static void onDismissAccel(@NonNull Activity activity, DialogInterface dialog) {
        reportStopClick(activity.getApplicationContext(), false);
    }

    private static void reportStopClick(Context context, boolean isConfirm) {
        UmengStatistic.sendEventWithFormattedValue(context, "stop_acceleration_popup_click", "button_click", isConfirm ? "confirm" : "cancel");
    }

    /**
     * Reports whether the game being requested is the one already accelerating. SpaceGameInfo
     * instances are compared by getPackageNameSuffix, all others by getPackageName. If no game is
     * currently accelerating, the value stays "no" and both names are logged as null.
     */
    private static void reportPopupShow(@NonNull Context context, @NonNull AccelGameInfo accelGame) {
        String whetherSameGame = "no";
        AccelGameInfo currentAccelGame = AccelController.getCurrentAccelGame();
        String currentAccelPackageName = null;
        String accelPackageName = null;
        if (currentAccelGame != null) {
            if (currentAccelGame instanceof SpaceGameInfo) {
                currentAccelPackageName = ((SpaceGameInfo) currentAccelGame).getPackageNameSuffix();
            } else {
                currentAccelPackageName = currentAccelGame.getPackageName();
            }
            if (accelGame instanceof SpaceGameInfo) {
                accelPackageName = ((SpaceGameInfo) accelGame).getPackageNameSuffix();
            } else {
                accelPackageName = accelGame.getPackageName();
            }
            // For example, if both sides resolve to the same package string, whether_same_game
            // becomes "yes".
            if (StringUtils2.isEqual(currentAccelPackageName, accelPackageName)) {
                whetherSameGame = "yes";
            }
        }
        DalvolinLog.debug("DalvolinAcc", String.format("accel control mode, current accel game:%s, to accel game:%s",
                currentAccelPackageName, accelPackageName));
        // Capacity 2 leaves room for the single entry without a resize.
        HashMap<String, String> map = new HashMap<>(2);
        map.put("whether_same_game", whetherSameGame);
        UmengStatistic.sendEventWithMap(context, "stop_acceleration_popup_display", map);
    }

    /**
     * Builds the toast label from the game's name. A Chinese locale prefers appLabelCn and others
     * prefer appLabelEn, each falling back to getAppLabel when empty. A non-empty server name is
     * appended after a dash. Example: label "Foo" with server "Tokyo" gives "Foo-Tokyo", which
     * fills toast_switch_accel_game.
     */
    private static void showSwitchToast(@NonNull Context context, @NonNull AccelGameInfo accelGame) {
        StringBuilder builder = new StringBuilder();
        boolean isZhCn = UiUtils.isChineseLocale(context);
        String appLabel = accelGame.getAppLabel();
        String appLabelCn = accelGame.getAppLabelCn();
        String appLabelEn = accelGame.getAppLabelEn();
        if (isZhCn) {
            builder.append(TextUtils.isEmpty(appLabelCn) ? appLabel : appLabelCn);
        } else {
            builder.append(TextUtils.isEmpty(appLabelEn) ? appLabel : appLabelEn);
        }
        // The server name follows the same locale choice as the label but has no fallback, so an
        // empty localized name drops the suffix.
        String serverName = isZhCn ? accelGame.getServerName() : accelGame.getServerEnName();
        if (!StringUtils2.isEmpty(serverName)) {
            builder.append("-");
            builder.append(serverName);
        }
        ToastUtil.showToastNow(context, String.format(context.getString(R.string.toast_switch_accel_game), builder), 1);
    }

    /**
     * Both switch paths, the toast path and dialog confirm, come here. The running acceleration's
     * resources are released, tagged CHANGE_ACCEL, before applyMode continues with the new game.
     */
    private void startAccel(Activity activity, AccelGameInfo accelGameInfo){
        AccelController.releaseAccelResources(ServiceProtocol.VpnState.CHANGE_ACCEL);
        applyMode(activity, accelGameInfo);
    }

    @Override
    public void prepare(@NonNull Activity activity, @NonNull AccelGameInfo accelGameInfo) {
        // Three outcomes: nothing running continues directly; running with the setting enabled
        // switches silently with a toast; running with it disabled asks first.
        if (AccelController.isAnyAccelerating()) {
            if (AppSettings.getInstance().isSwitchPromptEnabled()) {
                showSwitchToast(activity.getApplicationContext(), accelGameInfo);
                startAccel(activity, accelGameInfo);
            } else {
                showSingleGameDialog(activity, accelGameInfo);
            }
        } else {
            applyMode(activity, accelGameInfo);
        }
    }

    @Override
    protected PretreatmentMode createNextMode() {
        return new RealNameAuthPretreat();
    }

    /**
     * The display event and markSwitchPromptShown are both done before show(), so they are
     * recorded as soon as this method runs.
     */
    public void showSingleGameDialog(Activity activity, @NonNull AccelGameInfo accelGame) {
        StyledDialog dialog = new StyledDialog(activity);
        dialog.setTitle(R.string.dialog_accel_single_game_title);
        dialog.setMessageRes(R.string.dialog_accel_single_game_message);
        dialog.setPositiveButton(R.string.ok, (d, w) -> onConfirmAccel(activity, accelGame, d, w));
        dialog.setNegativeButton(R.string.cancel, (d, w) -> onCancelAccel(activity, d, w));
        dialog.setOnCancelListener((d) -> onDismissAccel(activity, d));
        reportPopupShow(activity.getApplicationContext(), accelGame);
        AppSettings.getInstance().markSwitchPromptShown();
        dialog.show();
    }
}
