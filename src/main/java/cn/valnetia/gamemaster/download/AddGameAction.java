/*
 * Handles a tap on the add button for one game in a list, reports it, then takes one of three
 * paths. An installed portal game is marked added at once: its row is redrawn, its icon is
 * registered (or the package is passed to install handling), its download record is dropped and
 * success is logged. Otherwise, if the download and restriction checks pass and update info has
 * been loaded, a dialog offers an app update and logs the user's choice. In every other case a
 * toast asks the user to install the game, and a failure is logged.
 */
package cn.valnetia.gamemaster.download;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.app.AppInfo;
import cn.valnetia.gamemaster.app.InstalledGameManager;
import cn.valnetia.gamemaster.bean.DisplayGame;
import cn.valnetia.gamemaster.data.DisplayGameListManager;
import cn.valnetia.gamemaster.data.DownloadRecorder;
import cn.valnetia.gamemaster.data.GameIconInfoManager;
import cn.valnetia.gamemaster.dialog.CommonDialog;
import cn.valnetia.gamemaster.dialog.CenteredDialog2;
import cn.valnetia.gamemaster.download.apk.AppInstallHandler;
import cn.valnetia.gamemaster.statistic.Statistic;
import cn.valnetia.gamemaster.ui.ActivitySearchGame;
import cn.valnetia.gamemaster.ui.tabgame.GameAdapter;
import cn.valnetia.gamemaster.ui.tabgame.GameViewHolder;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;
import cn.valnetia.gamemaster.upgrade.UpgradeManager;

import com.dalvolin.cache.BaseQuery;
import com.dalvolin.common.utils.RegionUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * 添加操作
 */
public class AddGameAction implements GameAction {
    /**
     * Picks the "add_succeed_way" label that logAddResult reports.
     */
    @NonNull
    private GameAdapter.ListType listType;
    /**
     * The row that is redrawn when the game switches to ADDED.
     */
    @NonNull private GameViewHolder viewHolder;
    /**
     * A weak reference, so a pending action does not keep a finished activity in memory.
     * showInstallDialog does nothing once the activity is gone.
     */
    @NonNull private WeakReference<Activity> activityRef;

    public AddGameAction(@NonNull Activity activity, @NonNull GameAdapter.ListType listType, @NonNull GameViewHolder viewHolder) {
        this.listType = listType;
        this.viewHolder = viewHolder;
        activityRef = new WeakReference<>(activity);
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.N)
    public void execute(@NonNull Context context, @NonNull DisplayGame game) {
        // This extra event is sent, on top of any later branch, only when the search page
        // currently shows results.
        if (ActivitySearchGame.hasResults()) {
            // 搜索页输入内容有结果
            Statistic.reportEvent(context, Statistic.Event.GAME_LIST_SEARCH_INPUT_RESULTS_ADD_CLICK);
        }
        if (game.getGameStatus() == DisplayGame.GameStatus.INSTALLED && game.isPortalGame()) {
            // 加速列表缺少该信息渠道游戏，且用户手机已经安装，则将该渠道游戏加入用户加速列表中
            game.setGameStatus(DisplayGame.GameStatus.ADDED);
            viewHolder.updateFrames(DisplayGame.GameStatus.ADDED);
            AppInfo appInfo = InstalledGameManager.getInstance().getGameByPackage(game.getPackageName());
            // If the installed-game manager does not know the package yet, the install handling
            // takes it (as when the package is added).
            if (appInfo != null) {
                GameIconInfoManager.getInstance().addGameFromApp(context, appInfo);
            } else {
                AppInstallHandler.handleAppInstalled(game.getPackageName());
            }
            // The game is already installed, so any stored download record for it no longer
            // applies.
            DownloadRecorder.remove(game.getPackageName());
            logAddResult("succeed", context, game);
        } else if (
                !DisplayGameListManager.getInstance().isDownloadEnabledFor(game)
                        && DisplayGameListManager.getInstance().hasDownloadUrl(game)
                        && !UiUtils.isUpdateRestricted()
                        && !UiUtils.isInstallRestricted()
                        && BaseQuery.updateInfo != null
                ) {
            // 提示用户安装
            showInstallDialog(context, DownloadHelper.getGameDisplayName(context, game));
        } else {
            // Reached when the game is not an installed portal game and any install-dialog
            // condition fails, for example when updates are restricted or no update info has been
            // loaded.
            UiUtils.showToast(R.string.toast_please_install);
            logAddResult("failed_not_installed", context, game);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    private void showInstallDialog(Context context, @NonNull String gameName) {
        Activity activity = activityRef.get();
        if (activity == null) {
            return;
        }
        CommonDialog dialog = new CenteredDialog2(activity);
        dialog.setTitle(R.string.toast_please_install);
        // The name is first wrapped in its own template, and that whole string is placed in the
        // message, so indexOf can find the part to color. For example, if gameNameRed has length 6
        // and starts at index 10, the span covers [10, 16). The message template must contain the
        // inserted text, or begin is -1 and setSpan throws.
        String gameNameRed = String.format(UiUtils.getString(context, R.string.text_update_app_color_message), gameName);
        String message = String.format(UiUtils.getString(context, R.string.text_update_app_message), gameNameRed);
        SpannableString spannableString = new SpannableString(message);
        int color = activity.getResources().getColor(R.color.color_game_6);
        int begin = message.indexOf(gameNameRed);
        spannableString.setSpan(new ForegroundColorSpan(color), begin, begin + gameNameRed.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        dialog.setMessage(spannableString);
        // A one-element array lets the anonymous listeners share a flag that they can change. The
        // update button sets it so that the dismissal that follows is not also logged as "no".
        final boolean[] choseUpdate = {false};
        dialog.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.setPositiveButton(R.string.dialog_text_update_immediately, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The flag is set before anything else, so a dismissal caused by the upgrade is
                // not counted as a refusal.
                choseUpdate[0] = true;
                logInstallChoice(context, "yes");
                // BaseQuery.updateInfo was checked non-null before this dialog was shown.
                UpgradeManager.startUpgradeDownload(activity,
                        RegionUtils.getRegion(context), 1, BaseQuery.updateInfo, false, true);
            }
        });
        // Fires on every dismissal, including the cancel button; each one not from the update
        // button is logged as "no".
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (!choseUpdate[0]) {
                    logInstallChoice(context, "no");
                }
            }
        });
        // Taps outside the dialog do not close it, so the user has to answer with a button.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private void logInstallChoice(Context context, String choice) {
        // The choice is either "yes", from the update button, or "no", from any other dismissal.
        Statistic.reportEvent(context, Statistic.Event.GAME_EDITGAME_ADD_TO_OFFICIAL, choice);
    }

    /**
     * Maps the list type to "domestic", "overseas" or "search". Any other list type reports an
     * empty string. The keys say "succeed" even for failures, so the "add_succeed_result" value is
     * what tells the outcomes apart.
     */
    private void logAddResult(String result, @NonNull Context context, @NonNull DisplayGame game) {
        Map<String, String> map = new HashMap<>();
        String type;
        type = "";
        if (listType.equals(GameAdapter.ListType.DOMESTIC_GAME_LIST)) {
            type = "domestic";
        } else if (listType.equals(GameAdapter.ListType.OVERSEA_GAME_LIST)) {
            type = "overseas";
        } else if (listType.equals(GameAdapter.ListType.SEARCH_GAME_LIST)) {
            type = "search";
        }
        map.put("add_succeed_game", game.getAppLabel());
        map.put("add_succeed_way", type);
        map.put("add_succeed_result", result);

        Statistic.reportEvent(context, Statistic.Event.GAME_EDITGAME_ADD_SUCCEED, map);
    }

    /**
     * Nothing needs freeing, because the activity is held only weakly.
     */
    @Override
    public void release() {
    }
}
