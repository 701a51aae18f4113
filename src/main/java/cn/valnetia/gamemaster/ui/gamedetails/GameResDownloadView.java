/*
 * Shows a card on a game's details screen that reports and controls the download of the game's
 * resource update while acceleration is running. The caller binds an activity and a game, then
 * calls show(), which hides the card when no download applies or fills in titles, reads saved
 * progress from disk, registers a GameDownloadObserver and draws the controls. The game's resource
 * status is the state shared by this view, its observer and the download layer, and
 * updateButtonState turns that status into labels, colors and visibility. Taps go through
 * ButtonClickListener to pause, resume or restart the download, which first needs the user to be
 * logged in. Download callbacks reach the observer, which changes the status or notifications and
 * then redraws.
 */
package cn.valnetia.gamemaster.ui.gamedetails;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import accel.AccelManager;
import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.bean.DisplayGame;
import cn.valnetia.gamemaster.bean.DownloadAccelGame;
import cn.valnetia.gamemaster.data.AccountManager;
import cn.valnetia.gamemaster.download.DownloadCallback;
import cn.valnetia.gamemaster.download.DownloadHelper;
import cn.valnetia.gamemaster.download.GameInfo;
import cn.valnetia.gamemaster.download.resource.CancelWaitingDownloadState;
import cn.valnetia.gamemaster.download.resource.DownloaderRegistry;
import cn.valnetia.gamemaster.download.resource.ResourceDownloadConfig;
import cn.valnetia.gamemaster.download.resource.ResourceDownloader;
import cn.valnetia.gamemaster.download.resource.ResourceDownloaderManager;
import cn.valnetia.gamemaster.download.resource.ResourcePauseState;
import cn.valnetia.gamemaster.manager.DownloadNotificationManager;
import cn.valnetia.gamemaster.statistic.UmengStatistic;
import cn.valnetia.gamemaster.tools.LoginNavigator;
import cn.valnetia.gamemaster.ui.ActivityWeb;
import cn.valnetia.gamemaster.ui.adapter.accelgamelist.AccelGameListResDownloadViewHolder;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;
import cn.valnetia.gamemaster.ui.view.ResourceDownloadProgressView;

import com.brisario.viewcommon.utils.ToastUtil;
import com.brisario.viewcommon.view.RoundConstrainLayout;
import com.dalvolin.common.DalvolinLog;
import com.dalvolin.common.utils.StringUtils2;

import java.io.File;
import java.util.HashMap;

public class GameResDownloadView extends RoundConstrainLayout {

    /**
     * Tag for every debug log line written by the observer.
     */
    private final String logTag = "DalvolinDownload";

    /**
     * Set only by bind; used for string and drawable lookups, login navigation and the application
     * context that download state changes receive.
     */
    private Activity activity;
    /**
     * The bound game; its resource status is read and written here and by the observer. It is null
     * before bind, or when null is bound, and isDownloadUnavailable then reports true.
     */
    private DisplayGame game;

    private TextView titleView;
    private TextView subTitleView;
    /**
     * Shows progress and the waiting, paused, verifying, unzipping or copying phase; its delete
     * action restarts the download through startResDownload.
     */
    private ResourceDownloadProgressView progressView;
    private TextView updateModeView;
    /**
     * Shown only through setStorageSpaceUI when the download helper reports too little space;
     * every redraw hides it again.
     */
    private TextView storageUnenoughView;
    private TextView updateSuccessView;
    /**
     * Its text and colors come from the current status: pause, continue, update or update again.
     */
    private TextView actionButton;

    public GameResDownloadView(Context context) {
        this(context, null);
    }

    public GameResDownloadView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * All child views are inflated and looked up here, so the fields are set before bind or show
     * are called.
     */
    public GameResDownloadView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Puts the status back to UPDATE_REAL, removes the game's notice and redraws; the observer
     * uses it for code 9 in showDialog.
     */
    private void resetAndUpdate() {
        if (game == null) {
            return;
        }
        game.setResStatus(GameInfo.UpdateState.UPDATE_REAL);
        DownloadNotificationManager.getInstance().removeNotice(game, 1);
        updateButtonState();
    }

    /**
     * Runs from the progress view's delete action and gives the game a CancelWaitingDownloadState;
     * it uses the bound activity's application context, so bind must come first.
     */
    private void startResDownload() {
        if (game == null) {
            return;
        }
        game.setResDownloadState(new CancelWaitingDownloadState(), activity.getApplicationContext());
    }

    /**
     * Called when a download starts, so that the notification is shown before the card is redrawn.
     */
    private void notifyAndRefresh() {
        notifyDownloadNotification();
        updateButtonState();
    }

    private void updateProgress(long total, long totalSize) {
        if (progressView == null) {
            return;
        }
        progressView.updateProgress(total, totalSize);
    }

    /**
     * Same steps as resetAndUpdate; the observer uses it for code 7 in showDialog.
     */
    private void resetUpdateStatus() {
        if (game == null) {
            return;
        }
        game.setResStatus(GameInfo.UpdateState.UPDATE_REAL);
        DownloadNotificationManager.getInstance().removeNotice(game, 1);
        updateButtonState();
    }

    /**
     * Opens the new tutorial URL in the in-app web page, or shows a toast when the game, its
     * download data or the URL is missing.
     */
    private void openTutorial(Context context) {
        if (game == null
                || game.getDownloadAccelGame() == null
                || StringUtils2.isEmpty(game.getDownloadAccelGame().getNewTutorialUrl())) {
            ToastUtil.showStringResToast(R.string.resource_download_tutorial_url_invalid);
        } else {
            ActivityWeb.startWebPage(context, game.getDownloadAccelGame().getNewTutorialUrl(),
                    R.string.resource_download_main_page_title_tutorial, false);
        }
    }

    /**
     * Does nothing without resources; the color goes through Resources.getColor(int), so the theme
     * is not used.
     */
    private void setActionButton(@Nullable Resources res, @StringRes int textId, @ColorRes int textColorId, @DrawableRes int drawableId) {
        if (actionButton == null || res == null) {
            return;
        }

        actionButton.setText(textId);
        actionButton.setTextColor(res.getColor(textColorId));
        actionButton.setBackground(UiUtils.getDrawableById(activity, drawableId));
    }

    /**
     * The subtitle may hold the two characters backslash and n; these become a real line break, so
     * "A\\nB" is shown as A and B on two lines.
     */
    private void refreshTitle() {
        if (game == null || game.getDownloadAccelGame() == null) {
            return;
        }

        titleView.setText(game.getDownloadAccelGame().getNewMainTitle());
        String sub = game.getDownloadAccelGame().getNewSubTitle();
        if (!TextUtils.isEmpty(sub)) {
            sub = sub.replace("\\n", "\n");
        }
        subTitleView.setText(sub);
    }

    /**
     * The label comes from getResUpdateMode and the icon is placed in the right-hand compound
     * drawable slot.
     */
    private void setUpdateModeView(@Nullable Resources res, @ColorRes int textColorId, @DrawableRes int backgroundId, @DrawableRes int iconId) {
        if (updateModeView == null || res == null) {
            return;
        }

        updateModeView.setText(getResUpdateMode());
        updateModeView.setTextColor(res.getColor(textColorId));
        updateModeView.setBackground(UiUtils.getDrawableById(activity, backgroundId));
        updateModeView.setCompoundDrawablesWithIntrinsicBounds(
                null, null, UiUtils.getDrawableById(activity, iconId), null
        );
    }

    private void refreshViewIfBound() {
        if (game == null) {
            return;
        }
        updateButtonState();
    }

    /**
     * Sends one statistics event with the action, the game name and a status. When updateType is
     * null, the status tag is worked out from the game by the list view holder's helper, so the
     * tag matches the one the game list sends.
     */
    private void reportAction(String action, String updateType) {
        if (game == null) {
            return;
        }
        HashMap<String, String> map = new HashMap<>(4);
        map.put("action", action);
        map.put("game_name", game.getGameName());
        map.put("update_status", updateType == null ? AccelGameListResDownloadViewHolder.getResStatusTag(game) : updateType);
        Context context = AppMain.getContext();
        UmengStatistic.sendEventWithMap(context, "game_resources_advance_update", map);
    }

    /**
     * The one place where status becomes UI. It returns early with the progress hidden when no
     * download applies, and states it does not list keep their last drawn look apart from the
     * resets at the top.
     */
    private void updateButtonState() {
        if (isDownloadUnavailable()) {
            UiUtils.setViewVisibility(progressView, View.GONE);
            return;
        }

        // Clickability and the success and storage views are reset first, so a state drawn before
        // does not leak into the next one.
        actionButton.setClickable(true);
        updateModeView.setClickable(true);
        UiUtils.setViewVisibility(updateSuccessView, View.GONE);
        UiUtils.setViewVisibility(storageUnenoughView, View.GONE);

        Resources res = getResources();
        GameInfo.UpdateState resStatus = game.getResStatus();
        // WAITING_UPDATE disables the button but keeps its last text and colors.
        if (resStatus == GameInfo.UpdateState.WAITING_UPDATE) {
            actionButton.setClickable(false);
            UiUtils.setViewVisibility(progressView, View.VISIBLE);
            progressView.showWaitingState();
            UiUtils.setViewVisibility(updateModeView, View.GONE);
        } else if (resStatus == GameInfo.UpdateState.UPDATING) {
            setActionButton(res, R.string.pause, R.color.color_FFC138, R.drawable.shape_1fffc138_void_14);
            UiUtils.setViewVisibility(progressView, View.VISIBLE);
            progressView.showIdleState();
            UiUtils.setViewVisibility(updateModeView, View.VISIBLE);
            setUpdateModeView(res, R.color.color_00D176, R.drawable.shape_1f00d176_void_3, R.drawable.res_download_mode_enable);
        } else if (resStatus == GameInfo.UpdateState.UPDATE_PAUSE) {
            setActionButton(res, R.string.keep_on, R.color.color_00D176, R.drawable.shape_1f00d176_void_14);
            UiUtils.setViewVisibility(progressView, View.VISIBLE);
            progressView.showPausedState();
            UiUtils.setViewVisibility(updateModeView, View.VISIBLE);
            setUpdateModeView(res, R.color.color_00D176, R.drawable.shape_1f00d176_void_3, R.drawable.res_download_mode_enable);
        } else if (resStatus == GameInfo.UpdateState.UPDATE_REAL) {
            setActionButton(res, R.string.text_update, R.color.color_00D176, R.drawable.shape_1f00d176_void_14);
            UiUtils.setViewVisibility(progressView, View.GONE);
            progressView.resetProgress();
            UiUtils.setViewVisibility(updateModeView, View.GONE);
        } else if (resStatus == GameInfo.UpdateState.UPDATE_DONE) {
            setActionButton(res, R.string.update_again, R.color.color_00D176, R.drawable.shape_1f00d176_void_14);
            UiUtils.setViewVisibility(progressView, View.GONE);
            progressView.resetProgress();
            UiUtils.setViewVisibility(updateModeView, View.GONE);
            UiUtils.setViewVisibility(updateSuccessView, View.VISIBLE);
            // This event is sent on every redraw in this state, so show() and each redrawing
            // callback report success again.
            reportAction("update", "success");
        } else if (resStatus == GameInfo.UpdateState.UPDATE_VERIFYING || resStatus == GameInfo.UpdateState.UNZIPPING || resStatus == GameInfo.UpdateState.COPYING) {
            actionButton.setClickable(false);
            setActionButton(res, R.string.pause, R.color.color_66FFFFFF, R.drawable.shape_26acb4c4_void_14);
            UiUtils.setViewVisibility(progressView, View.VISIBLE);
            if (resStatus == GameInfo.UpdateState.UPDATE_VERIFYING) {
                progressView.showVerifyingState();
            } else if (resStatus == GameInfo.UpdateState.UNZIPPING) {
                progressView.showUnzippingState();
            } else {
                progressView.showCopyingState();
            }
            updateModeView.setClickable(false);
            UiUtils.setViewVisibility(updateModeView, View.VISIBLE);
            setUpdateModeView(res, R.color.color_838A98, R.drawable.shape_26acb4c4_void_3, R.drawable.res_download_mode_disable);
        }
    }

    /**
     * Leaves the status alone and redraws with whatever status the download layer has set.
     */
    private void pauseAndRefresh() {
        if (game == null) {
            return;
        }
        DownloadNotificationManager.getInstance().removeNotice(game, 1);
        updateButtonState();
    }

    private void setVerifyingStatus() {
        if (game == null) {
            return;
        }
        game.setResStatus(GameInfo.UpdateState.UPDATE_VERIFYING);
        updateButtonState();
    }

    /**
     * Runs when the mode label is tapped. A user who is not logged in goes to the login navigator
     * with a pending tag, and no download starts. Otherwise startResourceDownload runs with the
     * storage callback.
     */
    private void checkAndStartDownload() {
        if (isDownloadUnavailable()) {
            return;
        }

        if (UiUtils.isActivityGone(activity)) {
            return;
        }

        if (!AccountManager.isLoggedIn()) {
            LoginNavigator.cancelLogin(activity);
            LoginNavigator.setPendingAccount("game_detail_res_download");
            return;
        }
        DownloadHelper.startResourceDownload(activity, game, this::setStorageSpaceUI);
    }

    /**
     * Only UPDATING shows the preparing notice; for any other status the notification is left as
     * it is.
     */
    private void notifyDownloadNotification() {
        if (game == null) {
            return;
        }
        DalvolinLog.debug(logTag, String.format("ResDownloadViewHolder updateGameDownloadNotification resStatus=%s ", game.getResStatus()));
        if (game.getResStatus() == GameInfo.UpdateState.UPDATING) {
            DownloadNotificationManager.getInstance().showPreparingNotice(game, 1);
        }
    }

    /**
     * Saved progress is drawn before the observer is registered, so live callbacks arriving
     * afterwards override the value read from disk.
     */
    private void refreshDownloader() {
        if (isDownloadUnavailable()) {
            return;
        }

        updateDownloadProgress();

        String key = buildDownloaderKey(game);
        setResourceDownloader(key);
    }

    /**
     * Hides the progress view first and shows it again only for in-progress states. It then
     * rebuilds the temp file name from the file name, version code and MD5, and the folder from
     * the package and version code, so the partial file on disk gives the byte counts.
     */
    private void updateDownloadProgress() {
        UiUtils.setViewVisibility(progressView, View.GONE);
        if (game == null) {
            return;
        }

        GameInfo.UpdateState resStatus = game.getResStatus();
        if (resStatus == GameInfo.UpdateState.UPDATING
                || resStatus == GameInfo.UpdateState.UPDATE_PAUSE
                || resStatus == GameInfo.UpdateState.UPDATE_VERIFYING
                || resStatus == GameInfo.UpdateState.UNZIPPING
                || resStatus == GameInfo.UpdateState.COPYING) {
            DownloadAccelGame downloadAccelGame = game.getDownloadAccelGame();
            if (downloadAccelGame == null) {
                return;
            }

            UiUtils.setViewVisibility(progressView, View.VISIBLE);
            String tmpName = ResourceDownloader.buildTmpName(DownloadHelper.buildFileNameWithExtension(game.getPackageName(), downloadAccelGame.getNewUrl()),
                    downloadAccelGame.getNewVersionCode(), downloadAccelGame.getNewMd5());
            File dir = ResourceDownloader.getUpdateDir(game.getPackageName(), downloadAccelGame.getNewVersionCode());

            String path = dir.getAbsolutePath();
            long[] result = ResourceDownloader.queryDownloadLength(
                    ResourceDownloader.createTask(downloadAccelGame.getNewUrl(), path, tmpName), dir, tmpName);
            // The query returns a pair: index 0 holds the bytes downloaded and index 1 the
            // expected total.
            long current = result[0];
            long total = result[1];
            progressView.updateProgress(current, total);
        }
    }

    /**
     * The stored mode for the package selects the label: 1 and 2 each map to their own string, and
     * any other value gives empty text.
     */
    private String getResUpdateMode() {
        if (game == null) {
            return "";
        }

        int mode = ResourceDownloadConfig.getMode(game.getPackageName());
        if (mode == 1) {
            return UiUtils.getStringById(activity, R.string.resource_download_mode_dialog_single_network_title);
        } else if (mode == 2) {
            return UiUtils.getStringById(activity, R.string.resource_download_update_mode_double_link);
        } else {
            return "";
        }
    }

    /**
     * One listener instance serves the button, the mode label and the tutorial link, and it
     * dispatches on the view id.
     */
    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_game_details_game_res_download, this);

        subTitleView = findViewById(R.id.res_download_content);
        titleView = findViewById(R.id.res_download_title);

        progressView = findViewById(R.id.resource_download_progress_view);
        progressView.setOnDeleteDownloadListener(this::startResDownload);

        storageUnenoughView = findViewById(R.id.space_unenough);
        updateSuccessView = findViewById(R.id.res_update_successful);

        updateModeView = findViewById(R.id.textview_update_mode);
        ButtonClickListener listener = new ButtonClickListener();
        updateModeView.setOnClickListener(listener);

        TextView tutorialView = findViewById(R.id.res_download_tutorial);
        tutorialView.setOnClickListener(listener);

        actionButton = findViewById(R.id.res_download_btn);
        actionButton.setOnClickListener(listener);
    }

    /**
     * The lint warning is suppressed because resource ids are used as switch case labels.
     */
    public class ButtonClickListener implements OnClickListener {

        @SuppressLint("NonConstantResourceId")
        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.res_download_btn:
                    handleMainAction();
                    break;

                case R.id.res_download_tutorial:
                    openTutorial(activity);
                    // The tutorial event passes a null type, so reportAction derives the status
                    // tag from the game.
                    reportAction("guidance", null);
                    break;

                case R.id.textview_update_mode:
                    checkAndStartDownload();
                    reportAction("mode", null);
                    break;

                default:
                    break;

            }
        }
    }

    private void setDownloadSpeed(String speed) {
        if (progressView == null) {
            return;
        }
        progressView.setSpeed(speed);
    }

    /**
     * Holds the game it was created for. The phase callbacks compare it with the view's current
     * game and stop on a mismatch, so an observer left over after rebinding cannot change another
     * game's status.
     */
    private class GameDownloadObserver implements DownloadCallback {

        private final DisplayGame game;

        private final String packageName;

        public GameDownloadObserver(DisplayGame game) {
            this.game = game;
            this.packageName = game.getPackageName();
        }

        /**
         * Latest speed text, stored so that progress notifications can show it.
         */
        private String speed;

        @Override
        public void showDialog(int first, int second, int third, boolean fourth) {
            DalvolinLog.debug(logTag, String.format("ResDownloadObserver showErrorDialog errorCode:%s, packageName:%s", third, packageName));
            switch (third) {
                case 31:
                case 32:
                case 33:
                case 34:
                case 35:
                    pauseAndRefresh();
                    break;
                case 36:
                    ToastUtil.showToast(String.format(UiUtils.getStringById(null, second), game.getGameName(), third));
                    pauseAndRefresh();
                    break;
                case 2:
                case 5:
                    ToastUtil.showToast(String.format(UiUtils.getStringById(null, second), game.getGameName(), third));
                    break;
                case 7:
                    ToastUtil.showToast(UiUtils.getStringById(null, second));
                    resetUpdateStatus();
                    break;
                case 9:
                    ToastUtil.showToast(UiUtils.getStringById(null, second));
                    resetAndUpdate();
                    break;
            }
        }

        @Override
        public void onDownloadFinished() {
            DalvolinLog.debug(logTag, String.format("ResDownloadObserver onInstall:%s", packageName));
        }

        /**
         * Redraws from whatever status the download layer left behind.
         */
        @Override
        public void onDownloadFailed() {
            DalvolinLog.debug(logTag, String.format("ResDownloadObserver updateUI:%s", packageName));
            notifyDownloadNotification();
            updateButtonState();
        }

        /**
         * Drops the notice and redraws only while a game is bound.
         */
        @Override
        public void cancelDownload() {
            DalvolinLog.debug(logTag, String.format("ResDownloadObserver cancelDownload:%s", packageName));
            DownloadNotificationManager.getInstance().removeNotice(game, 1);
            refreshViewIfBound();
        }

        @Override
        public void onApksReady() {
            DalvolinLog.debug(logTag, String.format("ResDownloadObserver installApksWithUiChange:%s", packageName));
        }

        @Override
        public void onUnzipFile() {
            DalvolinLog.debug(logTag, String.format("ResDownloadObserver unZipFile:%s", packageName));
            if (game != GameResDownloadView.this.game) {
                return;
            }
            setUnzippingStatus();
        }

        /**
         * The string argument is the speed text; it is stored for notifications and shown on the
         * card.
         */
        @Override
        public void onSpeedChanged(String errorInfo) {
            speed = errorInfo;
            setDownloadSpeed(errorInfo);
        }

        /**
         * The percentage is computed in long arithmetic before the cast: 512 of 2048 bytes gives
         * 512*100/2048 = 25. A total size of zero or less gives 0, which avoids dividing by zero.
         */
        @Override
        public void onProgressUpdate(long total, long totalSize) {
            int progress = totalSize > 0 ? (int) (total * 100 / totalSize) : 0;
            DownloadNotificationManager.getInstance().showDownloadProgress(game, progress, speed, 1);
            updateProgress(total, totalSize);
        }

        /**
         * Removes the notice only and does not redraw.
         */
        @Override
        public void onSuccess() {
            DalvolinLog.debug(logTag, String.format("ResDownloadObserver cancellingDownload:%s", packageName));
            DownloadNotificationManager.getInstance().removeNotice(game, 1);
        }

        /**
         * Moves the bound game to COPYING.
         */
        @Override
        public void onIdle() {
            DalvolinLog.debug(logTag, String.format("ResDownloadObserver copyFile:%s", packageName));
            if (game != GameResDownloadView.this.game) {
                return;
            }
            setCopyingStatus();
        }

        /**
         * Passes the verify result on; see setVerifyFileResult.
         */
        @Override
        public void onVerifyFileResult(boolean third) {
            DalvolinLog.debug(logTag, String.format("ResDownloadObserver onVerifyFileResult:%s, packageName:%s", third, packageName));
            if (game != GameResDownloadView.this.game) {
                return;
            }
            setVerifyFileResult(third);
        }

        @Override
        public void onVerifyFile() {
            DalvolinLog.debug(logTag, String.format("ResDownloadObserver onVerifyFile:%s", packageName));
            if (game != GameResDownloadView.this.game) {
                return;
            }
            setVerifyingStatus();
        }

        @Override
        public void onDownloadStart() {
            DalvolinLog.debug(logTag, String.format("ResDownloadObserver onDownloadStart:%s", packageName));
            notifyAndRefresh();
        }

        @Override
        public void pauseDownload() {
            DalvolinLog.debug(logTag, String.format("ResDownloadObserver pauseDownload:%s", packageName));
            pauseAndRefresh();
        }

        @Override
        public void onStateChanged(int state) {

        }
    }

    /**
     * Storage callback for the download helper. Too little space shows the warning and hides
     * progress, mode and success, so the warning stands alone.
     */
    private void setStorageSpaceUI(boolean storageSpaceEnough) {
        if (storageUnenoughView == null) {
            return;
        }

        if (storageSpaceEnough) {
            storageUnenoughView.setVisibility(GONE);
        } else {
            storageUnenoughView.setVisibility(VISIBLE);

            // The three views are hidden together only when all three exist.
            if (progressView != null
                    && updateModeView != null
                    && updateSuccessView != null) {
                progressView.setVisibility(View.GONE);
                updateModeView.setVisibility(View.GONE);
                updateSuccessView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A passed check moves on to UNZIPPING, and a failed one goes back to UPDATE_REAL so the user
     * can start again.
     */
    private void setVerifyFileResult(boolean result) {
        if (game == null) {
            return;
        }

        if (result) {
            game.setResStatus(GameInfo.UpdateState.UNZIPPING);
        } else {
            game.setResStatus(GameInfo.UpdateState.UPDATE_REAL);
        }
        updateButtonState();
    }

    /**
     * Gives the game a ResourcePauseState and does not redraw here; the view updates when the
     * observer's callbacks arrive.
     */
    private void pauseResDownload() {
        if (game == null) {
            return;
        }
        game.setResDownloadState(new ResourcePauseState(), activity.getApplicationContext());
    }

    /**
     * Same activity and login checks as checkAndStartDownload, but it starts through
     * setResDownloadEvent and does not check isDownloadUnavailable itself.
     */
    private void startDownloadWithStorageCheck(@NonNull DisplayGame game) {
        if (UiUtils.isActivityGone(activity)) {
            return;
        }

        if (!AccountManager.isLoggedIn()) {
            LoginNavigator.cancelLogin(activity);
            LoginNavigator.setPendingAccount("game_detail_res_download");
            return;
        }

        DownloadHelper.setResDownloadEvent(activity, game, this::setStorageSpaceUI);
    }

    /**
     * UPDATING pauses, while UPDATE_PAUSE, UPDATE_REAL and UPDATE_DONE start the download. Any
     * other status does nothing, and the button is also unclickable in those states. For
     * UPDATE_REAL the event is sent before the start, and UPDATE_DONE sends no event.
     */
    private void handleMainAction() {
        if (isDownloadUnavailable()) {
            return;
        }
        GameInfo.UpdateState resStatus = game.getResStatus();
        if (resStatus == GameInfo.UpdateState.UPDATING) {
            pauseResDownload();
            reportAction("pause", "to_be_updated");
        } else if (resStatus == GameInfo.UpdateState.UPDATE_PAUSE) {
            startDownloadWithStorageCheck(game);
            reportAction("continue", "updating");
        } else if (resStatus == GameInfo.UpdateState.UPDATE_REAL) {
            reportAction("update", "updating");
            startDownloadWithStorageCheck(game);
        } else if (resStatus == GameInfo.UpdateState.UPDATE_DONE) {
            // Clears the stored success version for the package to 0 before downloading again.
            ResourceDownloadConfig.setSuccessVerCode(game.getPackageName(), 0L);
            startDownloadWithStorageCheck(game);
        }
    }

    /**
     * Call after bind. The order matters: titles first, then progress and observer registration,
     * which may push progress, then the full redraw.
     */
    public void show() {
        if (isDownloadUnavailable()) {
            setVisibility(View.GONE);
        } else {
            setVisibility(View.VISIBLE);
            refreshTitle();
            refreshDownloader();
            updateButtonState();
            reportAction("show", null);
        }
    }

    /**
     * True when no game, no download data or no status is set, when the status is NONEED, or when
     * acceleration is not running. The card is therefore shown only during acceleration.
     */
    public boolean isDownloadUnavailable() {
        return game == null
                || game.getDownloadAccelGame() == null
                || game.getResStatus() == null
                || game.getResStatus() == GameInfo.UpdateState.NONEED
                || !AccelManager.getInstance().isAccelerating();
    }

    public void setCopyingStatus() {
        if (game == null) {
            return;
        }
        game.setResStatus(GameInfo.UpdateState.COPYING);
        updateButtonState();
    }

    public void setUnzippingStatus() {
        if (game == null) {
            return;
        }
        game.setResStatus(GameInfo.UpdateState.UNZIPPING);
        updateButtonState();
    }

    /**
     * Only stores the references and does not redraw; call show afterwards.
     */
    public void bind(@NonNull Activity activity, @Nullable DisplayGame game) {
        this.activity = activity;
        this.game = game;
    }

    /**
     * Registers a new observer under the key for each listed status. Then, if the package already
     * has a downloader, any waiting downloads are resumed and refreshProgress is requested for it.
     */
    private void setResourceDownloader(@NonNull String key) {
        if (game == null) {
            return;
        }
        GameInfo.UpdateState resStatus = game.getResStatus();
        if (resStatus == GameInfo.UpdateState.UPDATE_REAL
                || resStatus == GameInfo.UpdateState.WAITING_UPDATE
                || resStatus == GameInfo.UpdateState.UPDATING
                || resStatus == GameInfo.UpdateState.UPDATE_PAUSE
                || resStatus == GameInfo.UpdateState.UPDATE_VERIFYING
                || resStatus == GameInfo.UpdateState.UNZIPPING
                || resStatus == GameInfo.UpdateState.COPYING
                || resStatus == GameInfo.UpdateState.UPDATE_DONE
        ) {
            DownloaderRegistry.register(key, new GameDownloadObserver(game));
        }
        ResourceDownloader downloader = ResourceDownloaderManager.getDownloader(game.getPackageName());
        if (downloader != null) {
            ResourceDownloaderManager.resumeWaitingDownloads(game.getPackageName(), downloader);
            downloader.refreshProgress();
        }
    }

    /**
     * Joins the package name, 0 and a fixed screen name with "|", so package pkg gives
     * "pkg|0|ActivityGameDetails"; a null game gives an empty key.
     */
    @NonNull
    public String buildDownloaderKey(@Nullable DisplayGame game) {
        if (game == null) {
            return "";
        }
        return game.getPackageName() + "|" + 0 + "|" + "ActivityGameDetails";
    }
}
