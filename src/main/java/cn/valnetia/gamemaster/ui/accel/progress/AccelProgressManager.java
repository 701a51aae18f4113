/*
 * Drives one acceleration attempt as a chain of Step objects run on the main thread. startAccel
 * records the game, mode and server location in shared fields and starts a NetworkCheckStep. Each
 * step hands over to the next through changeStep, mostly after a delay posted to
 * MainThreadHandler. The usual path is network check, an optional warning, config download, line
 * configuration, VPN check or permission request, then game start. Success ends in
 * notifyAccelSucceed, which calls onFinish on registered ResultObservers; failure ends in an
 * ErrorStep, which calls onError with a STAGE_ code, and the VPN permission dialog result must be
 * fed back through updateProgress.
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
import cn.valnetia.gamemaster.data.GameIconInfo;
import cn.valnetia.gamemaster.data.AppSettings;
import cn.valnetia.gamemaster.data.RegionType;
import cn.valnetia.gamemaster.download.DownloadHelper;
import cn.valnetia.gamemaster.manager.AccelModeManager;
import cn.valnetia.gamemaster.netcheck.NetworkCheck;
import cn.valnetia.gamemaster.portal.PortalAccelConfig;
import cn.valnetia.gamemaster.space.SpaceGameHelper;
import cn.valnetia.gamemaster.statistic.DailyStatReporter;
import cn.valnetia.gamemaster.statistic.StatisticEvents;
import cn.valnetia.gamemaster.statistic.UmengStatistic;
import cn.valnetia.gamemaster.tools.DalvolinVpnClient;
import cn.valnetia.gamemaster.ui.ActivityBase;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;

import com.dalvolin.common.ObserverSupport;
import com.dalvolin.common.DalvolinLog;
import com.dalvolin.common.data.GameServerLocation;
import com.dalvolin.common.data.LinkAccelManager;
import com.dalvolin.common.logger.reporter.LogReportController;
import com.dalvolin.common.net.NetUtils;
import com.dalvolin.common.utils.DeviceCheck;
import com.dalvolin.common.utils.StringUtils2;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

import app.vpn.ElapsedTimeHolder;
import app.vpn.VpnPermissionHelper;

/**
 * 启动加速过程的进度管理器<br>
 * <br>
 * 流程大致为：
 * <ol>
 *     <li>检查网络可用情况</li>
 *     <li>下载游戏加速信息</li>
 *     <li>配置加速线路</li>
 *     <li>检查并开启VPN</li>
 *     <li>开始游戏</li>
 * </ol>
 * <br>
 *     流程不是严格不变的<br>
 */
public class AccelProgressManager extends ObserverSupport<AccelProgressManager.ResultObserver> {

    /**
     * Application context from AppMain, used for strings and statistics so this singleton holds no
     * activity as a strong reference.
     */
    private final Context context = AppMain.getContext();
    /**
     * Weak so the singleton does not keep the launching activity alive; CheckVpnStep falls back to
     * ActivityBase.getCurrentActivity() when it is cleared or was never set.
     */
    @Nullable
    private WeakReference<Activity> activityRef;

    /**
     * Marker annotation with no members, applied to the ErrorStep message parameter and kept at
     * runtime.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @interface MessageText{}

    /**
     * Stage codes passed to ResultObserver.onError: 1 for a rejected VPN permission, 2 for a lost
     * service or VPN start error, 3 for no usable activity or VPN module, 4 for a WAP access point
     * and 6 for an always-on VPN; 5 is for an unknown result.
     */
    public static final int STAGE_VPN_REJECTED = 1;
    public static final int STAGE_VPN_START_FAILED = 2;
    public static final int STAGE_VPN_UNAVAILABLE = 3;
    public static final int STAGE_WAP_POINT = 4;
    public static final int STAGE_UNKNOWN = 5;
    public static final int STAGE_VPN_ALWAYS_ON = 6;


    /**
     * Created lazily in getInstance; volatile so the double-checked read there sees a fully built
     * object. The lint warning is suppressed because the context field is the application context
     * and the activity sits behind a weak reference.
     */
    @SuppressLint("StaticFieldLeak")
    private static volatile AccelProgressManager instance;

    /**
     * The step last passed to changeStep or set by startAccel; changeStep compares against it by
     * identity.
     */
    private Step currentStep;

    /**
     * Mode given to startAccel, passed unchanged to DalvolinVpnClient.startNodeDetect and
     * hasValidNode.
     */
    private int accelType;

    /**
     * Region of the game's server location, or null when the game has none; goes to node detection
     * and the start log.
     */
    @Nullable
    private String nodeTag;

    /**
     * Name of the game's server location, or null when the game has none.
     */
    @Nullable
    private String nodeName;

    /**
     * 游戏信息
     */
    private GameIconInfo gameInfo;

    /**
     * Game kind from gameInfo; FOREIGN makes line configuration wait longer, and a null value is
     * treated as FOREIGN when requesting VPN permission.
     */
    private RegionType gameKind;

    /**
     * Null until CheckVpnStep requests permission; kept so updateProgress can deliver the system
     * dialog result to it.
     */
    private VpnPermissionHelper vpnHelper;

    /**
     * 流程步骤的基类<br>
     * 阅读 execute() 方法了解各流程做了什么事<br>
     */
    public static class Step {
        /**
         * 用于在进度框中，描述当前处理的内容<br>
         * <p>该方法返回的字符串，会显示在进度框中<br>
         * @return 当前步骤的描述文本
         */
        protected String describe() {
            // Empty by default, so the base execute logs an empty description for steps that do
            // not override this.
            return "";
        }

        /**
         * 执行流程
         */
        protected void execute() {
            // Every step that calls super.execute logs its description with code 0 through
            // LinkAccelManager before doing its own work.
            LinkAccelManager.getInstance().logError(0, describe());
        }

        /**
         * 启动流程<br>
         * <p>这个方法在子类不可重写，子类应该重写 Step.execute() 方法<br>
         */
        final void start() {
            // Final, so changeStep and startAccel are the only ways in and subclasses customise
            // execute alone.
            execute();
        }
    }

    /**
     * 表示加速失败的流程步骤，会把错误码通知给观察者<br>
     */
    private class ErrorStep extends Step {

        private final String message;
        private final int code;

        /**
         * The second argument is one of the STAGE_ constants and becomes the code reported to
         * observers.
         */
        ErrorStep(@MessageText String message, int previous) {
            this.message = message;
            this.code = previous;
        }

        @Override
        protected String describe() {
            // For example, code 3 with message "x" is described as "3:x".
            return String.format("%s:%s", code, this.message);
        }

        @Override
        protected void execute() {
            super.execute();
            // The message text is sent as the failure reason before observers learn of the
            // failure.
            UmengStatistic.sendEventByNameWithValue(context, UmengStatistic.StatisticEvent.ACCELERATE_FAIL_REASON.getEventName(), message);
            // Ends the flow: nothing is scheduled after an ErrorStep.
            notifyObserversError(code);
        }
    }

    /**
     * 检查连网状况<br>
     * 网络连接状态是OK的（或处于飞行模式），就转到下一步“下载加速信息”<br>
     */
    private class NetworkCheckStep extends Step {

        @Override
        protected String describe() {
            return "Checking network connection";
        }

        @Override
        protected void execute() {
            super.execute();
            // The result arrives through onNetworkResult, which picks the next step.
            NetworkCheck.check(context, this::onNetworkResult);
        }

        private void onNetworkResult(NetworkCheck.CheckOutcome.Summary summary) {
            // OK and AIRPLANE_MODE both count as usable and go straight to the download.
            if (summary != NetworkCheck.CheckOutcome.Summary.OK
                    && summary != NetworkCheck.CheckOutcome.Summary.AIRPLANE_MODE) {
                if (summary == NetworkCheck.CheckOutcome.Summary.WAP_POINT) {
                    // A WAP access point is the only network result that stops the flow, reported
                    // as stage 4.
                    changeStep(new ErrorStep(summary.toString(), STAGE_WAP_POINT));
                } else {
                    // Every other non-OK result only warns, and the flow still reaches the
                    // download after WarningStep's pause.
                    changeStep(new WarningStep());
                }
            } else {
                changeStep(new DownloadStep());
            }
        }
    }

    /**
     * 表示警告流程步骤<br>
     * <br>
     * 这种提示不会导致流程中断，流程会转到下一步。<br>
     */
    private class WarningStep extends Step {

        @Override
        public String describe() {
            return getStringById(R.string.start_accelerate_warning);
        }

        @Override
        protected void execute() {
            super.execute();
            // Pauses one second so the warning text stays in the progress box, then continues as
            // if the network were fine.
            MainThreadHandler.getInstance().postDelayed(this::goDownload, 1000);
        }

        private void goDownload() {
            changeStep(new DownloadStep());
        }
    }

    /**
     * Fetches the game's acceleration config and polls for its response before line configuration.
     */
    private class DownloadStep extends Step {

        @Override
        protected String describe() {
            return context.getString(R.string.start_download_accel_info);
        }

        @Override
        protected void execute() {
            // The game uid has its flag suffix stripped by LinkAccelManager before the fetch.
            PortalAccelConfig config = PortalAccelConfig.fetch(LinkAccelManager.getInstance().stripFlagSuffix(gameInfo.getGameUid()));
            // One-element array so the anonymous Runnable can change its retry count, which a
            // plain local variable would not allow.
            final int[] retried = new int[1];
            MainThreadHandler.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    String rawResponse = config.getRawResponse();
                    // The first check runs 500 ms after execute and up to five more follow 500 ms
                    // apart, so the response has about 3000 ms to arrive across six checks.
                    if (!StringUtils2.isEmpty(rawResponse)) {
                        changeStep(new ConfigLineStep(rawResponse));
                    } else if (retried[0] < 5) {
                        retried[0]++;
                        MainThreadHandler.getInstance().postDelayed(this, 500);
                    } else {
                        // After the last empty check the cached response from PortalAccelConfig is
                        // used, and whatever it returns is passed on unchanged.
                        String cache = config.loadCachedResponse();
                        changeStep(new ConfigLineStep(cache));
                    }
                }
            }, 500);
        }
    }

    /**
     * Starts node detection with the downloaded text and waits for a usable node before the VPN
     * check.
     */
    private class ConfigLineStep extends Step {

        /**
         * Holds the response text from DownloadStep, passed as the last argument to
         * startNodeDetect.
         */
        private final String lineName;

        public ConfigLineStep(String lineName) {
            this.lineName = lineName;
        }

        @Override
        protected String describe() {
            return "Configuring optimal acceleration line";
        }

        @Override
        protected void execute() {
            super.execute();
            // Only RegionType.FOREIGN counts as abroad; a null gameKind is treated as domestic
            // here.
            final boolean isAbroad = gameKind == RegionType.FOREIGN;
            DalvolinVpnClient.startNodeDetect(
                    accelType,
                    nodeTag, nodeName, "DalvolinAcc", isAbroad, false,
                    LogReportController.getAccelStartTime(), lineName);
            // 海外游戏等待更长时间，未检测到节点时再重试一次
            final long delay = isAbroad ? 1000 : 500;
            // Allows one retry, so the node check runs at most twice: at 500 and 1000 ms for
            // domestic games, at 1000 and 2000 ms for foreign ones.
            final int[] retried = new int[1];
            MainThreadHandler.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    boolean found = DalvolinVpnClient.hasValidNode(accelType, "DalvolinAcc");
                    if (found) {
                        startDelayedCheck();
                    } else if (retried[0] == 0) {
                        retried[0] = 1;
                        MainThreadHandler.getInstance().postDelayed(this, delay);
                    } else {
                        // A missing node after the retry does not fail the flow; the VPN check
                        // still runs.
                        startDelayedCheck();
                    }
                }
            }, delay);
        }

        private void startDelayedCheck() {
            // Keeps this step's description shown for another 200 ms before CheckVpnStep runs.
            changeStep(new DelayStep(describe(), 200, new CheckVpnStep()));
        }
    }

    /**
     * Skips the permission request when the VPN client already reports a game kind; otherwise asks
     * for VPN permission from an activity.
     */
    private class CheckVpnStep extends Step {
        @Override
        protected String describe() {
            return "check vpn state";
        }

        @Override
        protected void execute() {
            super.execute();
            try {
                // A non-null game kind is taken to mean the VPN is already up, so the flow goes to
                // the game after 300 ms.
                if (DalvolinVpnClient.getCurrentGameKind() != null) {
                    UmengStatistic.sendEventByNameWithValue(context, UmengStatistic.StatisticEvent.JUDGE_WHETHER_VPN_IS_ON.getEventName(), "vpn_established");
                    changeStep(new DelayStep(describe(), 300, new StartGameStep()));
                    return;
                }
            } catch (RemoteException e) {
                // A RemoteException from the VPN client is reported as a lost service, stage 2.
                changeStep(new ErrorStep(getStringById(R.string.dialog_message_service_lost), STAGE_VPN_START_FAILED));
                DalvolinLog.error("", "", e);
                return;
            }

            // Prefers the activity passed to startAccel and falls back to the current one.
            Activity activity = (activityRef != null && activityRef.get() != null) ? activityRef.get() : ActivityBase.getCurrentActivity();
            // 试着开VPN
            if (UiUtils.isActivityGone(activity)) {
                // Without a live activity no permission dialog can be shown, so the flow ends with
                // stage 3.
                changeStep(new ErrorStep(getStringById(R.string.start_accelerate_error_module), STAGE_VPN_UNAVAILABLE));
                return;
            }
            // The helper reports back through VpnListener; an empty package name is used when
            // gameInfo is null.
            vpnHelper = new VpnPermissionHelper(gameInfo != null ? gameInfo.getPackageName() : "", new VpnListener());
            // The outcome arrives later in VpnListener, after updateProgress forwards the dialog
            // result when a dialog is shown.
            vpnHelper.requestVpnPermission(activity, gameKind == null ? RegionType.FOREIGN : gameKind);
        }
    }

    /**
     * 用于等待指定的时间<br>
     * <br>
     * 一段静态的描述文字<br>
     * 等待若干秒<br>
     * 进入下一步流程<br>
     */
    private class DelayStep extends Step {
        private final String title;
        private final long delayMillis;
        private final Step next;

        /**
         * 构造函数<br>
         * @param title 静态描述文字
         * @param delayMillis 等待时间，以毫秒为单位
         * @param next 下一步流程
         */
        public DelayStep(String title, long delayMillis, Step next) {
            this.title = title;
            this.delayMillis = delayMillis;
            this.next = next;
        }

        @Override
        protected String describe() {
            return this.title;
        }

        @Override
        protected void execute() {
            super.execute();
            // The title stays as the description for the whole wait, and next starts after
            // delayMillis.
            MainThreadHandler.getInstance().postDelayed(this::runNext, this.delayMillis);
        }

        private void runNext() {
            changeStep(next);
        }

    }

    /**
     * 最后一个流程：开始游戏<br>
     */
    private class StartGameStep extends Step {

        @Override
        protected String describe() {
            return "Starting the game for you…";
        }

        @Override
        protected void execute() {
            super.execute();
            // Waits 300 ms before reporting success.
            MainThreadHandler.getInstance().postDelayed(this::reportSucceed, 300);
        }

        private void reportSucceed() {
            // Observers are notified before any statistics are sent.
            notifyAccelSucceed();
            // Picks the activation or non-activation success event from
            // DailyStatReporter.shouldReportToday().
            if (DailyStatReporter.shouldReportToday()) {
                UmengStatistic.sendEventByName(context, UmengStatistic.StatisticEvent.ACCELERATE_SUCCEED_ACTIVATION.getEventName());
            } else {
                UmengStatistic.sendEventByName(context, UmengStatistic.StatisticEvent.ACCELERATE_SUCCEED_NOT_ACTIVATION.getEventName());
            }
            HashMap<String, String> eventArgs = UmengStatistic.getBaseParams(context);
            // The success parameters record whether the game is foreign, plus network type,
            // network label and score.
            eventArgs.put("overseas", String.valueOf(gameKind == RegionType.FOREIGN));
            eventArgs.put("network", StatisticEvents.getNetworkType(context));
            eventArgs.put("device_network_type", NetworkStateHelper.getNetworkTypeLabel(context));
            eventArgs.put("score", String.valueOf(NetworkStateHelper.getScore()));
            UmengStatistic.sendEventWithMap(context, UmengStatistic.StatisticEvent.ACCELERATE_SUCCEED.getEventName(), eventArgs);
            // checkNetworkSupport is handed to StatisticEvents as the value source for the dual
            // Wi-Fi support key.
            StatisticEvents.reportIfSupported("key_dual_wifi_support", StartGameStep::checkNetworkSupport);
        }

        private static boolean checkNetworkSupport() {
            // True when any one of the brand, model, ROM or system checks matches.
            return DeviceCheck.matchesDualWifiBrand() || DeviceCheck.matchesDualWifiModel()
                    || DeviceCheck.matchesDualWifiRom() || DeviceCheck.matchesDualWifiSystem();
        }
    }

    /**
     * 接收开启VPN的结果
     */
    private class VpnListener implements VpnPermissionHelper.Callback {

        /**
         * @see VpnPermissionHelper.Callback#onError(VpnPermissionHelper, VpnPermissionHelper.ResultCode, int)
         */
        @Override
        public void onError(@NonNull VpnPermissionHelper proxy, @NonNull VpnPermissionHelper.ResultCode resultCode, int dalvolinVpnServiceCode) {
            // Each failure sends a "fail" VPN open result before the mapped ErrorStep runs.
            UmengStatistic.sendEventByNameWithValue(context, UmengStatistic.StatisticEvent.VPN_OPEN_RESULT.getEventName(), "fail");
            changeStep(toErrorStep(resultCode, dalvolinVpnServiceCode));
        }

        /**
         * Maps the VPN helper result to an ErrorStep carrying a STAGE_ code and a user message.
         */
        private Step toErrorStep(@NonNull VpnPermissionHelper.ResultCode resultCode, int dalvolinVpnServiceCode) {
            switch (resultCode) {
                case REJECTED:
                    return new ErrorStep(getStringById(R.string.start_accelerate_error_reject), STAGE_VPN_REJECTED);
                case VPN_ALWAYS_ON:
                    return new ErrorStep(getStringById(R.string.start_accelerate_error_reject_vpn_always_on), STAGE_VPN_ALWAYS_ON);
                case START_ERROR:
                    // Only START_ERROR puts the VPN service code into its message, through the
                    // format string resource.
                    return new ErrorStep(String.format(getStringById(R.string.start_accelerate_error_start), dalvolinVpnServiceCode), STAGE_VPN_START_FAILED);
                case HAS_NOT_VPN_MODULE:
                // A missing VPN module and a failed system dialog are both reported as stage 3.
                case SHOW_SYSTEM_GRANT_DIALOG_FAILED:
                    return new ErrorStep(getStringById(R.string.start_accelerate_error_module), STAGE_VPN_UNAVAILABLE);
                default:
                    // Any other result gives stage 5 with the result's ordinal; for example,
                    // ordinal 7 gives "Unknown error (#7)".
                    return new ErrorStep(String.format("Unknown error (#%d)", resultCode.ordinal()), STAGE_UNKNOWN);
            }
        }

        @Override
        public void onStarted(@NonNull VpnPermissionHelper proxy) {
            UmengStatistic.sendEventByNameWithValue(context, UmengStatistic.StatisticEvent.VPN_OPEN_RESULT.getEventName(), "succeed");
            // Shows a connecting message for 500 ms, then runs StartGameStep.
            changeStep(new DelayStep("Connecting acceleration node", 500, new StartGameStep()));
            // Runs 100 ms after the start, separately from the step chain.
            MainThreadHandler.getInstance().postDelayed(VpnListener::reportVpnStart, 100);
        }

        private static void reportVpnStart() {
            // Applies the saved download acceleration switch and mode only when SpaceGameHelper
            // reports no game being accelerated.
            if (!SpaceGameHelper.hasAcceleratingGame()) {
                DownloadHelper.setDownloadAccelMode(AppSettings.getInstance().getDownloadAccelSwitch(), AppSettings.getInstance().getDownloadAccelMode());
            }
        }
    }

    private AccelProgressManager() {}

    /**
     * 获取单例
     */
    public static AccelProgressManager getInstance() {
        // Double-checked locking: the unlocked check avoids the lock once the instance exists, and
        // the second check inside the lock stops two threads from each creating one.
        if (instance == null) {
            synchronized (AccelProgressManager.class) {
                if (instance == null) {
                    instance = new AccelProgressManager();
                }
            }
        }
        return instance;
    }


    private String getStringById(@StringRes int id) {
        return context.getString(id);
    }

    private void notifyObserversError(int code) {
        // Skipped when cloneAllObservers returns null; otherwise each observer gets the same stage
        // code.
        List<ResultObserver> list = cloneAllObservers();
        if (list != null) {
            for (ResultObserver observer : list) {
                observer.onError(code);
            }
        }
    }

    private void notifyAccelSucceed() {
        // Without game info, success is only logged with code -3: observers get neither onFinish
        // nor onError, and no effect query starts.
        if (gameInfo == null) {
            LinkAccelManager.getInstance().logError(-3, "accel succeed but invalid game info");
            return;
        }
        List<ResultObserver> list = cloneAllObservers();
        if (null != list) {
            for (ResultObserver observer : list) {
                observer.onFinish();
            }
        }
        // The treble channel event is sent only when dual Wi-Fi plus mobile is available and
        // athletics mode is on.
        if (NetUtils.isDualWifiAndMobile(context, DalvolinVpnClient.isDualWifiAvailable())
                && AccelModeManager.getInstance().isAthleticsMode()) {
            UmengStatistic.sendEventByName(context, "accelerate_treble_channel_start");
        }
        StatisticEvents.reportCustomEventTwo();
        // Records the success time in ElapsedTimeHolder, then starts the effect query for this
        // game.
        ElapsedTimeHolder.getInstance().setTimestamp(System.currentTimeMillis());
        AccelEffectManager.getInstance().startQuery(gameInfo);
    }

    /**
     * 切换到指定的流程步骤并执行它；与当前步骤相同时不做任何事<br>
     * @param step 待设置的流程步骤
     */
    private void changeStep(@NonNull Step step) {
        // Identity check; each transition builds a new step, so only handing over the same
        // instance again is ignored. The new step starts synchronously inside this call.
        if (this.currentStep != step) {
            this.currentStep = step;
            step.start();
        }
    }

    /**
     * Takes an activity result's request and result codes; they are ignored until CheckVpnStep has
     * created vpnHelper.
     */
    public void updateProgress(int requestCode, int resultCode) {
        if (vpnHelper != null) {
            vpnHelper.onDialogResult(requestCode, resultCode);
        }
    }

    @Override
    public boolean registerObserver(ResultObserver ob) {
        // Null and already registered observers are rejected and return false; the check and the
        // add happen under the observers lock, so concurrent registrations cannot add duplicates.
        if (ob != null) {
            synchronized (observers) {
                if (!observers.contains(ob)) {
                    return observers.add(ob);
                }
            }
        }
        return false;
    }

    /**
     * Each call overwrites the shared game, mode and node fields and begins a fresh flow at
     * NetworkCheckStep.
     */
    public void startAccel(@NonNull Activity activity, int mode, @NonNull GameIconInfo gameInfo) {
        activityRef = new WeakReference<>(activity);
        accelType = mode;
        GameServerLocation location = gameInfo.getGameServerLocation();
        nodeTag = (location != null) ? location.getRegion() : null;
        nodeName = (location != null) ? location.getName() : null;
        AccelProgressManager.this.gameInfo = gameInfo;
        gameKind = gameInfo.getGameKind();
        // The accel start time is refreshed here; ConfigLineStep later passes
        // LogReportController.getAccelStartTime() to node detection.
        LogReportController.refreshAccelTime();
        LinkAccelManager.getInstance().logError(0, String.format("accel start:%s, nodeTag:%s", mode, nodeTag));
        // Assigned and started directly instead of through changeStep, so the new NetworkCheckStep
        // starts without the identity check.
        currentStep = new NetworkCheckStep();
        currentStep.start();
    }

    /**
     * onFinish reports success from notifyAccelSucceed; onError receives one of the STAGE_
     * constants from an ErrorStep.
     */
    public static interface ResultObserver {
        void onFinish();

        void onError(int stage);
    }
}
