/*
 * Coordinates game acceleration from the UI with static helpers only: it reads accelerating games
 * from both GameIconInfoManager and SpaceGameHelper, handles game clicks, shows server-select and
 * stop dialogs, and launches games. Two static timers are shared state. countDownTimer counts down
 * from three seconds and then goes through stopAccel, which clears the timer and launches the game
 * on the main thread. clickStartAccel takes that same route at once. autoAuthTimer repeatedly
 * posts an auth check; AccelStateObserver starts it when acceleration finishes and stops it when
 * acceleration stops. releaseAccelResources tears down the running state across the VPN, the space
 * games, coupon tasks and observers.
 */
package cn.valnetia.gamemaster.ui.accel;

import android.app.Activity;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.vpn.VpnPermissionHelper;
import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.MainThreadHandler;
import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.data.AccelEffectManager;
import cn.valnetia.gamemaster.data.AccelGameInfo;
import cn.valnetia.gamemaster.data.AccountManager;
import cn.valnetia.gamemaster.data.AppSettings;
import cn.valnetia.gamemaster.data.GameIconInfo;
import cn.valnetia.gamemaster.data.GameIconInfoManager;
import cn.valnetia.gamemaster.data.SundryConfigLoader;
import cn.valnetia.gamemaster.dialog.AreaSelectDialog;
import cn.valnetia.gamemaster.dialog.QuestionnaireDialog;
import cn.valnetia.gamemaster.dialog.StopAccelDialog;
import cn.valnetia.gamemaster.dialog.StyledDialog;
import cn.valnetia.gamemaster.dialog.adapter.SelectServerAdapter;
import cn.valnetia.gamemaster.netcheck.NetCheckController;
import cn.valnetia.gamemaster.service.ServiceProtocol;
import cn.valnetia.gamemaster.space.SpaceDialogHelper;
import cn.valnetia.gamemaster.space.SpaceGameHelper;
import cn.valnetia.gamemaster.space.SpaceSandboxHelper;
import cn.valnetia.gamemaster.space.bean.SpaceGameInfo;
import cn.valnetia.gamemaster.statistic.AppEventReporter;
import cn.valnetia.gamemaster.statistic.EventReporter;
import cn.valnetia.gamemaster.statistic.SensorsStatistic;
import cn.valnetia.gamemaster.statistic.StatisticEvents;
import cn.valnetia.gamemaster.statistic.UmengStatistic;
import cn.valnetia.gamemaster.tools.CouponTaskManager;
import cn.valnetia.gamemaster.ui.ActivityAccelMode;
import cn.valnetia.gamemaster.ui.accel.detail.AccelStateNotifier;
import cn.valnetia.gamemaster.ui.accpretreat.SpacePluginPretreatment;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;
import cn.valnetia.gamemaster.ui.user.AuthDialogHelper;
import cn.valnetia.gamemaster.utils.ApkHelper;

import com.brisario.viewcommon.utils.ToastUtil;
import com.brisario.viewcommon.utils.ViewUtil;
import com.dalvolin.common.DalvolinLog;
import com.dalvolin.common.data.AddSpaceAccelStrategy;
import com.dalvolin.common.data.GameServerLocation;
import com.dalvolin.common.net.NetworkMonitor;
import com.dalvolin.common.utils.RegionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class AccelController {

    /**
     * Total countdown length; startCountdown ticks every 1000 ms within it.
     */
    private static final long COUNTDOWN_MILLIS = 3000L;
    /**
     * At most one countdown exists at a time; stopAccel cancels it and sets it back to null, so it
     * is null again after it finishes on its own.
     */
    private static CountDownTimer countDownTimer;
    /**
     * Holds the repeating auth timer so that startAutoAuthTimer can replace it and
     * stopAutoAuthTimer can cancel it.
     */
    private static Timer autoAuthTimer;

    public interface ProgressListener {
        void onProgress(long millisUntilFinished);
    }

    /**
     * Does nothing unless auto launch is enabled and the activity is alive. If a countdown already
     * exists it is restarted from 3000 ms, but it keeps the activity, game and listener captured
     * when it was first built, not the ones passed now.
     */
    public static void startCountdown(@Nullable final Activity activity, @Nullable final GameIconInfo gameIcon, @Nullable final ProgressListener progressListener) {
        if (!AppSettings.getInstance().isAutoLaunchGameEnabled() || UiUtils.isActivityGone(activity)) {
            return;
        }
        if (countDownTimer != null) {
            countDownTimer.start();
            return;
        }

        countDownTimer = new CountDownTimer(COUNTDOWN_MILLIS, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                if (progressListener != null) {
                    // Reports the remaining milliseconds about once per second.
                    progressListener.onProgress(millisUntilFinished);
                }
            }

            @Override
            public void onFinish() {
                if (progressListener != null) {
                    // Reports 0 so the listener sees completion before the game is launched.
                    progressListener.onProgress(0L);
                }
                // Clears countDownTimer and posts the game launch.
                stopAccel(activity, gameIcon);
            }
        };
        countDownTimer.start();
    }

    /**
     * Prefers the GameIconInfoManager game and uses the space game only when that is null, so both
     * being null gives null; both lookups run either way.
     */
    @Nullable
    public static AccelGameInfo getCurrentAccelGame() {
        AccelGameInfo accelGameInfo = GameIconInfoManager.getInstance().findAccelGame();
        SpaceGameInfo spaceGameInfo = SpaceGameHelper.getAcceleratingGame();
        if (accelGameInfo == null) {
            return spaceGameInfo;
        }
        return accelGameInfo;
    }

    /**
     * Builds a new list with regular accelerating games first and space games after; duplicates
     * are not removed.
     */
    public static List<AccelGameInfo> getAllAccelGames() {
        List<AccelGameInfo> list = new ArrayList<>(GameIconInfoManager.getInstance().getAccelGames());
        list.addAll(SpaceGameHelper.getAcceleratingGames());
        return list;
    }

    /**
     * Cuts at the first ".spaceaccel" found, so "com.a.game.spaceaccel" becomes "com.a.game" and
     * "x.spaceaccel.y.spaceaccel" becomes "x". Null or a name without the suffix comes back
     * unchanged.
     */
    @Nullable
    public static String stripSpaceAccelSuffix(@Nullable String packageName) {
        if (packageName != null) {
            if (packageName.endsWith(".spaceaccel")) {
                return packageName.substring(0, packageName.indexOf(".spaceaccel"));
            }
        }
        return packageName;
    }

    public static void startAccelIfAllowed(@Nullable Activity activity, @Nullable GameIconInfo gameInfo, @Nullable AccelStartCallback callback) {
        // Runs before the login check, so the query mode is refreshed even for logged-out users.
        refreshGameAccelMode(gameInfo);
        if (!AccountManager.isLoggedIn()) {
            return;
        }
        // With a pending effect but no callback this falls through to the auth prompt rather than
        // doing nothing.
        if (AccelEffectManager.getInstance().getPendingEffect() != null && callback != null) {
            callback.onStart();
        } else {
            showAccelAuthPromptIfNeeded(activity, gameInfo);
        }
    }

    public static boolean isAnyAccelerating() {
        // True if either the regular or the space source reports an accelerating game.
        return GameIconInfoManager.getInstance().hasAccelGame() || SpaceGameHelper.hasAcceleratingGame();
    }

    public interface AccelStartCallback {
        void onStart();
    }

    /**
     * gameIcon is non-null here because stopAccel returns early on null.
     */
    private static void launchGame(Activity activity, GameIconInfo gameIcon) {
        ApkHelper.startGame(activity, gameIcon.getPackageName());
    }

    private static void showAcceleratingToast(Activity activity) {
        ToastUtil.showToast(activity.getString(R.string.toast_accelerating), Toast.LENGTH_SHORT);
    }

    /**
     * A null game returns before the countdown is cancelled. Otherwise it cancels any countdown,
     * launches the game, and shows the accelerating toast 5000 ms later.
     */
    public static void stopAccel(@NonNull Activity activity, @Nullable GameIconInfo gameIcon) {
        if (gameIcon == null) {
            return;
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        // Both steps are posted to the main-thread handler, so they run on it whichever thread
        // calls this, with the launch queued first.
        MainThreadHandler.getInstance().post(() -> launchGame(activity, gameIcon));
        MainThreadHandler.getInstance().postDelayed(() -> showAcceleratingToast(activity), 5000L);
    }

    /**
     * Checks run in a fixed order: destroyed activity, login, guide dialog for non-space games,
     * the SpaceDialogHelper dialog for space games, null game, then either the server-select
     * dialog or the pretreatment setup with event reports. Any dialog that is shown ends the call.
     */
    public static void onGameItemClicked(@Nullable Activity activity, @Nullable AccelGameInfo gameInfo, String from, boolean isOpenSelectedArea, @Nullable SelectServerAdapter.OnServerSelectedListener serverListener, @Nullable AccelResultCallback callback) {
        if (ViewUtil.isActivityDestroyed(activity)) {
            ToastUtil.showStringResToast(R.string.boost_app_error_toast);
            return;
        }
        // Sent before the login and dialog checks, so clicks that return early are still counted.
        StatisticEvents.reportCustomEventThree();
        if (gameInfo != null) {
            if (!AccountManager.isLoggedIn()) {
                // Logged-out users get the game handed back through the callback, and nothing else
                // happens here.
                if (callback != null) {
                    callback.onResult(gameInfo);
                }
                return;
            }
        }
        if (gameInfo != null && !gameInfo.isSpaceAccel()) {
            if (SpaceDialogHelper.showGuideDialog(activity, gameInfo.getPackageName())) {
                return;
            }
        }
        if (gameInfo != null && gameInfo.isSpaceAccel()) {
            if (SpaceDialogHelper.showMeizuDialog(activity, gameInfo.getPackageName())) {
                return;
            }
        }
        // Logs null games too, since the null check comes after.
        DalvolinLog.debug("DalvolinAcc", String.format("click accel game:%s", gameInfo));
        if (gameInfo == null) {
            ToastUtil.showStringResToast(R.string.toast_accel_not_installed_game);
            return;
        }
        // The second argument is the inverse of isOpenSelectedArea.
        StatisticEvents.reportAccelerateClick(gameInfo, !isOpenSelectedArea, from);
        if (isOpenSelectedArea) {
            // Passes an empty game name to the dialog.
            showServerSelectDialog(activity, gameInfo.getPackageName(), "", gameInfo.getGameServerLocationMap(), serverListener);
        } else {
            gameInfo.setAccPretreatmentMode(new SpacePluginPretreatment(), activity);
            // The game name falls back to getAppLabel when the Chinese label is empty.
            SensorsStatistic.trackEventWithParams("app_accel_click",
                    "game_name", TextUtils.isEmpty(gameInfo.getAppLabelCn()) ? gameInfo.getAppLabel() : gameInfo.getAppLabelCn(),
                    "area_name", EventReporter.getGameRegionType(gameInfo),
                    "accel_privilege_type", EventReporter.getGameAccelType(gameInfo),
                    "is_oversea", gameInfo.isForeign(),
                    "from", from);

            //埋点--游戏区服选择
            if (gameInfo.getGameServerNameList() != null && !gameInfo.getGameServerNameList().isEmpty()) {
                // Keyed by package name with the chosen server name as the value; sent only when
                // the server name list is non-empty.
                Map<String, String> params = new HashMap<>();
                params.put(gameInfo.getPackageName(), gameInfo.getServerName());
                UmengStatistic.sendEventWithMap(AppMain.getContext(), UmengStatistic.StatisticEvent.GAME_AREA_CHOICE.getEventName(), params);
            }
            AppEventReporter.getInstance().postEvent("accelClick", gameInfo.isForeign());
        }
    }

    /**
     * Uses stopQuery while any game is accelerating and stopSingleQuery otherwise.
     */
    public static void refreshGameAccelMode(@Nullable GameIconInfo gameInfo) {
        AccelEffectManager manager = AccelEffectManager.getInstance();
        if (isAnyAccelerating()) {
            manager.stopQuery(gameInfo);
        } else {
            manager.stopSingleQuery(gameInfo);
        }
    }

    /**
     * Shows the questionnaire at most once. The flag is set before showing, and only when the
     * region is allowed, so a disallowed region leaves the flag unset and later calls check again.
     */
    public static void showAccelAuthPromptIfNeeded(@Nullable Activity activity, @Nullable GameIconInfo gameInfo) {
        if (UiUtils.isActivityGone(activity)) {
            return;
        }
        if (gameInfo == null) {
            return;
        }
        if (!AppSettings.getInstance().isAccelAuthTipShowed()) {
            if (AppSettings.getInstance().isRegionAllowed(RegionUtils.getRegion(activity))) {
                AppSettings.getInstance().setAccelAuthTipShowed(true);
                QuestionnaireDialog.showQuestionnaire(activity, gameInfo.getGameName(), gameInfo.getAccelDuration());
            }
        }
    }

    public interface AccelResultCallback {
        void onResult(@NonNull AccelGameInfo gameInfo);
    }

    /**
     * A destroyed activity shows nothing; the listener may be null.
     */
    public static void showServerSelectDialog(@Nullable Activity activity, @NonNull String packageName, @NonNull String gameName,
            @NonNull Map<String, GameServerLocation> map, @Nullable SelectServerAdapter.OnServerSelectedListener listener) {
        if (ViewUtil.isActivityDestroyed(activity)) {
            return;
        }
        AreaSelectDialog dialog = new AreaSelectDialog(activity, packageName, gameName, map);
        dialog.setListener(listener);
        dialog.show();
    }

    public interface StopConfirmCallback {
        void onConfirm();
    }


    /**
     * Space-accel games are launched in the sandbox under the stripped package name before the
     * activity and double-click checks. Other games report 0 progress, send the click event, and
     * launch through stopAccel.
     */
    public static void clickStartAccel(@Nullable final Activity activity, @Nullable final GameIconInfo gameIcon, @Nullable final View view, @Nullable final ProgressListener progressListener) {
        if (gameIcon != null && gameIcon.isSpaceAccel()) {
            SpaceSandboxHelper.launchGame(AddSpaceAccelStrategy.stripSpaceSuffix(gameIcon.getPackageName()));
            return;
        }
        if (UiUtils.isActivityGone(activity) || UiUtils.isDoubleClick(view)) {
            return;
        }
        if (progressListener != null) {
            progressListener.onProgress(0L);
        }
        StatisticEvents.reportAccelerateDetailsClick(activity, "button_click", "click_start_button");
        stopAccel(activity, gameIcon);
    }

    public static void showStopAccelDialog(@Nullable Activity activity, @NonNull StopConfirmCallback callback) {
        // Reported before the activity check, so the click counts even when no dialog can be
        // shown.
        StatisticEvents.reportAccelerateDetailsClick(AppMain.getContext(), "button_click", "click_stop_button");
        if (UiUtils.isActivityGone(activity)) {
            return;
        }
        StyledDialog dialog;
        // A true result builds the StopAccelDialog with content for the current accel mode; false
        // builds a plain dialog with a red positive button and the continue message.
        boolean notCheckNetwork = NetCheckController.check(activity, NetworkMonitor.getInstance(), AppSettings.getInstance());
        if (notCheckNetwork) {
            //构建停止加速对话框
            StopAccelDialog stopAccelDialog = new StopAccelDialog(activity);
            stopAccelDialog.updateContent(activity, ActivityAccelMode.getAccelMode());
            dialog = stopAccelDialog;
        } else {
            dialog = new StyledDialog(activity);
            dialog.setPositiveButtonColor(UiUtils.getColorById(R.color.color_FF5454));
            dialog.setMessage(R.string.dialog_stop_accel_continue_content);
        }
        // Title and buttons are set after the branch, so both dialog kinds get them.
        dialog.setTitle(R.string.dialog_stop_accel_title);
        // Only the stop button calls the callback; cancel and back only send their click reports.
        dialog.setPositiveButton(R.string.dialog_stop_accel_button_do_stop, (d, w) -> {
            callback.onConfirm();
            StatisticEvents.reportStopAccelConfirmClick("stop_button");
        });
        dialog.setNegativeButton(R.string.cancel, (d, w) -> {
            StatisticEvents.reportStopAccelConfirmClick("cancel_button");
        });
        dialog.setOnCancelListener(d -> StatisticEvents.reportStopAccelConfirmClick("back_button"));
        dialog.show();
        UmengStatistic.sendEventWithMap(activity, "stop_acceleration_confirmation_popup_display", UmengStatistic.getBaseParams(activity));
    }

    /**
     * Cancels any existing timer first, so at most one runs. The first check comes after 5000 ms
     * and then repeats at the configured interval read into now. A RuntimeException such as the
     * one Timer.schedule throws for a non-positive period is swallowed.
     */
    public static void startAutoAuthTimer() {
        try {
            if (autoAuthTimer != null) {
                autoAuthTimer.cancel();
                autoAuthTimer.purge();
                autoAuthTimer = null;
            }
            long now = SundryConfigLoader.getSundryConfig().getAutoAuthIntervalMillis();
            autoAuthTimer = new Timer();
            autoAuthTimer.schedule(new TimerTask() {

                @Override
                public void run() {
                    // Runs on the Timer's own thread and builds a new AutoAuthHandler around the
                    // main-thread handler on each run.
                    MainThreadHandler mHandler = MainThreadHandler.getInstance();
                    AutoAuthHandler callback = new AutoAuthHandler(mHandler);
                    AuthDialogHelper.postAuthTask(callback, mHandler);
                }
            }, 5000L, now);
        } catch (RuntimeException ignored) {
        }
    }

    public static void releaseAccelResources(ServiceProtocol.VpnState state) {
        // The VPN is notified only while a game is accelerating and the VPN is running; this check
        // runs before the refresh and stop calls below.
        if (isAnyAccelerating() && VpnPermissionHelper.isVpnRunning()) {
            VpnPermissionHelper.notifyState(state);
        }
        // These four steps run whether or not the VPN was notified.
        GameIconInfoManager.getInstance().refreshAccelState();
        SpaceGameHelper.stopAccelerating();
        CouponTaskManager.getInstance().stopAllTasks();
        AccelStateNotifier.getInstance().notifyAccelStop();
    }

    /**
     * Safe to call repeatedly; with no timer it does nothing.
     */
    public static void stopAutoAuthTimer() {
        if (autoAuthTimer != null) {
            autoAuthTimer.cancel();
            autoAuthTimer.purge();
            autoAuthTimer = null;
        }
    }

    /**
     * Passes null as the first constructor argument. Only error code 401 shows the unauthorized
     * dialog; every other failure is ignored.
     */
    private static class AutoAuthHandler extends AuthDialogHelper.UnauthorizedDialogHandler {

        private AutoAuthHandler(Handler handler) {
            super(null, handler);
        }

        @Override
        protected void showAfterWait() {
            super.showAfterWait();
        }

        @Override
        protected void handleFailure(boolean isSuccess, int errorCode) {
            if (errorCode == 401) {
                showUnauthorizedDialog();
            }
        }
    }

}
