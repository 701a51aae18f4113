/*
 * Step of the chain that asks before starting acceleration while downloads run. prepare checks
 * three download managers; with none active, or with some game already accelerating, it moves
 * straight on to AccelHintPrompt, otherwise it shows a confirmation dialog. Continue logs the
 * click and advances the chain, while the cancel button or cancelling the dialog logs a cancel and
 * clears the start-prepare flag so the flow ends there.
 */
package cn.valnetia.gamemaster.ui.accpretreat;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import androidx.annotation.NonNull;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.data.AccelGameInfo;
import cn.valnetia.gamemaster.dialog.StyledDialog;
import cn.valnetia.gamemaster.download.apk.Downloader;
import cn.valnetia.gamemaster.download.apk.DownloaderManager;
import cn.valnetia.gamemaster.download.spacegame.SpaceGameDownloaderManager;
import cn.valnetia.gamemaster.download.spaceplugin.SpacePluginDownloadManager;
import cn.valnetia.gamemaster.statistic.UmengStatistic;
import cn.valnetia.gamemaster.ui.accel.AccelController;

import java.util.HashMap;
import java.util.Map;

/*
 继续加速提示处理
 */
public class ContinueAccelPretreatment extends PretreatmentMode {



    /**
     * Shared by both cancel routes so each reports the same "cancel" event and closes the dialog.
     */
    private void logCancel(DialogInterface dialog, Activity activity) {
        UmengStatistic.sendEventWithFormattedValue(activity, "whether_continue_accelerate_popup_click", "button_click","cancel");
        dialog.dismiss();
    }

    /*
     继续(弹窗)
     */
    private void onContinueClick(Activity activity, AccelGameInfo info, DialogInterface d, int which) {
        UmengStatistic.sendEventWithFormattedValue(activity, "whether_continue_accelerate_popup_click", "button_click","continue");
        d.dismiss();
        applyMode(activity, info);
    }

    /*
     取消(弹窗)
     */
    private void onCancelClick(Activity activity, AccelGameInfo info, DialogInterface d, int which) {
        logCancel(d,activity);
        disableStartPrepare(info);
    }

    /**
     * Reached when the dialog is cancelled without pressing a button; it ends the flow the same
     * way as the cancel button.
     */
    private void onCancelDismiss(Activity activity, AccelGameInfo info, DialogInterface d){
        logCancel(d,activity);
        disableStartPrepare(info);
    }

    /**
     * Sends "yes" for whether_same_game when a primary downloader exists for this game's package
     * and "no" otherwise; a null context skips the report.
     */
    private static void logPopupDisplay(Context context, @NonNull AccelGameInfo info){
        if (context == null) {
            return;
        }
        Downloader downloader = DownloaderManager.getPrimaryDownloader(info.getPackageName());
        Map<String, String> map = new HashMap<>(2);
        map.put("whether_same_game", downloader == null ? "no" : "yes");
        UmengStatistic.sendEventWithMap(context, "whether_continue_accelerate_popup_display", map);
    }

    private void showContinueDialog(Activity activity, AccelGameInfo info) {
        StyledDialog continueAccelDialog = new StyledDialog(activity);
        continueAccelDialog.setTitle(R.string.dialog_accel_game_when_download_title);
        continueAccelDialog.setMessageRes(R.string.dialog_accel_game_when_download_message);
        continueAccelDialog.setPositiveButton(R.string.btn_accel_positive, (d, which) -> onContinueClick(activity, info, d, which));
        continueAccelDialog.setNegativeButton(R.string.cancel, (d, which) -> onCancelClick(activity,info, d, which));
        continueAccelDialog.setOnCancelListener(d -> onCancelDismiss(activity,info,d));
        continueAccelDialog.setCanceledOnTouchOutside(false);
        continueAccelDialog.show();
        // The display event is sent only on the dialog path, after show().
        logPopupDisplay(activity, info);
    }

    @Override
    public void prepare(@NonNull Activity activity, @NonNull AccelGameInfo info) {
        // True when at least one of the APK, space-game or space-plugin download managers has a
        // downloader.
        boolean downloaderCountOrNot = DownloaderManager.getPrimaryCount() > 0
                || SpaceGameDownloaderManager.getActiveCount() > 0
                || SpacePluginDownloadManager.getDownloaderCount() > 0;
        // A running acceleration skips the question even while downloads are active.
        if (!downloaderCountOrNot || AccelController.isAnyAccelerating()) {
            applyMode(activity, info);
        } else {
            showContinueDialog(activity, info);
        }
    }

    @Override
    protected PretreatmentMode createNextMode() {
        return new AccelHintPrompt();
    }
}
