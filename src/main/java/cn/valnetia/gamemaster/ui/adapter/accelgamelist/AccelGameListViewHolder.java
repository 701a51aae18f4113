/*
 * Binds one row of the accelerated-game list and keeps that row in step with the game's download,
 * verify and unzip progress. bind() stores the GameIconInfo in accelGame and looks up the matching
 * DisplayGame by package name into game. It then fills the icon, name, badges, acceleration
 * animation, ad text, ad list and server label, draws the download controls and registers a
 * DownloadObserver for the row. Each observer callback updates the game's status, posts the status
 * ordinal through EventDispatcher and redraws through setGameDownloadView, which shows at most one
 * of the action group, state text or progress view. One ItemClickListener handles the row's
 * clickable views, while the progress view's pause and delete buttons have their own listeners.
 * Until bind has run with a matching DisplayGame, game stays null and most handlers return early.
 */
package cn.valnetia.gamemaster.ui.adapter.accelgamelist;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import accel.AccelManager;
import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.MainThreadHandler;
import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.ad.AdConfigInfo;
import cn.valnetia.gamemaster.ad.GameAdInfo;
import cn.valnetia.gamemaster.ad.AdJumper;
import cn.valnetia.gamemaster.bean.DisplayGame;
import cn.valnetia.gamemaster.bean.DownloadAccelGame;
import cn.valnetia.gamemaster.data.AccountManager;
import cn.valnetia.gamemaster.data.DisplayGameListManager;
import cn.valnetia.gamemaster.data.DownloadRecorder;
import cn.valnetia.gamemaster.data.GameIconInfo;
import cn.valnetia.gamemaster.dialog.NotificationDialog;
import cn.valnetia.gamemaster.dialog.StyledDialog;
import cn.valnetia.gamemaster.download.DownloadCallback;
import cn.valnetia.gamemaster.download.GameInfo;
import cn.valnetia.gamemaster.download.GameStateHelper;
import cn.valnetia.gamemaster.download.DownloadHelper;
import cn.valnetia.gamemaster.download.apk.CancelDownloadState;
import cn.valnetia.gamemaster.download.apk.CancelDownloadState2;
import cn.valnetia.gamemaster.download.apk.DownloadTaskRegistry;
import cn.valnetia.gamemaster.download.apk.Downloader;
import cn.valnetia.gamemaster.download.apk.DownloaderManager;
import cn.valnetia.gamemaster.download.apk.GameInstalledListener;
import cn.valnetia.gamemaster.gametools.fragment.FragmentTranslate;
import cn.valnetia.gamemaster.manager.DownloadNotificationManager;
import cn.valnetia.gamemaster.statistic.EventReporter;
import cn.valnetia.gamemaster.statistic.UmengStatistic;
import cn.valnetia.gamemaster.task.TaskReporterFactory;
import cn.valnetia.gamemaster.tools.LoginNavigator;
import cn.valnetia.gamemaster.ui.accel.AccelLocationCache;
import cn.valnetia.gamemaster.ui.gamedetails.ActivityGameDetails;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;
import cn.valnetia.gamemaster.ui.user.UserAuthManager;
import cn.valnetia.gamemaster.ui.view.DownloadProgressView;
import cn.valnetia.gamemaster.ui.view.EventDispatcher;
import cn.valnetia.gamemaster.ui.view.GameIconTarget;
import cn.valnetia.gamemaster.ui.view.ImageGameIcon;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.brisario.viewcommon.utils.BitmapUtils;
import com.brisario.viewcommon.utils.DisplayUtil;
import com.brisario.viewcommon.utils.ToastUtil;
import com.dalvolin.common.DalvolinLog;
import com.dalvolin.common.utils.StringUtils2;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * RecyclerView reuses the holder, so each bind overwrites accelGame and game, and every helper
 * below reads those two fields rather than taking its own copy.
 */
public class AccelGameListViewHolder extends AccelGameListBaseHolder {
    private static final String APK_LABEL = "APK";
    /**
     * Returned by getHolderName and printed as the first bracket of the bind and redraw log lines.
     */
    private static final String HOLDER_NAME = "AccelGameListHolder";
    /**
     * Icon edge in dp; loadIcon scales a locally supplied drawable to a square of this size (54
     * dp).
     */
    private static final int ICON_SIZE_DP = 54;
    /**
     * Shared by every debug line here, so one logcat filter shows the whole download flow of a
     * row.
     */
    protected static final String LOG_TAG = "DalvolinGame";
    private ImageGameIcon gameIcon;
    private TextView gameNameText;
    private TextView serverLocationText;
    private TextView stateText;
    private ImageView downloadActionIcon;
    private TextView downloadActionText;
    private ViewGroup downloadActionGroup;
    private TextView adText;
    private TextView startAccelText;
    private LottieAnimationView accelAnimation;
    private RecyclerView adList;
    private DownloadProgressView downloadProgress;
    private ImageView freeIcon;
    private View detailClickArea;
    /**
     * Row data from the last bind; null before the first bind. It decides whether the server label
     * may show and is handed to callback.onHolderAction.
     */
    @Nullable
    private GameIconInfo accelGame;
    /**
     * Download record for the bound package; null when the list manager has no entry, in which
     * case setGameDownloadView hides all download controls.
     */
    @Nullable
    protected DisplayGame game;
    /**
     * Last percent from onProgressUpdate; read only when the delete dialog reports its bucketed
     * stats.
     */
    private int downloadPercentage;
    /**
     * Total size in bytes from the last progress update, not the downloaded amount; bucketed by
     * formatSize for the delete-dialog event.
     */
    private long downloadSize;
    /**
     * May be null; ItemClickListener checks it before forwarding an event name.
     */
    @Nullable
    private final AccelGameListAdapter.GameActionListener clickListener;
    /**
     * Told with code 3 and the current accelGame after a delete confirmation or a failed file
     * verification.
     */
    @NonNull
    private final AccelGameListBaseHolder.HolderCallback callback;

    /**
     * initView runs in the constructor so every view field is set before the first bind or click.
     */
    public AccelGameListViewHolder(@NonNull Activity activity, @NonNull View itemView, @Nullable AccelGameListAdapter.GameActionListener argGameActionListener, @NonNull AccelGameListBaseHolder.HolderCallback callback) {
        super(activity, itemView);
        this.clickListener = argGameActionListener;
        this.callback = callback;
        this.initView(itemView);
    }

    /**
     * The dismiss listener is cleared before dismiss, so onDeleteDismiss does not send the same
     * cancel event a second time.
     */
    private static void onDeleteCancelClick(StyledDialog dlg, Activity activity, DialogInterface dialog, int which) {
        dlg.setOnDismissListener(null);
        dlg.dismiss();
        UmengStatistic.sendEventWithFormattedValue(activity.getApplicationContext(), "delete_task_popup_click", "button_click", "cancel");
    }

    /**
     * Covers closing the dialog without a button, such as back or an outside tap, and counts it as
     * a cancel with the same event values as the cancel button.
     */
    private static void onDeleteDismiss(Activity activity, DialogInterface dialog) {
        UmengStatistic.sendEventWithFormattedValue(activity.getApplicationContext(), "delete_task_popup_click", "button_click", "cancel");
    }

    private void hideDownloadProgress() {
        this.downloadProgress.setVisibility(View.GONE);
    }

    /**
     * Asks for confirmation before deleting a download task. Confirm goes to onDeleteConfirmClick,
     * and both the cancel button and a plain dismiss count as cancel.
     */
    private void showDeleteDialog(Activity activity) {
        // A dialog cannot be shown on a finished activity window, so nothing happens at all, not
        // even the display event.
        if (UiUtils.isActivityGone(activity)) {
            return;
        }
        StyledDialog dlg = new StyledDialog(activity);
        dlg.setPositiveButtonColor(activity.getResources().getColor(R.color.color_FF5454));
        dlg.setTitle(R.string.main_dialog_delete_download_task_title);
        dlg.setMessageRes(R.string.main_dialog_delete_download_task_message);
        // The lambda captures dlg so the handler can clear its dismiss listener before closing it.
        dlg.setPositiveButton(R.string.button_item_delete, (dialog, which) -> this.onDeleteConfirmClick(activity, dlg, dialog, which));
        dlg.setNegativeButton(R.string.cancel, (dialog, which) -> AccelGameListViewHolder.onDeleteCancelClick(dlg, activity, dialog, which));
        dlg.setOnDismissListener(dialog -> AccelGameListViewHolder.onDeleteDismiss(activity, dialog));
        dlg.show();
        // Sent after show(), so the event is only recorded when the dialog was actually displayed.
        this.logDeleteDialogDisplay(activity.getApplicationContext());
    }

    /**
     * Runs from DownloadObserver.onDownloadStart. stopDownloading posts the preparing notice for
     * an active download, and updateViewHolder then switches the row to the progress view before
     * the statistics are sent.
     */
    private void startDownload() {
        this.stopDownloading();
        this.updateViewHolder();
        NotificationDialog.checkAndShow(this.activity);
        EventReporter.reportDownloadEvent("app_download_start", this.game, "homepage", false, "");
    }

    /**
     * Keeps the percent and the total for the delete-dialog stats; the view itself gets the raw
     * byte counts.
     */
    private void updateDownloadProgress(long downloadedSize, long totalSize, int percent) {
        this.downloadPercentage = percent;
        this.downloadSize = totalSize;
        this.downloadProgress.updateProgress(downloadedSize, totalSize);
    }

    /**
     * Reached from observer error code 401. It resets the row so the user can try the install
     * again.
     */
    private void onInstallFailed() {
        if (this.game == null) {
            return;
        }
        // The cached copy of the game is dropped so later list reads do not reuse the failed
        // entry.
        DisplayGameListManager.getInstance().removeCachedGame(this.game.getPackageName());
        DownloadNotificationManager.getInstance().removeNotice(this.game, 0);
        // 8 is View.GONE; the unzip text shown during UNZIPING is removed before the redraw.
        UiUtils.setViewVisibility(this.stateText, 8);
        // Forcing INSTALL makes setGameDownloadView show the install button again.
        this.game.setGameStatus(GameInfo.GameStatus.INSTALL);
        this.setGameDownloadView(this.game);
        EventReporter.reportDownloadEvent("app_download_install_result", this.game, "homepage", false, "decompress_failed");
    }

    /**
     * Redraws the row after a download is cancelled. The status is read first because the rest of
     * the method and the posted message depend on it.
     */
    private void cancelDownloadUi() {
        if (this.game == null) {
            return;
        }
        GameInfo.GameStatus beforeCancel = this.game.getGameStatus();
        DalvolinLog.debug(AccelGameListViewHolder.LOG_TAG, String.format("[%s][%s] - releaseDownloaderCancel=%s", "APK", game.getPackageName(), beforeCancel));
        // Example: a cancel that has already set the status to DOWNLOAD keeps the action group
        // visible, while a status such as DOWNLOAD_PAUSE hides it until setGameDownloadView below
        // sets it again from the status.
        boolean shouldReset = (beforeCancel == GameInfo.GameStatus.DOWNLOAD) || (beforeCancel == GameInfo.GameStatus.UPDATE);
        this.downloadActionGroup.setVisibility(shouldReset ? View.VISIBLE : View.GONE);
        // The progress is reset as well as hidden, so a later download on this row does not start
        // from the old bar.
        this.downloadProgress.resetProgress();
        this.downloadProgress.setVisibility(View.GONE);
        // Posts the status as its enum ordinal, keyed by the game's unique id; the other status
        // changes in this class post the same kind of message.
        EventDispatcher.postMessage(this.game.getUniqueId(), beforeCancel.ordinal());
        this.setGameDownloadView(this.game);
    }

    /**
     * Returns without sending anything when there is no context. Otherwise it adds the bucketed
     * size and percent to the network parameters.
     */
    private void logDeleteDialogDisplay(Context context) {
        if (context == null) {
            return;
        }
        Map<String, String> map = UmengStatistic.getNetworkParams(context);
        map.put("package_size", this.formatSize(this.downloadSize));
        map.put("download_percentage", this.formatPercentage(this.downloadPercentage));
        UmengStatistic.sendEventWithMap(context, "delete_task_popup_display", map);
    }

    /**
     * Coarse bucket for statistics. Example: 19 gives "<20%", 20 gives "20%-50%", 49 gives
     * "20%-50%" and 50 gives ">50%". A percent below zero also falls into "<20%".
     */
    private String formatPercentage(int percentage) {
        if (percentage < 20) {
            return "<20%";
        }
        if (percentage < 50) {
            return "20%-50%";
        }
        return ">50%";
    }

    /**
     * Converts bytes to whole MiB (1048576 bytes each) in float, then truncates. Example: 150 MiB
     * gives 150 and "100M-500M"; 1023.9 MiB truncates to 1023 and "500M-1G"; 0 bytes gives
     * "<100M".
     */
    private String formatSize(long size) {
        int sizeMb = (int) (size / 1048576.0f);
        if (sizeMb < 100) {
            return "<100M";
        }
        if (sizeMb < 500) {
            return "100M-500M";
        }
        if (sizeMb < 1024) {
            return "500M-1G";
        }
        return ">1G";
    }

    /**
     * Sends the homepage click event for the download button.
     */
    private static void reportHomepageClick(@NonNull Activity activity, @Nullable DisplayGame game) {
        HashMap<String, String> map = UmengStatistic.getBaseParams(activity);
        // A null game sends nothing, even though the base parameters were already fetched.
        if (game == null) {
            return;
        }
        GameInfo.GameStatus status = game.getGameStatus();
        // Only the three resume or update statuses add a button_click value. Example: DOWNLOAD or
        // INSTALL still sends the event, just without that key.
        switch (status) {
            case UPDATE:
                map.put("button_click", "update");
                break;
            case UPDATE_PAUSE:
                map.put("button_click", "continue_update");
                break;
            case DOWNLOAD_PAUSE:
                map.put("button_click", "continue_download");
                break;
            default:
                break;
        }
        UmengStatistic.sendEventWithMap(activity, "page_homepage_click", map);
    }

    /**
     * Reports a tap on the row's ad text with the ad name, the game name and the user's short id.
     */
    private static void reportNoticeboardClick(Context context, String adName, String gameName) {
        if (context == null) {
            return;
        }
        HashMap<String, String> map = UmengStatistic.getAccelerationParams();
        map.put("ad_name", adName);
        map.put("game_name", gameName);
        map.put("short_id", UserAuthManager.getShortId());
        UmengStatistic.sendEventWithMap(context, "noticeboard_ads_click", map);
    }

    /**
     * Registers this row's download observer and syncs it with any running downloader. Nothing
     * happens for a null game or when the manager reports the download unavailable.
     */
    private void cancelDownloadTasks(@Nullable DisplayGame game, @NonNull String viewTag) {
        if (game == null) {
            return;
        }
        if (DisplayGameListManager.getInstance().isDownloadAvailable(game)) {
            GameInfo.GameStatus status = game.getGameStatus();
            // Only the eight download-related statuses get an observer. Example: INSTALL, UNZIPING
            // or a VERIFYING status registers nothing here.
            if ((status == GameInfo.GameStatus.DOWNLOADING) || (status == GameInfo.GameStatus.UPDATING) || (status == GameInfo.GameStatus.DOWNLOAD_PAUSE) || (status == GameInfo.GameStatus.UPDATE_PAUSE) || (status == GameInfo.GameStatus.WAITTINGDOWNLOAD) || (status == GameInfo.GameStatus.WAITTINGUPDATE) || (status == GameInfo.GameStatus.DOWNLOAD) || (status == GameInfo.GameStatus.UPDATE)) {
                // replaceTask swaps out whatever observer the reused view had under the same tag
                // for one bound to the current game.
                DownloadTaskRegistry.replaceTask(viewTag, new DownloadObserver(game));
            }
            // Runs for any status once the download is available, so an existing downloader is
            // re-linked even when no observer was registered above.
            Downloader downloader = DownloaderManager.getPrimaryDownloader(game.getPackageName());
            if (downloader != null) {
                DownloaderManager.attachTasksToDownloader(game.getPackageName(), downloader);
                // Progress is refreshed only after the tasks are attached to the downloader, so
                // the attach call must come first.
                downloader.refreshProgress();
            }
        }
    }

    /**
     * Applied when the user confirms the delete dialog. A waiting status gets
     * CancelDownloadState2, and every other status gets CancelDownloadState.
     */
    private void resetGameState() {
        if (this.game == null) {
            return;
        }
        GameInfo.GameStatus status = this.game.getGameStatus();
        if ((status == GameInfo.GameStatus.WAITTINGDOWNLOAD) || (status == GameInfo.GameStatus.WAITTINGUPDATE)) {
            this.game.setGameState(new CancelDownloadState2(), this.activity.getApplicationContext());
        } else {
            this.game.setGameState(new CancelDownloadState(), this.activity.getApplicationContext());
        }
        // The holder callback is told after the state change, with code 3 and the current
        // accelGame.
        this.callback.onHolderAction(3, this.accelGame);
    }

    /**
     * Used by the pause button. It hands the game a GameInstalledListener state; a null game does
     * nothing.
     */
    private void setIdleState() {
        if (this.game == null) {
            return;
        }
        this.game.setGameState(new GameInstalledListener(), this.activity.getApplicationContext());
    }

    /**
     * Forwards the speed text from onSpeedChanged to the progress view unchanged.
     */
    private void setSpeed(String speed) {
        this.downloadProgress.setSpeed(speed);
    }

    /**
     * While acceleration runs, the start text gives way to the Lottie animation loaded from
     * assets; otherwise the animation is hidden.
     */
    private void updateAccelAnimation(@NonNull GameIconInfo accelGame) {
        if (accelGame.isAccelRunning()) {
            this.startAccelText.setVisibility(View.GONE);
            this.accelAnimation.setAnimation("accel_anim/accel.json");
            this.accelAnimation.setVisibility(View.VISIBLE);
            this.accelAnimation.playAnimation();
        } else {
            this.startAccelText.setVisibility(View.VISIBLE);
            this.accelAnimation.setVisibility(View.GONE);
            this.accelAnimation.cancelAnimation();
            // The animation is rewound to frame zero after cancelling, so a reused row does not
            // later resume from a mid-animation frame.
            this.accelAnimation.setProgress(0f);
        }
    }

    /**
     * Fills the horizontal ad list under the row. A null or empty list hides it, and a new layout
     * manager and adapter are created on every bind.
     */
    private void bindAdList(@NonNull GameIconInfo accelGame) {
        RecyclerView.LayoutManager layoutManager;
        RecyclerView.Adapter adapter;
        List<GameAdInfo> adList = accelGame.getAdList();
        Context context = this.activity.getApplicationContext();
        if ((adList == null) || (adList.size() == 0)) {
            this.adList.setVisibility(View.GONE);
            return;
        }
        this.adList.setVisibility(View.VISIBLE);
        // Nested scrolling is turned off so the inner list does not take scroll gestures from the
        // outer game list.
        this.adList.setNestedScrollingEnabled(false);
        // Orientation 0 is LinearLayoutManager.HORIZONTAL.
        layoutManager = new LinearLayoutManager(context);
        ((LinearLayoutManager)layoutManager).setOrientation(0);
        this.adList.setLayoutManager(layoutManager);
        // Item decorations pile up on a reused RecyclerView, so the spacing decoration is added
        // only the first time.
        if (this.adList.getItemDecorationCount() == 0) {
            this.adList.addItemDecoration(new GameAdAdapter.SpaceItemDecoration(context.getResources().getDimensionPixelSize(R.dimen.space_size_12)));
        }
        adapter = new GameAdAdapter(context, adList, accelGame);
        this.adList.setAdapter(adapter);
    }

    /**
     * Maps the game status to the row's controls. Visibility 0 is VISIBLE and 8 is GONE, and each
     * case shows at most one of the action group, state text or progress view. A null game hides
     * all three and leaves the server label alone.
     */
    private void setGameDownloadView(@Nullable DisplayGame argGame) {
        if (argGame == null) {
            UiUtils.setViewVisibility(this.downloadActionGroup, 8);
            UiUtils.setViewVisibility(this.stateText, 8);
            UiUtils.setViewVisibility(this.downloadProgress, 8);
            return;
        }
        DalvolinLog.debug(AccelGameListViewHolder.LOG_TAG, String.format("[%s][%s] setGameDownloadView game =%s", this.getHolderName(), argGame.getPackageName(), argGame.getHomePageLogMessage()));
        GameInfo.GameStatus status = argGame.getGameStatus();
        // The server label is hidden only in the DOWNLOADING, UPDATING and waiting cases, where
        // the progress view is shown; every other case lets updateServerVisibility decide.
        switch (status) {
            // UPDATE shows the action group with the update icon and text, so one tap starts an
            // update.
            case UPDATE: {
                this.updateServerVisibility(this.accelGame, true);
                UiUtils.setViewVisibility(this.downloadActionGroup, 0);
                UiUtils.setViewVisibility(this.downloadProgress, 8);
                UiUtils.setViewVisibility(this.stateText, 8);
                this.downloadActionIcon.setBackgroundResource(R.drawable.game_update);
                this.downloadActionText.setText(UiUtils.getStringById(this.activity, R.string.text_update));
                break;
            }
            // UPDATE_PAUSE keeps the update icon but says continue; the paused progress bar is
            // hidden.
            case UPDATE_PAUSE: {
                this.updateServerVisibility(this.accelGame, true);
                UiUtils.setViewVisibility(this.downloadActionGroup, 0);
                UiUtils.setViewVisibility(this.downloadProgress, 8);
                UiUtils.setViewVisibility(this.stateText, 8);
                this.downloadActionIcon.setBackgroundResource(R.drawable.game_update);
                this.downloadActionText.setText(UiUtils.getStringById(this.activity, R.string.main_game_continue_update));
                break;
            }
            // DOWNLOAD_PAUSE uses the download icon with continue text, and the progress view
            // stays hidden even when part of the file exists.
            case DOWNLOAD_PAUSE: {
                this.updateServerVisibility(this.accelGame, true);
                UiUtils.setViewVisibility(this.stateText, 8);
                UiUtils.setViewVisibility(this.downloadActionGroup, 0);
                UiUtils.setViewVisibility(this.downloadProgress, 8);
                this.downloadActionIcon.setBackgroundResource(R.drawable.game_download);
                this.downloadActionText.setText(UiUtils.getStringById(this.activity, R.string.main_game_continue_download));
                break;
            }
            // Both verifying statuses swap the buttons for the verify-file text until
            // onVerifyResult clears it.
            case UPDATE_VERIFYING:
            case DOWNLOAD_VERIFYING: {
                this.updateServerVisibility(this.accelGame, true);
                UiUtils.setViewVisibility(this.downloadActionGroup, 8);
                UiUtils.setViewVisibility(this.downloadProgress, 8);
                UiUtils.setViewVisibility(this.stateText, 0);
                this.stateText.setText(UiUtils.getStringById(this.activity, R.string.text_verify_file));
                break;
            }
            // Active transfers show only the progress view, whose speed and bytes come from the
            // observer.
            case UPDATING:
            case DOWNLOADING: {
                this.updateServerVisibility(this.accelGame, false);
                UiUtils.setViewVisibility(this.downloadActionGroup, 8);
                UiUtils.setViewVisibility(this.stateText, 8);
                UiUtils.setViewVisibility(this.downloadProgress, 0);
                break;
            }
            // DOWNLOAD is the starting state, with the download icon and text.
            case DOWNLOAD: {
                this.updateServerVisibility(this.accelGame, true);
                UiUtils.setViewVisibility(this.downloadActionGroup, 0);
                UiUtils.setViewVisibility(this.downloadProgress, 8);
                UiUtils.setViewVisibility(this.stateText, 8);
                this.downloadActionIcon.setBackgroundResource(R.drawable.game_download);
                this.downloadActionText.setText(UiUtils.getStringById(this.activity, R.string.text_download));
                break;
            }
            // INSTALL shows the install button; a tap goes through GameStateHelper instead of the
            // downloader.
            case INSTALL: {
                this.updateServerVisibility(this.accelGame, true);
                UiUtils.setViewVisibility(this.downloadActionGroup, 0);
                UiUtils.setViewVisibility(this.downloadProgress, 8);
                UiUtils.setViewVisibility(this.stateText, 8);
                this.downloadActionIcon.setBackgroundResource(R.drawable.game_install);
                this.downloadActionText.setText(UiUtils.getStringById(this.activity, R.string.main_install));
                break;
            }
            // Queued transfers show the progress view in its waiting mode, with no buttons.
            case WAITTINGDOWNLOAD:
            case WAITTINGUPDATE: {
                this.updateServerVisibility(this.accelGame, false);
                UiUtils.setViewVisibility(this.downloadActionGroup, 8);
                UiUtils.setViewVisibility(this.stateText, 8);
                UiUtils.setViewVisibility(this.downloadProgress, 0);
                this.downloadProgress.showWaiting();
                break;
            }
            // UNZIPING shows the unzip text in place of the buttons.
            case UNZIPING: {
                this.updateServerVisibility(this.accelGame, true);
                UiUtils.setViewVisibility(this.downloadActionGroup, 8);
                UiUtils.setViewVisibility(this.stateText, 0);
                UiUtils.setViewVisibility(this.downloadProgress, 8);
                this.stateText.setText(UiUtils.getStringById(this.activity, R.string.text_unziping));
                break;
            }
            // Any status not listed, such as ADDED, hides all three controls.
            default: {
                this.updateServerVisibility(this.accelGame, true);
                UiUtils.setViewVisibility(this.downloadActionGroup, 8);
                UiUtils.setViewVisibility(this.stateText, 8);
                UiUtils.setViewVisibility(this.downloadProgress, 8);
            }
        }
    }

    /**
     * Shows the ad name above the list. A null ad or an empty name hides the text.
     */
    private void bindAdName(@Nullable GameAdInfo ad) {
        String adName;
        if (ad == null) {
            UiUtils.setViewVisibility(this.adText, 8);
            return;
        }
        adName = ad.getAdName();
        if (StringUtils2.isEmpty(adName)) {
            UiUtils.setViewVisibility(this.adText, 8);
        } else {
            UiUtils.setViewVisibility(this.adText, 0);
            this.adText.setText(adName);
            // A TextView scrolls a marquee ellipsis only while selected, so a long ad name keeps
            // moving.
            this.adText.setSelected(true);
        }
    }

    /**
     * Sets the server label text only when the game has two or more servers. With zero or one
     * server the old text stays, and updateServerVisibility below hides the label.
     */
    private void bindServerName(@NonNull GameIconInfo accelGame) {
        List<String> servers = accelGame.getGameServerNameList();
        String serverName = "";
        if ((servers == null) || (servers.size() <= 1)) {
        } else {
            UiUtils.setViewVisibility(this.serverLocationText, 0);
            // Without a cached choice for this package, the label shows the select-area prompt.
            if (!AccelLocationCache.hasServerName(accelGame.getPackageName())) {
                serverName = UiUtils.getStringById(this.activity, R.string.dialog_select_area_title);
            } else {
                // The localized name is picked by locale: the plain name for Chinese, the English
                // name otherwise.
                if (UiUtils.isChineseLocale(this.activity)) {
                    serverName = accelGame.getServerName();
                } else {
                    serverName = accelGame.getServerEnName();
                }
            }
            // Example: in an English locale with an empty English name, the label falls back to
            // the plain server name.
            if (StringUtils2.isEmpty(serverName)) {
                serverName = accelGame.getServerName();
            }
            this.serverLocationText.setText(serverName);
        }
        // Called with true, so the label shows for two or more servers; setGameDownloadView runs
        // later in bind and can still hide it during a download.
        this.updateServerVisibility(accelGame, true);
    }

    /**
     * Draws the free badge, which only appears while AccelManager reports that it is enabled.
     */
    private void bindFreeIcon(@NonNull GameIconInfo accelGame) {
        boolean memberState = AccelManager.getInstance().isEnabled();
        if (!memberState) {
            this.freeIcon.setVisibility(View.GONE);
            return;
        }
        boolean isForeign = accelGame.isForeignGameAccelVideo();
        boolean isFree = accelGame.isFreeTimeLimit();
        // The badge shows when either flag is set. The foreign-video flag wins the icon choice
        // when both are set.
        this.freeIcon.setVisibility((isForeign || isFree) ? View.VISIBLE : View.GONE);
        int icon = 0;
        if (isForeign) {
            icon = R.drawable.game_limit_free_icon;
        } else if (isFree) {
            icon = R.drawable.game_free_icon;
        }
        // With neither flag set, icon stays 0 and setBackgroundResource(0) removes the background
        // of the hidden view.
        this.freeIcon.setBackgroundResource(icon);
    }

    /**
     * Redraws the row as paused without changing the status itself; the status posted and drawn is
     * whatever the download side has already set.
     */
    private void pauseDownloadTask() {
        if (this.game == null) {
            return;
        }
        // The notification for this game is removed before the redraw.
        DownloadNotificationManager.getInstance().removeNotice(this.game, 0);
        GameInfo.GameStatus status = this.game.getGameStatus();
        EventDispatcher.postMessage(this.game.getUniqueId(), status.ordinal());
        DalvolinLog.debug(AccelGameListViewHolder.LOG_TAG, String.format("[%s][%s] - setPauseDownload = %s", "APK", game.getPackageName(), status));
        this.setGameDownloadView(this.game);
    }

    /**
     * Decides the server label's visibility. false always hides it. true with a null accelGame
     * leaves it as it is; otherwise the label shows only for two or more servers.
     */
    private void updateServerVisibility(@Nullable GameIconInfo accelGame, boolean isShow) {
        if (!isShow) {
            UiUtils.setViewVisibility(this.serverLocationText, 8);
            return;
        }
        List<String> servers;
        if (accelGame == null) {
            return;
        }
        servers = accelGame.getGameServerNameList();
        if ((servers == null) || (servers.size() <= 1)) {
            UiUtils.setViewVisibility(this.serverLocationText, 8);
        } else {
            UiUtils.setViewVisibility(this.serverLocationText, 0);
        }
    }

    /**
     * Result of file verification from the observer. The state text is hidden first, even when no
     * game is bound.
     */
    private void onVerifyResult(boolean verifyIsSuccess) {
        UiUtils.setViewVisibility(this.stateText, 8);
        if (this.game == null) {
            return;
        }
        DalvolinLog.debug(AccelGameListViewHolder.LOG_TAG, String.format("[%s][%s] - setVerifyFileResult:%s", "APK", game.getPackageName(), verifyIsSuccess));
        // On success the row moves to INSTALL and the install button appears.
        if (verifyIsSuccess) {
            this.game.setGameStatus(GameInfo.GameStatus.INSTALL);
        } else {
            GameInfo.GameStatus preStatus = this.game.getGameStatus();
            // On failure the status goes back by kind. DOWNLOAD_VERIFYING becomes DOWNLOAD, and
            // any other status, including UPDATE_VERIFYING, becomes UPDATE.
            this.game.setGameStatus((preStatus == GameInfo.GameStatus.DOWNLOAD_VERIFYING) ? GameInfo.GameStatus.DOWNLOAD : GameInfo.GameStatus.UPDATE);
            // The download record for the package is dropped so the next attempt starts anew, and
            // the holder callback is told with code 3.
            DownloadRecorder.remove(this.game.getPackageName());
            this.callback.onHolderAction(3, this.accelGame);
            EventReporter.reportDownloadEvent("app_download_install_result", this.game, "homepage", false, "verify_failed");
        }
        // Both branches post the new status and redraw, so other listeners and this row agree on
        // the status.
        EventDispatcher.postMessage(this.game.getUniqueId(), this.game.getGameStatus().ordinal());
        this.setGameDownloadView(this.game);
    }

    /**
     * Marks the game as verifying when the observer starts checking the file.
     */
    private void onVerifyingFile() {
        if (this.game == null) {
            return;
        }
        GameInfo.GameStatus preStatus = this.game.getGameStatus();
        // Only UPDATING maps to UPDATE_VERIFYING; every other prior status, even a paused update,
        // maps to DOWNLOAD_VERIFYING.
        this.game.setGameStatus((preStatus == GameInfo.GameStatus.UPDATING) ? GameInfo.GameStatus.UPDATE_VERIFYING : GameInfo.GameStatus.DOWNLOAD_VERIFYING);
        DalvolinLog.debug(AccelGameListViewHolder.LOG_TAG, String.format("[%s][%s] - setVerifyingFile preStatus:%s, after:%s", "APK", game.getPackageName(), preStatus, game.getGameStatus()));
        EventDispatcher.postMessage(this.game.getUniqueId(), this.game.getGameStatus().ordinal());
        this.setGameDownloadView(this.game);
    }

    /**
     * Puts one shared click listener on all clickable views of the row.
     */
    private void bindClickListeners(@NonNull GameIconInfo argAccelGame, @Nullable DisplayGame argGame) {
        // The listener keeps the objects from this bind; the game's status is read only when a tap
        // happens.
        ItemClickListener listener = new ItemClickListener(this.activity, this, argAccelGame, argGame, this.clickListener);
        this.detailClickArea.setOnClickListener(listener);
        this.gameIcon.setOnClickListener(listener);
        this.gameNameText.setOnClickListener(listener);
        this.startAccelText.setOnClickListener(listener);
        this.adText.setOnClickListener(listener);
        this.serverLocationText.setOnClickListener(listener);
        this.downloadActionGroup.setOnClickListener(listener);
        this.accelAnimation.setOnClickListener(listener);
        // The pause and delete listeners are inner classes that read the holder's current game
        // field, not a captured one.
        this.downloadProgress.setOnPauseDownloadListener(new PauseListener());
        this.downloadProgress.setOnDeleteDownloadListener(new DeleteListener());
    }

    /**
     * Loads the game icon. A URL goes through Glide, and a local drawable or the loading icon is
     * used when there is no URL or the load fails.
     */
    private void loadIcon(@NonNull GameIconInfo accelGame) {
        int width;
        Drawable defaultIcon = accelGame.getIconDrawable();
        String url = accelGame.getIconUrl();
        // With no local drawable, the loading icon serves as the fallback for both the direct set
        // and the Glide error image.
        if (defaultIcon == null) {
            defaultIcon = UiUtils.getDrawableById(this.activity, R.drawable.game_list_loading_icon);
        } else {
            // dpToPx turns 54 dp into pixels; scaling is skipped when the result is not positive.
            width = DisplayUtil.dpToPx(this.activity, 54.0f);
            if (width > 0) {
                defaultIcon = BitmapUtils.scaleDrawable(defaultIcon, width, width, false);
            }
        }
        // Without a URL the drawable is set directly and the stored Glide target is cleared.
        if (TextUtils.isEmpty(url)) {
            this.gameIcon.setImageDrawable(defaultIcon);
            this.gameIcon.setGlideTarget(null);
        } else {
            GameIconTarget target = new GameIconTarget(this.gameIcon);
            // The new target is compared with equals to the stored one and stored only when they
            // differ.
            if (!target.equals(this.gameIcon.getGlideTarget())) {
                this.gameIcon.setGlideTarget(target);
            }
            // Glide shows the loading icon while fetching and the local drawable on error.
            RequestOptions options = new RequestOptions().placeholder(R.drawable.game_list_loading_icon).error(defaultIcon);
            try {
                // Loaded with the application context, so the request is not tied to this
                // activity's lifecycle.
                Glide.with(AppMain.getContext()).load(url).apply(options).listener(new RequestListener<Drawable>() {
                    // Both callbacks return false, which in Glide means the event is not consumed
                    // and the target receives the image or the error drawable as usual.
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                }).into(target);
            } catch (RuntimeException e) {
                // A runtime failure in the Glide call is logged, and the rest of bind still runs.
                DalvolinLog.error("DalvolinGame", "", e);
            }
        }
    }

    /**
     * Seeds the progress bar from the partial file first, then registers the observer, so the row
     * shows saved progress before any live update arrives.
     */
    private void bindDownloadState(@Nullable DisplayGame argGame, int argPosition) {
        this.initApkDownloadProgress(argGame);
        // The page name is fixed to "FragmentMain" for every tag built by this holder.
        String viewTag = this.buildViewTag("FragmentMain", argGame, argPosition);
        this.cancelDownloadTasks(argGame, viewTag);
    }

    /**
     * Fills the progress view from the partial file on disk for active or paused transfers only;
     * other statuses and a missing download record leave it untouched.
     */
    private void initApkDownloadProgress(@Nullable DisplayGame argGame) {
        File parentDirFile;
        long downloadedSize;
        long totalSize;
        if (argGame == null) {
            return;
        }
        GameInfo.GameStatus gameStatus = argGame.getGameStatus();
        if ((gameStatus == GameInfo.GameStatus.DOWNLOADING) || (gameStatus == GameInfo.GameStatus.UPDATING) || (gameStatus == GameInfo.GameStatus.DOWNLOAD_PAUSE) || (gameStatus == GameInfo.GameStatus.UPDATE_PAUSE)) {
            DownloadAccelGame download = argGame.getDownloadAccelGame();
            if (download == null) {
                return;
            }
            String fileName = download.getFileName();
            // Without a stored file name, one is built from the package name and the download URL.
            if (TextUtils.isEmpty(fileName)) {
                fileName = DownloadHelper.buildFileNameWithExtension(argGame.getPackageName(), download.getDownloadUrl());
            }
            // The temporary name depends on version code and MD5, so a new version looks for a
            // different partial file.
            String tmpFileName = Downloader.buildTmpFileName(fileName, download.getVersionCode(), download.getMd5());
            parentDirFile = Downloader.getDownloadDir(argGame.getPackageName(), argGame.getGameStatus(), download.getVersionCode());
            DalvolinLog.debug(AccelGameListViewHolder.LOG_TAG, String.format("[%s][%s] - initApkDownloadProgress appLabel %s gameStatus %s parentDirFile %s", "APK", argGame.getPackageName(), argGame.getAppLabel(), argGame.getGameStatus(), parentDirFile == null ? " is null" : parentDirFile.getName()));
            // When no download directory is found, the bar shows zero progress and a zero speed
            // text.
            if (parentDirFile == null) {
                this.downloadProgress.updateProgress(0, 0);
                this.downloadProgress.setSpeed("0MB/S");
                return;
            }
            // getDownloadLength returns the downloaded bytes at index 0 and the total at index 1.
            long[] fileSize = Downloader.getDownloadLength(Downloader.createTask(download.getDownloadUrl(), parentDirFile.getAbsolutePath(), tmpFileName), parentDirFile, tmpFileName);
            downloadedSize = fileSize[0];
            totalSize = fileSize[1];
            // A total of zero is shown as 0 of 0 instead of passing a zero total with a non-zero
            // downloaded count.
            if (totalSize != 0L) {
                this.downloadProgress.updateProgress(downloadedSize, totalSize);
            } else {
                this.downloadProgress.updateProgress(0, 0);
            }
        }
    }

    /**
     * Shows the preparing notification, but only when the game is actively downloading or
     * updating; other statuses do nothing.
     */
    private void stopDownloading() {
        if (this.game == null) {
            return;
        }
        GameInfo.GameStatus preStatus = this.game.getGameStatus();
        if ((preStatus == GameInfo.GameStatus.DOWNLOADING) || (preStatus == GameInfo.GameStatus.UPDATING)) {
            DownloadNotificationManager.getInstance().showPreparingNotice(this.game, 0);
        }
    }

    /**
     * Switches the row to the progress view for an active or a waiting transfer.
     */
    private void updateViewHolder() {
        if (this.game == null) {
            return;
        }
        GameInfo.GameStatus preStatus = this.game.getGameStatus();
        DalvolinLog.debug(AccelGameListViewHolder.LOG_TAG, String.format("[%s][%s] - updateViewHolder:%s", "APK", game.getPackageName(), preStatus));
        // Active transfers show the speed view, and waiting ones show the waiting view.
        if ((preStatus == GameInfo.GameStatus.DOWNLOADING) || (preStatus == GameInfo.GameStatus.UPDATING)) {
            this.downloadProgress.setVisibility(View.VISIBLE);
            this.downloadProgress.showSpeedView();
        } else if ((preStatus == GameInfo.GameStatus.WAITTINGDOWNLOAD) || (preStatus == GameInfo.GameStatus.WAITTINGUPDATE)) {
            this.downloadProgress.setVisibility(View.VISIBLE);
            this.downloadProgress.showWaiting();
        } else {
            return;
        }
        // The server label and buttons make room for the progress view, the same layout
        // setGameDownloadView gives these states.
        this.serverLocationText.setVisibility(View.GONE);
        this.downloadActionGroup.setVisibility(View.GONE);
    }

    // The item view's tag is "<package>|<position>|<page>:<previous suffix>"; the key part is refreshed here.
    @NonNull
    private String buildViewTag(@NonNull String pageName, @Nullable DisplayGame argGame, int argPosition) {
        // A null game gives an empty tag and leaves the view's tag untouched; cancelDownloadTasks
        // returns early for a null game in any case.
        if (argGame == null) {
            return "";
        }
        String oldTag = (String) this.itemView.getTag();
        String oldKey = null;
        String oldSuffix = null;
        if (oldTag != null) {
            // Only the text before the first colon is the key, and only the second part is kept as
            // the suffix. Example: "com.x|3|FragmentMain:abc" gives key "com.x|3|FragmentMain" and
            // suffix "abc".
            String[] parts = oldTag.split(":");
            oldKey = parts.length > 0 ? parts[0] : null;
            if (parts.length > 1) {
                oldSuffix = parts[1];
            }
        }
        String viewTag = argGame.getPackageName() + "|" + argPosition + "|" + pageName;
        // The view tag is rewritten only when the key changed. Example: the same game moved from
        // position 3 to 5 becomes "com.x|5|FragmentMain:abc".
        if (!viewTag.equals(oldKey)) {
            this.itemView.setTag(viewTag + ":" + oldSuffix);
        }
        return viewTag;
    }

    /**
     * Handles a tap on the download button. It acts only for UPDATE, UPDATE_PAUSE, DOWNLOAD,
     * DOWNLOAD_PAUSE and INSTALL, and returns for every other status.
     */
    private static void downloadOrInstallGame(Activity activity, AccelGameListViewHolder holder, DisplayGame game) {
        if (game == null) {
            return;
        }
        GameInfo.GameStatus status = game.getGameStatus();
        if ((status != GameInfo.GameStatus.UPDATE) && (status != GameInfo.GameStatus.UPDATE_PAUSE) && (status != GameInfo.GameStatus.DOWNLOAD) && (status != GameInfo.GameStatus.DOWNLOAD_PAUSE) && (status != GameInfo.GameStatus.INSTALL)) {
            return;
        }
        // Installing needs no login. It records the click and hands the game to GameStateHelper.
        if (status == GameInfo.GameStatus.INSTALL) {
            UmengStatistic.sendEventByNameWithValue(activity, UmengStatistic.StatisticEvent.CLICK_GAME_INSTALL.getEventName(), game.getAppLabel());
            GameStateHelper.handleGameStatus(activity, game, false);
            return;
        }
        EventReporter.reportDownloadEvent("app_download_click", game, "homepage", false, "");
        // A download or update needs a login. Without one, LoginNavigator is called and the
        // download is not started.
        if (!AccountManager.isLoggedIn()) {
            LoginNavigator.cancelLogin(activity);
            LoginNavigator.setPendingAccount("list_download");
            return;
        }
        DalvolinLog.debug(AccelGameListViewHolder.LOG_TAG, String.format("[%s][%s] - downloadOrInstallGame gameStatus:%s", "APK", game.getPackageName(), game.getGameStatus()));
        // Starts or resumes the download, then redraws the row at once from whatever status the
        // helper has set.
        DownloadHelper.setDownloadEvent(activity, game, false, false);
        holder.setGameDownloadView(game);
        NotificationDialog.setActivityName("ActivityMain");
    }

    /**
     * Cancels the download through resetGameState first, then records the delete. The dismiss
     * listener is cleared so the dismiss does not also send a cancel event.
     */
    private void onDeleteConfirmClick(Activity activity, StyledDialog dlg, DialogInterface dialog, int which) {
        this.resetGameState();
        UmengStatistic.sendEventWithFormattedValue(activity.getApplicationContext(), "delete_task_popup_click", "button_click", "delete");
        dlg.setOnDismissListener(null);
        dlg.dismiss();
    }

    /**
     * Marks the game as unzipping, caches it, posts the status and shows the unzip text. It is
     * public and is also called by the observer.
     */
    public void onUnzipping() {
        if (this.game == null) {
            return;
        }
        this.game.setGameStatus(GameInfo.GameStatus.UNZIPING);
        DisplayGameListManager.getInstance().cacheGame(this.game);
        EventDispatcher.postMessage(this.game.getUniqueId(), this.game.getGameStatus().ordinal());
        this.setGameDownloadView(this.game);
    }

    /**
     * Fixed name for the log lines and any caller that reads it.
     */
    @Override
    public String getHolderName() {
        return HOLDER_NAME;
    }

    /**
     * Binds one row. A null argAccelGame returns at once and leaves the previous row's data and
     * listeners in place.
     */
    @Override
    public void bind(@Nullable GameIconInfo argAccelGame, int argPosition) {
        String gamePackageName;
        if (argAccelGame == null) {
            return;
        }
        gamePackageName = argAccelGame.getPackageName();
        this.accelGame = argAccelGame;
        // The download record is looked up by package and may be null, which hides the download
        // controls.
        this.game = DisplayGameListManager.getInstance().getGameByPackage(gamePackageName);
        DalvolinLog.info(AccelGameListViewHolder.LOG_TAG, String.format("[%s][%s] - bind game,%s\n%s", this.getHolderName(), gamePackageName, argAccelGame, this.game));
        this.loadIcon(argAccelGame);
        this.gameNameText.setText(argAccelGame.getGameName());
        this.bindFreeIcon(argAccelGame);
        this.updateAccelAnimation(argAccelGame);
        this.bindAdName(argAccelGame.getAdItem());
        // Server text is set before setGameDownloadView, so a downloading state can hide the label
        // afterwards.
        this.bindServerName(argAccelGame);
        this.setGameDownloadView(this.game);
        this.bindAdList(argAccelGame);
        // Listeners are bound after the views are drawn and capture this bind's objects.
        this.bindClickListeners(argAccelGame, this.game);
        // Runs last, after the progress view is drawn, so the observer's first refresh lands on a
        // finished row.
        this.bindDownloadState(this.game, argPosition);
    }

    /**
     * Looks up every view once. The Lottie image folder is set here, before updateAccelAnimation
     * loads the JSON that refers to those images.
     */
    @Override
    protected void initView(@NonNull View itemView) {
        this.gameIcon = itemView.findViewById(R.id.icon_game);
        this.gameNameText = itemView.findViewById(R.id.tv_game_name);
        this.serverLocationText = itemView.findViewById(R.id.tv_game_server_location);
        this.stateText = itemView.findViewById(R.id.tv_game_state);
        this.downloadActionText = itemView.findViewById(R.id.tv_game_download_action);
        this.downloadActionIcon = itemView.findViewById(R.id.image_game_download_action_icon);
        this.downloadActionGroup = itemView.findViewById(R.id.group_game_download_action);
        this.downloadProgress = itemView.findViewById(R.id.game_download);
        this.adText = itemView.findViewById(R.id.tv_game_ad);
        this.startAccelText = itemView.findViewById(R.id.tv_game_start_accel);
        this.accelAnimation = itemView.findViewById(R.id.lottie_game_accel);
        this.accelAnimation.setImageAssetsFolder("accel_anim/");
        // The cast matches the RecyclerView field type.
        this.adList = (RecyclerView)itemView.findViewById(R.id.rv_text_ad);
        this.freeIcon = itemView.findViewById(R.id.image_game_free);
        this.detailClickArea = itemView.findViewById(R.id.game_detail_click_area);
    }

    /**
     * A static class, so it holds its holder explicitly and reads the private views through that
     * reference.
     */
    private static class ItemClickListener implements View.OnClickListener {
        @NonNull
        private final Activity activity;
        @NonNull
        private final AccelGameListViewHolder holder;
        @NonNull
        private final GameIconInfo gameInfo;
        @Nullable
        private final DisplayGame game;
        @Nullable
        private final AccelGameListAdapter.GameActionListener listener;

        /**
         * All collaborators are fixed at construction; game may be null when the row has no
         * download record.
         */
        public ItemClickListener(@NonNull Activity activity, @NonNull AccelGameListViewHolder holder, @NonNull GameIconInfo gameInfo, @Nullable DisplayGame game, @Nullable AccelGameListAdapter.GameActionListener listener) {
            this.activity = activity;
            this.holder = holder;
            this.gameInfo = gameInfo;
            this.game = game;
            this.listener = listener;
        }

        /**
         * Runs 200 ms after a download-button tap to let the button take taps again.
         */
        private void reenableButton() {
            this.holder.downloadActionGroup.setEnabled(true);
        }

        /**
         * eventName starts empty, so views that set no name forward "" to the listener. For
         * example, the detail area opens the details page and then forwards "".
         */
        @Override
        @SuppressLint({"NonConstantResourceId"})
        public void onClick(View v) {
            String eventName = "";
            int viewId = v.getId();
            switch (viewId) {
                case R.id.game_detail_click_area:
                case R.id.icon_game:
                case R.id.tv_game_name: {
                    ActivityGameDetails.openGameDetailsPage("homepage_gamelist");
                    ActivityGameDetails.startGameDetails(this.activity, this.gameInfo.getGameUid(), "");
                    break;
                }
                // The server label tap is recorded here and the selection itself is left to the
                // listener through "serverLocation".
                case R.id.tv_game_server_location: {
                    UmengStatistic.sendEventWithNetwork(this.activity, "button_click", "page_homepage_click", "server");
                    eventName = "serverLocation";
                    break;
                }
                case R.id.lottie_game_accel: {
                    eventName = "to_accel_detail";
                    break;
                }
                // An ad tap opens the ad target and returns, so the listener is never called for
                // it.
                case R.id.tv_game_ad: {
                    UmengStatistic.sendEventWithNetwork(this.activity, "button_click", "page_homepage_click", "game_info");
                    AdConfigInfo ad = this.gameInfo.getAdItem();
                    // A row without an ad item does nothing after recording the tap.
                    if (ad == null) {
                        return;
                    }
                    AccelGameListViewHolder.reportNoticeboardClick(activity.getApplicationContext(), ad.getAdName(), this.gameInfo.getGameName());
                    FragmentTranslate.setSourceInfo("game_proclamation", this.gameInfo.getGameName());
                    AdJumper.jump(this.activity, ad.getTurnType(), ad.getTargetUrl(), "", ad.getShareSwitch(), AdJumper.buildExtra(ad));
                    return;
                }
                // Handles a tap on the download or install button.
                case R.id.group_game_download_action: {
                    GameInfo.GameStatus status;
                    // The status is read before downloadOrInstallGame can change it. A null game
                    // counts as ADDED, so it never takes the INSTALL exit.
                    status = this.game != null ? this.game.getGameStatus() : GameInfo.GameStatus.ADDED;
                    AccelGameListViewHolder.reportHomepageClick(this.activity, this.game);
                    // The button is disabled for 200 ms so a quick double tap cannot start the
                    // action twice.
                    this.holder.downloadActionGroup.setEnabled(false);
                    AccelGameListViewHolder.downloadOrInstallGame(this.activity, this.holder, this.game);
                    MainThreadHandler.getInstance().postDelayed(this::reenableButton, 200L);
                    // An install tap stops here; every other status forwards "download_game", even
                    // when login was required and no download started.
                    if (status == GameInfo.GameStatus.INSTALL) {
                        return;
                    }
                    eventName = "download_game";
                    break;
                }
                case R.id.tv_game_start_accel: {
                    UmengStatistic.sendEventWithNetwork(this.activity, "button_click", "page_homepage_click", "speed_up");
                    eventName = "start_accel";
                    break;
                }
            }
            // Ad taps and taps with no ad item have already returned; every other tap reaches this
            // point.
            if (this.listener != null) {
                this.listener.onGameAction(eventName, this.gameInfo);
            }
        }
    }

    /**
     * A non-static inner class, so it reaches the holder's current game through setIdleState.
     */
    private final class PauseListener implements DownloadProgressView.OnPauseDownloadListener {
        @Override
        public void onPauseDownload() {
            DalvolinLog.debug(AccelGameListViewHolder.LOG_TAG, String.format("[%s] - apk onPauseDownload", "APK"));
            UmengStatistic.sendEventWithNetwork(AccelGameListViewHolder.this.activity, "button_click", "page_homepage_click", "pause_download");
            AccelGameListViewHolder.this.setIdleState();
        }
    }

    /**
     * Shows the delete confirmation; the task is only cancelled if the user confirms.
     */
    private final class DeleteListener implements DownloadProgressView.OnDeleteDownloadListener {
        @Override
        public void onDeleteDownload() {
            DalvolinLog.debug(AccelGameListViewHolder.LOG_TAG, String.format("[%s] - apk onDeleteDownload", "APK"));
            UmengStatistic.sendEventWithNetwork(AccelGameListViewHolder.this.activity, "button_click", "page_homepage_click", "delete_task");
            AccelGameListViewHolder.this.showDeleteDialog(AccelGameListViewHolder.this.activity);
        }
    }

    /**
     * Registered per row tag in DownloadTaskRegistry. It keeps the game from registration for
     * notifications, while the holder methods it calls use the holder's current game.
     */
    private class DownloadObserver implements DownloadCallback {
        private final DisplayGame game;
        /**
         * Last speed text, also used in the progress notification.
         */
        private String speed;

        public DownloadObserver(DisplayGame game) {
            this.game = game;
        }

        /**
         * Reacts by error code. Some codes show a toast built from the content string with the
         * game name and the code, some pause the row, and unlisted codes are ignored.
         */
        @Override
        public void showDialog(@StringRes int title, @StringRes int content, int errorCode, boolean isPause) {
            DalvolinLog.debug(AccelGameListViewHolder.LOG_TAG, String.format("[%s] - DownloadObserver showErrorDialog errorCode:%s", "APK", errorCode));
            switch (errorCode) {
                // Code 9 shows a toast, pauses the game in DownloaderManager and then redraws the
                // row as paused.
                case 9: {
                    String message = String.format(UiUtils.getStringById(null, content), this.game.getGameName(), errorCode);
                    ToastUtil.showToast(message);
                    DownloaderManager.pauseGame(this.game);
                    AccelGameListViewHolder.this.pauseDownloadTask();
                    return;
                }
                // These four codes only redraw the row as paused, with no toast.
                case 51:
                case 52:
                case 53:
                case 54: {
                    AccelGameListViewHolder.this.pauseDownloadTask();
                    return;
                }
                // Codes 13 and 301 only show the toast and leave the row unchanged.
                case 13:
                case 301: {
                    String message = String.format(UiUtils.getStringById(null, content), this.game.getGameName(), errorCode);
                    ToastUtil.showToast(message);
                    return;
                }
                // Code 401 shows the toast, then resets the row through onInstallFailed.
                case 401: {
                    String message = String.format(UiUtils.getStringById(null, content), this.game.getGameName(), errorCode);
                    ToastUtil.showToast(message);
                    AccelGameListViewHolder.this.onInstallFailed();
                    return;
                }
                default: {
                    return;
                }
            }
        }

        /**
         * Posts the finish notification, registers the game with the notification manager and
         * builds a task reporter with type 4; the row itself is not redrawn here.
         */
        @Override
        public void onDownloadFinished() {
            DalvolinLog.debug(AccelGameListViewHolder.LOG_TAG, String.format("[%s] - DownloadObserver onInstall", "APK"));
            DownloadNotificationManager notificationManager = DownloadNotificationManager.getInstance();
            notificationManager.showFinishNotice(this.game, 0);
            notificationManager.addDisplayGame(this.game);
            TaskReporterFactory.buildReporter(AccelGameListViewHolder.this.activity, 4);
        }

        /**
         * Delegates to startDownload, which redraws the row as downloading.
         */
        @Override
        public void onDownloadStart() {
            DalvolinLog.debug(AccelGameListViewHolder.LOG_TAG, String.format("[%s] - DownloadObserver onDownloadStart", "APK"));
            AccelGameListViewHolder.this.startDownload();
        }

        /**
         * Redraws the row as paused from the status the download side has already set.
         */
        @Override
        public void pauseDownload() {
            AccelGameListViewHolder.this.pauseDownloadTask();
        }

        /**
         * The notification is removed before the row is redrawn from the status set by the cancel.
         */
        @Override
        public void cancelDownload() {
            DownloadNotificationManager.getInstance().removeNotice(this.game, 0);
            AccelGameListViewHolder.this.cancelDownloadUi();
        }

        /**
         * Runs the same two steps as the start of startDownload, without the notification dialog
         * or the statistics event.
         */
        @Override
        public void onDownloadFailed() {
            DalvolinLog.debug(AccelGameListViewHolder.LOG_TAG, String.format("[%s] - DownloadObserver updateUI", "APK"));
            AccelGameListViewHolder.this.stopDownloading();
            AccelGameListViewHolder.this.updateViewHolder();
        }

        /**
         * The finish notice is posted even when the activity is gone; the unzip redraw and the
         * reporter run only while it is alive.
         */
        @Override
        public void onApksReady() {
            DalvolinLog.debug(AccelGameListViewHolder.LOG_TAG, String.format("[%s] - DownloadObserver installApksWithUiChange", "APK"));
            DownloadNotificationManager.getInstance().showFinishNotice(this.game, 0);
            if (!UiUtils.isActivityGone(AccelGameListViewHolder.this.activity)) {
                AccelGameListViewHolder.this.onUnzipping();
                TaskReporterFactory.buildReporter(AccelGameListViewHolder.this.activity, 4);
            }
        }

        /**
         * Switches the row to the unzipping state with no activity check.
         */
        @Override
        public void onUnzipFile() {
            DalvolinLog.debug(AccelGameListViewHolder.LOG_TAG, String.format("[%s] - DownloadObserver unZipAndCopyFile", "APK"));
            AccelGameListViewHolder.this.onUnzipping();
        }

        /**
         * The speed is stored first so the next progress notification carries it.
         */
        @Override
        public void onSpeedChanged(String speed) {
            this.speed = speed;
            AccelGameListViewHolder.this.setSpeed(this.speed);
        }

        /**
         * Removes this game's notification and hides the progress view.
         */
        @Override
        public void onSuccess() {
            DalvolinLog.debug(AccelGameListViewHolder.LOG_TAG, String.format("[%s] - DownloadObserver cancellingDownload", "APK"));
            DownloadNotificationManager.getInstance().removeNotice(this.game, 0);
            AccelGameListViewHolder.this.hideDownloadProgress();
        }

        @Override
        public void onStateChanged(int newState) {
        }

        /**
         * Delegates to onVerifyResult, which sets INSTALL or rolls back the status.
         */
        @Override
        public void onVerifyFileResult(boolean verifyResult) {
            AccelGameListViewHolder.this.onVerifyResult(verifyResult);
        }

        /**
         * Delegates to onVerifyingFile, which sets a VERIFYING status.
         */
        @Override
        public void onVerifyFile() {
            AccelGameListViewHolder.this.onVerifyingFile();
        }

        /**
         * Sends the progress to both the notification and the row.
         */
        @Override
        public void onProgressUpdate(long currentSize, long totalSize) {
            // The percent is computed in long arithmetic. Example: 30 MiB of 120 MiB gives 25, and
            // a total of 0 gives 0, so there is no division by zero.
            int process = (int)(totalSize > 0L ? 100L * currentSize / totalSize : 0L);
            // The notification gets the percent and the last known speed; the row gets the raw
            // byte counts.
            DownloadNotificationManager.getInstance().showDownloadProgress(this.game, process, this.speed, 0);
            AccelGameListViewHolder.this.updateDownloadProgress(currentSize, totalSize, process);
        }
    }
}
