/*
 * Drives one accelerate-start attempt for a game through a chain of state objects: network check,
 * portal config download, node detection, VPN permission, then completion or failure. start()
 * stores the activity, game, mode, server host and region, and region type in the singleton's
 * fields, and every state reads them from there. Each state hands off by building the next state
 * and passing it to setState, which runs its onStart unless cancel() was called. Both success and
 * failure clear currentState and notify the registered AccelObservers. The activity must pass VPN
 * dialog results to forwardProgress so the permission helper created in VpnState can finish.
 */
package cn.valnetia.gamemaster.ui.accel.progress;

import android.app.Activity;
import android.content.Context;
import android.os.RemoteException;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.MainThreadHandler;
import cn.valnetia.gamemaster.data.GameIconInfo;
import cn.valnetia.gamemaster.data.GameIconInfoManager;
import cn.valnetia.gamemaster.data.RegionType;
import cn.valnetia.gamemaster.netcheck.NetworkCheck;
import cn.valnetia.gamemaster.portal.PortalAccelConfig;
import cn.valnetia.gamemaster.service.ServiceProtocol;
import cn.valnetia.gamemaster.tools.DalvolinVpnClient;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;

import app.vpn.VpnPermissionHelper;

import com.dalvolin.common.ObserverSupport;
import com.dalvolin.common.DalvolinLog;
import com.dalvolin.common.data.GameServerLocation;
import com.dalvolin.common.logger.reporter.LogReportController;
import com.dalvolin.common.utils.StringUtils2;

import java.lang.ref.WeakReference;
import java.util.List;

public class AccelProgressController extends ObserverSupport<AccelProgressController.AccelObserver> {

    /**
     * Waits for the portal config response by polling every 500 ms: the first check runs at 500 ms
     * and up to five retries follow, so there are six checks over about 3000 ms. If every check is
     * empty, it moves on with the cached response instead.
     */
    private class DownloadInfoState extends AccelState {

        @Override
        protected String getTitle() {
            @StringRes final int strId = R.string.start_download_accel_info;
            return UiUtils.getStringById(null, strId);
        }

        @Override
        protected void onReady() {
        }

        @Override
        protected void onStart() {
            final PortalAccelConfig config = PortalAccelConfig.fetch(gameInfo.getGameUid());
            // A one-element array lets the anonymous Runnable update the retry count, because a
            // captured local must be effectively final.
            int[] tryCountArray = new int[1];
            final long DURATION = 500L;
            final Runnable task = new Runnable() {
                @Override
                public void run() {
                    final String responseBody = config.getRawResponse();
                    if (!StringUtils2.isEmpty(responseBody)) {
                        setState(new NodeDetectState(responseBody));
                    } else {
                        int tryCount = tryCountArray[0];
                        if (tryCount < 5) {
                            ++tryCount;
                            tryCountArray[0] = tryCount;
                            MainThreadHandler.getInstance().postDelayed(this, DURATION);
                        } else {
                            setState(new NodeDetectState(config.loadCachedResponse()));
                        }
                    }
                }
            };
            MainThreadHandler.getInstance().postDelayed(task, DURATION);
        }
    }

    /**
     * First state of an attempt. OK, airplane mode and any unlisted outcome all continue to
     * DownloadInfoState. Only WAP_POINT and WIFI_MOBILE_CLOSED end the attempt, with code 0.
     */
    private class NetworkCheckState extends AccelState {

        @Override
        protected String getTitle() {
            @StringRes final int strId = R.string.start_accelerate_testing;
            return UiUtils.getStringById(null, strId);
        }

        @Override
        protected void onReady() {
        }

        @Override
        protected void onStart() {
            DalvolinLog.debug(LOG_TAG, String.format("[%s] - NetConnectState onStart", DEEP_LINK_TAG));
            final Activity activity = activityRef.get();
            // The activity is held weakly, so if it has been collected the attempt fails with code
            // 0 before the check starts.
            if (activity == null) {
                setState(new FailedState(0, "activity is null"));
                return;
            }
            NetworkCheck.check(activity, this::onNetworkChecked);
        }

        private void onNetworkChecked(@NonNull NetworkCheck.CheckOutcome.Summary result) {
            DalvolinLog.debug(LOG_TAG, String.format("[%s] - onNetworkCheckResult:%s", DEEP_LINK_TAG, result));
            if (result == NetworkCheck.CheckOutcome.Summary.OK || result == NetworkCheck.CheckOutcome.Summary.AIRPLANE_MODE) {
                setState(new DownloadInfoState());
            } else if (result == NetworkCheck.CheckOutcome.Summary.WAP_POINT || result == NetworkCheck.CheckOutcome.Summary.WIFI_MOBILE_CLOSED) {
                setState(new FailedState(0, result.toString()));
            } else {
                setState(new DownloadInfoState());
            }
        }
    }

    /**
     * Starts node detection with the config response as the node address, then checks for a valid
     * node at most twice, each time after the same delay. It advances to VpnState after the first
     * success, or after the second check whatever its result.
     */
    private class NodeDetectState extends AccelState {

        /**
         * Set by advance() so the pending Runnable and any later call cannot start VpnState twice.
         */
        private boolean started;
        private String nodeAddress;

        public NodeDetectState(String address) {
            this.nodeAddress = address;
        }

        @Override
        protected String getTitle() {
            @StringRes final int strId = R.string.start_accelerate_setup;
            return UiUtils.getStringById(null, strId);
        }

        @Override
        protected void onReady() {
        }

        @Override
        protected void onStart() {
            DalvolinLog.debug(LOG_TAG, String.format("[%s] - NodeDetectState onStart", DEEP_LINK_TAG));
            boolean foreign = regionType == RegionType.FOREIGN;
            DalvolinVpnClient.startNodeDetect(accelMode, serverHost, serverRegion, LOG_TAG, foreign, false, LogReportController.getAccelStartTime(), nodeAddress);
            // 国外区域使用更长的等待时间
            long range;
            long minTime;
            if (regionType == RegionType.FOREIGN) {
                minTime = 2000L;
                range = 4000L;
            } else {
                minTime = 1500L;
                range = 3000;
            }
            // Pseudo-random wait taken from the clock. For domestic regions it is 1500 to 4499 ms;
            // for example, a time ending in 12345 gives 12345 % 3000 + 1500 = 1845. For foreign
            // regions it is 2000 to 5999 ms.
            final long delay = System.currentTimeMillis() % range + minTime;
            final int[] pollCount = new int[1];

            MainThreadHandler.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (started) {
                        return;
                    }
                    if (DalvolinVpnClient.hasValidNode(accelMode, LOG_TAG)) {
                        advance();
                    } else {
                        if (pollCount[0] == 0) {
                            MainThreadHandler.getInstance().postDelayed(this, delay);
                            pollCount[0] = 1;
                        } else {
                            advance();
                        }
                    }
                }
            }, delay);
        }

        private void advance() {
            if (!started) {
                started = true;
                // Passes this state's setup title on, so the displayed text does not change while
                // VPN permission is requested.
                setState(new VpnState(getTitle()));
            }
        }
    }

    /**
     * Skips to CompleteState if the VPN client already reports a current game kind. A
     * RemoteException is logged and falls through to asking for permission. The result arrives
     * through VpnCallback.
     */
    private class VpnState extends AccelState {

        private final String title;

        private VpnState(String title) {
            this.title = title;
        }

        @Override
        protected String getTitle() {
            return title;
        }

        @Override
        protected void onReady() {
        }

        @Override
        protected void onStart() {
            DalvolinLog.debug(LOG_TAG, String.format("[%s] - VPNState onStart", DEEP_LINK_TAG));
            try {
                if (DalvolinVpnClient.getCurrentGameKind() != null) {
                    setState(new CompleteState());
                    return;
                }
            } catch (RemoteException e) {
                DalvolinLog.error(LOG_TAG, "", e);
            }
            Activity activity = activityRef.get();
            if (activity != null) {
                // Falls back to an empty package name when gameInfo is null. The helper is kept in
                // vpnModule so forwardProgress can deliver the system dialog result to it.
                vpnModule = new VpnPermissionHelper(gameInfo != null ? gameInfo.getPackageName() : "", new VpnCallback(activity));
                vpnModule.requestVpnPermission(activity, regionType);
            } else {
                setState(new FailedState(0, "activity is null"));
            }
        }
    }

    /**
     * onStart posts onReady 100 ms later on the main-thread handler, and onReady reports success
     * through onStartSucceeded. The cancelled flag is checked only in start(), not when the
     * delayed onReady runs.
     */
    private class CompleteState extends AccelState {

        @Override
        protected String getTitle() {
            @StringRes final int strId = R.string.start_accelerate_start;
            return UiUtils.getStringById(null, strId);
        }

        @Override
        protected void onReady() {
            onStartSucceeded();
        }

        @Override
        protected void onStart() {
            DalvolinLog.debug(LOG_TAG, String.format("[%s] - CompleteState onStart", DEEP_LINK_TAG));
            Runnable task = this::onReady;
            MainThreadHandler.getInstance().postDelayed(task, 100L);
        }
    }

    /**
     * Ends an attempt. The reason doubles as the title, and onStart reports resultCode to
     * observers. Codes used here: 0 for network or missing-activity failures, -7 when VPN
     * permission is rejected, and -8 for other VPN errors.
     */
    class FailedState extends AccelState {

        private final int resultCode;
        private final String reason;

        FailedState(int resultCode, @NonNull String reason) {
            this.resultCode = resultCode;
            this.reason = reason;
        }

        @Override
        protected String getTitle() {
            return reason;
        }

        @Override
        protected void onReady() {
        }

        @Override
        protected void onStart() {
            DalvolinLog.warn(LOG_TAG, String.format("[%s] - start accel fail reason=%s, resultCode:%s", DEEP_LINK_TAG, reason, resultCode));
            onStartFailed(resultCode);
        }
    }

    /**
     * Base type for every step. setState calls start(), which decides whether onStart runs. Only
     * CompleteState gives onReady a body.
     */
    public abstract class AccelState {

        protected abstract String getTitle();

        protected abstract void onReady();

        protected abstract void onStart();

        public AccelState() {
        }

        /**
         * Once cancel() is called, later states do not run onStart. The next start() clears the flag.
         */
        final void start() {
            if (!cancelled) {
                onStart();
            }
        }
    }

    /**
     * Turns the permission helper's outcome into the next state: CompleteState when the VPN
     * starts, or a FailedState from mapError.
     */
    public class VpnCallback implements VpnPermissionHelper.Callback {

        public VpnCallback(Context cxt) {
        }

        /**
         * REJECTED maps to -7. Every other case maps to -8: START_ERROR puts the helper's error
         * code in the reason, for example "start_error (5)", and the two module or dialog failures
         * share one reason. Unlisted results carry the enum ordinal.
         */
        private AccelState mapError(@NonNull VpnPermissionHelper.ResultCode resultCode, int errorCode) {
            switch (resultCode) {
                case START_ERROR:
                    return new FailedState(-8, String.format("start_error (%d)", errorCode));
                case REJECTED:
                    return new FailedState(-7, "rejected");
                case HAS_NOT_VPN_MODULE:
                case SHOW_SYSTEM_GRANT_DIALOG_FAILED:
                    return new FailedState(-8, "has_not_vpn_module");
                default:
                    return new FailedState(-8, String.format("unknown error (#%d)", resultCode.ordinal()));
            }
        }

        @Override
        public void onError(@NonNull VpnPermissionHelper module, @NonNull VpnPermissionHelper.ResultCode resultCode, int error) {
            AccelState errorState = mapError(resultCode, error);
            setState(errorState);
        }

        @Override
        public void onStarted(@NonNull VpnPermissionHelper module) {
            setState(new CompleteState());
        }
    }

    /**
     * onAccelFailed comes from onStartFailed, onAccelStarted from onStartSucceeded (with a game
     * that may be null), and onAccelStopped from stopDeepLinkAccel.
     */
    public interface AccelObserver {

        void onAccelFailed(int errorCode);

        void onAccelStopped(@NonNull GameIconInfo gameInfo, boolean isSuccess);

        void onAccelStarted(@Nullable GameIconInfo gameInfo);
    }

    private final static String LOG_TAG = "DalvolinAcc";
    private final static String DEEP_LINK_TAG = "HWDeepLink";

    /**
     * Single shared instance. Its fields hold one attempt at a time, and a new start() overwrites
     * them.
     */
    private final static AccelProgressController INSTANCE = new AccelProgressController();

    @NonNull
    private WeakReference<Activity> activityRef;

    @Nullable
    private GameIconInfo gameInfo;
    private int accelMode;
    @Nullable
    private String serverHost, serverRegion;
    private VpnPermissionHelper vpnModule;
    @NonNull
    private RegionType regionType;
    /**
     * Set by cancel() and cleared only by start().
     */
    private boolean cancelled;
    @Nullable
    private AccelState currentState;

    private AccelProgressController() {
        super();
    }

    /**
     * Sends STOP_ACCEL only for a game that is running acceleration, when at most one accelerated
     * game is counted and the VPN is running.
     */
    private void checkStopVpn(GameIconInfo gameInfo) {
        DalvolinLog.debug(LOG_TAG, String.format("[%s] - check stop vpn:%s", DEEP_LINK_TAG, gameInfo));
        if (gameInfo != null && gameInfo.isAccelRunning()) {
            // 停止加速游戏大于等于 2 个时，不需要停止 vpn 服务
            if (GameIconInfoManager.getInstance().countAccelGames() <= 1) {
                if (VpnPermissionHelper.isVpnRunning()) {
                    VpnPermissionHelper.notifyState(ServiceProtocol.VpnState.STOP_ACCEL);
                }
            }
        }
    }

    @NonNull
    public static AccelProgressController getInstance() {
        return INSTANCE;
    }

    /**
     * 更新游戏加速状态
     *
     * @param info 游戏数据
     */
    private static void updateAccelState(GameIconInfo info, boolean isAccel) {
        // Null input does nothing. The accel and high-priority flags are set together, and records
        // are saved only when updateLastAccelTime returns true.
        if (info == null) {
            return;
        }
        final GameIconInfoManager iconInfoManager = GameIconInfoManager.getInstance();
        info.setAccel(isAccel, true);
        info.setHighPriority(isAccel);
        if (iconInfoManager.updateLastAccelTime(info, System.currentTimeMillis())) {
            iconInfoManager.saveRecords();
        }
    }

    public void cancel() {
        cancelled = true;
    }

    /**
     * The identity check means passing the current instance again does not rerun onStart. Each
     * transition builds a new instance, so each new state does run.
     */
    public void setState(@NonNull AccelState state) {
        if (currentState != state) {
            currentState = state;
            state.start();
        }
    }

    public boolean isRunning() {
        return currentState != null;
    }

    /**
     * 当页面加速失败时
     */
    public void onStartFailed(int errorCode) {
        // Cleared before observers are called, so isRunning already reports false inside their
        // callbacks.
        currentState = null;
        gameInfo = null;
        List<AccelObserver> allObservers = cloneAllObservers();
        if (allObservers != null) {
            for (AccelObserver observer : allObservers) {
                observer.onAccelFailed(errorCode);
            }
        }
    }

    /**
     * 当页面加速成功时
     */
    public void onStartSucceeded() {
        currentState = null;
        // gameInfo is marked accelerated and handed to observers before it is cleared at the end,
        // so this order must be kept.
        updateAccelState(gameInfo, true);
        List<AccelObserver> allObservers = cloneAllObservers();
        if (allObservers != null) {
            for (AccelObserver observer : allObservers) {
                observer.onAccelStarted(gameInfo);
            }
        }
        gameInfo = null;
    }

    /**
     * 将结果转交给 VPN 模块
     */
    public void forwardProgress(int requestCode, int resultCode) {
        // Ignored until a VpnState has created a helper. After that, the helper from the most
        // recent attempt receives the result.
        if (vpnModule != null) {
            vpnModule.onDialogResult(requestCode, resultCode);
        }
    }

    /**
     * deep link 停止加速游戏
     *
     * @param info 加速游戏信息
     */
    public void stopDeepLinkAccel(@NonNull GameIconInfo info, boolean isSuccess) {
        List<AccelObserver> allObservers = cloneAllObservers();
        // When cloneAllObservers returns null, nothing happens at all: the VPN check and the state
        // update are both skipped.
        if (allObservers != null) {
            DalvolinLog.debug(LOG_TAG, String.format("[%s] - deep link accel stop:%s, observers size:%s", DEEP_LINK_TAG, info.getAppLabel(), allObservers.size()));
            // The VPN stop check runs only when exactly one observer is registered.
            if (allObservers.size() == 1) {
                checkStopVpn(info);
            }
            updateAccelState(info, false);
            for (AccelObserver observer : allObservers) {
                DalvolinLog.debug(LOG_TAG, String.format("[%s] - deep link accel stop, observer:%s", DEEP_LINK_TAG, observer));
                observer.onAccelStopped(info, isSuccess);
            }
        }
    }

    /**
     * 启动加速
     *
     * @param info       加速游戏的信息
     * @param regionType 国内/国外
     */
    public void start(@NonNull Activity activity, GameIconInfo info, int accelMode, @NonNull RegionType regionType) {
        // info is dereferenced below, so it must not be null even though it is not annotated.
        this.activityRef = new WeakReference<>(activity);
        this.gameInfo = info;
        this.accelMode = accelMode;
        GameServerLocation location = info.getGameServerLocation();
        this.serverHost = location != null ? location.getHost() : null;
        this.serverRegion = location != null ? location.getRegion() : null;
        this.regionType = regionType;
        // Resets the cancel flag so an earlier cancel() does not block this attempt.
        this.cancelled = false;
        // 刷新开启加速时间
        LogReportController.refreshAccelTime();
        // Assigned and started directly rather than through setState, so a new attempt always
        // begins with a fresh network check.
        this.currentState = new NetworkCheckState();
        this.currentState.start();
    }

}
