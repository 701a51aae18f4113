/*
 * Builds a dialog whose title, message and two button labels come from string resources, and which
 * touches outside it do not close. The positive button launches the game by package name, and the
 * negative button passes the game, the startAfterDownload flag and the callback to
 * DownloadHelper.setChineseResDownloadEvent. Each button dismisses the dialog after its action.
 * The constructor is private, so showDialog is the entry point: it returns without effect when the
 * activity is gone, otherwise shows the dialog and records in ChineseResDownloadStore that it was
 * shown for that package.
 */
package cn.valnetia.gamemaster.download.chinesization;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.bean.DisplayGame;
import cn.valnetia.gamemaster.dialog.StyledDialog;
import cn.valnetia.gamemaster.download.DownloadHelper;
import cn.valnetia.gamemaster.ui.adapter.accelgamelist.AccelGameListResDownloadViewHolder;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;
import cn.valnetia.gamemaster.utils.ApkHelper;

/**
 * 中文化资源的启动游戏对话框
 *
 */

public class ChineseStartGameDialog extends StyledDialog {
    private final String gameName;
    /**
     * Held only to pass unchanged, along with startAfterDownload and callback, to the download
     * call behind the negative button.
     */
    private DisplayGame game;
    private final String packageName;
    private boolean startAfterDownload;
    private AccelGameListResDownloadViewHolder.ResVerifyCallback callback;

    private ChineseStartGameDialog(@NonNull Activity activity, @NonNull DisplayGame game, boolean startAfterDownload,
                                   @Nullable AccelGameListResDownloadViewHolder.ResVerifyCallback callback) {
        super(activity);
        this.game = game;
        this.startAfterDownload = startAfterDownload;
        this.callback = callback;
        this.gameName = game.getGameName();
        this.packageName = game.getPackageName();
        buildView();
    }

    private void buildView() {
        String title = activity.getString(R.string.chinese_start_game_dialog_title);
        String content = activity.getString(R.string.chinese_start_game_dialog_content);
        String btnNegative = activity.getString(R.string.chinese_start_game_dialog_negative_btn);
        String btnPositive = activity.getString(R.string.chinese_start_game_dialog_positive_btn);

        setTitle(title);
        setMessage(content);
        setPositiveButton(btnPositive, this::onPositiveClicked);
        setNegativeButton(btnNegative, this::onNegativeClicked);
        setCanceledOnTouchOutside(false);
    }

    private void onPositiveClicked(DialogInterface dialog, int whichButton) {
        ApkHelper.startGame(activity, packageName);
        dialog.dismiss();
    }

    private void onNegativeClicked(DialogInterface dialog, int whichButton) {
        // The negative choice takes the resource download path instead of launching the game.
        DownloadHelper.setChineseResDownloadEvent(activity, game, startAfterDownload, callback);
        dialog.dismiss();
    }

    public static void showDialog(@Nullable Activity activity, @NonNull DisplayGame game, boolean startAfterDownload,
                                  @Nullable AccelGameListResDownloadViewHolder.ResVerifyCallback callback) {
        if (UiUtils.isActivityGone(activity)) {
            return;
        }


        ChineseStartGameDialog instance = new ChineseStartGameDialog(activity,game, startAfterDownload, callback);
        instance.show();
        // The shown mark is saved right after show(), so a later isLaunchGameDialogShown for this
        // package returns true whether or not the user picks a button.
        ChineseResDownloadStore.markLaunchDialogShown(game.getPackageName());
    }
}
