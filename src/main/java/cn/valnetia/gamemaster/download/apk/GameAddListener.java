/*
 * Handles the add button on a game row. A game that is installed and marked as a portal game, or
 * one of two fixed packages, is marked ADDED, its row frames are refreshed, and it is added
 * through GameIconInfoManager or the install handler. Otherwise the user gets a Google Play
 * dialog, an official-update dialog or a toast, depending on region, download settings and
 * channel. Each outcome is reported with the list type as its entry point. The activity is held
 * weakly, so dialogs are skipped once it is collected.
 */
package cn.valnetia.gamemaster.download.apk;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import androidx.annotation.NonNull;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.app.AppInfo;
import cn.valnetia.gamemaster.app.GameManager;
import cn.valnetia.gamemaster.bean.DisplayGame;
import cn.valnetia.gamemaster.data.DisplayGameListManager;
import cn.valnetia.gamemaster.data.DownloadRecorder;
import cn.valnetia.gamemaster.data.GameIconInfoManager;
import cn.valnetia.gamemaster.data.SundryConfigLoader;
import cn.valnetia.gamemaster.dialog.CenteredDialog2;
import cn.valnetia.gamemaster.download.DownloadHelper;
import cn.valnetia.gamemaster.download.GameActionListener;
import cn.valnetia.gamemaster.download.GameInfo;
import cn.valnetia.gamemaster.statistic.UmengStatistic;
import cn.valnetia.gamemaster.ui.ActivitySearchGame;
import cn.valnetia.gamemaster.ui.tabgame.GameAdapter;
import cn.valnetia.gamemaster.ui.tabgame.GameViewHolder;
import cn.valnetia.gamemaster.ui.uiutils.ClipboardUtils;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;
import cn.valnetia.gamemaster.ui.view.EventDispatcher;
import cn.valnetia.gamemaster.upgrade.UpgradeCallback;
import cn.valnetia.gamemaster.upgrade.UpgradeManager;

import com.brisario.viewcommon.utils.ToastUtil;
import com.dalvolin.common.net.NetworkMonitor;
import com.dalvolin.common.utils.DeviceUtils;
import com.dalvolin.common.utils.RegionUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import accel.AccelManager;

public class GameAddListener implements GameActionListener {
    @NonNull
    private final GameAdapter.ListType listType;
    @NonNull
    private final GameViewHolder holder;
    @NonNull
    private final WeakReference<Activity> activityRef;
    /**
     * Reset to false each time the update dialog opens and set by a confirmed tap. The dismiss
     * handler reads it, so "no" is reported only when the confirm path did not run.
     */
    private boolean updateConfirmed;

    public GameAddListener(@NonNull Activity activity, @NonNull GameAdapter.ListType listType,
                           @NonNull GameViewHolder holder) {
        this.listType = listType;
        this.holder = holder;
        activityRef = new WeakReference<>(activity);
    }

    /**
     * Requires the accelerator to report support and a channel other than three fixed channels;
     * any of those channels returns false even when the accelerator is supported.
     */
    private boolean isInstallAllowed(Context context) {
        String channel = DeviceUtils.getChannel(UiUtils.getSafeContext(context));
        return AccelManager.getInstance().isSupported()
                && !"g_xiaomi".equals(channel)
                && !"g_lwcpa".equals(channel)
                && !"g_vivo".equals(channel);
    }

    /**
     * 针对任天堂游戏特殊化处理
     */
    private static boolean isNintendoGame(@NonNull DisplayGame displayGame) {
        return "net.nintendo.eshop".equals(displayGame.getPackageName()) || "net.nintendo.online".equals(displayGame.getPackageName());
    }

    private void onCancelClick(Context context, DialogInterface dialog, int which) {
        reportPromptClick(context, "cancel");
        dialog.dismiss();
    }

    /**
     * Copies the package name to the clipboard and, unlike the cancel handlers, does not call
     * dismiss itself.
     */
    private void onDownloadClick(Context context, String packageName, DialogInterface dialog, int which) {
        reportPromptClick(context, "download");
        ClipboardUtils.copyText(context, packageName);
    }

    private void onDialogCancel(Context context, DialogInterface dialog) {
        reportPromptClick(context, "cancel");
        dialog.dismiss();
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void onUpdateConfirm(Context context, Activity activity, DialogInterface dialog, int which) {
        // Without a connection only a toast appears: no choice is reported, updateConfirmed stays
        // false and no upgrade starts.
        if (!NetworkMonitor.getInstance().isConnected()) {
            ToastUtil.showToast(context.getString(R.string.upgrade_fail_dialog_content_net_disconnect));
            return;
        }
        reportUpdateChoice(context, "yes");
        updateConfirmed = true;
        UpgradeManager.startUpgradeDownload(activity, RegionUtils.getRegion(context),
                1, UpgradeCallback.callback, false, true);
    }

    private void onUpdateDismiss(Context context, DialogInterface dialog) {
        if (!updateConfirmed) {
            reportUpdateChoice(context, "no");
        }
    }

    private void reportUpdateChoice(Context context, String value) {
        UmengStatistic.sendEvent(context, UmengStatistic.StatisticEvent.GAME_EDITGAME_ADD_TO_OFFICIAL, value);
    }

    /**
     * 上报未安装游戏提示框的点击事件
     *
     * @param context    Context
     * @param isComplete 点击的是取消，还是立即下载
     */
    private void reportPromptClick(@NonNull Context context, @NonNull String isComplete) {
        Map<String, String> event = new HashMap<>();
        event.put("promptClick", isComplete);
        UmengStatistic.sendEvent(context, UmengStatistic.StatisticEvent.GAME_EDITGAME_UNINSTALLED_PROMPT, event);
    }

    /**
     * 未安装的海外游戏弹窗提示
     *
     * @param context     Context
     * @param packageName PackageName
     */
    private void showGooglePlayDialog(Context context, String packageName) {
        Activity activity = activityRef.get();
        if (activity == null) return;
        CenteredDialog2 dm = new CenteredDialog2(activity);
        dm.setTitle(R.string.dialog_open_google_play_title);
        dm.setMessageRes(R.string.dialog_open_google_play_message);
        dm.setNegativeButton(R.string.cancel, (dialog, which) -> onCancelClick(context, dialog, which));
        dm.setPositiveButton(R.string.dialog_open_google_play_positive, (dialog, which) -> onDownloadClick(context, packageName, dialog, which));
        dm.setOnCancelListener(dialog -> onDialogCancel(context, dialog));
        dm.setCanceledOnTouchOutside(false);
        dm.show();
    }

    /**
     * 点击“加入官服一键更新”弹窗提示
     *
     * @param context     Context
     * @param packageName PackageName
     */
    private void showUpdateDialog(Context context, @NonNull String packageName) {
        Activity activity = activityRef.get();
        if (activity == null) return;
        updateConfirmed = false;
        CenteredDialog2 dialog = new CenteredDialog2(activity);
        String content = String.format(UiUtils.getStringById(context, R.string.text_update_app_message), packageName);
        SpannableString spannableString = new SpannableString(content);
        int colorResId = activity.getResources().getColor(R.color.color_00D176);
        // The highlight starts at the first 【 in the formatted message and covers the name plus
        // two characters, which assumes the template wraps the name in a bracket pair. For
        // example, a 4-character name with 【 at index 10 gives end 16, and the exclusive end
        // colors indexes 10 to 15.
        int start = content.indexOf("【");
        int end = start + packageName.length() + 2;
        spannableString.setSpan(new ForegroundColorSpan(colorResId), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        dialog.setMessage(spannableString);
        dialog.setTitle(R.string.text_update_app_title);
        dialog.setNegativeButton(R.string.cancel, (dialog1, which) -> dismissDialog(dialog1, which));
        dialog.setPositiveButton(R.string.text_update_download_immediately, (dialog1, which) -> onUpdateConfirm(context, activity, dialog1, which));
        dialog.setOnDismissListener(dialog1 -> onUpdateDismiss(context, dialog1));
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * 上报游戏添加入口及添加结果
     *
     * @param add         展示一键安装添加游戏成功还是失败
     * @param context     Context
     * @param displayGame DisplayGame
     */
    private void reportAddResult(String add, @NonNull Context context, @NonNull DisplayGame displayGame) {
        //一键安装添加游戏点击上报
        Map<String, String> map = new HashMap<>();
        String oneKeyAdd;
        // List types other than these three report an empty entry point.
        if (listType.equals(GameAdapter.ListType.DOMESTIC_GAME_LIST)) {
            oneKeyAdd = "domestic";
        } else if (listType.equals(GameAdapter.ListType.OVERSEA_GAME_LIST)) {
            oneKeyAdd = "overseas";
        } else if (listType.equals(GameAdapter.ListType.SEARCH_GAME_LIST)) {
            oneKeyAdd = "search";
        } else {
            oneKeyAdd = "";
        }
        map.put("add_succeed_game", displayGame.getAppLabel());
        map.put("add_succeed_way", oneKeyAdd);
        map.put("add_succeed_result", add);
        UmengStatistic.sendEvent(context, UmengStatistic.StatisticEvent.GAME_EDITGAME_ADD_SUCCEED, map);
    }

    /**
     * 游戏添加操作
     *
     * @param context     Context
     * @param displayGame DisplayGame
     */
    @Override
    public void onGameAction(@NonNull Context context, @NonNull GameInfo displayGame) {
        // Inputs that are not a DisplayGame are ignored, and nothing is reported for them.
        if (!(displayGame instanceof DisplayGame)) {
            return;
        }
        DisplayGame game = (DisplayGame) displayGame;
        if (ActivitySearchGame.hasResults()) {
            UmengStatistic.sendEvent(context, UmengStatistic.StatisticEvent.GAME_LIST_SEARCH_INPUT_RESULTS_ADD_CLICK);
        }

        // The two fixed packages pass here whatever their status, while any other game must be
        // both INSTALLED and a portal game.
        if ((game.getGameStatus() == GameInfo.GameStatus.INSTALLED && game.isPortalGame()) || isNintendoGame(game)) {
            game.setGameStatus(GameInfo.GameStatus.ADDED);
            holder.updateFrames(GameInfo.GameStatus.ADDED);
            // 获取AppInfo，真正去“添加”
            AppInfo appInfo = GameManager.getInstance().getGameByPackage(game.getPackageName());
            // When GameManager has no entry, handleAppInstalled runs for the package to create
            // one; if the package is not actually installed, that call only logs.
            if (appInfo != null) {
                GameIconInfoManager.getInstance().addGameFromApp(context, appInfo);
            } else {
                AppInstallHandler.handleAppInstalled(game.getPackageName());
            }
            // Posts the status ordinal, ADDED here, keyed by the game's unique id.
            EventDispatcher.postMessage(game.getUniqueId(), game.getGameStatus().ordinal());
            DownloadRecorder.remove(game.getPackageName());
            reportAddResult("succeed", context, game);
        } else {
            // Branch order matters: a foreign game in the domestic region always gets the Google
            // Play dialog, before any download settings are checked.
            if (RegionUtils.isDomesticRegion() && game.isForeign()) {
                // google版
                showGooglePlayDialog(context, game.getPackageName());
            } else if (!DisplayGameListManager.getInstance().isDownloadEnabledFor(game)
                    && DisplayGameListManager.getInstance().hasDownloadUrl(game)
                    && UpgradeCallback.callback != null
                    && isNotInDisableList(context)
                    && isInstallAllowed(context)) {
                // 官服
                String gameDisplayName = DownloadHelper.getGameDisplayName(context, game);
                // Reached only when downloading is not enabled for the game yet it has a download
                // URL, an upgrade callback is registered, the channel is outside the disable list,
                // and installs are allowed.
                showUpdateDialog(context, gameDisplayName);
            } else {
                // Every other case just tells the user to install the game first.
                ToastUtil.showStringResToast(R.string.toast_please_install);
            }
            // All three prompt paths report the same failed result, whatever the user later does
            // in a dialog.
            reportAddResult("failed_not_installed", context, game);
        }
    }

    @Override
    public void onGameDone(@NonNull GameInfo gameInfo) {
        // do nothing
    }

    /**
     * 判断当前渠道是不是在加入一键更新的黑名单列表中
     *
     * @param context Context
     * @return Boolean: true:可以加入一键更新
     */
    public boolean isNotInDisableList(Context context) {
        // Walks the configured channel list, and any exact match returns false, so an empty list
        // allows every channel.
        List<String> disableList = SundryConfigLoader.config.getAppOfficialDownloadDisableList();
        String currentChannel = DeviceUtils.getChannel(context);
        for (String value : disableList) {
            if (TextUtils.equals(value, currentChannel)) {
                return false;
            }
        }
        return true;
    }
}
