/*
 * Renders a game's localization-package card and keeps it in step with that package's download.
 * The card hides itself unless the game has an enabled sinicization config, a resource status
 * other than NONE, and acceleration turned on. Callers pass the host Activity through setActivity
 * and then call bind, which stores the game, anchor and entry page and runs renderGame. renderGame
 * fills in the static texts, reads partial progress from disk, registers a GameDownloadObserver
 * under a tag and rebinds any active downloader. The observer then moves the shared displayGame
 * status and calls refreshUi, which redraws the action button, progress view, success text and
 * recover button.
 */
package cn.valnetia.gamemaster.ui.gamedetails;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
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
import androidx.constraintlayout.widget.ConstraintLayout;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.bean.DisplayGame;
import cn.valnetia.gamemaster.bean.GameSinicizationCfg;
import cn.valnetia.gamemaster.bean.ToolConfig;
import cn.valnetia.gamemaster.data.AccountManager;
import cn.valnetia.gamemaster.data.DisplayGameListManager;
import cn.valnetia.gamemaster.dialog.StyledDialog;
import cn.valnetia.gamemaster.download.DownloadCallback;
import cn.valnetia.gamemaster.download.DownloadHelper;
import cn.valnetia.gamemaster.download.GameInfo;
import cn.valnetia.gamemaster.download.chinesization.ChineseResCancelWaitingDownloadState;
import cn.valnetia.gamemaster.download.chinesization.ChineseResCleaner;
import cn.valnetia.gamemaster.download.chinesization.ChineseResDownloadRegistry;
import cn.valnetia.gamemaster.download.chinesization.ChineseResDownloadStore;
import cn.valnetia.gamemaster.download.chinesization.ChineseResDownloader;
import cn.valnetia.gamemaster.download.chinesization.ChineseResManager;
import cn.valnetia.gamemaster.download.chinesization.ChineseResPauseState;
import cn.valnetia.gamemaster.manager.DownloadNotificationManager;
import cn.valnetia.gamemaster.statistic.SensorsStatistic;
import cn.valnetia.gamemaster.tools.LoginNavigator;
import cn.valnetia.gamemaster.ui.ActivityWeb;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;
import cn.valnetia.gamemaster.ui.view.ResourceDownloadProgressView;

import com.brisario.viewcommon.utils.ToastUtil;
import com.dalvolin.common.utils.StringUtils2;
import com.dalvolin.common.utils.TimeUtils;

import java.io.File;

import accel.AccelManager;
import dalvolin.logging.SdkLog;

/**
 * Mutable state is shared by every handler, and most methods read displayGame when they run rather
 * than capturing it. A later bind therefore redirects status changes from older observers to the
 * newly bound game, while their notifications still use the game each observer captured.
 */
public class GameHanhuaView extends ConstraintLayout {
    /**
     * Both tags are written into every debug line through the leading "[%s][%s]" of the format
     * string.
     */
    protected static final String LOG_TAG_CN = "DalvolinCN";
    protected static final String LOG_TAG_GAME = "DalvolinGame";

    public static final int INVALID_STATUS = -1;

    /**
     * Used for dialogs, login, toasts' context checks and web pages; the methods that need it
     * first test UiUtils.isActivityGone, so nothing is shown before setActivity is called.
     */
    private Activity activity;
    private DisplayGame displayGame;
    private String entryPage;
    /**
     * Null selects the darker background and the fixed default resource tag. A non-null anchor has
     * its tag rewritten by buildResourceTag.
     */
    private View anchorView;

    private View chineseBgView;
    private TextView titleView;
    private TextView dateView;
    private TextView descriptionView;
    private TextView tutorialView;
    private TextView hanhuaButton;
    private TextView recoverButton;
    private ResourceDownloadProgressView downloadProgressView;
    private TextView spaceUnenoughView;
    private TextView successfulView;

    public GameHanhuaView(Context context) {
        this(context, null);
    }

    public GameHanhuaView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The other two constructors chain here, so every instance inflates its layout and wires its
     * listeners exactly once.
     */
    public GameHanhuaView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context ctx) {
        // Passing this as the root attaches the inflated children directly to this
        // ConstraintLayout, which is why the findViewById calls below resolve.
        LayoutInflater.from(ctx).inflate(R.layout.layout_game_hanhua_entry, this);

        chineseBgView = findViewById(R.id.chinese_bg_view);
        titleView = findViewById(R.id.entry_title);
        dateView = findViewById(R.id.entry_date);
        descriptionView = findViewById(R.id.entry_description);
        hanhuaButton = findViewById(R.id.hanhua_btn);
        recoverButton = findViewById(R.id.recover_btn);
        tutorialView = findViewById(R.id.entry_tutorial);
        downloadProgressView = findViewById(R.id.download_progress_view);
        // Deleting from the progress view cancels a queued download rather than a running one,
        // through attachDownloadObserver.
        downloadProgressView.setOnDeleteDownloadListener(() -> attachDownloadObserver());
        spaceUnenoughView = findViewById(R.id.space_unenough_hanhua);
        successfulView = findViewById(R.id.hanhua_successful);

        // One listener instance serves all three clickable views and dispatches on the view id.
        ButtonClickListener listener = new ButtonClickListener();
        tutorialView.setOnClickListener(listener);
        hanhuaButton.setOnClickListener(listener);
        recoverButton.setOnClickListener(listener);
    }

    /**
     * What the main button does depends on the current status. DOWNLOAD and CHINESIZATION_DONE
     * record a click event and then try to start. DOWNLOAD_PAUSE resumes without recording.
     * DOWNLOADING pauses. Queued, verifying, unzipping, copying and recovering states do nothing
     * here.
     */
    private void handleDownloadClick() {
        if (isResUnavailable()) {
            return;
        }
        GameInfo.RecoverState status = displayGame.getGameChineseResStatus();
        switch (status) {
            case DOWNLOAD://下载汉化包
            case CHINESIZATION_DONE://汉化包更新
                //上报埋点  用户点击汉化按钮
                SensorsStatistic.trackEventWithParams(
                        "app_localize_entry_click",
                        "game_name", displayGame.getGameName(),
                        "entry_page", entryPage
                );
                promptOrInstall(displayGame, false);
                break;
            case DOWNLOAD_PAUSE://继续下载
                promptOrInstall(displayGame, false);
                break;
            case DOWNLOADING://暂停下载
                attachDownloadingObserver();
                break;
            default:
                break;
        }
    }

    /**
     * Runs the same availability guard as the main button, then takes the recover branch of
     * promptOrInstall, which asks for confirmation first.
     */
    private void recoverResource() {
        if (isResUnavailable()) {
            return;
        }
        promptOrInstall(displayGame, true);
    }

    /**
     * Login is checked before anything else. Without a login the interruption is reported,
     * LoginNavigator is told to cancel and remember a pending account, and no download is queued.
     */
    private void promptOrInstall(@NonNull DisplayGame game, boolean isRecover) {
        if (UiUtils.isActivityGone(activity)) {
            return;
        }
        if (!AccountManager.isLoggedIn()) {
            reportInterrupted("not_logined_in");
            LoginNavigator.cancelLogin(activity);
            LoginNavigator.setPendingAccount("list_download");
            return;
        }
        if (isRecover) {
            StyledDialog dialog = new StyledDialog(activity);
            dialog.setTitle(UiUtils.getStringById(null, R.string.chinese_recover_hint));
            dialog.setMessageRes(R.string.chinese_recover);
            dialog.setPositiveButton(R.string.ok, (di, i) -> onRecoverConfirmed(game, di, i));
            dialog.setNegativeButton(R.string.cancel, (di, i) -> onRecoverCancelled(di, i));
            // Touching outside the dialog does not dismiss it, so the user has to press confirm or
            // cancel.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        } else {
            DisplayGameListManager gameListManager = DisplayGameListManager.getInstance();
            // A download only starts when the installed version code equals the package version in
            // the config. For example, installed 120 against package 121 reports
            // "wrong_game_version" and shows a toast instead.
            long localVersion = gameListManager.getLocalGameVersionCode(activity, game.getPackageName());
            long hanhuaPkgVersion = gameListManager.getSinicizationPkgVersion(game);
            if (localVersion != hanhuaPkgVersion) {
                reportInterrupted("wrong_game_version");
                ToastUtil.showToast(R.string.chinese_need_update_game_remind);
            } else {
                // setStorageSpaceUI is passed as the callback, and DownloadHelper reports through
                // it whether storage is sufficient.
                DownloadHelper.setChineseResDownloadEvent(activity, game, false, GameHanhuaView.this::setStorageSpaceUI);
            }
        }
    }

    /**
     * Cleanup runs first, and only then is the download requested with the recover flag set to
     * true.
     */
    private void onRecoverConfirmed(DisplayGame game, DialogInterface dialog, int which) {
        ChineseResCleaner.cleanUp();
        DownloadHelper.setChineseResDownloadEvent(activity, game, true, GameHanhuaView.this::setStorageSpaceUI);
    }

    /**
     * Cancelling leaves all state untouched.
     */
    private static void onRecoverCancelled(DialogInterface dialog, int which) {
    }

    private boolean isResUnavailable() {
        // Returns true when the game, its tool config or its sinicization config is missing, when
        // the config is disabled, when the status is NONE, or when acceleration is off. The null
        // checks come first, so the later getters are never called on null. renderGame uses this
        // to hide the whole card, while refreshUi uses it to hide only the progress view.
        return (displayGame == null || displayGame.getToolConfig() == null || displayGame.getToolConfig().getGameSinicizationCfg() == null
                || !displayGame.getToolConfig().getGameSinicizationCfg().isEnabled()
                || displayGame.getGameChineseResStatus() == GameInfo.RecoverState.NONE
                || !AccelManager.getInstance().isAccelEnabled());
    }

    private boolean isDownloadingStatus(GameInfo.RecoverState gameChineseResStatus) {
        // Lists the states with a job in progress. DOWNLOAD, WAIT_DOWNLOAD and CHINESIZATION_DONE
        // are not in the list, so in those states the success text and the recover button still
        // fall through to the store-bean checks.
        return gameChineseResStatus == GameInfo.RecoverState.DOWNLOADING
                || gameChineseResStatus == GameInfo.RecoverState.DOWNLOAD_PAUSE
                || gameChineseResStatus == GameInfo.RecoverState.DOWNLOAD_VERIFYING
                || gameChineseResStatus == GameInfo.RecoverState.UNZIPPING
                || gameChineseResStatus == GameInfo.RecoverState.COPY
                || gameChineseResStatus == GameInfo.RecoverState.RECOVERING
                || gameChineseResStatus == GameInfo.RecoverState.RECOVERING_VERIFYING
                || gameChineseResStatus == GameInfo.RecoverState.RECOVERING_UNZIPPING
                || gameChineseResStatus == GameInfo.RecoverState.RECOVERING_COPY;
    }

    /**
     * The recovering flag on displayGame decides between the plain step and its RECOVERING_
     * variant; onCopyStarted below uses the same rule for the copy step.
     */
    public void onUnzipStarted() {
        if (displayGame == null) {
            return;
        }
        displayGame.setGameChineseResStatus(displayGame.isRecovering() ?
                GameInfo.RecoverState.RECOVERING_UNZIPPING : GameInfo.RecoverState.UNZIPPING);
        refreshState();
    }

    public void onCopyStarted() {
        if (displayGame == null) {
            return;
        }
        displayGame.setGameChineseResStatus(displayGame.isRecovering() ?
                GameInfo.RecoverState.RECOVERING_COPY : GameInfo.RecoverState.COPY);
        refreshState();
    }

    /**
     * The lint warning is suppressed because the switch compares against R.id values.
     */
    @SuppressLint("NonConstantResourceId")
    private class ButtonClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.entry_tutorial://小白教程
                    openTutorial();
                    break;
                case R.id.hanhua_btn://汉化按钮
                    handleDownloadClick();
                    break;
                case R.id.recover_btn://转正分享
                    recoverResource();
                    break;
            }
        }
    }

    private void openTutorial() {
        if (UiUtils.isActivityGone(activity)) {
            return;
        }
        // A missing config at any level, or an empty tutorial URL, produces the invalid-URL toast
        // instead of opening a page.
        if (displayGame == null || displayGame.getToolConfig() == null || displayGame.getToolConfig().getGameSinicizationCfg() == null
                || StringUtils2.isEmpty(displayGame.getToolConfig().getGameSinicizationCfg().getTutorialUrl())) {
            ToastUtil.showToast(R.string.resource_download_tutorial_url_invalid);
            return;
        }
        String url = displayGame.getToolConfig().getGameSinicizationCfg().getTutorialUrl();
        // The unique id is appended as a query parameter, so a URL u and id 42 open the page
        // u?uid=42.
        ActivityWeb.startWebPage(activity, String.format("%s?uid=%s", url, displayGame.getUniqueId()), R.string.hanhua_game, false);
    }

    public void renderGame(int pageFrom) {
        // An unavailable resource hides the whole card and skips the remaining steps, including
        // observer registration.
        if (isResUnavailable()) {
            UiUtils.setViewVisibility(this, View.GONE);
            return;
        }
        // The background shape depends only on whether an anchor view was passed to bind.
        chineseBgView.setBackgroundResource(anchorView == null ?
                R.drawable.shape_21304d_void_8 : R.drawable.shape_1a2640_void_8);
        SdkLog.logDebug("[%s][%s] - handleResUI packageName:%s, resStatus=%s ", LOG_TAG_GAME, LOG_TAG_CN,
                displayGame.getPackageName(), displayGame.getGameChineseResStatus());
        UiUtils.setViewVisibility(this, View.VISIBLE);

        GameSinicizationCfg gameSinicizationCfg = displayGame.getToolConfig().getGameSinicizationCfg();
        // The title is only overwritten when the config supplies one, so an empty config title
        // keeps the text already on the view.
        if (!TextUtils.isEmpty(gameSinicizationCfg.getTitle())) {
            titleView.setText(gameSinicizationCfg.getTitle());
        }
        // Order: static texts first, then disk progress and observer registration, and refreshUi
        // last, so the final redraw sees the progress-view state that initResDownloadProgress set.
        updateDateText();
        updateDescription(gameSinicizationCfg);
        prepareResourceDownloader(pageFrom);
        refreshUi();
    }

    private void updateDateText() {
        if (dateView == null) {
            return;
        }
        dateView.setVisibility(View.VISIBLE);
        // The last update time is formatted with the pattern "yyyy-MM-dd HH:mm" and inserted into
        // the hanhua_date format string.
        String date = String.format(UiUtils.getStringById(null, R.string.hanhua_date),
                TimeUtils.formatTime(displayGame.getToolConfig().getGameSinicizationCfg().getLastUpdateTime(),
                        "yyyy-MM-dd HH:mm", ""));
        dateView.setText(date);
    }

    private void updateDescription(@NonNull GameSinicizationCfg gameSinicizationCfg) {
        String description = gameSinicizationCfg.getDescription();
        if (!TextUtils.isEmpty(description)) {
            // The config stores line breaks as a backslash followed by n; this turns each pair
            // into a real newline. A null or empty description is set unchanged.
            description = description.replace("\\n", "\n");
        }
        descriptionView.setText(description);
    }

    /**
     * Callback from DownloadHelper. When storage is short it shows the warning and hides the
     * progress and success views; when storage is enough it only hides the warning. refreshUi also
     * hides the warning at its start.
     */
    private void setStorageSpaceUI(boolean isStorageEnough) {
        if (spaceUnenoughView == null) {
            return;
        }
        if (isStorageEnough) {
            spaceUnenoughView.setVisibility(View.GONE);
        } else {
            spaceUnenoughView.setVisibility(View.VISIBLE);
            if (downloadProgressView == null || successfulView == null) {
                return;
            }
            downloadProgressView.setVisibility(View.GONE);
            successfulView.setVisibility(View.GONE);
        }
    }

    /**
     * 设置资源下载器
     */
    private void setResourceDownloader(String tag) {
        // Registers an observer only for the states listed. The RECOVERING_ sub-states and NONE
        // are left out.
        if (displayGame == null) {
            return;
        }
        GameInfo.RecoverState status = displayGame.getGameChineseResStatus();
        if (status == GameInfo.RecoverState.DOWNLOAD ||
                status == GameInfo.RecoverState.WAIT_DOWNLOAD ||
                status == GameInfo.RecoverState.DOWNLOADING ||
                status == GameInfo.RecoverState.DOWNLOAD_PAUSE ||
                status == GameInfo.RecoverState.DOWNLOAD_VERIFYING ||
                status == GameInfo.RecoverState.UNZIPPING ||
                status == GameInfo.RecoverState.COPY ||
                status == GameInfo.RecoverState.CHINESIZATION_DONE ||
                status == GameInfo.RecoverState.RECOVERING) {
            ChineseResDownloadRegistry.register(tag, new GameDownloadObserver(displayGame));
        }

        // If a downloader is already active for this package, it is passed to
        // ChineseResManager.bindCallbacks and asked to refresh its progress.
        ChineseResDownloader sinicizationDownloader = ChineseResManager.getActiveDownloader(displayGame.getPackageName());
        if (sinicizationDownloader != null) {
            ChineseResManager.bindCallbacks(displayGame.getPackageName(), sinicizationDownloader);
            sinicizationDownloader.refreshProgress();
        }
    }

    /**
     * Maps the status to the button label and colours and to the progress view's mode. refreshUi
     * has already made the button visible and clickable, so the cases that disable it only
     * override that.
     */
    private void setResDownloadUI() {
        switch (displayGame.getGameChineseResStatus()) {
            case DOWNLOAD://展示汉化按钮
            case CHINESIZATION_DONE:
                setActionButton(R.string.hanhua,
                        R.color.color_00D176,
                        R.drawable.shape_1f00d176_void_14);
                UiUtils.setViewVisibility(downloadProgressView, View.GONE);
                downloadProgressView.resetProgress();
                break;
            case DOWNLOADING://展示下载进度条
                setActionButton(R.string.pause,
                        R.color.color_FFC138,
                        R.drawable.shape_1fffc138_void_14);
                UiUtils.setViewVisibility(downloadProgressView, View.VISIBLE);
                downloadProgressView.showIdleState();
                break;
            case RECOVERING://展示下载进度条
                // Plain recovering hides both buttons and shows the progress view in its idle
                // state.
                UiUtils.setViewVisibility(hanhuaButton, View.GONE);
                UiUtils.setViewVisibility(recoverButton, View.GONE);
                UiUtils.setViewVisibility(downloadProgressView, View.VISIBLE);
                downloadProgressView.showIdleState();
                break;
            case RECOVERING_VERIFYING:
            //转正分享的解压、拷贝、校验，都展示校验的UI
            case RECOVERING_UNZIPPING:
            case RECOVERING_COPY:
                UiUtils.setViewVisibility(hanhuaButton, View.GONE);
                UiUtils.setViewVisibility(recoverButton, View.GONE);
                UiUtils.setViewVisibility(downloadProgressView, View.VISIBLE);
                downloadProgressView.showVerifyingState();
                break;
            case DOWNLOAD_PAUSE://展示继续下载按钮
                setActionButton(R.string.keep_on,
                        R.color.color_00D176,
                        R.drawable.shape_1f00d176_void_14);
                UiUtils.setViewVisibility(downloadProgressView, View.VISIBLE);
                downloadProgressView.showPausedState();
                break;
            case WAIT_DOWNLOAD://排队中,展示下载进度条
                // The waiting case makes the button unclickable but does not change its label, so
                // the text from the previous state stays.
                hanhuaButton.setClickable(false);
                UiUtils.setViewVisibility(downloadProgressView, View.VISIBLE);
                downloadProgressView.showWaitingState();
                break;
            case DOWNLOAD_VERIFYING://校验文件，展示下载进度条
                hanhuaButton.setClickable(false);
                setActionButton(R.string.pause,
                        R.color.color_66FFFFFF,
                        R.drawable.shape_26acb4c4_void_14);
                UiUtils.setViewVisibility(downloadProgressView, View.VISIBLE);
                downloadProgressView.showVerifyingState();
                break;
            case UNZIPPING://解压中
                hanhuaButton.setClickable(false);
                setActionButton(R.string.pause,
                        R.color.color_66FFFFFF,
                        R.drawable.shape_26acb4c4_void_14);
                UiUtils.setViewVisibility(downloadProgressView, View.VISIBLE);
                downloadProgressView.showUnzippingState();
                break;
            case COPY://应用中(汉化包拷贝)
                hanhuaButton.setClickable(false);
                setActionButton(R.string.pause,
                        R.color.color_66FFFFFF,
                        R.drawable.shape_26acb4c4_void_14);
                UiUtils.setViewVisibility(downloadProgressView, View.VISIBLE);
                downloadProgressView.showCopyingState();
                break;
            // Any status not handled above hides the whole card, not just the button.
            default:
                UiUtils.setViewVisibility(GameHanhuaView.this, View.GONE);
                break;
        }
    }

    private void setRecoverButton() {
        // The recover button shows only when no job is in progress, a store bean exists for the
        // package, and that bean reports the game as already localized.
        if (isDownloadingStatus(displayGame.getGameChineseResStatus())) {
            //下载状态  隐藏转正按钮
            recoverButton.setVisibility(View.GONE);
            return;
        }
        ChineseResDownloadStore.ChineseResDownloadBean bean = ChineseResDownloadStore.getBean(displayGame.getPackageName());
        //如果资源初始化本地残包ChineseResDownloadBean还未缓存  不展示转正分享按钮
        if (bean == null) {
            recoverButton.setVisibility(View.GONE);
            return;
        }
        int visibility = bean.isAlreadyChinese() ? View.VISIBLE : View.GONE;
        recoverButton.setVisibility(visibility);
    }


    private void setTryButtonUI() {
        if (UiUtils.isActivityGone(activity)) {
            return;
        }
        if (successfulView == null) {
            return;
        }
        // The same in-progress check as the recover button hides the success text during any
        // running step.
        if (isDownloadingStatus(displayGame.getGameChineseResStatus())) {
            //下载状态  隐藏汉化完成文本
            successfulView.setVisibility(View.GONE);
            return;
        }
        ChineseResDownloadStore.ChineseResDownloadBean bean = ChineseResDownloadStore.getBean(displayGame.getPackageName());
        //ChineseResDownloadBean还未缓存  不展示汉化完成文本
        if (bean == null) {
            successfulView.setVisibility(View.GONE);
            return;
        }
        // Both conditions must hold. The text then shows the bean's last finish time in
        // "yyyy-MM-dd HH:mm" form, inserted into the chinese_done_date format.
        if (bean.isAlreadyChinese() && bean.hasFinishedSinceRecover()) {
            long timeStamp = bean.getLastFinishTime();
            successfulView.setVisibility(View.VISIBLE);
            successfulView.setText(String.format(activity.getResources().getString(R.string.chinese_done_date),
                    TimeUtils.formatTime(timeStamp, "yyyy-MM-dd HH:mm", "")));
        } else {
            successfulView.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the label, colour and background together, so each state swaps all three at once.
     */
    private void setActionButton(@StringRes int strId,
                                 @ColorRes int colorId,
                                 @DrawableRes int drawableId) {
        if (hanhuaButton == null) {
            return;
        }
        hanhuaButton.setText(strId);
        hanhuaButton.setTextColor(UiUtils.getColorById(colorId));
        hanhuaButton.setBackground(UiUtils.getDrawableById(getContext(), drawableId));
    }

    private void setVerifyFileResult(boolean verifyResult) {
        if (displayGame == null) {
            return;
        }
        // A passed check moves on to unzipping, in its recovering variant when displayGame is
        // recovering. A failed check always falls back to DOWNLOAD, even during a recover.
        if (verifyResult) {
            displayGame.setGameChineseResStatus(displayGame.isRecovering() ?
                    GameInfo.RecoverState.RECOVERING_UNZIPPING : GameInfo.RecoverState.UNZIPPING);
        } else {
            // 校验失败 更新汉化包状态  下载状态
            displayGame.setGameChineseResStatus(GameInfo.RecoverState.DOWNLOAD);
        }
        refreshState();
    }

    private void resetDownload() {
        if (displayGame == null) {
            return;
        }
        // Removes the notification and redraws, but leaves the status on displayGame as it is.
        DownloadNotificationManager.getInstance().removeNotice(displayGame, 2);
        refreshUi();
    }

    private void startVerifying() {
        if (displayGame == null) {
            return;
        }
        // Enters the verifying state matching the recover flag and redraws right away.
        displayGame.setGameChineseResStatus(displayGame.isRecovering() ?
                GameInfo.RecoverState.RECOVERING_VERIFYING : GameInfo.RecoverState.DOWNLOAD_VERIFYING);
        refreshUi();
    }

    private void updateNotification() {
        if (displayGame == null) {
            return;
        }
        GameInfo.RecoverState resStatus = displayGame.getGameChineseResStatus();
        SdkLog.logDebug("[%s][%s] - updateGameDownloadNotification resStatus=%s", LOG_TAG_GAME, LOG_TAG_CN, resStatus);
        // Only DOWNLOADING and RECOVERING put up the preparing notice; other states leave the
        // notification unchanged.
        if (resStatus == GameInfo.RecoverState.DOWNLOADING || resStatus == GameInfo.RecoverState.RECOVERING) {
            DownloadNotificationManager.getInstance().showPreparingNotice(displayGame, 2);
        }
    }

    private void refreshNotificationAndUi() {
        updateNotification();
        refreshUi();
    }

    private void refreshUi() {
        // When unavailable, only the progress view is hidden; the card's other views keep their
        // last state.
        if (isResUnavailable()) {
            UiUtils.setViewVisibility(downloadProgressView, View.GONE);
            return;
        }
        // Order: clear the storage warning, make the button visible and clickable, and only then
        // apply the per-state overrides, the success text and the recover button.
        UiUtils.setViewVisibility(spaceUnenoughView, View.GONE);
        UiUtils.setViewVisibility(hanhuaButton, View.VISIBLE);
        hanhuaButton.setClickable(true);
        SdkLog.logDebug("[%s][%s] - download state:%s", LOG_TAG_GAME, LOG_TAG_CN, displayGame.getGameChineseResStatus());
        setResDownloadUI();
        setTryButtonUI();
        setRecoverButton();
    }

    private void setDownloadSpeed(String speed) {
        if (downloadProgressView == null) {
            return;
        }
        // Skipped when the progress view is missing; otherwise the speed string goes straight to
        // the view.
        downloadProgressView.setSpeed(speed);
    }

    private void refreshState() {
        // Behaves exactly like refreshUi.
        refreshUi();
    }

    /**
     * 下载汉化包时，用户点击的是暂停按钮  -》  暂停下载汉化包
     */
    private void attachDownloadingObserver() {
        if (displayGame == null) {
            return;
        }
        // Pausing is done by handing displayGame a new ChineseResPauseState together with this
        // view's context.
        displayGame.setChineseResDownloadState(new ChineseResPauseState(), getContext());
    }

    /**
     * 等待下载汉化包时，用户点击的是取消按钮  -》  对下载汉化包进行取消操作
     */
    private void attachDownloadObserver() {
        if (displayGame == null) {
            return;
        }
        // Cancelling a queued download hands displayGame a ChineseResCancelWaitingDownloadState,
        // in the same way as pausing.
        displayGame.setChineseResDownloadState(new ChineseResCancelWaitingDownloadState(), getContext());
    }

    private void initResDownloadProgress() {
        // The progress view is hidden first, so every early return below leaves it hidden.
        UiUtils.setViewVisibility(downloadProgressView, View.GONE);
        if (displayGame == null) {
            return;
        }
        if (!isDownloadingStatus(displayGame.getGameChineseResStatus())) {
            return;
        }
        ToolConfig toolConfig = displayGame.getToolConfig();
        if (toolConfig == null) {
            return;
        }
        GameSinicizationCfg gameSinicizationCfg = toolConfig.getGameSinicizationCfg();
        if (gameSinicizationCfg == null) {
            return;
        }

        UiUtils.setViewVisibility(downloadProgressView, View.VISIBLE);
        // Rebuilds the temporary file name from a name derived from the package and URL, the
        // package version and its MD5. The task directory depends on the package, the current
        // status and the version.
        String fileName = ChineseResDownloader.buildTmpFileName(DownloadHelper.buildFileNameWithExtension(displayGame.getPackageName(),
                        gameSinicizationCfg.getPkgUrl()),
                gameSinicizationCfg.getPkgVersion(),
                gameSinicizationCfg.getPkgMD5());
        File parentDirFile = ChineseResDownloader.getTaskDir(displayGame.getPackageName(), displayGame.getGameChineseResStatus(), gameSinicizationCfg.getPkgVersion());
        String parentDir = parentDirFile.getAbsolutePath();
        //计算下载进度
        long[] currentAndTotal = ChineseResDownloader.getDownloadProgress(
                ChineseResDownloader.createDownloadTask(gameSinicizationCfg.getPkgUrl(), parentDir, fileName),
                parentDirFile, fileName);
        // Index 0 holds the bytes present and index 1 the expected total; both are handed to the
        // progress view.
        long currentLength = currentAndTotal[0];
        long totalLength = currentAndTotal[1];
        SdkLog.logDebug("[%s][%s] - initResDownloadProgress packageName:%s resStatus:%s parentDirFile:%s, currentLength:%s，totalLength:%s",
                LOG_TAG_GAME, LOG_TAG_CN, displayGame.getPackageName(), displayGame.getGameChineseResStatus(), parentDirFile.getName(), currentLength, totalLength);
        downloadProgressView.updateProgress(currentLength, totalLength);
    }

    public void setActivity(Activity activity) {
        // Must be set before any click can show a dialog or open a page; until then isActivityGone
        // guards those paths.
        this.activity = activity;
    }

    public void bind(@Nullable DisplayGame game, int pageFrom, @Nullable View anchorView, String entryPage) {
        // A null game is accepted; renderGame then finds the resource unavailable and hides the
        // card.
        this.displayGame = game;
        this.entryPage = entryPage;
        this.anchorView = anchorView;
        renderGame(pageFrom);
    }

    /**
     * The anchor tag has the form key:resourceKey. Only called when anchorView is non-null, and
     * its tag must be a String or null for the cast to succeed.
     */
    private String buildResourceTag(@NonNull String hostTag, @Nullable DisplayGame displayGame, int pageFrom) {
        if (displayGame == null) {
            return "";
        }
        String anchorTag = (String) anchorView.getTag();
        String key = null;
        String keyFromTag = null;
        if (anchorTag != null) {
            String[] split = anchorTag.split(":");
            key = split.length > 0 ? split[0] : null;
            keyFromTag = split.length > 1 ? split[1] : null;
        }
        String keyPart = hostTag;
        // Example: package com.a, pageFrom 3 and hostTag FragmentMain give com.a|3|FragmentMain.
        // An anchor tag of card:com.a|3|Old differs, so it becomes card:com.a|3|FragmentMain. With
        // no tag at all, key stays null and concatenation writes null:com.a|3|FragmentMain.
        String resourceKey = displayGame.getPackageName() + "|" + pageFrom + "|" + keyPart;
        if (!resourceKey.equals(keyFromTag)) {
            anchorView.setTag(key + ":" + resourceKey);
        }
        return resourceKey;
    }

    /**
     * Uses a fixed page 0 and host ActivityGameDetails, so package com.a always yields
     * com.a|0|ActivityGameDetails.
     */
    public String buildDefaultResourceTag(@Nullable DisplayGame displayGame) {
        if (displayGame == null) {
            return "";
        }
        String hostTag = "ActivityGameDetails";
        int pageFrom = 0;
        String keyPart = hostTag;
        return displayGame.getPackageName() + "|" + pageFrom + "|" + keyPart;
    }

    private void prepareResourceDownloader(int pageFrom) {
        if (isResUnavailable()) {
            return;
        }
        // Disk progress is read before the observer is registered. The tag is chosen by whether an
        // anchor view exists.
        initResDownloadProgress();
        String tag = anchorView == null ?
                buildDefaultResourceTag(displayGame) :
                buildResourceTag("FragmentMain", displayGame, pageFrom);
        setResourceDownloader(tag);
    }

    private void reportInterrupted(String reason) {
        // Sends one event with the reason under the interrupted_reason property.
        SensorsStatistic.trackEventWithProperty("app_localize_interrupted", "interrupted_reason", reason);
    }

    /**
     * An inner class, so its callbacks change the enclosing view's current displayGame, while
     * notifications go to the game captured at construction.
     */
    private class GameDownloadObserver implements DownloadCallback {
        private final DisplayGame game;
        /**
         * Last speed reported by onSpeedChanged. It is null until the first report and is attached
         * to each progress notification.
         */
        private String speed;
        private final String packageName;

        public GameDownloadObserver(DisplayGame game) {
            this.game = game;
            this.packageName = game.getPackageName();
        }

        @Override
        public void showDialog(@StringRes int titleId, @StringRes int messageId, int errorCode, boolean isStore) {
            SdkLog.logDebug("[%s][%s] - DownloadObserver showErrorDialog errorCode:%s, packageName:%s", LOG_TAG_GAME, LOG_TAG_CN, errorCode, packageName);
            //按下载器返回的错误码处理
            switch (errorCode) {
                case 31:
                case 32:
                case 33:
                case 34:
                case 35:
                    GameHanhuaView.this.resetDownload();
                    break;
                case 36:
                    ToastUtil.showToastText(String.format(UiUtils.getStringById(null, messageId), errorCode));
                    resetDownload();
                    break;
                case 2:
                case 5:
                    ToastUtil.showToastText(String.format(UiUtils.getStringById(null, messageId), errorCode));
                    break;
                case 7:
                    ToastUtil.showToastText(UiUtils.getStringById(null, messageId));
                    restartDownloadFromEntry();
                    break;
                case 9:
                    ToastUtil.showToastText(UiUtils.getStringById(null, messageId));
                    restartDownload();
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onDownloadFinished() {
            // Only logs; it changes neither the status nor the UI.
            SdkLog.logDebug("[%s][%s] - DownloadObserver onInstall:%s", LOG_TAG_GAME, LOG_TAG_CN, packageName);
        }

        @Override
        public void onDownloadFailed() {
            SdkLog.logDebug("[%s][%s] - DownloadObserver updateUI:%s", LOG_TAG_GAME, LOG_TAG_CN, packageName);
            // Refreshes the notification before the redraw, and leaves the status as the
            // downloader left it.
            updateNotification();
            refreshUi();
        }

        @Override
        public void cancelDownload() {
            SdkLog.logDebug("[%s][%s] - DownloadObserver cancelDownload:%s", LOG_TAG_GAME, LOG_TAG_CN, packageName);
            // Uses the observer's own game for the notification, then redraws using displayGame.
            DownloadNotificationManager.getInstance().removeNotice(game, 2);
            refreshState();
        }

        @Override
        public void onApksReady() {
            // Only logs the event.
            SdkLog.logDebug("[%s][%s] - DownloadObserver installApksWithUiChange:%s", LOG_TAG_GAME, LOG_TAG_CN, packageName);
        }

        @Override
        public void onUnzipFile() {
            SdkLog.logDebug("[%s][%s] - DownloadObserver unZipFile:%s", LOG_TAG_GAME, LOG_TAG_CN, packageName);
            // Reuses the view's unzip-step handler, which picks the recovering variant when
            // needed.
            onUnzipStarted();
        }

        @Override
        public void onSpeedChanged(String speed) {
            this.speed = speed;
            // Cached so that onProgressUpdate can include the speed in its notification.
            setDownloadSpeed(speed);
        }

        @Override
        public void onProgressUpdate(long current, long total) {
            // The multiplication is done in long before dividing, and a zero total gives 0. For
            // example, 512 of 2048 gives 512*100/2048 = 25.
            int percent = (int) (total > 0 ? current * 100 / total : 0);
            DownloadNotificationManager.getInstance().showDownloadProgress(game, percent, speed, 2);
            GameHanhuaView.this.updateProgress(current, total);
        }

        @Override
        public void onSuccess() {
            SdkLog.logDebug("[%s][%s] - DownloadObserver cancellingDownload:%s", LOG_TAG_GAME, LOG_TAG_CN, packageName);
            // Removes the notification only; no status change or redraw follows.
            DownloadNotificationManager.getInstance().removeNotice(game, 2);
        }

        @Override
        public void onStateChanged(int newState) {
        }

        @Override
        public void onIdle() {
            SdkLog.logDebug("[%s][%s] - DownloadObserver copyFile:%s", LOG_TAG_GAME, LOG_TAG_CN, packageName);
            // This callback moves the view into the copy step.
            onCopyStarted();
        }

        @Override
        public void onVerifyFileResult(boolean hasNetConnected) {
            SdkLog.logDebug("[%s][%s] - DownloadObserver onVerifyFileResult:%s, packageName:%s", LOG_TAG_GAME, LOG_TAG_CN, hasNetConnected, packageName);
            // The boolean is used directly as the verification result: true goes on to unzipping
            // and false goes back to DOWNLOAD.
            setVerifyFileResult(hasNetConnected);
        }

        @Override
        public void onVerifyFile() {
            SdkLog.logDebug("[%s][%s] - DownloadObserver onVerifyFile:%s", LOG_TAG_GAME, LOG_TAG_CN, packageName);
            startVerifying();
        }

        @Override
        public void onDownloadStart() {
            SdkLog.logDebug("[%s][%s] - DownloadObserver onDownloadStart:%s", LOG_TAG_GAME, LOG_TAG_CN, packageName);
            // Shows the preparing notice for DOWNLOADING or RECOVERING, then redraws.
            refreshNotificationAndUi();
        }

        @Override
        public void pauseDownload() {
            SdkLog.logDebug("[%s][%s] - DownloadObserver pauseDownload:%s", LOG_TAG_GAME, LOG_TAG_CN, packageName);
            // Handled like the reset error codes: the notification is removed and the card
            // redrawn.
            GameHanhuaView.this.resetDownload();
        }
    }

    /**
     * Does nothing when the progress view is missing.
     */
    private void updateProgress(long current, long total) {
        if (downloadProgressView == null) {
            return;
        }
        downloadProgressView.updateProgress(current, total);
    }

    /**
     * Forces the status back to DOWNLOAD and removes the notification, so after the redraw the
     * button offers a fresh start again.
     */
    private void restartDownload() {
        if (displayGame == null) {
            return;
        }
        displayGame.setGameChineseResStatus(GameInfo.RecoverState.DOWNLOAD);
        DownloadNotificationManager.getInstance().removeNotice(displayGame, 2);
        refreshUi();
    }

    /**
     * Uses the same three steps as restartDownload: set DOWNLOAD, remove the notice, redraw.
     */
    private void restartDownloadFromEntry() {
        if (displayGame == null) {
            return;
        }
        displayGame.setGameChineseResStatus(GameInfo.RecoverState.DOWNLOAD);
        DownloadNotificationManager.getInstance().removeNotice(displayGame, 2);
        refreshUi();
    }
}
