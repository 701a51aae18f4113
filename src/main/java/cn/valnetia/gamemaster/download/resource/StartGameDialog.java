/*
 * Shows a dialog offering to launch a game once its resource update is done, and reports each user
 * action as a statistics event. show first checks the activity, then displays the dialog, records
 * the showing through ResourceDownloadConfig and reports "popup". The start button launches the
 * game and reports "start"; the cancel button or a back press reports "cancel". Touches outside
 * the dialog do not close it.
 */
package cn.valnetia.gamemaster.download.resource;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.dialog.StyledDialog;
import cn.valnetia.gamemaster.statistic.UmengStatistic;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;
import cn.valnetia.gamemaster.utils.ApkHelper;

import java.util.HashMap;

// 询问启动游戏的弹框
public class StartGameDialog extends StyledDialog {
    private final String gameName;
    private final String packageName;

    private StartGameDialog(@NonNull Activity activity, String gameName, String packageName) {
        super(activity);
        this.gameName = gameName;
        this.packageName = packageName;
        initViews();
    }

    private void initViews() {
        String title = activity.getString(R.string.resource_download_start_game_dialog_title);
        String message = activity.getString(R.string.resource_download_start_game_dialog_message);
        String btnCancel = activity.getString(R.string.cancel);
        String btnStartGame = activity.getString(R.string.string_start_game);
        this.setTitle(title);
        this.setMessage(message);
        this.setPositiveButton(btnStartGame, this::onStartClicked);
        this.setNegativeButton(btnCancel, this::onCancelClicked);
        // Covers back presses. The cancel button calls dismiss, which does not fire the cancel
        // listener, so only one "cancel" is reported per close.
        this.setOnCancelListener(this::onDismissed);
        this.setCanceledOnTouchOutside(false);
    }

    private void onStartClicked(DialogInterface dialog, int which) {
        ApkHelper.startGame(activity, packageName);
        dialog.dismiss();
        reportAction("start", gameName);
    }

    private void onCancelClicked(DialogInterface dialog, int which) {
        dialog.dismiss();
        reportAction("cancel", gameName);
    }

    private void onDismissed(DialogInterface dialog) {
        reportAction("cancel", gameName);
    }

    private static void reportAction(String action, String gameName) {
        // Sized for the two entries. All actions share one event name and differ only by the
        // "action" value.
        HashMap<String, String> map = new HashMap<>(2);
        map.put("action", action);
        map.put("game_name", gameName);
        UmengStatistic.sendEventWithMap(AppMain.getContext(), "advance_update_notify_popup", map);
    }

    public static void show(@Nullable Activity activity, String gameName, String packageName) {
        // A gone activity skips showing, marking and reporting alike.
        if (UiUtils.isActivityGone(activity)) {
            return;
        }
        new StartGameDialog(activity, gameName, packageName).show();
        ResourceDownloadConfig.markLaunchDialogShown(packageName);
        reportAction("popup", gameName);
    }
}
