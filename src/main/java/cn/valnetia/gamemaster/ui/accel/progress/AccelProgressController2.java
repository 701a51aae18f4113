/*
 * Runs the multi-step sequence that starts acceleration for one game and reports each step to
 * registered observers. start() copies the game's details into fields of the shared instance and
 * runs a NetworkCheckTask. Each ProgressTask passes control to the next through setTask: network
 * check, an optional warning, portal config download, node detection setup, tunnel wait, VPN check
 * or permission request, a short delay, then success. Failures end in an ErrorTask, which stops
 * the observers and later reports the error code. The tasks read the fields that start() sets, and
 * most waits are posted to the main thread handler.
 */
package cn.valnetia.gamemaster.ui.accel.progress;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.RemoteException;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.MainThreadHandler;
import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.accelablility.NetworkStateHelper;
import cn.valnetia.gamemaster.data.AccelEffectManager;
import cn.valnetia.gamemaster.data.AccelGameInfo;
import cn.valnetia.gamemaster.data.AppSettings;
import cn.valnetia.gamemaster.data.GameIconInfo;
import cn.valnetia.gamemaster.data.GameIconInfoManager;
import cn.valnetia.gamemaster.data.RegionType;
import cn.valnetia.gamemaster.download.DownloadHelper;
import cn.valnetia.gamemaster.manager.AccelModeManager;
import cn.valnetia.gamemaster.netcheck.NetworkCheck;
import cn.valnetia.gamemaster.portal.PortalAccelConfig;
import cn.valnetia.gamemaster.statistic.DailyStatReporter;
import cn.valnetia.gamemaster.statistic.StatisticEvents;
import cn.valnetia.gamemaster.statistic.UmengStatistic;
import cn.valnetia.gamemaster.tools.DalvolinVpnClient;
import cn.valnetia.gamemaster.ui.ActivityBase;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;
import cn.valnetia.gamemaster.ui.view.EventDispatcher;

import app.vpn.ElapsedTimeHolder;
import app.vpn.VpnPermissionHelper;

import com.dalvolin.common.AppCacheDir;
import com.dalvolin.common.ObserverSupport;
import com.dalvolin.common.DalvolinLog;
import com.dalvolin.common.data.GameServerLocation;
import com.dalvolin.common.logger.reporter.LogReportController;
import com.dalvolin.common.net.NetUtils;
import com.dalvolin.common.utils.DeviceCheck;
import com.dalvolin.common.utils.StringUtils2;
import com.dalvolin.common.utils.TimeUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 控制“开始加速”时界面显示的进度
 */
public class AccelProgressController2 extends ObserverSupport<AccelProgressController2.ProgressObserver> {

    /**
     * Of these values, only STATE_8 is passed to observers by this class; ErrorTask and
     * WarningTask pass a literal 0 instead.
     */
    public static final int STATE_1 = 1;
    public static final int STATE_2 = 2;
    public static final int STATE_3 = 3;
    public static final int STATE_4 = 4;
    public static final int STATE_5 = 5;
    public static final int STATE_6 = 6;
    public static final int STATE_7 = 7;
    public static final int STATE_8 = 8;
    public static final int STATE_9 = 9;

    private static final String TAG = "DalvolinAcc";
    /**
     * The application context resolves strings and sends statistics, so lookups keep working after
     * the activity is released.
     */
    private final Context context = AppMain.getContext();
    /**
     * The most recently started task; setTask compares against it by identity and skips re-running
     * the same instance.
     */
    private ProgressTask currentTask;
    /**
     * Created by VpnCheckTask only when permission has to be requested; until then
     * updateVpnProgress has nothing to forward to.
     */
    private VpnPermissionHelper vpnHelper;
    @Nullable
    private Activity activity;
    private int gameUid;
    private String packageName;
    private RegionType gameKind;
    @Nullable
    private String serverIp;
    @Nullable
    private String serverRegion;
    private AccelGameInfo gameAccel;
    /**
     * When true, the VPN start path skips download-mode setup and onAccelStarted uses the direct
     * last-accel-time branch.
     */
    private boolean spaceAccel;

    /**
     * The static singleton can hold an Activity through its activity field, which the lint
     * suppression covers; releaseActivity clears that reference.
     */
    @SuppressLint("StaticFieldLeak")
    private static volatile AccelProgressController2 instance;

    private AccelProgressController2() {
    }

    /**
     * Double-checked locking: the volatile field makes a fully built instance visible to other
     * threads, and the lock makes sure only one is created.
     */
    public static AccelProgressController2 getInstance() {
        if (instance == null) {
            synchronized (AccelProgressController2.class) {
                if (instance == null) {
                    instance = new AccelProgressController2();
                }
            }
        }
        return instance;
    }

    /**
     * Drops only the activity reference; observers, the current task and any posted callbacks stay
     * in place.
     */
    public void releaseActivity() {
        if (instance == null) return;
        instance.activity = null;
    }

    /**
     * Passes the dialog result code and progress straight to the helper, and does nothing if no
     * permission request has been made yet.
     */
    public void updateVpnProgress(int code, int progress) {
        VpnPermissionHelper helper = vpnHelper;
        if (helper != null) {
            helper.onDialogResult(code, progress);
        }
    }

    /**
     * Also unregisters every observer, so callbacks still posted from running tasks afterwards
     * notify no one.
     */
    public void unregisterAndRelease() {
        if (instance == null) return;
        instance.unregisterAllObservers();
        instance.activity = null;
    }

    /**
     * Rejects null and duplicates. After each add the list is re-sorted by descending priority,
     * which sets the order in which every notify method calls observers.
     */
    @Override
    public boolean registerObserver(ProgressObserver observer) {
        if (observer == null) {
            return false;
        }

        synchronized (observers) {
            if (!observers.contains(observer)) {
                boolean result = observers.add(observer);
                Collections.sort(observers, (lhs, rhs) -> comparePriority(lhs, rhs));
                return result;
            }
        }
        return false;
    }

    /**
     * Sorts higher priority first: for lhs 5 and rhs 2 the result is 2 - 5 = -3, so lhs comes
     * first.
     */
    private static int comparePriority(ProgressObserver lhs, ProgressObserver rhs) {
        return rhs.getPriority() - lhs.getPriority();
    }

    /**
     * Overwrites every per-run field from gameAccel before any task runs, because the later tasks
     * read those fields rather than taking parameters.
     */
    public void start(@NonNull Activity activity, int gameUid, @NonNull AccelGameInfo gameAccel) {
        DalvolinLog.info(TAG, String.format("MainAccelProgressController start gameUid:%s, %s", gameUid, gameAccel));
        this.activity = activity;
        this.gameUid = gameUid;
        this.packageName = gameAccel.getPackageName();
        GameServerLocation gameServerLocation = gameAccel.getGameServerLocation();
        this.serverIp = gameServerLocation != null ? gameServerLocation.getHost() : null;
        this.serverRegion = gameServerLocation != null ? gameServerLocation.getRegion() : null;
        this.gameAccel = gameAccel;
        this.gameKind = gameAccel.getGameKind();
        this.spaceAccel = gameAccel.isSpaceAccel();

        // Refreshed here so that SetupTask later passes this run's start time to node detection.
        LogReportController.refreshAccelTime();

        ProgressTask task = new NetworkCheckTask();
        this.currentTask = task;
        // Called before the chain begins; TunnelWaitTask later polls AppCacheDir.hasTunnelSignal.
        AppCacheDir.prepareTunnel();

        // Observers receive the state and the task change before the first task executes, the same
        // order setTask uses.
        notifyState(STATE_8);
        notifyTaskChanged(task);
        this.currentTask.execute();
    }

    /**
     * The identity check means a task cannot be restarted through setTask; SetupTask's retry
     * button calls execute directly for that reason.
     */
    private void setTask(@NonNull ProgressTask task) {
        if (this.currentTask != task) {
            this.currentTask = task;
            notifyTaskChanged(task);
            this.currentTask.execute();
        }
    }

    private String getStringById(@StringRes int resId) {
        return context.getString(resId);
    }

    /**
     * Sends the error code through onProgress, after the state and stage 4 updates, as the final
     * notification of a failed run.
     */
    private void onDelayedFinish(int errCode) {
        notifyState(STATE_8);
        notifyStage(4);
        notifyProgress(errCode);
    }

    /**
     * Runs onDelayedFinish one second later on the main thread, after ErrorTask has already shown
     * its message.
     */
    private void scheduleFinish(int errCode) {
        MainThreadHandler.getInstance().postDelayed(() -> onDelayedFinish(errCode), 1000);
    }

    /**
     * The dialog is shown only while the activity is still present, but the error task with code 3
     * runs either way.
     */
    private void onServiceLost() {
        if (!UiUtils.isActivityGone(activity)) {
            UiUtils.showSimpleDialog(activity, R.string.error, R.string.dialog_message_service_lost);
        }
        setTask(new ErrorTask(context.getString(R.string.dialog_message_service_lost), 3));
    }

    /**
     * Ends the chain, since it never calls setTask. Its code reaches observers twice: at once
     * through onErrorCode, and one second later through onProgress.
     */
    private class ErrorTask extends ProgressTask {
        private final int code;
        private final String message;

        /**
         * The message is an already-resolved string; MessageRes is the marker annotation declared
         * at the end of this class.
         */
        ErrorTask(@MessageRes String message, int delayedErrCode) {
            this.message = message;
            this.code = delayedErrCode;
        }

        @Override
        protected String getTitle() {
            return message;
        }

        @Override
        protected void onExecute() {
            // Observers are stopped before the error state and message arrive, then the failure
            // reason is sent as a statistic event.
            notifyStop();
            notifyState(0);
            notifyMessage(message);
            notifyErrorCode(this.code);
            UmengStatistic.sendEventWithNetwork(context, UmengStatistic.StatisticEvent.ACCELERATE_FAIL_REASON.getEventName(), UmengStatistic.StatisticEvent.ACCELERATE_FAIL_REASON.getEventName(), message);
            scheduleFinish(this.code);
        }
    }

    /**
     * A non-fatal outcome of the network check: the message stays up for one second, then the
     * chain resumes at DownloadInfoTask with the same step, just as it would after a passing
     * check.
     */
    private class WarningTask extends ProgressTask {
        private final int step;
        private final String message;

        WarningTask(int step, String message) {
            this.step = step;
            this.message = message;
        }

        @Override
        public String getTitle() {
            return message;
        }

        private void advance() {
            notifyState(STATE_8);
            ProgressTask next = new DownloadInfoTask(this.step);
            setTask(next);
        }

        @Override
        protected void onExecute() {
            // Uses state 0, like ErrorTask, while the warning is visible; advance later restores
            // STATE_8.
            notifyState(0);
            notifyMessage(message);
            MainThreadHandler.getInstance().postDelayed(this::advance, 1000);
        }
    }

    /**
     * Iterates over a copy of the manager's game list, so changes made to it elsewhere do not
     * disturb the loop. It counts the games with acceleration running and stores that count
     * together with today's date.
     */
    private void reportChannelCount() {
        List<GameIconInfo> copy = new ArrayList<>(GameIconInfoManager.getInstance().getGameList());
        int count = 0;
        for (GameIconInfo info : copy) {
            if (info.isAccelRunning()) {
                count++;
            }
        }
        AppSettings.getInstance().setAccelerateQuantity(count, TimeUtils.today());
    }

    /**
     * gameAccel is null only if start() has never been called, in which case nothing is marked or
     * reported.
     */
    private void onAccelStarted() {
        if (gameAccel == null) {
            return;
        }
        // 成功开启加速
       gameAccel.setAccel(true, true);
        // For normal games the last-accel time goes through the manager, and records are saved
        // only when updateLastAccelTime returns true. For space acceleration the time is set
        // directly on the object.
        if (!gameAccel.isSpaceAccel()) {
            AccelGameInfo info = gameAccel;
            if (info instanceof GameIconInfo) {
                GameIconInfoManager manager = GameIconInfoManager.getInstance();
                if (manager.updateLastAccelTime((GameIconInfo) info, System.currentTimeMillis())) {
                    manager.saveRecords();
                }
            }
        } else {
            gameAccel.setLastAccelTime(System.currentTimeMillis());
        }

        // This event is sent only when the dual Wi-Fi plus mobile check passes and athletics mode
        // is on.
        if (NetUtils.isDualWifiAndMobile(context, DalvolinVpnClient.isDualWifiAvailable()) &&
                AccelModeManager.getInstance().isAthleticsMode()) {
            UmengStatistic.sendEventByName(context, "accelerate_treble_channel_start");
        }
        StatisticEvents.reportCustomEventTwo();
        // The elapsed-time baseline is set at the moment acceleration is marked as started.
        ElapsedTimeHolder.getInstance().setTimestamp(System.currentTimeMillis());
        reportChannelCount(); //上报同时加速客户端数量
        AccelEffectManager.getInstance().startQuery(gameAccel);

        // Message 15 is posted only for non-space games, keyed by the game's uid.
        if (!gameAccel.isSpaceAccel()) {
            EventDispatcher.postMessage(gameAccel.getGameUid(), 15);
        }

        // onFinish is delivered here directly, after all state updates and statistics, using the
        // same cloned and null-checked list as the notify helpers.
        List<ProgressObserver> observers = cloneAllObservers();
        if (observers != null) {
            for (ProgressObserver observer : observers) {
                observer.onFinish();
            }
        }
    }

    /**
     * The last task of a successful run: it shows the success title with a 300 ms countdown to
     * progress 101 (step -1), then performs the success reporting.
     */
    private class SucceedTask extends ProgressTask {
        @Override
        protected String getTitle() {
            return context.getString(R.string.start_accelerate_start);
        }

        /**
         * True if the device reports any of the four dual-link features.
         */
        private static boolean isSupportedDevice() {
            return DeviceCheck.hasDualWifiFeature() || DeviceCheck.hasDualStaFeature() ||
                    DeviceCheck.hasDualBandConcurrency() || DeviceCheck.hasMultiLinkSupport();
        }

        /**
         * Stage 4 is sent before onAccelStarted, so observers see the stage change before
         * onFinish.
         */
        private void reportSucceed() {
            notifyStage(4);
            onAccelStarted();

            // Exactly one of the activation or non-activation success events is sent, chosen by
            // DailyStatReporter.shouldReportToday.
            if (DailyStatReporter.shouldReportToday()) {
                UmengStatistic.sendEventByName(context, UmengStatistic.StatisticEvent.ACCELERATE_SUCCEED_ACTIVATION.getEventName());
            } else {
                UmengStatistic.sendEventByName(context, UmengStatistic.StatisticEvent.ACCELERATE_SUCCEED_NOT_ACTIVATION.getEventName());
            }
            HashMap<String, String> params = UmengStatistic.getBaseParams(context);
            // "overseas" is true only for FOREIGN; a null gameKind reports false.
            params.put("overseas", String.valueOf(gameKind == RegionType.FOREIGN));
            params.put("network", StatisticEvents.getNetworkType(context));
            params.put("device_network_type", NetworkStateHelper.getNetworkTypeLabel(context));
            params.put("score", String.valueOf(NetworkStateHelper.getScore()));
            UmengStatistic.sendEventWithMap(context, UmengStatistic.StatisticEvent.ACCELERATE_SUCCEED.getEventName(), params);
            // The device feature check is passed as a method reference rather than as a computed
            // value.
            StatisticEvents.reportIfSupported("key_dual_wifi_support", SucceedTask::isSupportedDevice);
        }

        @Override
        protected void onExecute() {
            notifyCountdown(300, -1, 101);
            notifyMessage(getTitle());
            MainThreadHandler.getInstance().postDelayed(this::reportSucceed, 300);
        }
    }

    /**
     * Receives the outcome of the VPN permission request, and every outcome leads to a setTask
     * call.
     */
    private class VpnListener implements VpnPermissionHelper.Callback {
        /**
         * Maps each outcome to an ErrorTask code: START_ERROR gives 3 with subErrCode formatted
         * into the message; a failed system dialog or a missing module gives 4; REJECTED gives 2;
         * VPN_ALWAYS_ON gives 7; any other value gives 6 with its ordinal in the message.
         */
        private ProgressTask mapError(@NonNull VpnPermissionHelper.ResultCode errCode, int subErrCode) {
            switch (errCode) {
                case START_ERROR:
                    return new ErrorTask(String.format(getStringById(R.string.start_accelerate_error_start), subErrCode), 3);
                case SHOW_SYSTEM_GRANT_DIALOG_FAILED:
                case HAS_NOT_VPN_MODULE:
                    return new ErrorTask(getStringById(R.string.start_accelerate_error_module), 4);
                case REJECTED:
                    return new ErrorTask(getStringById(R.string.start_accelerate_error_reject), 2);
                case VPN_ALWAYS_ON:
                    return new ErrorTask(getStringById(R.string.start_accelerate_error_reject_vpn_always_on), 7);
                default:
                    String message = String.format("Unknown error (#%d)", errCode.ordinal());
                    return new ErrorTask(message, 6);
            }
        }

        /**
         * Skipped for space acceleration; otherwise the two stored settings are pushed to
         * DownloadHelper.
         */
        private void startDownloadIfNeeded() {
            if (spaceAccel) {
                return;
            }
            boolean isDownloadAccelMode = AppSettings.getInstance().isDownloadAccelMode();
            boolean isOpenGameSpeedMode = AppSettings.getInstance().isOpenGameSpeedMode();
            DownloadHelper.setDownloadAccelMode(isDownloadAccelMode, isOpenGameSpeedMode);
        }

        @Override
        public void onError(@NonNull VpnPermissionHelper helper, @NonNull VpnPermissionHelper.ResultCode errCode, int subErrCode) {
            UmengStatistic.sendEventWithNetwork(context, UmengStatistic.StatisticEvent.VPN_OPEN_RESULT.getEventName(), UmengStatistic.StatisticEvent.VPN_OPEN_RESULT.getEventName(), "fail");
            ProgressTask errorTask = mapError(errCode, subErrCode);
            setTask(errorTask);
        }

        @Override
        public void onStarted(@NonNull VpnPermissionHelper helper) {
            UmengStatistic.sendEventWithNetwork(context, UmengStatistic.StatisticEvent.VPN_OPEN_RESULT.getEventName(), UmengStatistic.StatisticEvent.VPN_OPEN_RESULT.getEventName(), "succeed");
            // The delay is 500 * random + 500, with random in [0, 1), so after the long cast it is
            // 500 to 999 ms. During it the dialing text is shown at progress 99 before
            // SucceedTask.
            ProgressTask succeedTask = new DelayTask(context.getString(R.string.start_accelerate_dialing), (long) (500.0 * Math.random() + 500.0), 99, new SucceedTask());
            setTask(succeedTask);
            // Download setup runs 100 ms later, independently of the delay task, so it usually
            // happens before SucceedTask starts.
            MainThreadHandler.getInstance().postDelayed(this::startDownloadIfNeeded, 100L);
        }
    }

    /**
     * Goes straight to success if the VPN is already running. Otherwise it requests permission,
     * and VpnListener decides the next task.
     */
    private class VpnCheckTask extends ProgressTask {
        private final int step;
        private final String title;

        private VpnCheckTask(int step, String title) {
            this.step = step;
            this.title = title;
        }

        @Override
        protected String getTitle() {
            return this.title;
        }

        /**
         * The VPN counts as started when the client reports a non-null current game kind; a
         * RemoteException is handled in onExecute as a lost service.
         */
        private boolean isVpnStarted() throws RemoteException {
            return DalvolinVpnClient.getCurrentGameKind() != null;
        }

        private void proceed() {
            // After 300 ms at progress 100 the chain moves to SucceedTask, without any permission
            // request.
            ProgressTask task = new DelayTask(this.title, 300, 100, new SucceedTask());
            setTask(task);
        }

        @Override
        protected void onExecute() {
            try {
                if (isVpnStarted()) {
                    UmengStatistic.sendEventWithNetwork(context, UmengStatistic.StatisticEvent.JUDGE_WHETHER_VPN_IS_ON.getEventName(), UmengStatistic.StatisticEvent.JUDGE_WHETHER_VPN_IS_ON.getEventName(), "vpn_established");
                    proceed();
                    return;
                }
            } catch (RemoteException e) {
                onServiceLost();
                DalvolinLog.error("", "", e);
                return;
            }
            // The step is reported only on the permission path, not when the VPN was already up.
            notifyStep(this.step);
            // Falls back to the current activity and stores the result in the shared field, so
            // later dialogs use it too.
            activity = (activity == null) ? ActivityBase.getCurrentActivity() : activity;
            if (activity == null) {
                setTask(new ErrorTask(getStringById(R.string.start_accelerate_error_module), 4));
                return;
            }

            // A new helper replaces any earlier one, so updateVpnProgress always reaches the
            // latest request. A null gameKind is requested as INLAND.
            vpnHelper = new VpnPermissionHelper(packageName, new VpnListener());
            vpnHelper.requestVpnPermission(activity, (gameKind == null) ? RegionType.INLAND : gameKind);
        }
    }

    /**
     * Waits in the background for the tunnel signal, then hands off to the VPN check. Worked
     * numbers: if SetupTask's progress was 85, this task counts from 85 to 90, the DelayTask shows
     * 92, and VpnCheckTask gets step 93.
     */
    private class TunnelWaitTask extends ProgressTask {
        private final AtomicInteger counter = new AtomicInteger(0);
        private final int step;

        private TunnelWaitTask(int step) {
            this.step = step;
        }

        @Override
        protected String getTitle() {
            return "正在开启加速隧道";
        }

        /**
         * The worker thread does not call setTask itself; it posts the continuation to the main
         * thread.
         */
        private void postContinue(int progress) {
            MainThreadHandler.getInstance().post(() -> startVpnCheck(progress));
        }

        private void startVpnCheck(int progress) {
            // Takes 200 ms at progress + 2 before VpnCheckTask, which receives progress + 3 as its
            // step and reuses this title.
            setTask(new DelayTask(getTitle(), 200, progress + 2, new VpnCheckTask(progress + 3, getTitle())));
        }

        // Polls the tunnel signal on a worker thread, at most 50 times every 200 ms
        private void waitTunnel(int progress) {
            // The loop ends on the first signal or after 50 polls, about 10 seconds. Both cases
            // continue the chain, so a timeout is not treated as an error. An interrupt is only
            // logged, and polling continues.
            while (counter.get() < 50) {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    DalvolinLog.error("", "", e);
                }
                // The logged count is the value before the increment, so it runs from 0 to 49.
                final int currentCount = counter.getAndIncrement();
                boolean hasTunnelInfo = AppCacheDir.hasTunnelSignal();
                DalvolinLog.debug(TAG, "Query tunnel signal is " + hasTunnelInfo + "  count is " + currentCount);
                if (hasTunnelInfo) {
                    break;
                }
            }
            postContinue(progress);
        }

        @Override
        protected void onExecute() {
            notifyMessage(getTitle());
            int progress = step + 5;
            // The countdown is sent after the thread starts and covers only 200 ms, from step to
            // step + 5.
            new Thread(() -> waitTunnel(progress)).start();
            notifyCountdown(200, step, progress);
        }
    }

    /**
     * Starts node detection for the game and checks for a usable node. If none is found after one
     * retry, it either continues anyway or lets the user retry detection.
     */
    private class SetupTask extends ProgressTask {
        private final int step;
        private final String extra;

        private SetupTask(int step, String extra) {
            this.step = step;
            this.extra = extra;
        }

        @Override
        protected String getTitle() {
            return context.getString(R.string.start_accelerate_setup);
        }

        private void startTunnelWait(int progress) {
            ProgressTask task = new TunnelWaitTask(progress);
            setTask(task);
        }

        @Override
        protected void onExecute() {
            notifyMessage(getTitle());
            // Casting 80 + 10 * random truncates, giving a value from 80 to 89 that becomes the
            // TunnelWaitTask step.
            final int progress = (int) (80 + 10 * Math.random());
            notifyCountdown(2000, this.step, progress);

            // Foreign games force the alternate key and wait twice as long between node checks:
            // 1000 ms instead of 500 ms.
            final boolean forceUseAltSecretKey = gameKind == RegionType.FOREIGN;
            DalvolinVpnClient.startNodeDetect(gameUid, serverIp, serverRegion, TAG, forceUseAltSecretKey,
                    spaceAccel, LogReportController.getAccelStartTime(), this.extra);
            final long delayMills = forceUseAltSecretKey ? 1000 : 500;

            // The single-element array lets the anonymous Runnable keep a counter that allows
            // exactly one retry. For a foreign game, checks happen at 1 s and 2 s before the
            // failure path. Each execute creates a fresh array, so a retry gets its own attempt.
            final int[] retryTimes = new int[1];
            MainThreadHandler.getInstance().postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            if (DalvolinVpnClient.hasValidNode(gameUid, TAG)) {
                                startTunnelWait(progress);
                            } else {
                                if (retryTimes[0] == 0) {
                                    MainThreadHandler.getInstance().postDelayed(this, delayMills);
                                    ++retryTimes[0];
                                    return;
                                }

                                // The countdown is stopped whether the run continues silently or
                                // waits on the dialog.
                                notifyStop();

                                // Without a visible activity no dialog can be shown, so the chain
                                // continues as if a node had been found.
                                if (UiUtils.isActivityGone(activity)) {
                                    startTunnelWait(progress);
                                    return;
                                }

                                UmengStatistic.sendEvent(context, UmengStatistic.StatisticEvent.BOOST_TIPS_POPUP_LOL_SHOW);
                                // The first action continues to the tunnel wait. The second
                                // re-executes this same task directly, because setTask would skip
                                // it as the current task, and that restarts node detection and the
                                // countdown.
                                UiUtils.showTwoButtonDialog(activity,
                                        R.string.dialog_node_detect_fail_title,
                                        R.string.dialog_node_detect_fail_content,
                                        R.string.dialog_node_detect_fail_button_start,
                                        R.string.dialog_node_detect_fail_button_boost,
                                        () -> {
                                            UmengStatistic.sendEventWithNetwork(context, UmengStatistic.StatisticEvent.BOOST_TIPS_POPUP_LOL.getEventName(), UmengStatistic.StatisticEvent.BOOST_TIPS_POPUP_LOL.getEventName(), "start_game");
                                            startTunnelWait(progress);
                                        },
                                        () -> {
                                            UmengStatistic.sendEventWithNetwork(context, UmengStatistic.StatisticEvent.BOOST_TIPS_POPUP_LOL.getEventName(), UmengStatistic.StatisticEvent.BOOST_TIPS_POPUP_LOL.getEventName(), "boost_again");
                                            SetupTask.this.execute();
                                        }
                                );
                            }
                        }
                    },
                    delayMills
            );
        }
    }

    /**
     * Fetches the portal config for the game and polls every 500 ms for its raw response. Checks
     * run at 500, 1000, 1500, 2000, 2500 and 3000 ms; on the sixth check the counter has reached
     * 5, and the cached response is used instead. This matches the 3000 ms countdown.
     */
    private class DownloadInfoTask extends ProgressTask {
        private final int step;

        private DownloadInfoTask(int step) {
            this.step = step;
        }

        @Override
        protected String getTitle() {
            return context.getString(R.string.start_download_accel_info);
        }

        @Override
        protected void onExecute() {
            notifyMessage(getTitle());

            // Truncation gives a progress value from 60 to 69, which becomes SetupTask's step.
            final int progress = (int) (60 + 10 * Math.random());
            notifyCountdown(3000, this.step, progress);

            final PortalAccelConfig config = PortalAccelConfig.fetch(gameAccel.getGameUid());

            final int[] retries = new int[1];
            MainThreadHandler.getInstance().postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            String extra = config.getRawResponse();
                            boolean hasData = !StringUtils2.isEmpty(extra);
                            if (hasData || retries[0] >= 5) {
                                if (!hasData) {
                                    extra = config.loadCachedResponse();
                                }
                                // Package names are set before SetupTask whether the extra data
                                // came from the live response or from the cache.
                                DalvolinVpnClient.setAccelPackages(config.getPackageNames());
                                setTask(new SetupTask(progress, extra));
                            } else {
                                ++retries[0];
                                MainThreadHandler.getInstance().postDelayed(this, 500);
                            }
                        }
                    },
                    500
            );
        }
    }

    /**
     * The first task of every run, started by start(). Its random progress of 10 to 14 becomes the
     * step of whichever task follows.
     */
    private class NetworkCheckTask extends ProgressTask {
        @Override
        protected String getTitle() {
            return context.getString(R.string.start_accelerate_testing);
        }

        /**
         * OK and AIRPLANE_MODE both continue normally. WAP_POINT is fatal with code 5, using the
         * enum's toString as the message. Every other result shows the warning and then continues.
         */
        private void onCheckResult(int progress, NetworkCheck.CheckOutcome.Summary result) {
            if (result != NetworkCheck.CheckOutcome.Summary.OK
                    && result != NetworkCheck.CheckOutcome.Summary.AIRPLANE_MODE) {
                if (result == NetworkCheck.CheckOutcome.Summary.WAP_POINT) {
                    ProgressTask errorTask = new ErrorTask(result.toString(), 5);
                    setTask(errorTask);
                } else {
                    ProgressTask warningTask = new WarningTask(progress, getStringById(R.string.start_accelerate_warning));
                    setTask(warningTask);
                }
            } else {
                setTask(new DownloadInfoTask(progress));
            }
        }

        @Override
        protected void onExecute() {
            notifyMessage(getTitle());

            final int progress = (int) (10 + 5 * Math.random());
            // Counts down for 500 ms from step 0; the check result may arrive before or after the
            // countdown ends.
            notifyCountdown(500, 0, progress);

            NetworkCheck.check(
                    context,
                    (result) -> onCheckResult(progress, result)
            );
        }
    }

    /**
     * Each notify helper iterates over a cloned list, so observers may register or unregister
     * during a callback. A null clone means there is nothing to notify.
     */
    private void notifyState(int state) {
        List<ProgressObserver> list = cloneAllObservers();
        if (list != null) {
            for (ProgressObserver observer : list) {
                observer.onState(state);
            }
        }
    }

    private void notifyStep(int step) {
        List<ProgressObserver> list = cloneAllObservers();
        if (list != null) {
            for (ProgressObserver observer : list) {
                observer.onStep(step);
            }
        }
    }

    private void notifyStage(int stage) {
        List<ProgressObserver> list = cloneAllObservers();
        if (list != null) {
            for (ProgressObserver observer : list) {
                observer.onStage(stage);
            }
        }
    }

    private void notifyMessage(String msgText) {
        List<ProgressObserver> list = cloneAllObservers();
        if (list != null) {
            for (ProgressObserver observer : list) {
                observer.onMessage(msgText);
            }
        }
    }

    private void notifyErrorCode(int errCode) {
        List<ProgressObserver> list = cloneAllObservers();
        if (list != null) {
            for (ProgressObserver observer : list) {
                observer.onErrorCode(errCode);
            }
        }
    }

    /**
     * DelayTask and SucceedTask pass step -1; the other tasks pass their own step as the starting
     * point.
     */
    private void notifyCountdown(long milliseconds, int step, int progress) {
        List<ProgressObserver> list = cloneAllObservers();
        if (list != null) {
            for (ProgressObserver observer : list) {
                observer.onCountdown(milliseconds, step, progress);
            }
        }
    }

    private void notifyProgress(int progress) {
        List<ProgressObserver> list = cloneAllObservers();
        if (list != null) {
            for (ProgressObserver observer : list) {
                observer.onProgress(progress);
            }
        }
    }

    /**
     * Shows its title, counts down to the given progress, then starts next after the same number
     * of milliseconds. The caller builds next in advance, but it runs only when the delay ends.
     */
    private class DelayTask extends ProgressTask {
        private final long milliseconds;
        private final int progress;
        private final ProgressTask next;
        private final String title;

        public DelayTask(String title, long milliseconds, int progress, ProgressTask next) {
            this.milliseconds = milliseconds;
            this.progress = progress;
            this.next = next;
            this.title = title;
        }

        private void doNext() {
            setTask(next);
        }

        @Override
        protected String getTitle() {
            return this.title;
        }

        @Override
        protected void onExecute() {
            notifyMessage(getTitle());
            notifyCountdown(milliseconds, -1, progress);
            MainThreadHandler.getInstance().postDelayed(this::doNext, milliseconds);
        }
    }

    private void notifyTaskChanged(ProgressTask task) {
        List<ProgressObserver> list = cloneAllObservers();
        if (list != null) {
            for (ProgressObserver observer : list) {
                observer.onTaskChanged(task);
            }
        }
    }

    private void notifyStop() {
        List<ProgressObserver> list = cloneAllObservers();
        if (list != null) {
            for (ProgressObserver observer : list) {
                observer.stop();
            }
        }
    }

    /**
     * Tasks start only through execute, called from start, setTask or SetupTask's retry button;
     * subclasses put their behavior in onExecute.
     */
    public abstract class ProgressTask {
        protected abstract String getTitle();

        protected abstract void onExecute();

        final void execute() {
          onExecute();
        }
    }

    /**
     * Callbacks come in the order shown by each notify helper. getPriority controls the order in
     * which observers receive them.
     */
    public interface ProgressObserver {
        void onState(int state);

        void stop();

        void onStage(int stage);

        void onMessage(String msgText);

        void onStep(int step);

        void onProgress(int progress);

        void onCountdown(long milliseconds, int step, int progress);

        void onErrorCode(int errCode);

        void onTaskChanged(ProgressTask task);

        void onFinish();

        int getPriority();
    }

    /**
     * A runtime-retained marker placed only on ErrorTask's message parameter; nothing in this
     * class reads it.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @interface MessageRes {
    }

}
