/*
 * Runs the launch screen: it gates startup on the privacy statement, starts app initialization and
 * background data loads, polls the init state through StartupHandler, then routes to a push or
 * deep-link target, a splash ad, or ActivityMain. onCreate either takes the already-initialized
 * path, where navigation happens in onResume, or calls doStartInit directly or from the privacy
 * dialog's agree callback. doStartInit hands its start time to StartupHandler, whose
 * MSG_CHECK_INIT messages repoll every 200 ms until init completes, fails or passes 25 seconds.
 * After turnActivity the splash manager picks an ad type, and resumeFlag makes ad close and
 * activity resume meet before ActivityMain opens. A receiver and a Timer report a data download
 * that started but did not finish within 2 seconds.
 */
package cn.valnetia.gamemaster.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.AppInitializer;
import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.CrashReporter;
import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.ad.AdDataInitializer;
import cn.valnetia.gamemaster.ad.AdImageLoader;
import cn.valnetia.gamemaster.ad.AdJumper;
import cn.valnetia.gamemaster.ad.AdManager;
import cn.valnetia.gamemaster.ad.AdManager2;
import cn.valnetia.gamemaster.ad.AdProvider;
import cn.valnetia.gamemaster.ad.AdRepository;
import cn.valnetia.gamemaster.ad.AdResourceLoader;
import cn.valnetia.gamemaster.ad.AdTaskScheduler;
import cn.valnetia.gamemaster.ad.PortalSplashAdConfig;
import cn.valnetia.gamemaster.ad.hw.HuaweiAdProvider;
import cn.valnetia.gamemaster.ad.splash.SplashAd2;
import cn.valnetia.gamemaster.ad.tobid.ToBidAdWrapper;
import cn.valnetia.gamemaster.data.AccountManager;
import cn.valnetia.gamemaster.data.AppSettings;
import cn.valnetia.gamemaster.data.SundryConfigLoader;
import cn.valnetia.gamemaster.dialog.CenteredDialog2;
import cn.valnetia.gamemaster.dialog.PrivacyStatementDialog;
import cn.valnetia.gamemaster.gametools.paywall.data.PortalPaywallDownloader;
import cn.valnetia.gamemaster.gametools.plugin.gamemessage.data.GameMessageConfigRequest;
import cn.valnetia.gamemaster.gametools.plugin.jccStrategy.data.PortalJccLineupDownloader;
import cn.valnetia.gamemaster.gametools.xijiayi.XJYGamesCache;
import cn.valnetia.gamemaster.download.downloadstrategy.ComplianceStrategyDownloader;
import cn.valnetia.gamemaster.download.h5Game.H5GameRemoteConfig;
import cn.valnetia.gamemaster.space.portal.SpaceGamesTask;
import cn.valnetia.gamemaster.space.portal.SpacePluginsTask;
import cn.valnetia.gamemaster.space.portal.SpaceProclamationTask;
import cn.valnetia.gamemaster.statistic.EventReporter;
import cn.valnetia.gamemaster.statistic.EventStatReporter;
import cn.valnetia.gamemaster.statistic.StatisticEvents;
import cn.valnetia.gamemaster.statistic.SensorsStatistic;
import cn.valnetia.gamemaster.statistic.UmengStatistic;
import cn.valnetia.gamemaster.task.TaskRecordStore;
import cn.valnetia.gamemaster.task.UserTaskManager;
import cn.valnetia.gamemaster.ui.facerecognition.FaceRecognitionManager;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;
import cn.valnetia.gamemaster.ui.user.LevelAccountingManager;
import cn.valnetia.gamemaster.usergrowth.GrowthManager;

import com.brisario.viewcommon.utils.ForegroundMonitor;
import com.brisario.viewcommon.utils.ToastUtil;
import com.huawei.hms.ads.splash.SplashAd;
import com.huawei.hms.ads.splash.SplashView;
import com.dalvolin.common.WeakHandler;
import com.dalvolin.common.logger.service.LogService;
import com.dalvolin.common.thread.MainThread2;
import com.dalvolin.common.utils.DalvolinEnvUtils;
import com.windmill.sdk.splash.WMSplashAd;

import helper.AppContextHelper;
import dalvolin.logging.SdkLog;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 启动界面。
 */
public class ActivityStart extends Activity {

    private static final String LOG_TAG = "ActivityStart";
    private static final String LOG_TAG_INIT = "DalvolinInit";

    /**
     * Set by the download-finish broadcast; once true, every later sync timer task returns without
     * reporting a timeout, and nothing in this class clears it.
     */
    private boolean timerFired = false;

    /**
     * Upper bound, 25 000 ms from doStartInit, on how long StartupHandler keeps polling an
     * in-progress init state before it shows the error dialog.
     */
    private static final long INIT_TIMEOUT_MS = 1000L * 25;
    /**
     * If init completes sooner than 3000 ms after doStartInit and the splash manager reports
     * needWait, polling continues instead of navigating.
     */
    private static final long MIN_INIT_COMPLETE_MS = 3 * 1000L;
    /**
     * Window between the download-start broadcast and the timeout report; a finish broadcast
     * inside it suppresses the report.
     */
    private static final long SYNC_TIMER_DELAY_MS = 2000L;

    /**
     * Created in onCreate and nulled in onDestroy; the receiver checks it for null, so no message
     * is posted after teardown.
     */
    private StartupHandler startHandler;

    /**
     * Set in doStartInit; while it stays 0 (already-initialized path, or privacy dialog still
     * pending) onPause reports no visible duration.
     */
    private long visibleStartTime = 0L;

    /**
     * True only when the app was already past NOT_INIT at onCreate; onResume then navigates
     * directly instead of waiting for the init poll.
     */
    private boolean initDone;

    /**
     * Meeting point of onResume and a closed splash ad: whichever arrives second opens
     * ActivityMain. Example: the ad closes while paused, so checkResumeFlag only sets it; the next
     * onResume sees true and navigates. onPause clears it.
     */
    private boolean resumeFlag = false;

    /**
     * Replaced on each sync-timer start message and cancelled in onDestroy.
     */
    private Timer initTimer;

    /**
     * Set when onCreate shows the privacy dialog, and passed on to AdManager.createSplashAd.
     */
    private boolean privacyDialogShown;

    /**
     * Non-null only after registerDownloadReceiver, so onDestroy unregisters only a receiver that
     * was registered.
     */
    private DownloadBroadcastReceiver downloadReceiver;

    /**
     * Set once the HMS splash ad is shown; the next onResume then goes straight to ActivityMain.
     */
    private boolean hwAdShown;

    /**
     * When null, turnActivity skips the ad step and navigates itself; isSplashAdReady also treats
     * null as not waiting.
     */
    private SplashAd2 splashAdManager;

    /**
     * Stays null on the already-initialized path (no layout set) or if setContentView failed; both
     * third-party ad methods then fall back to ActivityMain.
     */
    private FrameLayout splashContainer;

    /* 用于应用启动 */
    private String activityFromPush;
    /**
     * Deep-link target and data from the launching intent; in turnActivity a push target takes
     * priority over them.
     */
    private String deepLinkActivity;
    private Uri deepLinkData;



    /**
     * The parameter shadows the field of the same name, while the URI always comes from the
     * deepLinkData field; ActivityMain receives both and this screen closes.
     */
    private void openDeepLinkActivity(String deepLinkActivity) {
        Intent intent = new Intent(this, ActivityMain.class);
        intent.putExtra("deeplink_activity", deepLinkActivity);
        intent.setData(deepLinkData);
        startActivity(intent);
        finish();
    }

    /**
     * Forwards the push target to ActivityMain as an extra and closes this screen, so no splash ad
     * is shown.
     */
    private void openPushActivity(String pushActivity) {
        Intent intent = new Intent(this, ActivityMain.class);
        intent.putExtra("offline_push_activity", pushActivity);
        startActivity(intent);
        finish();
    }


    /**
     * 启动后台服务任务
     */
    private void startBackgroundServices() {
        // Portal data loads start here whether or not an account is logged in.
        startDownloadPortalData();

        // removeUserListener runs before the login check, so it happens for logged-out starts too.
        UserTaskManager.getInstance().removeUserListener();
        if (AccountManager.isLoggedIn()) {
            // Per-user work needs a logged-in account: tasks, the growth manager (init must
            // precede start) and the level refresh.
            UserTaskManager.getInstance().requestTasks();
            // 启动成长系统管理器
            GrowthManager.getInstance().init(getApplicationContext());
            GrowthManager.getInstance().start();
            LevelAccountingManager.getInstance().refreshLevel();
        }
    }

    private void startDownloadPortalData() {
        SdkLog.logError("[%s][%s] - startDownloadPortalData", LOG_TAG_INIT, LOG_TAG);
        // The loaders below get the application context rather than this activity, which finishes
        // soon after startup.
        Context context = getApplicationContext();
        // The second ad manager is switched off before any loader is started.
        AdManager2.getInstance().setEnabled(false);

        // 加载游戏消息配置
        GameMessageConfigRequest.load(context, null);

        // 加载杂项配置数据
        SundryConfigLoader.load(AppContextHelper.createDownloadRequest(context));

        // 广告数据初始化
        AdDataInitializer.init(AppContextHelper.createDownloadRequest(context));

        // 广告数据刷新
        AdRepository.refresh(AppContextHelper.createDownloadRequest(context));

        // 启动付费墙数据下载
        PortalPaywallDownloader.start(null);

        // 启动jcc线路数据下载
        PortalJccLineupDownloader.start(null);

        // 启动公告获取任务
        SpaceProclamationTask.start(context);
        // The games and plugins tasks start right after the proclamation task, all with the
        // application context.
        SpaceGamesTask.start(context);
        SpacePluginsTask.start(context);

        // 下载合规策略（下载、更新开关）
        ComplianceStrategyDownloader.start(context);
        // H5游戏与下载控制配置
        H5GameRemoteConfig.refresh(context, false);

        // The log service is flushed after every load above has been started.
        LogService.flush();

        XJYGamesCache.refreshGames();
    }

    private void turnActivity() {
        // Called from the init poll and, on the already-initialized path, from every onResume, so
        // the start time can be reported more than once.
        StatisticEvents.reportAppStartTime();

        // The push target is cleared after opening so a repeat call cannot open it again.
        if(!TextUtils.isEmpty(activityFromPush)) {
            SdkLog.logDebug("[%s][%s] - turnActivity activityFromPush:%s", LOG_TAG_INIT, LOG_TAG, activityFromPush);
            openPushActivity(activityFromPush);
            activityFromPush = null;
            return;
        }

        // Checked only when there is no push target; cleared the same way.
        if(!TextUtils.isEmpty(deepLinkActivity)) {
            SdkLog.logDebug("[%s][%s] - turnActivity deepLinkMethod:%s", LOG_TAG_INIT, LOG_TAG, deepLinkActivity);
            openDeepLinkActivity(deepLinkActivity);
            deepLinkActivity = null;
            return;
        }
        // Without a splash manager there is no ad; if this activity is not the task root,
        // finishing returns to the activities below it, otherwise ActivityMain opens.
        if (this.splashAdManager == null) {
            if (!isTaskRoot()) {
                // 不是任务栈的根，直接结束
                finish();
                return;
            }
            gotoMainActivity();
            return;
        }
        // The manager calls back with a type and subtype that showSplashByType maps to an ad path.
        this.splashAdManager.show(this, this::showSplashByType);
    }

    private void doStartInit() {
        SdkLog.logDebug("[%s][%s] - doStartInit start", LOG_TAG_INIT, LOG_TAG);

        // Start of the visible duration reported in onPause.
        visibleStartTime = elapsedRealtime();

        // Resets the state to NOT_INIT, which also covers the privacy path where onCreate had set
        // WAIT_PRIVACY_STATEMENT_AGREE.
        AppInitializer.setInitState(AppInitializer.InitState.NOT_INIT);

        // Activities seen from here on (resumes the permission and settings watchers wait for);
        // this screen, started before when the privacy statement waited, was counted then.
        ForegroundMonitor.getInstance().register(getApplication(), null);

        // 隐私声明已同意：启动统计（友盟初始化后上传等待的事件，神策延后初始化）
        UmengStatistic.initUmengAsync(getApplication());
        SensorsStatistic.initSdkDelayed(getApplicationContext());

        // 封装的广告管理器Init。
        AdManager.init(this);

        // 封装的广告管理器创建启动广告对象
        splashAdManager = AdManager.createSplashAd(this, privacyDialogShown, initDone);

        // The start time goes in as a boxed Long; every later MSG_CHECK_INIT carries this same
        // value, so elapsed time counts from here, not from each poll.
        if (startHandler != null)
            startHandler.checkServiceConnected(this, elapsedRealtime());

        // Registered only on this init path, which matches the null check in onDestroy.
        registerDownloadReceiver();

        FaceRecognitionManager.getInstance().init();

        startBackgroundServices();

        // Task records are reloaded after the background services and task requests have been
        // started.
        TaskRecordStore.getInstance().reloadRecords(this);

        SdkLog.logDebug("[%s][%s] - doStartInit end", LOG_TAG_INIT, LOG_TAG);
    }

    /**
     * Must run before super.onCreate, which restores state from this bundle; giving the bundle and
     * each child of the saved-state registry bundle this app's class loader lets app-defined
     * Parcelables be rebuilt. Skipped in an unsafe env or on a fresh start with null state.
     */
    private void fixBadParcelable(Bundle savedInstanceState) {
        // 给恢复的状态 Bundle 及其子 Bundle 设置本应用的类加载器
        if (DalvolinEnvUtils.isUnsafeEnv()) {
            return;
        }
        if (savedInstanceState == null) {
            return;
        }
        // Any failure is only logged, and onCreate continues with the bundle as it was.
        try {
            ClassLoader loader = getClassLoader();
            savedInstanceState.setClassLoader(loader);
            Bundle bundle = savedInstanceState.getBundle("androidx.lifecycle.BundlableSavedStateRegistry.key");
            if (bundle == null) {
                return;
            }
            // Only direct children of the registry bundle get the loader; deeper bundles are left
            // as they are.
            for (String key: bundle.keySet()) {
                Bundle childBundle = bundle.getBundle(key);
                if (childBundle != null) {
                    childBundle.setClassLoader(loader);
                }
            }
        } catch (Exception e) {
            SdkLog.logException(e, "[%s][%s] - fix bad parcelable error", LOG_TAG_INIT, LOG_TAG);
        }
    }

    /**
     * Carries the init poll and the sync-timer messages; it reaches ActivityStart through its
     * WeakHandler base and gets it as owner in handleMessage.
     */
    private static class StartupHandler extends WeakHandler<ActivityStart> {

        private static final int MSG_RESERVED = 1;

        /**
         * Message obj is the start time from doStartInit.
         */
        private static final int MSG_CHECK_INIT = 2;

        /**
         * MSG_START_SYNC_TIMER comes from the download-start broadcast, MSG_SYNC_TIMEOUT from the
         * Timer thread.
         */
        private static final int MSG_START_SYNC_TIMER = 3;
        private static final int MSG_SYNC_TIMEOUT = 4;


        StartupHandler(ActivityStart owner) {
            super(owner);
        }

        /**
         * If initialize returns false the error dialog shows at once; otherwise the first poll
         * runs 200 ms later.
         */
        private void checkServiceConnected(@NonNull ActivityStart owner, @NonNull Object objBox) {
            if (AppInitializer.INSTANCE.initialize(AppInitializer.InitTrigger.START_ACTIVITY, owner)) {
                sendCheckInitDelayed(objBox, 200L);
            } else {
                showInitErrorDialog(owner, InitFailReason.INIT_FAILED_BEFORE_SERVICE_CONNECTED);
            }
        }

        /**
         * Example: at coast 24 900 ms another poll is queued; at 25 000 ms or more the state picks
         * the reason, so INIT_BEGIN_AFTER_SERVICE_CONNECTED gives its timeout reason with code 8.
         */
        private void checkInitTimeout(@NonNull ActivityStart owner, @NonNull Object objBox, long coast, AppInitializer.InitState state){
            if (coast < INIT_TIMEOUT_MS) {
                sendCheckInitDelayed(objBox, 200L);
            } else {
                InitFailReason enuReason = InitFailReason.TIMEOUT;
                // TIMEOUT remains the reason only for a state outside the four cases below;
                // handleInitState passes only those four.
                switch (state) {
                    case INIT_BEGIN_BEFORE_SERVICE_CONNECTED:
                        enuReason = InitFailReason.INIT_BEGIN_BEFORE_SERVICE_CONNECTED_TIMEOUT;
                        break;
                    case INIT_COMPLETED_BEFORE_SERVICE_CONNECTED:
                        enuReason = InitFailReason.INIT_COMPLETED_BEFORE_SERVICE_CONNECTED_TIMEOUT;
                        break;
                    case INIT_EXECUTING_FOR_SOCKET_PORT_TRY:
                        enuReason = InitFailReason.INIT_EXECUTING_FOR_SOCKET_PORT_TRY_TIMEOUT;
                        break;
                    case INIT_BEGIN_AFTER_SERVICE_CONNECTED:
                        enuReason = InitFailReason.INIT_BEGIN_AFTER_SERVICE_CONNECTED_TIMEOUT;
                        break;
                }
                showInitErrorDialog(owner, enuReason);
            }
        }

        /**
         * OK button listener: dismisses the dialog, then exits the whole app.
         */
        private static void exitAppOnDismiss(DialogInterface d, int which) {
            d.dismiss();
            AppMain.exitApp();
        }

        private void handleInitState(@NonNull ActivityStart owner, @NonNull Object objBox) {
            // Drops any other queued check so only one poll chain stays active, even if a second
            // chain was started.
            removeMessages(MSG_CHECK_INIT);
            // objBox must be the Long from doStartInit; another type would fail this cast.
            long coast = elapsedRealtime() - (long) objBox;

            AppInitializer.InitState state = AppInitializer.INSTANCE.getInitState();
            switch (state) {
                case INIT_BEGIN_BEFORE_SERVICE_CONNECTED:
                case INIT_COMPLETED_BEFORE_SERVICE_CONNECTED:
                case INIT_EXECUTING_FOR_SOCKET_PORT_TRY:
                case INIT_BEGIN_AFTER_SERVICE_CONNECTED:
                    checkInitTimeout(owner, objBox, coast, state);
                    break;
                case INIT_FAILED_BEFORE_SERVICE_CONNECTED:
                    showInitErrorDialog(owner, InitFailReason.INIT_FAILED_BEFORE_SERVICE_CONNECTED);
                    break;
                case INIT_FAILED_AFTER_SERVICE_CONNECTED:
                    showInitErrorDialog(owner, InitFailReason.INIT_FAILED_AFTER_SERVICE_CONNECTED);
                    break;
                case INIT_COMPLETED_AFTER_SERVICE_CONNECTED: {
                    boolean isNeedTurnActivity;
                    // Example: init completes at 1200 ms while the ad manager needs waiting; polls
                    // repeat every 200 ms until coast reaches 3000, so navigation happens around
                    // 3000 to 3200 ms. Without the wait it navigates at once.
                    if (coast < MIN_INIT_COMPLETE_MS && owner.isSplashAdReady()) {
                        isNeedTurnActivity = false;
                    } else {
                        isNeedTurnActivity = true;
                    }
                    SdkLog.logDebug("[%s][%s] - app init completed coast:%s, need turn:%s", LOG_TAG_INIT, LOG_TAG, coast, isNeedTurnActivity);
                    if (isNeedTurnActivity) {
                        owner.turnActivity();
                    } else {
                        sendCheckInitDelayed(objBox, 200L);
                    }
                }
                break;

                // Any other state, such as NOT_INIT, queues no new message, so the poll chain ends
                // without navigating.
                default:
                    break;
            }
        }

        /**
         * Order matters: showInitErrorDialog uses ordinal + 1 as the error code, so
         * INIT_FAIL_WHEN_IMMEDIATE is 1 and TIMEOUT is 4; moving or inserting a constant changes
         * the codes shown and reported.
         */
        private enum InitFailReason {
            INIT_FAIL_WHEN_IMMEDIATE,
            INIT_FAILED_BEFORE_SERVICE_CONNECTED,
            INIT_FAILED_AFTER_SERVICE_CONNECTED,
            TIMEOUT,
            INIT_BEGIN_BEFORE_SERVICE_CONNECTED_TIMEOUT,
            INIT_COMPLETED_BEFORE_SERVICE_CONNECTED_TIMEOUT,
            INIT_EXECUTING_FOR_SOCKET_PORT_TRY_TIMEOUT,
            INIT_BEGIN_AFTER_SERVICE_CONNECTED_TIMEOUT
        }

        private void sendSyncTimerMessage() {
            // A delay of 0 queues the message behind pending ones rather than handling it inline.
            this.sendMessageDelayed(this.obtainMessage(MSG_START_SYNC_TIMER, null), 0L);
        }

        private void sendSyncTimeoutMessage() {
            // Called from the Timer thread; posting through the handler moves the timeout report
            // onto the handler's thread.
            this.sendMessageDelayed(this.obtainMessage(MSG_SYNC_TIMEOUT, null), 0L);
        }

        /**
         * objBox keeps the original start time across every poll.
         */
        private void sendCheckInitDelayed(@NonNull Object objBox, long delyaMS) {
            this.sendMessageDelayed(this.obtainMessage(MSG_CHECK_INIT, objBox), delyaMS);
        }

        private void showInitErrorDialog(@NonNull Activity activity, InitFailReason reason) {
            SdkLog.logInfo("[%s][%s] - show error box:%s", LOG_TAG_INIT, LOG_TAG, reason);
            // Example: TIMEOUT has ordinal 3, so the message shows code 4 and the event carries
            // "4".
            int errorCode = reason.ordinal() + 1;
            String message = String.format(activity.getString(R.string.dialog_message_init_fail), errorCode);
            UmengStatistic.sendEvent(activity, UmengStatistic.StatisticEvent.INIT_FAIL_WHEN_APP_START, Integer.toString(errorCode));
            // Reported before the activity check, so both the toast path and the dialog path reach
            // the crash report.
            CrashReporter.report(new Throwable(message));
            // When the activity can no longer host a dialog, a toast shows the message and the app
            // exits 3 seconds later.
            if (UiUtils.isActivityGone(activity)) {
                ToastUtil.showToast(message);
                MainThread2.getHandler().postDelayed(AppMain::exitApp, 3000L);
                return;
            }
            CenteredDialog2 dialog = new CenteredDialog2(activity);
            dialog.setTitle(R.string.error);
            dialog.setMessage(message);
            dialog.setPositiveButton(R.string.ok, ActivityStart.StartupHandler::exitAppOnDismiss);
            // With cancel disabled, OK is the only way out, and it exits the app.
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected void handleMessage(@NonNull ActivityStart owner, Message msg) {
            // Other values reach no case and are ignored.
            switch (msg.what) {
                case MSG_CHECK_INIT: {
                    handleInitState(owner, msg.obj);
                    break;
                }
                case MSG_START_SYNC_TIMER:{
                    SdkLog.logDebug("[%s][%s] - sync data strategy, start timer task", LOG_TAG_INIT, LOG_TAG);
                    startSyncTimerTask(owner);
                    break;
                }

                case MSG_SYNC_TIMEOUT:
                    UmengStatistic.sendEventByName(owner, UmengStatistic.StatisticEvent.STARTUP_PAGE_TOAST.getEventName());
                    SdkLog.logDebug("[%s][%s] - sync data strategy timeout", LOG_TAG_INIT, LOG_TAG);
                    break;
            }
        }

        /**
         * Runs on the handler's thread; a repeated start broadcast cancels the previous Timer, so
         * the 2000 ms window restarts from the latest start.
         */
        void startSyncTimerTask(ActivityStart owner) {
            if (owner.initTimer != null) {
                owner.initTimer.cancel();
                owner.initTimer.purge();
                owner.initTimer = null;
            }
            owner.initTimer = new Timer();
            owner.initTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // A finish broadcast received within the 2000 ms window makes this task return
                    // without reporting.
                    if (owner.timerFired){
                        return;
                    }
                    sendSyncTimeoutMessage();
                    // The task cancels its own Timer after reporting; the field still holds it, so
                    // onDestroy or the next start cancels it again.
                    if (owner.initTimer != null) {
                        owner.initTimer.cancel();
                        owner.initTimer.purge();
                    }
                }
            }, SYNC_TIMER_DELAY_MS);
        }
    }



    /**
     * Because finish is overridden, this hand-off also gets the fade transition.
     */
    private void gotoMainActivity() {
        SdkLog.logDebug("[%s][%s] - gotoMainActivity", LOG_TAG_INIT, LOG_TAG);

        Intent intent = new Intent(this, ActivityMain.class);
        startActivity(intent);
        finish();
    }

    private void showWelcomeMessage() {
        final TextView tv = findViewById(R.id.text_welcome_message);
        final String[] msgList = getResources().getStringArray(R.array.text_welcome_launch);
        // Uniform pick: with 5 messages, Math.random() * 5 truncates to an index from 0 to 4.
        int i = (int)(Math.random() * msgList.length);
        // Without the text view the screen simply shows no welcome message.
        if (tv == null) {
            return;
        }
        tv.setText(msgList[i]);
    }

    /**
     * Called only on the not-yet-initialized path, after setContentView.
     */
    private void initSplashContainer() {
        splashContainer = findViewById(R.id.splash_container);
        showWelcomeMessage();
    }

    /**
     * 标志已置位时跳转到主界面，否则只置位标志
     */
    private void checkResumeFlag() {
        // The first caller only arms the flag; the second, from onResume or a closed splash ad,
        // opens ActivityMain.
        if (resumeFlag) {
            gotoMainActivity();
        } else {
            resumeFlag = true;
        }
    }

    /**
     * Agree callback of the privacy dialog; settings are refreshed before doStartInit so init
     * reads the current values.
     */
    private void onPrivacyAgreed() {
        AppSettings.getInstance().refreshSettings();

        // 初始化
        doStartInit();
    }

    /**
     * Example: (1, 0) shows the HMS ad, (1, 1) the ToBid ad, (2, any) the app's own ad; any other
     * pair opens ActivityMain directly.
     */
    private void showSplashByType(int tp, int subTp) {
        SdkLog.logDebug("[%s] show splash ad [%s:%s]", "DalvolinAD", tp, subTp);
        switch (tp) {
            case 1:
                switch (subTp) {
                    case 0:
                        showHwSplashAd();
                        break;
                    case 1:
                        showToBidSplashAd();
                        break;
                    default:
                        gotoMainActivity();
                        break;
                }
                break;
            case 2:
                showOwnSplashAd();
                break;
            default:
                gotoMainActivity();
        }

    }

    /**
     * Needs both a config and its image; ActivityAd takes over only when AdJumper allows both
     * showing and jumping, otherwise ActivityMain opens.
     */
    private void showOwnSplashAd() {
        PortalSplashAdConfig config = AdResourceLoader.getSplashAdConfig();
        Drawable drawable = AdImageLoader.getDrawable(config, false);
        if (config == null || drawable == null) {
            SdkLog.logDebug("[%s] show own splash ad config:%s, pic:%s", "DalvolinAD", config, drawable);
            gotoMainActivity();
            return;
        }
        if (AdJumper.canShow(config) && AdJumper.canJump(config)) {
            // ActivityAd replaces this screen; ActivityMain is not started here.
            ActivityAd.start(this, config, drawable);
            finish();
            return;
        }
        SdkLog.logDebug("[%s] show own splash ad invalid", "DalvolinAD");
        gotoMainActivity();
    }

    /**
     * Returns the manager's needWait, which drives the 3000 ms minimum wait in handleInitState;
     * false when there is no manager.
     */
    private boolean isSplashAdReady() {
        return this.splashAdManager != null && this.splashAdManager.needWait();
    }

    /**
     * Monotonic time since boot, so every duration in this class is unaffected by wall-clock
     * changes.
     */
    private static long elapsedRealtime() {
        return SystemClock.elapsedRealtime();
    }


    @Override
    public void finish() {
        // Every finish of this screen, including after navigation, uses the fade pair.
        super.finish();
        // 设置退出时的淡入淡出动画
        overridePendingTransition(R.anim.fade_in_200, R.anim.fade_out);
    }


    @Override
    public void onBackPressed() {
        try {
            // Back sends the whole task to the background instead of finishing, so startup carries
            // on behind it; a failure is only logged.
            moveTaskToBack(true);
        } catch (Exception e) {
            SdkLog.logException(e, "[%s][%s] - onBackPressed error", LOG_TAG_INIT, LOG_TAG);
        }
    }

    private void readIntentExtras(@Nullable Intent intent) {
        // A null intent leaves all three fields unchanged.
        if(intent != null) {
            // 从推送进入
            activityFromPush = intent.getStringExtra("offline_push_activity");
            // 从外链进入
            deepLinkActivity = intent.getStringExtra("deeplink_activity");
            deepLinkData = intent.getData();
        }
        SdkLog.logDebug("[%s][%s] - deepLinkMethod=%s, data=%s, activityFromPush=%s, initState=%s",
            LOG_TAG_INIT, LOG_TAG, deepLinkActivity, deepLinkData, activityFromPush, AppInitializer.INSTANCE.getInitState());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        SdkLog.logDebug("[%s][%s] - onCreate start", LOG_TAG_INIT, LOG_TAG);

        // Needs to run before super.onCreate, which reads the restored state.
        fixBadParcelable(savedInstanceState);

        super.onCreate(savedInstanceState);

        // 设置系统UI可见性等
        setupWindowFlags();

        final Intent intent = getIntent();
        readIntentExtras(intent);

        // Created before either branch, so doStartInit and the receiver find it.
        startHandler = new StartupHandler(this);

        // Already-initialized path: no layout and no doStartInit; the splash manager is created
        // with the init flag set, and onResume navigates through initDone.
        if (AppInitializer.INSTANCE.getInitState() != AppInitializer.InitState.NOT_INIT) {
            initDone = true;
            splashAdManager = AdManager.createSplashAd(this, privacyDialogShown, true);
            startDownloadPortalData();
        } else {
            // 设置进入时界面
            try {
                // A failure is logged and startup continues; splashContainer then stays null.
                setContentView(R.layout.activity_start);
            } catch (RuntimeException e) {
                SdkLog.logException(e, "[%s][%s] - setContentView error", LOG_TAG_INIT, LOG_TAG);
            }
            // 初始化欢迎语句
            initSplashContainer();
            //如果隐私声明没有同意，就先显示弹框
            if (!AppSettings.getInstance().isPrivacyAgreed()) {
                // Init waits for the agree callback; the early return skips the shared report
                // below, so it is sent before returning.
                PrivacyStatementDialog.show(this, this::onPrivacyAgreed);
                privacyDialogShown = true;
                AppInitializer.setInitState(AppInitializer.InitState.WAIT_PRIVACY_STATEMENT_AGREE);
                ForegroundMonitor.getInstance().increaseStartCount();
                StatisticEvents.reportAppStartDetails(intent, initDone);
                return;
            }
            doStartInit();
        }
        StatisticEvents.reportAppStartDetails(intent, initDone);
        SdkLog.logDebug("[%s][%s] - onCreate end", LOG_TAG_INIT, LOG_TAG);

    }

    private void setupWindowFlags() {
        // 隐藏导航栏
        Window window = getWindow();
        // Hides the navigation bar in immersive mode for the launch screen.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE);
        // 全屏
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // 透明导航Bar
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

        // 让app的界面可以延伸到刘海区
        if (DalvolinEnvUtils.hasDisplayCutoutSupport()) {
            WindowManager.LayoutParams lp = window.getAttributes();
            DisplayCutoutHelper.setDisplayCutoutMode(lp, 1);
            window.setAttributes(lp);
        }
    }

    @Override
    protected void onDestroy() {
        SdkLog.logDebug("[%s][%s] - onDestroy start", LOG_TAG_INIT, LOG_TAG);
        // Teardown order: splash manager, queued handler messages, timer, receiver; clearing the
        // messages ends the poll chain so no callback reaches a destroyed screen.
        if (this.splashAdManager != null) {
            this.splashAdManager.onActivityDestroy();
            this.splashAdManager = null;
        }
        if (startHandler != null) {
            // A null token removes every pending callback and message of this handler.
            startHandler.removeCallbacksAndMessages(null);
            startHandler = null;
        }
        if (initTimer != null ) {
            initTimer.cancel();
            initTimer.purge();
            initTimer = null;
        }

        if (downloadReceiver != null) {
            try {
                unregisterReceiver(downloadReceiver);
            } catch (RuntimeException e) {
                SdkLog.logException(e, "[%s][%s] - unregister receiver error:%s", LOG_TAG_INIT, LOG_TAG);
            }
            downloadReceiver = null;
        }
        super.onDestroy();
        SdkLog.logDebug("[%s][%s] - onDestroy end", LOG_TAG_INIT, LOG_TAG);
    }

    @Override
    protected void onPause() {
        SdkLog.logDebug("[%s][%s] - onPause start", LOG_TAG_INIT, LOG_TAG);
        super.onPause();

        if (visibleStartTime > 0) {
            // Rounded up to whole seconds: 2300 ms gives ceil(2.3) = 3, exactly 2000 ms gives 2.
            int flagTime = (int)Math.ceil((elapsedRealtime() - visibleStartTime) / 1000D);
            SdkLog.logDebug("[%s][%s] - activity visible duration: %s", LOG_TAG_INIT, LOG_TAG, elapsedRealtime() - visibleStartTime);
            EventStatReporter.addEventWithParam("activitystart_duration", Integer.toString(flagTime));
        }

        SdkLog.logDebug("[%s][%s] - onPause end", LOG_TAG_INIT, LOG_TAG);

        // Cleared so a splash ad closing while paused only arms the flag and the next resume
        // completes the hand-off.
        resumeFlag = false;

    }

    @Override
    protected void onResume() {
        SdkLog.logDebug("[%s][%s] - onResume start, already init:%s, privacy dialog:%s",
                LOG_TAG_INIT, LOG_TAG, initDone, privacyDialogShown);
        super.onResume();
        // onResume runs on every return to this screen; with initDone each one calls turnActivity.
        if (initDone) {
            if (privacyDialogShown) {
                //如果未同意隐私声明，不跳转
                if (!AppSettings.getInstance().isPrivacyAgreed()) {
                    return;
                }
            }
            turnActivity();
            return;
        }
        // The start-page event is sent only on the initializing path.
        UmengStatistic.sendEventByName(this, "startpage");
        // resumeFlag can be true here only if a splash ad closed while paused, since onPause
        // clears it; the hand-off then completes.
        if (resumeFlag) {
            checkResumeFlag();
        }

        // Set after the check, so a first resume only arms the flag.
        resumeFlag = true;
        // After the HMS ad was shown, coming back to this screen opens ActivityMain regardless of
        // resumeFlag.
        if (hwAdShown) {
            SdkLog.logDebug("[%s][%s] - onResume hasShowHwAd, go to main.", "DalvolinAD", LOG_TAG);
            gotoMainActivity();
        }
        SdkLog.logDebug("[%s][%s] - onResume end", LOG_TAG_INIT, LOG_TAG);

    }


    /**
     *  Sets up a Huawei splash ad.
     */
    public void showHwSplashAd() {
        // Without a container the ad cannot be placed, so startup goes straight on.
        if (splashContainer == null) {
            gotoMainActivity();
            return;
        }

        // The cold-start ad must already be loaded; there is no waiting for a load here.
        SplashAd splashAd = HuaweiAdProvider.getInstance().getColdSplashAd();
        SdkLog.logDebug("[%s][%s] - showHwAD isLoaded=%s", "DalvolinAD", LOG_TAG, splashAd == null ? "false" : splashAd.isLoaded());
        // Determine whether the splash ad has been successfully obtained.
        if (splashAd == null || !splashAd.isLoaded()) {
            gotoMainActivity();
            return;
        }

        SplashView splashView = splashAd.getSplashView();

        if (splashView == null) {
            gotoMainActivity();
            return;
        }
        // Clears earlier content, then adds the ad view at full size.
        splashContainer.removeAllViews();
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        splashContainer.addView(splashView, lp);

        // The protection countdown starts when the listener is built, before showAd; after 6000 ms
        // it closes the splash unless ActivityMain is initialized.
        AdTaskScheduler.getInstance().schedule(new SplashCloseListener(6000L));
        // 展示开屏广告
        splashAd.showAd(false);
        hwAdShown = true;
    }

    /**
     * Each exit path reports a state label first, so a failed show can be told apart from an empty
     * container.
     */
    public void showToBidSplashAd() {
        if (splashContainer == null) {
            EventReporter.reportAdStateBeforeShow("tobid", "vessel_non");
            gotoMainActivity();
            return;
        }
        // The container is emptied before the ad check, even if the ad then turns out missing.
        splashContainer.removeAllViews();
        WMSplashAd splashAd = ToBidAdWrapper.getInstance().getSplashAd();
        SdkLog.logDebug("[%s][%s] - showToBidAD isReady=%s", "DalvolinAD", LOG_TAG, splashAd == null ? "false" : splashAd.isReady());

        // Determine whether the splash ad has been successfully obtained.
        if (splashAd == null || !splashAd.isReady()) {
            EventReporter.reportAdStateBeforeShow("tobid", splashAd == null ? "ad_non" : "ad_not_ready");
            gotoMainActivity();
            return;
        }
        // 超时保护
        AdTaskScheduler.getInstance().schedule(new SplashCloseListener(9000L));

        // "success" is reported after the 9000 ms protection is scheduled and just before the ad
        // is shown.
        EventReporter.reportAdStateBeforeShow("tobid", "success");

        splashAd.showAd(splashContainer);
    }

    /**
     * 倒计时保护，超时后下一步
     */
    public class SplashCloseListener implements AdProvider.SplashCallback {

        @NonNull
        private final Runnable timeoutRunnable;

        /**
         * Posts the timeout on the main-thread handler as soon as the listener is built; as an
         * inner class it keeps a reference to this activity.
         */
        public SplashCloseListener(long timeMS) {
            this.timeoutRunnable = this::onProtectionTimeout;
            MainThread2.getHandler().postDelayed(this.timeoutRunnable, timeMS);
        }

        private void onProtectionTimeout() {
            // If ActivityMain is already initialized, navigation has happened and the timeout does
            // nothing.
            if (ActivityMain.sInitialized) {
                return;
            }
            this.onSplashClosed("protection");
        }

        @Override
        public void onSplashShow() {
            SdkLog.logDebug("[%s][%s] - onSplashShow.", "DalvolinAD", LOG_TAG);
        }

        @Override
        public void onSplashClosed(@NonNull String stage) {
            SdkLog.logDebug("[%s][%s] - onSplashClosed, reason : %s", "DalvolinAD", LOG_TAG, stage);
            // Removing the runnable stops a protection timeout from also firing after a real
            // close.
            MainThread2.getHandler().removeCallbacks(this.timeoutRunnable);
            checkResumeFlag();
        }
    }

    /**
     * Static with a weak reference, so the registered receiver does not keep the activity
     * reachable by itself.
     */
    private static class DownloadBroadcastReceiver extends BroadcastReceiver {
        @NonNull
        private final WeakReference<ActivityStart> activityRef;

        public DownloadBroadcastReceiver(ActivityStart activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // Start action: asks the handler to start the sync timer; ignored once the activity or
            // its handler is gone.
            if ("com.dalvolin.local_broadcast.accel_data_download_start".equals(action)) {
                if (activityRef.get() != null && activityRef.get().startHandler != null)
                    activityRef.get().startHandler.sendSyncTimerMessage();
            } else if ("com.dalvolin.local_broadcast.accel_data_download_finish".equals(action)) {
                // Finish action: sets timerFired so a pending or later timer task reports nothing.
                if (activityRef.get() == null) {
                    return;
                }
                activityRef.get().timerFired = true;
            }
        }
    }

    /**
     * Listens for the download start and finish actions on this activity; onDestroy unregisters
     * the receiver.
     */
    private void registerDownloadReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.dalvolin.local_broadcast.accel_data_download_start");
        filter.addAction("com.dalvolin.local_broadcast.accel_data_download_finish");
        downloadReceiver = new DownloadBroadcastReceiver(this);
        registerReceiver(downloadReceiver, filter);
    }
}
