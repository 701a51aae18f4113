/*
 * Step of the chain that handles per-game tips by the value of info.isAllowAccel(): 2 continues
 * the chain after any tips, 3 ends it after them, and any other value passes straight on to
 * InlandAccelIntercept. For 2 the tips dialog shows when the current time is past the stored shown
 * time, and closing it advances the chain. For 3 a virtual game gets the console-app dialog and
 * any other game a tips dialog whose closing clears the start-prepare flag. Each tips dialog shown
 * is reported as a statistics event and its time saved in AccTipsStore.
 */
package cn.valnetia.gamemaster.ui.accpretreat;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.data.AccelGameInfo;
import cn.valnetia.gamemaster.dialog.AccelPromptDialog;
import cn.valnetia.gamemaster.dialog.download.ConsoleAppDialog;
import cn.valnetia.gamemaster.statistic.UmengStatistic;

import com.dalvolin.common.utils.TimeUtils;

import java.util.HashMap;
import java.util.Map;

/*
 显示目标游戏在加速时，该游戏额外提示的处理流程
 */
public class TipsPretreatment extends PretreatmentMode {

    /**
     * The dismiss listener, not the OK button, decides how the flow goes on, so every way of
     * closing the dialog takes the same path; the show time is saved after show().
     */
    private void showTipsDialog(Activity activity, @NonNull AccelGameInfo info, boolean allowAccel) {
        AccelPromptDialog dialog = new AccelPromptDialog(activity);
        dialog.setTitle(R.string.note);
        dialog.setMainMessage(info.getTips());
        dialog.setConfirmButton(R.string.ok, v -> dismissDialog(dialog, v));
        dialog.setOnDismissListener(dialogInterface -> onTipsDismissed(allowAccel, activity, info, dialogInterface));
        dialog.show();
        reportTipsShown(activity.getApplicationContext(), info.getGameName(), allowAccel);
        AccTipsStore.getInstance().saveTipsShownTime(info.getPackageName());
    }

    private static void dismissDialog(AccelPromptDialog dialog, View v) {
        dialog.dismiss();
    }

    /*
   弹窗消失后的回调处理
   */
    private void onTipsDismissed(boolean allowAccel, Activity activity, AccelGameInfo info, DialogInterface dialogInterface) {
        if (allowAccel) {
            applyMode(activity, info);
        } else {
            disableStartPrepare(info);
        }
    }

    /**
     * allowAccel is sent as the text "true" or "false" together with the game name.
     */
    private static void reportTipsShown(Context context, String name, boolean allowAccel) {
        Map<String, String> map = new HashMap<>(2);
        map.put("name", name);
        map.put("allowAccel", String.valueOf(allowAccel));
        UmengStatistic.sendEventWithMap(context, UmengStatistic.StatisticEvent.ACCELERATE_START_TIPS.getEventName(), map);
    }

    /*
     虚拟游戏显示下载弹窗，否则显示对应游戏提示
     */
    private void showDownloadOrTips(Activity activity, @NonNull AccelGameInfo info) {
        if (info.isVirtualGame()) {
            // This branch neither advances the chain nor clears the start-prepare flag itself.
            ConsoleAppDialog.showIfAllowed(activity, info.getPackageName(), "else");
        } else {
            showTipsDialog(activity, info, false);
        }
    }

    /*
      根据两种提示信息的显示状态，执行相关逻辑
     */
    private void handleTips(Activity activity, @NonNull AccelGameInfo info, boolean allowAccel) {
        // A game without tips text goes on to the next mode for value 2 and stops the flow
        // for value 3.
        if (TextUtils.isEmpty(info.getTips())) {
            if (allowAccel) {
                applyMode(activity, info);
            } else {
                disableStartPrepare(info);
            }
            return;
        }
        // With tips and value 3, the stored shown time is not consulted.
        if (!allowAccel) {
            showDownloadOrTips(activity, info);
            return;
        }
        // With nothing stored the read gives 0, so any positive current time shows the dialog;
        // when the current time is not greater than the stored one, the dialog is skipped and the
        // chain advances.
        long current = TimeUtils.getCurrentTime();
        long tipsStartShowTime = AccTipsStore.getInstance().getTipsShownTime(info.getPackageName());
        if (current > tipsStartShowTime) {
            showTipsDialog(activity, info, true);
        } else {
            applyMode(activity, info);
        }
    }

    @Override
    public void prepare(@NonNull Activity activity, @NonNull AccelGameInfo info) {
        int allowAccel = info.isAllowAccel();
        switch (allowAccel) {
            case 2:
                handleTips(activity, info, true);
                break;
            case 3: {
                handleTips(activity, info, false);
                break;
            }
            default:
                applyMode(activity, info);
                break;
        }
    }

    @Override
    protected PretreatmentMode createNextMode() {
        return new InlandAccelIntercept();
    }
}
