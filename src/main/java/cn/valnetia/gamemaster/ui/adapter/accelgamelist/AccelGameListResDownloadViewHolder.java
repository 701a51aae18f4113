/*
 * Adds a resource-update panel to a game row, shown only while acceleration is running and the
 * game has a pending resource package. bind runs the base binding, then bindResUi shows or hides
 * the panel, fills the titles, restores progress from the partly downloaded file, and registers a
 * download observer under a tag built from the row. The game's resource status is the shared
 * state. Button clicks, the delete listener and observer callbacks change that status, and most of
 * these paths end in updateResViewByStatus, which maps the status to button text and colours, the
 * progress view's mode and the update-mode chip. Downloads start through DownloadHelper only after
 * an activity and login check, and the space warning is toggled through a callback passed to it.
 */
package cn.valnetia.gamemaster.ui.adapter.accelgamelist;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.constraintlayout.widget.ConstraintLayout;

import accel.AccelManager;
import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.MainThreadHandler;
import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.bean.DisplayGame;
import cn.valnetia.gamemaster.bean.DownloadAccelGame;
import cn.valnetia.gamemaster.data.AccountManager;
import cn.valnetia.gamemaster.data.AppSettings;
import cn.valnetia.gamemaster.data.GameIconInfo;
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
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;
import cn.valnetia.gamemaster.ui.view.ResourceDownloadProgressView;

import com.brisario.viewcommon.utils.ToastUtil;
import com.dalvolin.common.DalvolinLog;
import com.dalvolin.common.utils.StringUtils2;

import java.io.File;
import java.util.HashMap;

public class AccelGameListResDownloadViewHolder extends AccelGameListViewHolder {


    /**
     * Used as the bracketed prefix in every log line this holder writes, so all of them can be
     * filtered together.
     */
    private static final String TAG = "RES";

    /**
     * initView fills every view field, so it has to run here before any bind or status update
     * reads those fields.
     */
    public AccelGameListResDownloadViewHolder(@NonNull Activity result, @NonNull View view, @Nullable AccelGameListAdapter.GameActionListener gameActionListener, @NonNull AccelGameListBaseHolder.HolderCallback HolderCallback) {
            super(result, view, gameActionListener, HolderCallback);
            initView(view);
        }

    @Override
    public String getHolderName() {
        return "ResUpdateHolder";
    }

    /**
     * Public entry point for the copying phase; the observer's onIdle also uses it. It does
     * nothing when no game is bound, otherwise it sets the status and repaints.
     */
    public void setResCopyingState() {
        if (game == null){
            return;
        }
        game.setResStatus(GameInfo.UpdateState.COPYING);
        updateResViewByStatus();
    }

    public void setResUnzippingState() {
        if (game == null){
            return;
        }
        game.setResStatus(GameInfo.UpdateState.UNZIPPING);
        updateResViewByStatus();
    }

    /**
     * Gives the game a pause state object instead of editing the status directly. The panel is not
     * repainted here.
     */
    private void setResDownloadStateIdle() {
        if (game == null){
            return;
        }
        game.setResDownloadState(new ResourcePauseState(), activity.getApplicationContext());
    }


    /**
     * Reached from the progress view's delete action through onResDeleteDownload; like the idle
     * variant, it only hands a state object to the game.
     */
    private void setResDownloadStateCancelled() {
        if (game == null){
            return;
        }
        game.setResDownloadState(new CancelWaitingDownloadState(), activity.getApplicationContext());
    }

    /**
     * 真正开始下载了
     */
    private void startDownload() {
        // Called when the downloader reports the start. stopDownloading posts the preparing notice
        // if the status is already UPDATING, then the panel is repainted.
        stopDownloading();
        updateResViewByStatus();
    }

    /**
     * 下载中时更新下载通知
     */
    private void stopDownloading() {
        // Despite its name, this only shows the preparing notification, and only while the status
        // is UPDATING. The trailing 1 is passed to every notification call in this class, so show
        // and remove calls address the same notice.
        if (game == null) {
            return;
        }
        DalvolinLog.info("DalvolinGame", String.format("[%s] - updateGameDownloadNotification resStatus=%s ", TAG, game.getResStatus()));
        if (game.getResStatus() == GameInfo.UpdateState.UPDATING) {
            DownloadNotificationManager.getInstance().showPreparingNotice(game, 1);
        }
    }

    /**
     * Suffix placed in the row tag by buildViewTag; the resulting tag is the key the observer is
     * registered under.
     */
    private static final String KEY_VIEW_TAG_RES = "FragmentMain";

    @Override
    public void bind(@Nullable GameIconInfo game, int position) {
        // A null game returns before super.bind, so the row keeps whatever it showed before.
        // bindResUi and showResAnimation read the inherited game field, so they must run after
        // super.bind.
        if (game == null) {
            return;
        }
        super.bind(game, position);
        bindResUi(position);
        showResAnimation();
    }

    /**
     * Turns downloader events into status changes and repaints for one game. It is registered with
     * DownloaderRegistry in bindResDownloadTask. Inside this class, game means the game captured
     * at construction. The holder methods it calls act on the holder's own game field.
     */
    private class ResDownloadObserverImpl implements DownloadCallback {
        public ResDownloadObserverImpl(DisplayGame game) {
            this.game = game;
            this.packageName = game.getPackageName();
        }

        @Override
        public void showDialog(@StringRes int dialogId, @StringRes int errorStringResId, int errorType, boolean isDownloadNew) {
            DalvolinLog.info("DalvolinGame", String.format("[%s] - DownloadObserver showErrorDialog errorCode:%s, packageName:%s", TAG, errorType, packageName));
            // Error codes are grouped by reaction. 31 to 35 pause without a message. 36 shows a
            // toast formatted with the game name and code, then pauses. 2 and 5 only show the
            // formatted toast. 7 shows the plain string and resets the status to UPDATE_REAL
            // through onInstallFailed. 9 shows the plain string and does the same reset through
            // markResUpdateRequiredAgain. Any other code is ignored.
            switch (errorType) {
                case 31:
                case 32:
                case 33:
                case 34:
                case 35:
                    pauseDownloadTask();
                    break;
                case 36:
                    ToastUtil.showToast(String.format(UiUtils.getStringById(null, errorStringResId), game.getGameName(), errorType));
                    pauseDownloadTask();
                    break;
                case 2:
                case 5:
                    ToastUtil.showToast(String.format(UiUtils.getStringById(null, errorStringResId), game.getGameName(), errorType));
                    break;
                case 7:
                    ToastUtil.showToast(UiUtils.getStringById(null, errorStringResId));
                    onInstallFailed();
                    break;
                case 9:
                    ToastUtil.showToast(UiUtils.getStringById(null, errorStringResId));
                    markResUpdateRequiredAgain();
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onDownloadFinished() {
            DalvolinLog.info("DalvolinGame", String.format("[%s] - DownloadObserver onInstall:%s", TAG, packageName));
        }

        @Override
        public void onDownloadFailed() {
            // The status is not changed here. The panel is repainted from whatever status the game
            // already holds, and the preparing notice is re-posted only if that status is still
            // UPDATING.
            DalvolinLog.info("DalvolinGame", String.format("[%s] - DownloadObserver updateUI:%s", TAG, packageName));
            stopDownloading();
            updateResViewByStatus();
        }

        @Override
        public void cancelDownload() {
            DalvolinLog.info("DalvolinGame", String.format("[%s] - DownloadObserver cancelDownload:%s", TAG, packageName));
            // Drops the download notification and repaints from the current status.
            DownloadNotificationManager.getInstance().removeNotice(game, 1);
            refreshResView();
        }

        @Override
        public void onApksReady() {
            DalvolinLog.info("DalvolinGame", String.format("[%s] - DownloadObserver installApksWithUiChange:%s", TAG, packageName));
        }

        @Override
        public void onUnzipFile() {
            DalvolinLog.info("DalvolinGame", String.format("[%s] - DownloadObserver unZipFile:%s", TAG, packageName));
            setResUnzippingState();
        }

        @Override
        public void onSpeedChanged(String filePath) {
            // Remembers the path so the next progress notifications carry it, and forwards it to
            // the progress view for the speed display.
            this.filePath = filePath;
            setSpeed(filePath);
        }

        @Override
        public void onProgressUpdate(long current, long total) {
            // Multiplying by 100 before the long division keeps small fractions from rounding down
            // to zero. For example, 250 of 1000 gives 25000 / 1000 = 25. A total of zero or less
            // gives 0 instead of dividing by zero.
            int percent = total > 0 ? (int) (100 * current / total) : 0;
            DownloadNotificationManager.getInstance().showDownloadProgress(game, percent, filePath, 1);
            updateProgress(current, total);
        }

        @Override
        public void onSuccess() {
            // Only clears the notification. The move to UPDATE_DONE is not made in this callback.
            DalvolinLog.info("DalvolinGame", String.format("[%s] - DownloadObserver cancellingDownload:%s", TAG, packageName));
            DownloadNotificationManager.getInstance().removeNotice(game, 1);
        }

        @Override
        public void onStateChanged(int state) {
        }

        @Override
        public void onIdle() {
            DalvolinLog.info("DalvolinGame", String.format("[%s] - DownloadObserver copyFile:%s", TAG, packageName));
            // The idle callback is what switches the panel into the copying phase.
            setResCopyingState();
        }

        @Override
        public void onVerifyFileResult(boolean isAvailable) {
            DalvolinLog.info("DalvolinGame", String.format("[%s] - DownloadObserver onVerifyFileResult:%s, packageName:%s", TAG, isAvailable, packageName));
            // Forwards the verification outcome to onVerifyResult, which picks the next status.
            onVerifyResult(isAvailable);
        }

        @Override
        public void onVerifyFile() {
            DalvolinLog.info("DalvolinGame", String.format("[%s] - DownloadObserver onVerifyFile:%s", TAG, packageName));
            // Moves the panel into the verifying phase through onVerifyingFile.
            onVerifyingFile();
        }

        @Override
        public void onDownloadStart() {
            DalvolinLog.info("DalvolinGame", String.format("[%s] - DownloadObserver onDownloadStart:%s", TAG, packageName));
            // The notice and repaint are handled in startDownload.
            startDownload();
        }

        @Override
        public void pauseDownload() {
            DalvolinLog.info("DalvolinGame", String.format("[%s] - DownloadObserver pauseDownload:%s", TAG, packageName));
            // Clears the notice and repaints. The paused status itself is expected to be set on
            // the game already.
            pauseDownloadTask();
        }

        private final DisplayGame game;
        private final String packageName;
        private String filePath;
    }

    /**
     * A passed check moves on to UNZIPPING. A failed one drops back to UPDATE_REAL, so the button
     * offers the update again.
     */
    private void onVerifyResult(boolean success) {
        if (game == null) {
            return;
        }
        if (success) {
            game.setResStatus(GameInfo.UpdateState.UNZIPPING);
        } else {
            game.setResStatus(GameInfo.UpdateState.UPDATE_REAL);
        }
        updateResViewByStatus();
    }

    /**
     * Every click handler and binding step checks this first. When it is false, game, its
     * DownloadAccelGame and its status are all non-null, which the status switches and bindTitles
     * depend on, since switching on a null enum throws. The panel is also hidden whenever
     * acceleration is not running, whatever the status.
     */
    private boolean isResHidden() {
        return game == null ||
                game.getDownloadAccelGame() == null ||
                game.getResStatus() == null ||
                game.getResStatus() == GameInfo.UpdateState.NONEED ||
                !AccelManager.getInstance().isAccelerating();
    }

    /**
     * Used for error code 9: resets the status to UPDATE_REAL, clears the notice and repaints,
     * leaving the row ready for a fresh update.
     */
    private void markResUpdateRequiredAgain() {
        if (game == null) {
            return;
        }
        game.setResStatus(GameInfo.UpdateState.UPDATE_REAL);
        DownloadNotificationManager.getInstance().removeNotice(game, 1);
        updateResViewByStatus();
    }

    /**
     * Does not change the status. It only removes the notice and repaints from whatever status the
     * game already has.
     */
    private void pauseDownloadTask() {
        if (game == null) {
            return;
        }
        DownloadNotificationManager.getInstance().removeNotice(game, 1);
        updateResViewByStatus();
    }

    private void refreshResView() {
        if (game == null) {
            return;
        }
        updateResViewByStatus();
    }

    /**
     * Runs once per holder from the constructor. A single ResClickListener serves the action
     * button, the update-mode chip and the tutorial link, telling them apart by view id.
     */
    @Override
    public void initView(@NonNull View view) {
        super.initView(view);
        resContainer = view.findViewById(R.id.layout_resource_download);
        contentView = view.findViewById(R.id.res_download_content);
        titleView = view.findViewById(R.id.res_download_title);

        progressView = view.findViewById(R.id.resource_download_progress_view);
        progressView.setOnDeleteDownloadListener(this::onResDeleteDownload);

        spaceWarningView = view.findViewById(R.id.space_unenough);
        successView = view.findViewById(R.id.res_update_successful);
        ResClickListener clickListener = new ResClickListener();
        updateModeView = view.findViewById(R.id.textview_update_mode);
        updateModeView.setOnClickListener(clickListener);

        TextView tutorialView = view.findViewById(R.id.res_download_tutorial);
        tutorialView.setOnClickListener(clickListener);

        actionButton = view.findViewById(R.id.res_download_btn);
        actionButton.setOnClickListener(clickListener);
    }

    @SuppressLint("NonConstantResourceId")
    private class ResClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The class-level lint suppression is needed because R.id values used as switch cases
            // are not guaranteed to be compile-time constants in every build setup. Each click
            // except the action button also sends a statistics event.
            switch (v.getId()) {
                case R.id.res_download_btn:
                    handleResAction();
                    break;
                case R.id.textview_update_mode:
                    startResDownloadWithConfirm();
                    reportResStat("mode", null);
                    break;
                case R.id.res_download_tutorial:
                    openTutorial(activity);
                    reportResStat("guidance", null);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The action button's meaning follows the status. UPDATE_REAL starts the download. UPDATING
     * moves to the pause state. UPDATE_PAUSE resumes. UPDATE_DONE clears the recorded success
     * version for the package to 0 and downloads again. Waiting, verifying, unzipping and copying
     * fall through to no action, matching the button being made unclickable in those states.
     */
    private void handleResAction() {
        if (isResHidden()) {
            return;
        }
        switch (game.getResStatus()) {
            case UPDATE_REAL:
                reportResStat("update", "updating");
                startResDownload(game);
                break;
            case UPDATING:
                setResDownloadStateIdle();
                reportResStat("pause", "to_be_updated");
                break;
            case UPDATE_PAUSE:
                startResDownload(game);
                reportResStat("continue", "updating");
                break;
            case UPDATE_DONE:
                ResourceDownloadConfig.setSuccessVerCode(game.getPackageName(), 0L);
                startResDownload(game);
                break;
            default:
                break;
        }
    }

    /**
     * Wired to the progress view's delete action in initView.
     */
    private void onResDeleteDownload() {
        DalvolinLog.info("DalvolinGame", String.format("[%s] - res onDeleteDownload", TAG));
        setResDownloadStateCancelled();
    }

    /**
     * The view is looked up and hidden on every bind, so a recycled row never keeps a running
     * sweep. Once the app setting records that the animation was shown, it stays hidden. Posting
     * defers the start until after bind returns.
     */
    private void showResAnimation() {
        animView = itemView.findViewById(R.id.res_anim);
        animView.setVisibility(View.GONE);
        if (AppSettings.getInstance().isAnimationShown()) {
            return;
        }

        animView.setVisibility(View.VISIBLE);
        MainThreadHandler.getInstance().post(this::playTranslateAnimation);
    }

    private void playTranslateAnimation() {
        // The sweep starts one view-width to the left of its laid-out position and ends at the
        // container's width, so it crosses the whole panel. A repeat count of 2 gives three passes
        // of 2000 ms each, 6 seconds in total. The setting is marked as soon as it starts.
        float start = -animView.getMeasuredWidth();
        float end = resContainer.getMeasuredWidth();
        ObjectAnimator animation = ObjectAnimator.ofFloat(animView, "translationX", start, end);
        animation.setDuration(2000);
        animation.setRepeatMode(ObjectAnimator.RESTART);
        animation.setRepeatCount(2);
        animation.start();
        AppSettings.getInstance().markAnimationShown();
    }

    /**
     * Does nothing when the activity is gone. Without a login it calls LoginNavigator and records
     * "res_list_download" as pending, then returns without downloading. Otherwise DownloadHelper
     * starts the work and reports free-space problems through setSpaceWarningVisible.
     */
    private void startResDownload(@NonNull DisplayGame game) {
        if (UiUtils.isActivityGone(activity)) {
            return;
        }

        if (!AccountManager.isLoggedIn()) {
            LoginNavigator.cancelLogin(activity);
            LoginNavigator.setPendingAccount("res_list_download");
            return;
        }

        DownloadHelper.setResDownloadEvent(activity, game, this::setSpaceWarningVisible);
    }

    /**
     * The order matters: show the container, fill titles, restore progress and register the
     * observer, then paint by status. A "show" event is reported on every bind of a visible panel.
     */
    private void bindResUi(int position) {
        if (isResHidden()) {
            UiUtils.setViewVisibility(resContainer, View.GONE);
            return;
        }
        DalvolinLog.info("DalvolinGame", String.format("[%s] - handleResUI packageName:%s, resStatus=%s ", TAG, game.getPackageName(), game.getResStatus()));
        UiUtils.setViewVisibility(resContainer, View.VISIBLE);
        bindTitles();
        prepareResTask(position);
        updateResViewByStatus();
        reportResStat("show", null);
    }

    /**
     * The panel's visibility is checked again because this step reads the DownloadAccelGame
     * directly.
     */
    private void prepareResTask(int position) {
        if (isResHidden()) {
            return;
        }
        initResDownloadProgress();
        bindResDownloadTask(buildViewTag(KEY_VIEW_TAG_RES, game, position));
    }

    /**
     * When updateStatus is null, the tag is derived from the game's current status, for example
     * "to_be_updated" for UPDATE_REAL. A capacity of 4 covers the three keys put here.
     */
    private void reportResStat(String action, String updateStatus) {
        if (game == null) {
            return;
        }
        HashMap<String, String> map = new HashMap<>(4);
        map.put("action", action);
        map.put("game_name", game.getGameName());
        map.put("update_status", updateStatus==null? getResStatusTag(game): updateStatus);
        UmengStatistic.sendEventWithMap(AppMain.getContext(), "game_resources_advance_update", map);
    }

    /**
     * Maps a status to the statistics label. UPDATING, UPDATE_PAUSE, UPDATE_VERIFYING, UNZIPPING
     * and COPYING all fall to the default, "updating". A null, NONEED or WAITING_UPDATE status
     * gives an empty string.
     */
    public static String getResStatusTag(@NonNull DisplayGame game) {
        GameInfo.UpdateState state = game.getResStatus();
        if (state == null) {
            return "";
        }
        switch (state) {
            case UPDATE_REAL:
                return "to_be_updated";
            case UPDATE_DONE:
                return "success";
            case NONEED:
            case WAITING_UPDATE:
                return "";
            default:
                return "updating";
        }
    }

    /**
     * Relies on the caller having passed isResHidden, so getDownloadAccelGame is non-null. The
     * subtitle's two-character sequence backslash-n is turned into a real line break, so "A\\nB"
     * shows as two lines.
     */
    private void bindTitles(){
        titleView.setText(game.getDownloadAccelGame().getNewMainTitle());
        String subTitle = game.getDownloadAccelGame().getNewSubTitle();
        if (!TextUtils.isEmpty(subTitle)) {
            subTitle = subTitle.replace("\\n", "\n");
        }
        contentView.setText(subTitle);
    }

    /**
     * A guard, because the observer can call this before the view fields are set.
     */
    private void setSpeed(String filePath) {
        if (progressView == null) {
            return;
        }
        progressView.setSpeed(filePath);
    }

    /**
     * A missing button or null Resources skips the whole update rather than setting only part of
     * it.
     */
    private void updateActionButton(@Nullable Resources res, @StringRes int textId, @ColorRes int colorId, @DrawableRes int backgroundId) {
        if (actionButton == null || res == null) {
            return;
        }
        actionButton.setText(textId);
        actionButton.setTextColor(res.getColor(colorId));
        actionButton.setBackground(UiUtils.getDrawableById(activity, backgroundId));
    }

    /**
     * Mode 1 shows the single-network title and mode 2 shows the double-link text. Any other
     * stored mode leaves the chip's label empty.
     */
    private String getUpdateModeText() {
        if (game ==null){
            return "";
        }
        int mode = ResourceDownloadConfig.getMode(game.getPackageName());
        if (mode == 1) {
            return UiUtils.getStringById(activity, R.string.resource_download_mode_dialog_single_network_title);
        }

        if (mode == 2) {
            return UiUtils.getStringById(activity, R.string.resource_download_update_mode_double_link);
        }
        return "";
    }

    /**
     * Refreshes the chip's label from the stored mode on every repaint, along with its colour,
     * background and trailing icon.
     */
    private void updateUpdateModeButton(@Nullable Resources res, @ColorRes int textColorId, @DrawableRes int backgroundId, @DrawableRes int compoundIconId) {
        if (updateModeView == null || res == null) {
            return;
        }
        updateModeView.setText(getUpdateModeText());
        updateModeView.setTextColor(res.getColor(textColorId));
        updateModeView.setBackground(UiUtils.getDrawableById(activity, backgroundId));
        updateModeView.setCompoundDrawablesWithIntrinsicBounds(null, null, UiUtils.getDrawableById(activity, compoundIconId), null);
    }

    /**
     * The one place that turns the status into visible state. It starts by making both controls
     * clickable again and hiding the success and space-warning views (8 is View.GONE), so nothing
     * from an earlier status or a recycled row carries over.
     */
    private void updateResViewByStatus() {

        if (isResHidden()) {
            UiUtils.setViewVisibility(progressView, View.GONE);
            return;
        }

        actionButton.setClickable(true);
        updateModeView.setClickable(true);
        UiUtils.setViewVisibility(successView, 8);
        UiUtils.setViewVisibility(spaceWarningView, 8);
        Resources res = activity.getResources();
        DalvolinLog.info("DalvolinGame", String.format("[%s] - download state:%s", TAG, game.getResStatus()));
        // UPDATE_REAL and UPDATE_DONE hide and reset progress and the mode chip. UPDATING and
        // UPDATE_PAUSE show progress and an active chip. Verifying, unzipping and copying grey out
        // and disable both controls. WAITING_UPDATE disables only the action button and leaves its
        // text unchanged. Any status not listed hides the whole container.
        switch (game.getResStatus()) {
            case UPDATE_REAL:
                //download
                updateActionButton(res, R.string.text_update, R.color.color_00D176, R.drawable.shape_1f00d176_void_14);
                UiUtils.setViewVisibility(progressView, View.GONE);
                progressView.resetProgress();
                UiUtils.setViewVisibility(updateModeView, View.GONE);
                break;
            case WAITING_UPDATE:
                //等待
                actionButton.setClickable(false);
                UiUtils.setViewVisibility(progressView, View.VISIBLE);
                progressView.showWaitingState();
                UiUtils.setViewVisibility(updateModeView, View.GONE);
                break;
            case UPDATING:
                //暂停
                updateActionButton(res, R.string.pause, R.color.color_FFC138, R.drawable.shape_1fffc138_void_14);
                UiUtils.setViewVisibility(progressView, View.VISIBLE);
                progressView.showIdleState();
                UiUtils.setViewVisibility(updateModeView, View.VISIBLE);
                updateUpdateModeButton(res, R.color.color_00D176, R.drawable.shape_1f00d176_void_3, R.drawable.res_download_mode_enable);
                break;
            case UPDATE_PAUSE:
                //开始
                updateActionButton(res, R.string.keep_on, R.color.color_00D176, R.drawable.shape_1f00d176_void_14);
                UiUtils.setViewVisibility(progressView, View.VISIBLE);
                progressView.showPausedState();
                UiUtils.setViewVisibility(updateModeView, View.VISIBLE);
                updateUpdateModeButton(res, R.color.color_00D176, R.drawable.shape_1f00d176_void_3, R.drawable.res_download_mode_enable);
                break;
            case UPDATE_VERIFYING:
                //等待
                actionButton.setClickable(false);
                updateActionButton(res, R.string.pause, R.color.color_66FFFFFF, R.drawable.shape_26acb4c4_void_14);
                UiUtils.setViewVisibility(progressView, View.VISIBLE);
                progressView.showVerifyingState();
                updateModeView.setClickable(false);
                UiUtils.setViewVisibility(updateModeView, View.VISIBLE);
                updateUpdateModeButton(res, R.color.color_838A98, R.drawable.shape_26acb4c4_void_3, R.drawable.res_download_mode_disable);
                break;
            case UNZIPPING:
                //等待
                actionButton.setClickable(false);
                updateActionButton(res, R.string.pause, R.color.color_66FFFFFF, R.drawable.shape_26acb4c4_void_14);
                UiUtils.setViewVisibility(progressView, View.VISIBLE);
                progressView.showUnzippingState();
                updateModeView.setClickable(false);
                UiUtils.setViewVisibility(updateModeView, View.VISIBLE);
                updateUpdateModeButton(res, R.color.color_838A98, R.drawable.shape_26acb4c4_void_3, R.drawable.res_download_mode_disable);
                break;
            case COPYING:
                //等待
                actionButton.setClickable(false);
                updateActionButton(res, R.string.pause, R.color.color_66FFFFFF, R.drawable.shape_26acb4c4_void_14);
                UiUtils.setViewVisibility(progressView, View.VISIBLE);
                progressView.showCopyingState();
                updateModeView.setClickable(false);
                UiUtils.setViewVisibility(updateModeView, View.VISIBLE);
                updateUpdateModeButton(res, R.color.color_838A98, R.drawable.shape_26acb4c4_void_3, R.drawable.res_download_mode_disable);
                break;
            case UPDATE_DONE:
                //完成
                updateActionButton(res, R.string.update_again, R.color.color_00D176, R.drawable.shape_1f00d176_void_14);
                UiUtils.setViewVisibility(progressView, View.GONE);
                progressView.resetProgress();
                UiUtils.setViewVisibility(updateModeView, View.GONE);
                UiUtils.setViewVisibility(successView, View.VISIBLE);
                // The success event is sent on every repaint in this state, including rebinds of
                // the same row.
                reportResStat("update", "success");
                break;
            default:
                //啥也不是 那就隐藏呗
                UiUtils.setViewVisibility(resContainer, View.GONE);
                break;
        }

    }

    /**
     * Progress is hidden first, so rows outside the five in-progress states stay hidden. For those
     * states, the temporary file name is rebuilt from the package, URL, version and MD5, and the
     * bytes already on disk are read from it. This lets a rebound row show its position before the
     * first progress callback arrives. Element 0 is taken as the current length and element 1 as
     * the total.
     */
    private void initResDownloadProgress() {

        UiUtils.setViewVisibility(progressView, View.GONE);
        if (game ==null) {
            return;
        }

        GameInfo.UpdateState state = game.getResStatus();
        if ((state != GameInfo.UpdateState.UPDATING
                && state != GameInfo.UpdateState.UPDATE_PAUSE
                && state != GameInfo.UpdateState.UPDATE_VERIFYING
                && state != GameInfo.UpdateState.UNZIPPING
                && state != GameInfo.UpdateState.COPYING)) {
            return;
        }
        DownloadAccelGame downloadAccelGame = game.getDownloadAccelGame();
        if (downloadAccelGame == null) {
            return;
        }
        UiUtils.setViewVisibility(progressView, View.VISIBLE);

        String downloadFileName = DownloadHelper.buildFileNameWithExtension(game.getPackageName(), downloadAccelGame.getNewUrl());
        downloadFileName = ResourceDownloader.buildTmpName(downloadFileName, downloadAccelGame.getNewVersionCode(), downloadAccelGame
                .getNewMd5());
        File dir = ResourceDownloader.getUpdateDir(game.getPackageName(), downloadAccelGame.getNewVersionCode());
        String filePath = dir.getAbsolutePath();
        final long[] download = ResourceDownloader.queryDownloadLength(
                ResourceDownloader.createTask(downloadAccelGame.getNewUrl(), filePath, downloadFileName), dir, downloadFileName);
        long currentLength = download[0];
        long totalLength = download[1];
        DalvolinLog.info("DalvolinGame", String.format("[%s] - initResDownloadProgress packageName:%s resStatus:%s parentDirFile:%s, " +
                "currentLength:%s，totalLength:%s", TAG, game.getPackageName(), game.getResStatus(), dir.getName(), currentLength, totalLength));
        progressView.updateProgress(currentLength, totalLength);
    }

    /**
     * Called from the observer; the null check covers callbacks that arrive before initView has
     * run.
     */
    private void updateProgress(long currentLength, long totalLength) {
        if (progressView == null) {
            return;
        }
        progressView.updateProgress(currentLength, totalLength);
    }

    /**
     * An observer is registered for every status in this list, keyed by the row tag. Afterwards,
     * if a downloader already exists for the package, waiting downloads are resumed and it is
     * asked to refresh progress, so a refresh can reach this row's observer.
     */
    private void bindResDownloadTask(String viewTag) {
        if (game == null) {
            return;
        }
        GameInfo.UpdateState resStatus = game.getResStatus();
        if (resStatus == GameInfo.UpdateState.UPDATE_REAL ||
                resStatus == GameInfo.UpdateState.WAITING_UPDATE ||
                resStatus == GameInfo.UpdateState.UPDATING ||
                resStatus == GameInfo.UpdateState.UPDATE_PAUSE ||
                resStatus == GameInfo.UpdateState.UPDATE_VERIFYING ||
                resStatus == GameInfo.UpdateState.UNZIPPING ||
                resStatus == GameInfo.UpdateState.COPYING ||
                resStatus == GameInfo.UpdateState.UPDATE_DONE
        ) {
            //更新监听
            DownloaderRegistry.register(viewTag, new ResDownloadObserverImpl(game));
        }

        ResourceDownloader downloader = ResourceDownloaderManager.getDownloader(game.getPackageName());
        if (downloader != null) {
            ResourceDownloaderManager.resumeWaitingDownloads(game.getPackageName(), downloader);
            //下载中更新进度
            downloader.refreshProgress();
        }
    }

    /**
     * Used for error code 7: returns to UPDATE_REAL, clears the notice and repaints.
     */
    private void onInstallFailed() {
        if (game == null) {
            return;
        }
        game.setResStatus(GameInfo.UpdateState.UPDATE_REAL);
        DownloadNotificationManager.getInstance().removeNotice(game, 1);
        updateResViewByStatus();
    }

    /**
     * The parameter is true to hide the warning. False shows it and, when all three views exist,
     * hides progress, the mode chip and the success view, so the warning stands alone in the
     * panel.
     */
    private void setSpaceWarningVisible(boolean hidden) {
        if (spaceWarningView == null) {
            return;
        }

        if (hidden) {
            spaceWarningView.setVisibility(View.GONE);
        } else {
            spaceWarningView.setVisibility(View.VISIBLE);
            if (progressView != null
                    && updateModeView != null && successView != null) {
                progressView.setVisibility(View.GONE);
                updateModeView.setVisibility(View.GONE);
                successView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sets UPDATE_VERIFYING, which greys out the controls and puts the progress view into its
     * verifying display.
     */
    private void onVerifyingFile() {
        if (game == null) {
            return;
        }
        game.setResStatus(GameInfo.UpdateState.UPDATE_VERIFYING);
        updateResViewByStatus();
    }

    /**
     * Reached from the update-mode chip. It uses the same activity and login gate as
     * startResDownload, checks that the panel is visible first, and starts through
     * DownloadHelper.startResourceDownload instead.
     */
    private void startResDownloadWithConfirm() {
        if (isResHidden()) {
            return;
        }
        if (UiUtils.isActivityGone(activity)) {
            return;
        }

        if (!AccountManager.isLoggedIn()) {
            LoginNavigator.cancelLogin(activity);
            LoginNavigator.setPendingAccount("res_list_download");
            return;
        }

        DownloadHelper.startResourceDownload(activity, game, this::setSpaceWarningVisible);
    }

    /**
     * The item tag holds "key:data", and only the data part is compared. For example, an old tag
     * "k:com.a|3|FragmentMain" with position 5 becomes "k:com.a|5|FragmentMain". An unchanged tag
     * is not written again. The returned value is the package, position and suffix, joined by "|",
     * and it is used as the observer's registry key.
     */
    private String buildViewTag(@NonNull String viewTag, @Nullable DisplayGame game, int position) {
        if (game == null) {
            return "";
        }
        String oldTag = (String) itemView.getTag();
        String viewTagData = null;
        String viewTagKey = null;
        if (oldTag != null) {
            String[] strs = oldTag.split(":");
            viewTagKey = strs.length > 0 ? strs[0] : null;
            viewTagData = strs.length > 1 ? strs[1] : null;
        }

        String newTag = game.getPackageName() + "|" + position + "|" + viewTag;

        //防止重复写入
        if (!newTag.equals(viewTagData)) {
            itemView.setTag(viewTagKey + ":" + newTag);
        }
        return newTag;
    }

    /**
     * A missing game, a missing DownloadAccelGame or an empty tutorial URL shows a toast instead
     * of opening the page.
     */
    private void openTutorial(Context activity) {
        if (game == null || game.getDownloadAccelGame() == null || StringUtils2.isEmpty(game.getDownloadAccelGame().getNewTutorialUrl())) {
            ToastUtil.showStringResToast(R.string.resource_download_tutorial_url_invalid);
            return;
        }
        ActivityWeb.startWebPage(activity, game.getDownloadAccelGame().getNewTutorialUrl(), R.string
                .resource_download_main_page_title_tutorial, false);
    }

    /**
     * Callback shape carrying one boolean result.
     */
    public interface ResVerifyCallback {
        void onResult(boolean result);
    }

    /**
     * Root of the whole panel; hidden when isResHidden holds or the status is not one
     * updateResViewByStatus handles.
     */
    private ConstraintLayout resContainer;

    private TextView contentView;
    private TextView titleView;
    private ResourceDownloadProgressView progressView;
    private TextView spaceWarningView;
    private TextView successView;
    private TextView updateModeView;
    private TextView actionButton;
    /**
     * Looked up in showResAnimation on each bind rather than in initView.
     */
    private ImageView animView;

}
