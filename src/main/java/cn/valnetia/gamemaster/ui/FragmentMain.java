/*
 * Runs the home page of a game acceleration app: a horizontally scrolling list of the user's
 * games, start and stop buttons, delay readouts, login and VIP notices, and an optional mode-hint
 * animation. The selected game is tracked in selectedGameIndex, which is re-synced from the scroll
 * view's current item and decides which buttons, name text, timer and background animation are
 * shown. Starting passes through onAccelClick, checkTutorialThenAccel, startAccelFlow, doAccel and
 * tryStartAccel into AccelPretreatment and AccelStarter, whose AccelProgressView reports success
 * or failure back. Stopping goes through onStopAccelClick or the stop dialog into onAccelStopped.
 * onResume and onPause start and stop the delay polling, animations and net check, and onDestroy
 * removes most of the listeners registered in onCreateView. One-off notices are queued as
 * TaskScheduler tasks, which call finishTask on each path where they show nothing.
 */
package cn.valnetia.gamemaster.ui;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListenerAdapter;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.valnetia.gamemaster.CrashReporter;
import cn.valnetia.gamemaster.GlobalDefines;
import cn.valnetia.gamemaster.MainThreadHandler;
import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.UpdateChecker;
import cn.valnetia.gamemaster.abtest.ABTestManager;
import cn.valnetia.gamemaster.account.login.AutoLoginResult;
import cn.valnetia.gamemaster.ad.AdDrawableLoader;
import cn.valnetia.gamemaster.ad.AdInfo;
import cn.valnetia.gamemaster.ad.AdPreloader;
import cn.valnetia.gamemaster.ad.AdReporter;
import cn.valnetia.gamemaster.app.AppNotificationManager;
import cn.valnetia.gamemaster.app.InstalledGameManager;
import cn.valnetia.gamemaster.data.AccReportRepository;
import cn.valnetia.gamemaster.data.ConfigManager;
import cn.valnetia.gamemaster.data.DisplayGameListManager;
import cn.valnetia.gamemaster.data.GameDataObserver;
import cn.valnetia.gamemaster.data.GameInfo;
import cn.valnetia.gamemaster.data.RegionType;
import cn.valnetia.gamemaster.data.LastGameStore;
import cn.valnetia.gamemaster.data.NewUserTaskRecords;
import cn.valnetia.gamemaster.data.PriorityTask;
import cn.valnetia.gamemaster.data.ShortcutDispatcher;
import cn.valnetia.gamemaster.data.TaskPriority;
import cn.valnetia.gamemaster.data.TaskScheduler;
import cn.valnetia.gamemaster.data.UserInfo;
import cn.valnetia.gamemaster.data.AccountManager;
import cn.valnetia.gamemaster.data.UserSession;
import cn.valnetia.gamemaster.data.VipInfo;
import cn.valnetia.gamemaster.dialog.CommonDialog;
import cn.valnetia.gamemaster.dialog.NewUserTaskDialogs;
import cn.valnetia.gamemaster.dialog.ShareDialog;
import cn.valnetia.gamemaster.dialog.QuestionnaireDialog;
import cn.valnetia.gamemaster.dialog.StopAccelDialog;
import cn.valnetia.gamemaster.dialog.VipExpiredDialog;
import cn.valnetia.gamemaster.download.DownloadManager;
import cn.valnetia.gamemaster.event.EventCallback;
import cn.valnetia.gamemaster.event.EventCenter;
import cn.valnetia.gamemaster.event.EventFlags;
import cn.valnetia.gamemaster.event.NetEventCenter;
import cn.valnetia.gamemaster.event.NetTypeListener;
import cn.valnetia.gamemaster.game.ApkInstaller;
import cn.valnetia.gamemaster.monitor.ConnectivityWatcher;
import cn.valnetia.gamemaster.monitor.PageStateMonitor;
import cn.valnetia.gamemaster.monitor.VipEventCenter;
import cn.valnetia.gamemaster.netcheck.NetCheckController;
import cn.valnetia.gamemaster.permission.PermissionCallback;
import cn.valnetia.gamemaster.permission.PermissionChecker;
import cn.valnetia.gamemaster.service.VPNGlobalDefines;
import cn.valnetia.gamemaster.statistic.Statistic;
import cn.valnetia.gamemaster.statistic.StatisticReporter;
import cn.valnetia.gamemaster.statistic.StatisticUtils;
import cn.valnetia.gamemaster.tools.AccelerationManager;
import cn.valnetia.gamemaster.tools.DateUtils;
import cn.valnetia.gamemaster.tools.ShortcutHelper;
import cn.valnetia.gamemaster.ui.adapter.GameIconAdapter;
import cn.valnetia.gamemaster.ui.gamelist.GameListHelper;
import cn.valnetia.gamemaster.ui.snackbarutils.SnackBarUtils;
import cn.valnetia.gamemaster.ui.snackbarutils.TSnackbar;
import cn.valnetia.gamemaster.ui.uiutils.FrameAnimationDrawable;
import cn.valnetia.gamemaster.ui.uiutils.ScreenUtils;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;
import cn.valnetia.gamemaster.ui.user.Identify;
import cn.valnetia.gamemaster.ui.user.LoginManager;
import cn.valnetia.gamemaster.ui.user.NewUserTaskChecker;
import cn.valnetia.gamemaster.task.UserTaskManager;
import cn.valnetia.gamemaster.ui.view.Web;
import cn.valnetia.gamemaster.vpn.VpnController;
import cn.valnetia.gamemaster.vpn.VpnOperator;

import com.huawei.hms.jos.JosApps;
import com.huawei.hms.jos.JosAppsClient;
import com.huawei.updatesdk.service.appmgr.bean.ApkUpgradeInfo;
import com.huawei.updatesdk.service.otaupdate.CheckUpdateCallBack;
import com.taltetia.HorizontalScrollView;
import cn.valnetia.gamemaster.debugger.DebugFlags;
import com.dalvolin.common.AppCacheDir;
import com.dalvolin.common.CommonUtils;
import com.dalvolin.common.SafeHandler;
import com.dalvolin.common.auth.JWTTokenResp;
import com.dalvolin.common.data.GameServerLocation;
import com.dalvolin.common.net.NetManager;
import com.dalvolin.common.net.NetTypeDetector;
import com.dalvolin.common.net.NetUtils;
import com.dalvolin.common.thread.ThreadPools;
import com.dalvolin.common.utils.AppUtils;
import com.dalvolin.common.utils.IdUtils;
import com.dalvolin.common.utils.StringUtils2;
import com.tencent.tauth.Tencent;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import pl.droidsonroids.gif.AnimationListener;
import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * 主界面
 */
public class FragmentMain extends Fragment {

    /**
     * Set by requestUpdatePermission to the package whose update was asked for, just before the
     * storage permission request. It is public and static, so it is not tied to this fragment
     * instance.
     */
    public static String pendingUpdatePackage;
    /**
     * Static, so once the game update snackbar has been shown it is not offered again in this
     * process; showGameUpdateSnack checks it both before queueing the task and again when the task
     * runs.
     */
    private static boolean gameUpdateSnackShown;   // 记录游戏更新提示是否已被显示

    /**
     * Computed in adjustLayoutSizes by scaling the add-icon drawable to the screen width; both
     * keep their previous value, 0 at first, when any drawable size reads as 0.
     */
    public static int iconWidth; //添加游戏的Icon宽度
    public static int iconHeight; //添加游戏的Icon高度

    // 为 true 时不再播放加速模式提示动画
    private static boolean accelModeDisabled;

    /**
     * Counts login failures reported to loginListener. Only the first failure, while the count is
     * still 0, shows a snackbar, and because the field is static and never reset here, later
     * failures in the same process stay quiet.
     */
    private static int snackShowCount = 0;

    /**
     * Passed as the source extra when startAccelFlow opens the tutorial screen.
     */
    public static String modeTutorialExtraKey = "fragment_main_to_mode_tutorial";

    /**
     * Null-safe start and stop helper. resetAccMode and a failed load leave the mode-hint
     * drawables null, so callers may pass null here.
     */
    private static void setGifRunning(final GifDrawable gif, boolean running) {
        if (gif == null) {
            return;
        }
        if (running) {
            gif.start();
        } else {
            gif.stop();
        }
    }

    /**
     * Buckets the installed game count for the activation event: 0, 1 and 2 map to themselves, 3
     * to 5 give "[3,5]", 6 to 10 give "[6,10]", and 11 or more give the open range. For example, a
     * count of 7 yields "[6,10]".
     */
    static String gameCountBucket(int count) {
        if (count < 3) {
            return Integer.toString(count);
        }
        if (count < 6) {
            return "[3,5]";
        }
        if (count < 11) {
            return "[6,10]";
        }
        return "(10,\u221e)";
    }

    /**
     * Supplies the key under which saveAccelCount stores the number of accelerating games.
     */
    private static int getClientSource() {
        return IdUtils.generateId();
    }

    /**
     * A null VipInfo matches only a null or empty user id; otherwise the two ids are compared as
     * text. onUserIdChanged uses this to skip work when the user is unchanged.
     */
    private static boolean isSameUser(VipInfo info, String userId) {
        return (info == null) ? TextUtils.isEmpty(userId) : StringUtils2.isEqual((CharSequence) info.getUserId(), (CharSequence) userId);
    }

    /**
     * Background loop that asks AccelerationManager to refresh the delay every 3000 ms. pauseTask
     * only sets a flag, and the loop then blocks on pauseLock until resumeTask clears the flag and
     * notifies. While AccReportRepository is recording, the loop skips the pause and keeps
     * polling. Holding the fragment through a WeakReference means the task does not keep the
     * fragment reachable.
     */
    private static class DelayRefreshTask extends AsyncTask<Void, Integer, Integer> {

        private WeakReference<FragmentMain> activityRef;
        /**
         * Monitor for the paused wait. paused is volatile, so the worker sees changes made on the
         * main thread without taking this lock.
         */
        private final Object pauseLock = new Object();

        private volatile boolean paused = false;

        private DelayRefreshTask(FragmentMain parent) {
            this.activityRef = new WeakReference<>(parent);
        }

        /**
         * Clears the flag first and notifies only when it was set, so calling this on every
         * onResume does nothing when the loop is already running.
         */
        private void resumeTask() {
            boolean needNotify = this.paused;
            this.paused = false;
            if (needNotify) {
                synchronized (this.pauseLock) {
                    this.pauseLock.notifyAll();
                }
            }
        }

        private void pauseTask() {
            this.paused = true;
        }

        /**
         * cancel(true) interrupts the worker, which ends a sleep or wait early. The loop then sees
         * isCancelled and exits.
         */
        private void cancelTask() {
            if (!isCancelled()) {
                cancel(true);
            }
        }

        /**
         * A cancelled task never counts as paused, so a wait that is woken by cancellation falls
         * through instead of blocking again.
         */
        private boolean isPaused() {
            return this.paused && !isCancelled();
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            // Each pass either waits while paused, refreshes the delay, or publishes the offline
            // code 2, and then sleeps 3000 ms. This repeats until the task is cancelled.
            while (!isCancelled()) {
                // 未在记录加速报告时，暂停期间等待恢复
                if (!AccReportRepository.getInstance().isRecording()) {
                    // The flag is checked again inside the lock. If resumeTask ran between the
                    // outer check and taking the lock, its notify has already happened, and
                    // waiting would block with no notify to come.
                    while (isPaused()) {
                        synchronized (this.pauseLock) {
                            if (isPaused()) {
                                try {
                                    this.pauseLock.wait();
                                } catch (InterruptedException e) {
                                }
                            }
                        }
                    }
                }
                // Checked again after a wait, because cancellation also ends the wait.
                if (isCancelled()) {
                    break;
                }
                if (NetManager.getInstance().isConnected()) {
                    AccelerationManager.refreshDelay();
                } else {
                    // Code 2 is what onProgressUpdate turns into dashes on the main thread.
                    publishProgress(2);
                }
                try {
                    // An interrupt during this sleep comes from cancel(true). The loop condition
                    // then stops the task after the error is logged.
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    Log.e("FragmentMain", "Get delay time failed ! " + e.getMessage());
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // The update is dropped once the fragment has been collected.
            FragmentMain parent = this.activityRef.get();
            if (parent == null) {
                return;
            }
            if (values[0] == 2) {
                parent.speedAfterText.setText("--");
                parent.speedBeforeText.setText("--");
            }
        }
    }

    /**
     * Main-thread handler for delay readings. Message what 1 carries the raw string from
     * speedListener, which parseAccelParams parses; what 2 blanks both readouts.
     */
    private static class SpeedTextHandler extends SafeHandler<FragmentMain> {

        SpeedTextHandler(FragmentMain p) {
            super(p);
        }

        @Override
        protected void handleMessage(FragmentMain parent, Message msg) {
            switch (msg.what) {
                case 1:
                    String action = (String) msg.obj;
                    // params[0] is the delay after acceleration and params[1] the computed delay
                    // before it; see parseAccelParams for a worked example.
                    String[] params = parseAccelParams(action);

                    if (params == null || params.length != 2) {
                        return;
                    }
                    // no_network is the marker parseAccelParams returns for a negative delay. It
                    // is tested before the empty check because params[1] is null in that case.
                    if ("no_network".equals(params[0])) {
                        parent.speedAfterText.setText("--");
                        parent.speedBeforeText.setText("--");
                        return;
                    }
                    // A string with a Delay entry but no Accel entry leaves params[1] null, so the
                    // readouts stay as they were.
                    if (TextUtils.isEmpty(params[0]) || TextUtils.isEmpty(params[1])) {
                        return;
                    }
                    parent.speedAfterText.setText(params[0]);
                    parent.speedBeforeText.setText(params[1]);
                    break;
                case 2:
                    parent.speedAfterText.setText("--");
                    parent.speedBeforeText.setText("--");
                    break;
            }
        }
    }

    /**
     * Dialog for LTE acceleration. BEFORE warns when a start is attempted without WiFi. AFTER,
     * shown once acceleration has started, displays the device's WLAN address and a port when an
     * address is found, and otherwise a plain message.
     */
    private static class NetworkSwitchDialog extends CommonDialog {

        enum Kind {
            BEFORE, AFTER
        }

        /**
         * 显示网络切换提示
         *
         * @param kind 提示类型
         * @return 如果显示了带本机地址的提示，返回 true
         */
        static boolean showTip(Activity activity, Kind kind) {
            NetworkSwitchDialog dialog = new NetworkSwitchDialog(activity);
            // Only AFTER tries the address view. When no wlan interface has a site-local IPv4
            // address, it falls back to the message form and returns false, and playStopAnim then
            // stops the acceleration again.
            if (kind == Kind.AFTER) {
                String address = getWlanAddress();
                if (address != null) {
                    // The port shown is always 12345.
                    dialog.showAddressDialog(address, 12345);
                    dialog.show();
                    return true;
                }
            }
            dialog.setKindMessage(kind);
            dialog.show();
            return false;
        }

        /**
         * Auto-dismiss is off, so each button handler decides whether to close. Back still cancels
         * the dialog because it is cancelable, but touches outside do not.
         */
        NetworkSwitchDialog(Activity activity) {
            super(activity);
            setTitle(R.string.dialog_switch_accel_title);
            setShowCloseButton(false);
            setCanceledOnTouchOutside(false);
            setCancelable(true);
            setAutoDismiss(false);
        }

        private void setKindMessage(Kind kind) {
            if (kind == Kind.AFTER) {
                setTitle(R.string.dialog_switch_accel_not_wifi_after_title);
                setMessage(R.string.dialog_switch_accel_not_wifi_after_message);
            } else {
                setTitle(R.string.dialog_switch_accel_not_wifi_before_title);
                setMessage(R.string.dialog_switch_accel_not_wifi_before_message);
            }
            setPositiveButton(R.string.dialog_switch_accel_button_i_known, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }

        /**
         * Both buttons share one listener. The positive (tutorial) button opens the tutorial page
         * and leaves the dialog open, since auto-dismiss is off; the negative (OK) button
         * dismisses it.
         */
        @SuppressLint("SetTextI18n")
        private void showAddressDialog(String address, int port) {
            View view = setCustomView(R.layout.dialog_switch_accel);
            ((TextView) view.findViewById(R.id.text_address)).setText(address);
            ((TextView) view.findViewById(R.id.text_port)).setText(Integer.toString(port));
            DialogInterface.OnClickListener dismissClick = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        ActivityWeb.startWebPage(NetworkSwitchDialog.this.getContext(),
                                Web.getTutorialUrl(NetworkSwitchDialog.this.getContext()), 0, false);
                    } else {
                        dialog.dismiss();
                    }
                }
            };
            setNegativeButton(R.string.dialog_switch_accel_button_ok, dismissClick);
            setPositiveButton(R.string.dialog_switch_accel_button_tutorial, dismissClick);
        }

        @Nullable
        private static String getWlanAddress() {
            try {
                final Enumeration<NetworkInterface> ei = NetworkInterface.getNetworkInterfaces();
                if (ei == null) {
                    return null;
                }
                while (ei.hasMoreElements()) {
                    final NetworkInterface ni = ei.nextElement();
                    if (ni.isLoopback()) {
                        continue;
                    }
                    if (ni.isVirtual()) {
                        continue;
                    }
                    if (!ni.isUp()) {
                        continue;
                    }
                    final String name = ni.getName();
                    if (name == null || !name.startsWith("wlan")) {
                        continue;
                    }
                    Enumeration<InetAddress> ai = ni.getInetAddresses();
                    if (ai == null) {
                        continue;
                    }
                    while (ai.hasMoreElements()) {
                        final InetAddress ia = ai.nextElement();
                        if (ia.isSiteLocalAddress() && ia instanceof Inet4Address) {
                            return ia.getHostAddress();
                        }
                    }
                }
            } catch (IOException | RuntimeException e) {
                Log.e("FragmentMain", "Get local WiFi address failed ! " + e.getMessage());
            }
            return null;
        }
    }

    /**
     * No-op base class, so each listener overrides only the callbacks it needs.
     */
    private static class EmptyAnimationListener implements Animation.AnimationListener {

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }

    /**
     * Remembers, in the private preferences file AccelerateGamePackageName, the package of the
     * last game that acceleration was started for. When the user switches to a different game, it
     * reports how long passed since the previous switch.
     */
    private static class PackageNameStore {

        private String packageName;

        PackageNameStore(Context context) {
            packageName = getPrefs(context).getString("PackageName", "");
        }

        private static SharedPreferences getPrefs(Context context) {
            return context.getSharedPreferences("AccelerateGamePackageName",
                    Context.MODE_PRIVATE);
        }

        /**
         * Does nothing for a negative index. It saves and reports only when the package differs
         * from the stored one, so starting the same game again leaves the switch time untouched.
         */
        void update(Context context, int selectedGameIndex) {
            String currentPackageName;
            if (selectedGameIndex >= 0) {
                GameInfo gameInfo = GameDataObserver.getInstance().getGame(selectedGameIndex);
                currentPackageName = gameInfo.getPackageName();
            } else {
                return;
            }
            if (!CommonUtils.equals((Object) packageName, (Object) currentPackageName)) {
                packageName = currentPackageName;
                savePackageName(context);
                reportSwitchDuration(context);
            }
        }

        private void savePackageName(Context context) {
            SharedPreferences.Editor editor = getPrefs(context).edit();
            editor.putString("PackageName", packageName);
            editor.apply();
        }

        private static void reportSwitchDuration(Context context) {
            // The last switch time is overwritten before the check, so the first call only seeds
            // it and reports nothing.
            long timeMillis = ConfigManager.getInstance().getLastGameSwitchTime();
            long currentTimeMillis = System.currentTimeMillis();
            ConfigManager.getInstance().setLastGameSwitchTime(currentTimeMillis);
            if (timeMillis <= 0) {
                // 表示是第一次切换游戏
                return;
            }
            // Example: a previous switch 1500 s ago gives 1500, which falls in the 601–1800 s
            // branch and reports "(10min,30min)". 600 s or less reports "<=10min", and anything
            // above 7200 s reports ">=120min".
            long accelerateDurationSeconds = (currentTimeMillis - timeMillis) / 1000L;

            String compareResult;

            if (accelerateDurationSeconds <= 600) {
                compareResult = "<=10min";
            } else if (accelerateDurationSeconds <= 1800) {
                compareResult = "(10min,30min)";
            } else if (accelerateDurationSeconds <= 7200) {
                compareResult = "(30min,120min)";
            } else {
                compareResult = ">=120min";
            }
            Statistic.reportEvent(context, Statistic.Event.GAME_ACCELERATE_CHANGE, compareResult);
        }
    }

    /**
     * Stages of the mode-hint animation: the first circle loop, the label, the second circle loop,
     * then FINISH, after which resetAccMode switches to the static icon. Every state except
     * NOT_START counts as animating.
     */
    private enum AccModeAnimationState {
        NOT_START, FIRST_CIRCLE_DURATION, LABEL_DURATION, SECOND_CIRCLE_DURATION, FINISH
    }

    /**
     * Feeds every identify failure back into checkIdentifyStatus, which may start a login retry or
     * show the notice snackbar.
     */
    private final class UserIdentifyListener extends Identify.IdentifyListener {
        @Override
        public void onFailed() {
            checkIdentifyStatus();
        }

        @Override
        public void onNetworkFailed(int result) {
            checkIdentifyStatus();
        }

        @Override
        public void onServerFailed(int errCode) {
            checkIdentifyStatus();
        }

        @Override
        public void onIdentifyEvent(Identify.IdentifyEvent event) {
        }
    }

    /**
     * Runs the visible part of a start: a button animation, then an AccelProgressView session, and
     * on success the stop-button animation. That animation ends in a game launch, a tutorial or
     * the LTE tip.
     */
    private class AccelStarter {

        /**
         * Returns without animating when no valid game is selected.
         */
        void start(Context context) {
            GameInfo gameInfo = getSelectedGame();
            if (gameInfo == null) {
                return;
            }
            // The cast works only if R.anim.start_accel loads as an animation set.
            AnimationSet anim =
                    (AnimationSet) AnimationUtils.loadAnimation(context, R.anim.start_accel);
            anim.setInterpolator(context, android.R.interpolator.accelerate_quad);
            anim.setAnimationListener(new StartAccelAnimListener(gameInfo));
            startAccelButton.startAnimation(anim);
        }

        private class StartAccelAnimListener extends EmptyAnimationListener {

            @NonNull
            private final GameInfo game;

            private StartAccelAnimListener(@NonNull GameInfo game) {
                super();
                this.game = game;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The server location's name is passed on as nickName, or null when the game has
                // no location.
                String nickName = (game.getServerLocation() != null) ? game.getServerLocation().getName() : null;
                // LTE acceleration has no app uid and uses uid 0 with RegionType.UNKNOWN. Otherwise
                // the package must be installed, and the start quietly stops if it is not.
                if (!game.isLteAccel()) {
                    ApplicationInfo info = getAppInfo(game.getPackageName());
                    if (info == null) {
                        // doAccel disabled scrolling and the start button before the animation, so
                        // both are turned back on here before giving up on a package that is not
                        // installed.
                        gameScrollView.setScrollingEnabled(true);
                        startAccelButton.setEnabled(true);
                        return;
                    }
                    startAccelProgress(info.uid, nickName, game.getGameKind(), false, game);
                } else {
                    startAccelProgress(0, nickName, RegionType.UNKNOWN, true, game);
                }
            }

        }

        /**
         * Hands one start attempt to a new AccelProgressView. Views are made unclickable until the
         * session ends, any earlier progress view is cancelled first, and the start button is
         * replaced by the progress layout.
         */
        private void startAccelProgress(int uid, String nickName, @NonNull RegionType gameKind, boolean lteAccel, final GameInfo gameInfo) {
            if (isActivityGone()) {
                return;
            }
            setViewsClickable(false);
            if (accelProgressView != null) {
                accelProgressView.cancel();
            }
            startAccelButton.setVisibility(View.INVISIBLE);
            startAccelProgressLayout.setVisibility(View.VISIBLE);

            accelProgressView = new AccelProgressView(activity, startAccelProgressLayout, uid,
                    nickName, gameKind, lteAccel,
                    new AccelerateSession.Listener() {
                        @Override
                        public void onSucceeded() {
                            VpnController.getInstance().setAccelStartTime(System.currentTimeMillis());
                            setViewsClickable(true);
                            accelProgressView = null;
                            // accelProgressView is already null at this point, so setStartButtons
                            // shows the stop and start-game group instead of hiding both groups.
                            setStartButtons(false);
                            updateGameAccelState(true);
                            // When the stop animation ends, its handler decides whether to launch
                            // the game, show the LTE tip or show a tutorial.
                            playStopAnim(activity);
                            // Set after updateGameAccelState, which may reselect the game and
                            // recompute this flag from the game record.
                            accelerating = true;
                            saveAccelCount();
                            AccReportRepository.getInstance().startReport(gameInfo);
                        }

                        @Override
                        public void onFailed(boolean retry) {
                            setViewsClickable(true);
                            // A retry runs tryStartAccel again, which reports the start events
                            // again and, for LTE without WiFi, shows the BEFORE tip instead of
                            // starting. startAccelProgress cancels the old progress view when the
                            // next attempt begins.
                            if (retry) {
                                tryStartAccel();
                            } else {
                                accelProgressView = null;
                                accelerating = false;
                                setStartButtons(true);
                                gameScrollView.setScrollingEnabled(true);
                            }
                        }
                    });

            accelProgressView.start();
        }

        /**
         * Locks or unlocks every control that could start another action during a start attempt,
         * including the host activity's tabs. Each view is null-checked.
         */
        private void setViewsClickable(boolean clickable) {
            if (modeLayout != null) {
                modeLayout.setClickable(clickable);
            }
            if (accModeLabelView != null) {
                accModeLabelView.setClickable(clickable);
            }
            if (accBeforeIcon != null) {
                accBeforeIcon.setClickable(clickable);
            }
            if (accAfterIcon != null) {
                accAfterIcon.setClickable(clickable);
            }
            if (gameScrollView != null) {
                gameScrollView.setClickable(clickable);
            }

            // The cast assumes the host is ActivityMain, as other tab calls in this class do.
            if (activity != null) {
                ((ActivityMain) activity).setTabClickable(clickable);
            }

            if (updateIcon != null) {
                updateIcon.setClickable(clickable);
            }
        }

        /**
         * Plays stop_accel on the start and stop layout using the application context. When the
         * animation ends, it branches on the currently selected game.
         */
        void playStopAnim(@NonNull Context context) {
            final Context app = context.getApplicationContext();
            Animation anim = AnimationUtils.loadAnimation(app, R.anim.stop_accel);
            anim.setInterpolator(
                    AnimationUtils.loadInterpolator(app, android.R.interpolator.decelerate_quad));
            anim.setAnimationListener(new EmptyAnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    final GameInfo game = getSelectedGame();
                    if (game == null) {
                        return;
                    }
                    // 如果是 LTE 加速，则显示提示
                    if (game.isLteAccel()) {
                        // With no WLAN address, showTip falls back to the message and returns
                        // false. The stop button is then clicked through post, after this callback
                        // returns, which ends the acceleration that just started.
                        boolean result = NetworkSwitchDialog
                                .showTip(activity, NetworkSwitchDialog.Kind.AFTER);
                        if (!result) {
                            stopAccelButton.post(new Runnable() {
                                @Override
                                public void run() {
                                    stopAccelButton.performClick();
                                }
                            });
                        }
                        return;
                    }

                    // 统计用户任务
                    UserTaskManager.onGameAccelerated(game.getGameName());

                    // 显示完成后的提示或者教程
                    AccelPretreatment.Callback callback = new AccelPretreatment.Callback() {
                        @Override
                        public void onTutorial() {
                            // 跳转到游戏加速教程
                            gameScrollView.setScrollingEnabled(true);
                            UiUtils.startActivity(app, ActivityTutorial.class);
                        }

                        @Override
                        public void onContinue() {
                            showAccelStarted(app, game);
                        }
                    };
                    // When showAfterAccelTutorial returns false, the started notice and game
                    // launch follow at once; when it returns true, the callback's onTutorial or
                    // onContinue takes over.
                    if (!AccelPretreatment.showAfterAccelTutorial(activity, callback)) {
                        showAccelStarted(app, game);
                    }
                }
            });
            accAndStartLayout.startAnimation(anim);
        }

    }

    /**
     * Single listener for every clickable view wired in setupHeader; it dispatches on the view id.
     */
    private class TabClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Activity cx = activity;

            switch (v.getId()) {
                case R.id.acc_mode_gif_label:
                case R.id.layout_main_model: {
                    // A click on the mode area records the click and ends the hint animation for
                    // good before opening the mode screen.
                    ConfigManager.getInstance().setAccModeClicked();
                    resetAccMode();
                    openModeSelection();
                    break;
                }
                case R.id.button_see: {
                    // The VIP notice's see button closes the notice, opens the reminder with day
                    // value 1, and cancels the running scheduler task instead of finishing it.
                    Statistic.reportEvent(getContext(), Statistic.Event.SERVICE_SMALLPROMPT_CLOSE, "expired");
                    vipExpireNotify.setVisibility(View.GONE);
                    Intent intent = new Intent(cx, ActivityVipExpireRemind.class);
                    intent.putExtra("cn.valnetia.gamemaster.day_befor_vip_expire", 1);
                    startActivity(intent);
                    TaskScheduler.getInstance().cancelTask();
                    break;
                }
                case R.id.button_suspend_ad_icon: {
                    // suspendAd is null when the preloader had no ad, and the click is then
                    // ignored.
                    AdInfo ad = suspendAd;
                    if (ad == null) {
                        return;
                    }
                    Statistic.reportEvent(cx,
                            Statistic.Event.EVENT_HOMEPAGE_SUSPENSION_CLICK);
                    AdReporter.getInstance().handleClick(activity,
                            ad.getJumpType(), ad.getJumpUrl(),
                            ad.getId(),
                            ad.getName(), ad.getDeepLink());
                    break;
                }
                case R.id.home_add_icon: {
                    onGameAddClicked(getContext());
                    break;
                }
                case R.id.home_update_icon: {
                    Statistic.reportEvent(activity, Statistic.Event.PAGE_HOMEPAGE_GAMEUPDATE, "icon");
                    openGameUpdate();
                    break;
                }
                case R.id.img_game_acc_after: {
                    // Both delay icons open the FAQ page with an item query appended to the base
                    // URL: the after icon uses QA1 and the before icon QA0.
                    clickReporter.report(cx, "expected_delay_qa");
                    Statistic.reportEvent(cx, Statistic.Event.PAGE_HOMEPAGE_EXPECTED_DELAY_QA_CLICK);
                    ActivityWeb.startWebPageWithClass(cx, Web.getFaqUrl(getActivity()) +
                            "page=faqdesc&item=QA1", ActivityFAQDetailH5.class,
                            R.string.button_frequently_asked_question);
                    break;
                }
                case R.id.img_game_acc_before: {
                    clickReporter.report(cx, "line_delay_qa");
                    Statistic.reportEvent(cx,
                            Statistic.Event.PAGE_HOMEPAGE_LINE_DELAY_QA_CLICK);
                    ActivityWeb.startWebPageWithClass(cx, Web.getFaqUrl(getActivity()) +
                            "page=faqdesc&item=QA0", ActivityFAQDetailH5.class,
                            R.string.button_frequently_asked_question);
                    break;
                }
                case R.id.start_accel_button: {
                    onAccelClick(cx);
                    break;
                }
                case R.id.start_game_button: {
                    Statistic.reportEvent(cx, Statistic.Event.ACCELERATE_SUCCEED_STARTGAME_CLICK);
                    long now = System.currentTimeMillis();
                    // While the automatic launch from showAccelStarted is pending, manual clicks
                    // do nothing. Otherwise clicks within 3000 ms of the last accepted one are
                    // dropped; for example, a click at 10000 after one at 8000 is ignored because
                    // 8000 + 3000 >= 10000.
                    if (!gameStarting) {
                        // 限制点击频次
                        if ((lastStartClickTime + 3000) >= now) {
                            break;
                        }
                        lastStartClickTime = now;
                        GameInfo info = getSelectedGame();
                        if (info != null) {
                            ApkInstaller.startGame(activity, info.getPackageName());
                        }
                    }
                    break;
                }
                case R.id.stop_accel_button: {
                    onStopAccelClick(cx);
                    break;
                }
                // Closing the VIP notice by hand finishes the running scheduler task, whereas the
                // see button cancels it.
                case R.id.vip_one_day_expire_exit: {
                    Statistic.reportEvent(getContext(), Statistic.Event.SERVICE_SMALLPROMPT_CLOSE, "close");
                    vipExpireNotify.setVisibility(View.GONE);
                    TaskScheduler.getInstance().finishTask();
                    break;
                }
                default:
                    break;
            }
        }

    }

    /**
     * Keeps the list and selection in step with GameDataObserver. Additions and removals rebuild
     * the adapter, bulk changes refresh it in place, and a change to one game rebinds that game's
     * visible icon.
     */
    private class GameListListener implements GameDataObserver.Listener {

        @Override
        public void onGameAdded(@NonNull GameInfo game) {
            setupGameList();
        }

        @Override
        public void onGameRemoved(@NonNull GameInfo game) {
            setupGameList();
            // When the removed game used a global VPN and no game is left accelerating, a VPN that
            // is still running is closed.
            if (game.isGlobalVpn() // 是全局 IP
                    && GameDataObserver.getInstance().getAcceleratingCount() <= 0 // 没有加速中的游戏
                    && VpnOperator.isRunning()) {
                VpnOperator.close(VPNGlobalDefines.CloseReason.STOP_ACCEL);
            }
        }

        @Override
        public void onGamesChanged() {
            // A running progress view refreshes first, then the adapter; the selection is then
            // applied again without the crossfade.
            if (accelProgressView != null) {
                accelProgressView.refresh();
            }
            gameScrollView.getAdapter().notifyDataSetChanged();
            selectGameAt(selectedGameIndex, false);
        }

        @Override
        public void onGameChanged(@NonNull String packageName,
                                  @Nullable GameServerLocation location,
                                  boolean selected) {
            // Returns early when the changed game is no longer in the list.
            int resolvedIndex = GameDataObserver.getInstance().indexOf(packageName, location);
            if (resolvedIndex < 0) {
                return;
            }
            // With more than two games, the position is computed relative to the current item:
            // current item 7, selected index 2 and changed index 4 give 7 - (2 - 4) = 9. With two
            // or fewer games, the data index is used directly.
            int scrollIndex;
            if (GameDataObserver.getInstance().getCount() > 2) {
                scrollIndex = gameScrollView.getCurrentItem() - (selectedGameIndex - resolvedIndex);
            } else {
                scrollIndex = resolvedIndex;
            }
            // The selection is refreshed only when that holder was laid out and rebound.
            if (updateGameIconView(scrollIndex, packageName, location)) {
                selectGameAt(selectedGameIndex, false);
            }
        }

    }

    /**
     * Forwards task state changes from the new-user dialogs to the current checker, which
     * refreshNewUserTask replaces.
     */
    private class NewUserTaskListenerHolder implements NewUserTaskDialogs.TaskListener {
        @Override
        public void onStateChanged(NewUserTaskRecords.NewUserTaskState status) {
            if (newUserChecker != null) {
                newUserChecker.onStateChanged(status);
            }
        }
    }

    /**
     * One-shot bridge from EventCenter to an identify listener. The first user-state change is
     * reported as identify success, and the bridge then unregisters itself; the other callbacks do
     * nothing.
     */
    static class ForwardListener implements EventCallback {

        @NonNull
        private final Identify.IdentifyListener listener;

        ForwardListener(@NonNull Identify.IdentifyListener listener) {
            this.listener = listener;
        }

        @Override
        public void onUserStateChanged() {
            this.listener.onIdentifySuccess();
            EventCenter.getInstance().removeCallback(this);
        }

        @Override
        public void onLoginResult(int result, int errCode, JWTTokenResp tokenResp) {
        }

        @Override
        public void onUserAuthorized(String arg1, int id, String arg3, boolean premium, int clientSource) {
        }

        @Override
        public void onAccountChanged(String arg0, int source, boolean arg2) {
        }

        @Override
        public void onTokenData(String s, byte[] bytes, int i, int i1, boolean b, int i2) {
        }
    }

    /**
     * Retries identification after failures for 10000 ms, counted from when this instance was
     * built. Each failure inside that window waits 1000 ms, during which a user-state event can
     * arrive through ForwardListener, and then identifies again. A failure after the window is
     * reported to LoginManager with the last failure code. startLoginRetry reuses one instance, so
     * the window counts from the first retry.
     */
    static class LoginRetryListener extends Identify.IdentifyAdapter {

        /**
         * -2 is the code that loginListener maps to the network-failure snackbar.
         */
        private final int retryCode = -2;

        private final long startTime = System.currentTimeMillis();
        private boolean active = true;
        private boolean pendingEvent = false;
        /**
         * Stays 0 until a network or server failure sets it; onFailed keeps whatever value it
         * already has.
         */
        private int loginFailCode;

        LoginRetryListener() {
        }

        /**
         * Stops further retries. If a retry wait was in progress, the listener is re-added to
         * Identify and the pending flag is cleared.
         */
        @Override
        public void onIdentifySuccess() {
            super.onIdentifySuccess();
            SnackBarUtils.dismiss();
            active = false;
            if (pendingEvent) {
                Identify.getInstance().addListener(this);
                pendingEvent = false;
            }
        }

        @Override
        public void onIdentifyEvent(Identify.IdentifyEvent event) {
            super.onIdentifyEvent(event);
            // Each identify event is passed on to LoginManager as a login success.
            LoginManager.getInstance().notifyLoginSuccess();
        }

        @Override
        public void onNetworkFailed(int result) {
            super.onNetworkFailed(result);
            loginFailCode = retryCode;
            retryLoginCheck();
        }

        @Override
        public void onServerFailed(int errcode) {
            super.onServerFailed(errcode);
            loginFailCode = errcode;
            retryLoginCheck();
        }

        @Override
        public void onFailed() {
            super.onFailed();
            retryLoginCheck();
        }

        /**
         * A failure outside the window is reported at once. Inside the window, ForwardListener is
         * registered and a runnable removes it after 1000 ms and calls finishRetry; if a success
         * arrived first, active is already false by then.
         */
        private void retryLoginCheck() {
            if (!shouldRetry()) {
                reportLoginFailure();
                return;
            }
            final ForwardListener listener = new ForwardListener(this);
            EventCenter.getInstance().addCallback(listener);
            MainThreadHandler.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    EventCenter.getInstance().removeCallback(listener);
                    finishRetry();
                }
            }, 1000);
            pendingEvent = true;
        }

        /**
         * Once the window has passed, active is cleared and never set again.
         */
        private boolean shouldRetry() {
            if (isTimedOut(startTime)) {
                active = false;
            }
            return active;
        }

        private void reportLoginFailure() {
            LoginManager.getInstance().notifyLoginFailed(loginFailCode);
        }

        private static boolean isTimedOut(long start) {
            return System.currentTimeMillis() - start >= 10000;
        }

        /**
         * Identifies again while retrying is still allowed. If retrying stopped because of a
         * success, nothing is reported; only a timeout reports a failure.
         */
        void finishRetry() {
            if (shouldRetry()) {
                Identify.getInstance().identify(this);
                return;
            }
            if (isTimedOut(startTime)) {
                reportLoginFailure();
            }
        }

    }

    /**
     * Refreshes the selected game's update icon and name text whenever ShortcutDispatcher reports
     * a change.
     */
    private class DataListenerHolder implements ShortcutDispatcher.Listener {

        @Override
        public void onChanged() {
            GameInfo gameInfo = getSelectedGame();
            if (gameInfo != null) {
                refreshUpdateIcon(gameInfo, false);
                setGameNameText(gameInfo, gameInfo.isAccelerating());
            }
        }
    }

    /**
     * Net check bound to the shared handler, network and config singletons. onResume posts it to
     * the main-thread handler and onPause removes it; only its warning callback touches this page.
     */
    private class NetCheckMonitor extends NetCheckController {

        NetCheckMonitor(Activity activity) {
            super(activity, MainThreadHandler.getInstance(), NetManager.getInstance(), ConfigManager.getInstance());
        }

        @Override
        public void onWarningChanged(boolean warningState) {
            // The icon is updated only when the warning state actually changes.
            if (netWarned != warningState) {
                netWarned = warningState;
                // 警告图标
                modeWarningIcon.setVisibility(warningState ? View.VISIBLE : View.GONE);
            }
        }

    }

    /**
     * 登录回调
     */
    private final LoginManager.LoginListener loginListener = new LoginManager.LoginListener() {

        // Every login attempt shows the in-progress snackbar, and its dismissal chains into
        // snackLoginCallback.
        @Override
        public void onLoginStart() {
            SnackBarUtils.showLoginSnackBar(new WeakReference<Activity>(activity), coordinatorLayout,
                    SnackBarUtils.SnackBarStatus.LOGIN_ING,
                    -2, null, snackLoginCallback);
        }

        @Override
        public void onLoginFailed(int errorCode) {
            SnackBarUtils.SnackBarStatus snackBarStatus;
            // A logged-in user gets the network message for code -2 and the service message for
            // any other code; a user who is not logged in gets the not-logged-in message.
            if (AccountManager.isLoggedIn()) {
                if (errorCode == -2) {
                    snackBarStatus = SnackBarUtils.SnackBarStatus.LOGIN_FAILED_NET;
                } else {
                    DebugFlags.log("DalvolinUser", "SnackBar Service Error, code : " + errorCode);
                    snackBarStatus = SnackBarUtils.SnackBarStatus.LOGIN_FAILED_SERVICES;
                }
            } else {
                snackBarStatus = SnackBarUtils.SnackBarStatus.UN_LOGIN_FAILED;
            }
            // Only the first failure in the process shows a snackbar, because the static count is
            // never reset.
            if (snackShowCount == 0) {
                SnackBarUtils.showLoginSnackBar(new WeakReference<Activity>(activity), coordinatorLayout,
                        snackBarStatus, -2,
                        null, snackLoginCallback);
            }
            snackShowCount++;
        }

        @Override
        public void onLoginSuccess() {
            // Reports the login, then shows the success snackbar, whose dismissal also chains into
            // snackLoginCallback.
            StatisticUtils.reportLogin(activity.getApplicationContext());
            SnackBarUtils.showLoginSnackBar(new WeakReference<Activity>(activity), coordinatorLayout,
                    SnackBarUtils.SnackBarStatus.LOGIN_SUCCESS,
                    -1, null, snackLoginCallback);
        }
    };

    private final GameListListener gameListListener = new GameListListener();
    private final VipStatusListener vipStatusListener = new VipStatusListener();
    /**
     * Redraws the game icons when the network type changes while connected.
     */
    private final NetTypeListener netTypeListener = new NetTypeListener() {
        @Override
        public void onNetTypeChanged(NetTypeDetector.NetType netType) {
            if (NetManager.getInstance().isConnected()) {
                RecyclerView.Adapter adapter = gameScrollView.getAdapter();
                if (gameScrollView != null && adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    };

    private final UserIdentifyListener identifyListener = new UserIdentifyListener();
    /**
     * Delay strings are forwarded to speedHandler only while this page is visible to the user;
     * otherwise they are dropped.
     */
    private final ConnectivityWatcher.Listener speedListener = new ConnectivityWatcher.Listener() {

        @Override
        public void onDelayInfo(String action) {
            if (isFragmentVisible()) {
                speedHandler.sendMessage(speedHandler.obtainMessage(1, action));
            }
        }

    };
    /**
     * After the notice snackbar closes, the game update snackbar is offered with forceShow, which
     * needs gameUpdateRequested to be set.
     */
    private TSnackbar.Callback snackRetryCallback = new TSnackbar.Callback() {
        @Override
        public void onDismissed(TSnackbar snackbar, int event) {
            showGameUpdateSnack(true);
        }
    };
    /**
     * After a login snackbar closes, the notice snackbar is shown when the config asks for it;
     * otherwise the game update snackbar is offered.
     */
    private TSnackbar.Callback snackLoginCallback = new TSnackbar.Callback() {
        @Override
        public void onDismissed(TSnackbar snackbar, int event) {
            if (ConfigManager.getInstance().shouldShowNoticeSnackBar()) {
                SnackBarUtils.showNoticeSnackBar(new WeakReference<Activity>(activity), coordinatorLayout,
                        -2, snackRetryCallback);
            } else {
                showGameUpdateSnack(true);
            }
        }
    };

    /**
     * Created with the fragment and started in onCreateView; onPause, onResume and onDestroy
     * pause, resume and cancel it.
     */
    private final DelayRefreshTask delayRefreshTask = new DelayRefreshTask(this);
    /**
     * User id for which the new-user task was last computed; onUserIdChanged compares incoming ids
     * against it.
     */
    private String currentUserId;

    /**
     * Set at the end of onCreateView and not cleared in this class.
     */
    private boolean viewCreated;
    private Activity activity;
    private View rootView;
    private TextView speedBeforeText;
    private TextView speedAfterText;
    private ImageView accAfterImage;
    private ImageView accBeforeImage;
    private ImageView accAnimBg;
    private FrameAnimationDrawable accAnimDrawable;

    private HorizontalScrollView gameScrollView;
    private View noGameLayout;
    private View gameIconLayout;
    private ImageView addIcon;
    /**
     * Created lazily by runNewUserTaskCheck and reused afterwards.
     */
    NewUserTaskDialogs.Checker taskChecker;
    private PackageNameStore packageNameStore;
    private NewUserTaskListenerHolder newUserTaskListener;
    private NewUserTaskChecker newUserChecker;
    /**
     * Non-null only for a user that Identify reports as new; refreshNewUserTask resets it.
     */
    private NewUserTaskRecords.UserTaskRecord newUserTaskRecord = null;
    private ViewGroup modeLayout;
    private ImageView modeWarningIcon;
    private ImageView accBeforeIcon;
    private ImageView accAfterIcon;

    private GifImageView accModeCircleView;
    private GifImageView accModeLabelView;

    private GifImageView suspendAdIcon;

    /**
     * Both drawables are null when loading failed or after resetAccMode; isAccModeGifReady tests
     * for that.
     */
    private GifDrawable circleGif;
    private GifDrawable labelGif;
    private RelativeLayout coordinatorLayout;
    private ImageView updateIcon;
    /**
     * Guard flags so each drawable is bound to its view only once.
     */
    private boolean circleGifBound;
    private boolean labelGifBound;
    /**
     * Current stage of the hint; it stays NOT_START until updateAccModeAnimation runs with the
     * page visible.
     */
    private AccModeAnimationState accModeState;
    private ViewGroup accAndStartLayout;  // 开始和停止加速的父布局
    private ViewGroup startAccelProgressLayout; // 进度条的父布局
    private View vipExpireNotify;   // Vip到期通知
    /**
     * Floating ad from AdPreloader, refreshed by refreshSuspendAd.
     */
    @Nullable
    AdInfo suspendAd;
    private ClickReporter clickReporter;
    private AccelPretreatment accelPretreatment;
    private SpeedTextHandler speedHandler;
    private LoginRetryListener loginRetryListener;
    private NetCheckMonitor netCheckMonitor;
    private LastGameStore lastGameStore;

    /**
     * Last warning state applied to modeWarningIcon.
     */
    private boolean netWarned = false;
    /**
     * True for the 2000 ms between the started notice and the automatic game launch; start-game
     * clicks are ignored during that time.
     */
    private boolean gameStarting = false;

    private DataListenerHolder gameDataListener = new DataListenerHolder();

    private Button startAccelButton;
    private Button stopAccelButton;
    private Button startGameButton;

    private ViewGroup accelGameInfoLayout;
    private Chronometer accelTimer;
    private TextView accelGameName;
    private TextView noAccelGameInfo;

    // 首页加速模式的显示
    private TextView accelModeText;

    /**
     * Non-null while a start attempt is in progress; setStartButtons and the update-text link
     * check it.
     */
    private AccelProgressView accelProgressView;

    /**
     * Index into GameDataObserver's list. It is -1 until the list is set up and can point past the
     * end after removals, which selectGameAt and updateBackgroundAnim check for.
     */
    private int selectedGameIndex = -1;

    /**
     * Mirrors the selected game's accelerating flag; selectGameAt and the start and stop paths set
     * it.
     */
    private boolean accelerating;//是否正在加速中

    /**
     * Time of the last accepted start-game click, used for the 3000 ms throttle.
     */
    private long lastStartClickTime = 0;

    private AlphaAnimation fadeInAnim = null;

    private AlphaAnimation fadeOutAnim = null;

    /**
     * Starts as an empty set, so cancelSwitchAnimation can test it before the first icon
     * animation.
     */
    @NonNull
    private AnimatorSet switchAnimator = new AnimatorSet();

    /**
     * Set when showGameUpdateSnack is called while the page is hidden; onResume tries again then.
     */
    private boolean snackPending;
    /**
     * Set by setGameUpdatePending; a forced game update snackbar shows only when this is true.
     */
    private boolean gameUpdateRequested;

    private View accelReportNotify;
    /**
     * Created once by scheduleHideReport and reused, so removeCallbacks can cancel a pending hide.
     */
    private Runnable hideReportRunnable;

    /**
     * The pretreatment's startAccel is where a start leaves the checks: it runs AccelStarter and,
     * for a new user, counts the attempt toward the task.
     */
    private void initAccelPretreatment() {
        accelPretreatment = new AccelPretreatment() {
            @Override
            public void startAccel() {
                new AccelStarter().start(activity);
                if (newUserTaskRecord != null) {
                    newUserTaskRecord.addAccelCount();
                }
            }
        };
    }

    /**
     * Only the auto-login result code -10 counts as success here.
     */
    private boolean isAutoLoginOk() {
        return AutoLoginResult.code == -10;
    }

    /**
     * When auto-login did not succeed, shows the service-failure snackbar with the raw code.
     */
    private void showAutoLoginError() {
        if (!isAutoLoginOk()) {
            DebugFlags.log("DalvolinUser", "SnackBar Service Error, AutoLogin ... code : " + AutoLoginResult.code);
            SnackBarUtils.showLoginSnackBar(new WeakReference<Activity>(activity), coordinatorLayout,
                    SnackBarUtils.SnackBarStatus.LOGIN_FAILED_SERVICES,
                    -2, Integer.valueOf(AutoLoginResult.code), snackLoginCallback);
        }
    }

    /**
     * While identification is still at its initial state, the page listens for its outcome. A
     * login retry needs a successful auto-login, a failed identification and a finished guide.
     * When the first two conditions do not both hold, the notice snackbar is shown instead.
     */
    private void checkIdentifyStatus() {
        if (Identify.identifyStatus == Identify.IdentifyStatus.IDENTIFY_INIT) {
            Identify.getInstance().addListener(identifyListener);
        }
        if (isAutoLoginOk() && Identify.identifyStatus == Identify.IdentifyStatus.IDENTIFY_FAILED) {
            if (ConfigManager.getInstance().isGuideFinished()) {
                LoginManager.getInstance().startLogin();
                startLoginRetry();
            }
        } else {
            SnackBarUtils.showNoticeSnackBar(new WeakReference<Activity>(activity), coordinatorLayout,
                    -2, snackRetryCallback);
        }
    }

    /**
     * Reuses one LoginRetryListener, so its 10000 ms window and stop flag carry over between
     * calls.
     */
    private void startLoginRetry() {
        if (loginRetryListener == null) {
            loginRetryListener = new LoginRetryListener();
        }
        Identify.getInstance().identify(loginRetryListener);
    }

    /**
     * Builds the page and registers it with shared singletons. activity is stored first because
     * most helpers read the field. Listeners added to LoginManager, GameDataObserver,
     * NetEventCenter, ConnectivityWatcher, VipEventCenter and ShortcutDispatcher are removed in
     * onDestroy, and TaskScheduler is detached there.
     */
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable final ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        activity = getActivity();
        initAccelPretreatment();

        // 页面
        rootView = inflater.inflate(R.layout.fragment_main, container, false);

        accelModeText = (TextView) rootView.findViewById(R.id.text_accel_name);
        speedBeforeText = (TextView) rootView.findViewById(R.id.home_game_speed_text_acc_before);
        speedAfterText = (TextView) rootView.findViewById(R.id.home_game_speed_text_acc_after);
        accAfterImage = (ImageView) rootView.findViewById(R.id.img_game_acc_after);
        accBeforeImage = (ImageView) rootView.findViewById(R.id.img_game_acc_before);
        vipExpireNotify = rootView.findViewById(R.id.vip_one_day_expire_notify);
        accelReportNotify = rootView.findViewById(R.id.accel_report_notify);

        // Handles a swipe up or a tap on the report banner. If the finger lifts more than 20 px
        // above where it went down, the banner slides away; for example, down at 300 and up at 270
        // gives 30. A move of under 5 px either way opens the latest report, and moves in between
        // do nothing. Returning true consumes every event, so the banner also receives the up
        // event.
        accelReportNotify.setOnTouchListener(new View.OnTouchListener() {
            int downY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        downY = (int) event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        int endY = (int) event.getY();
                        int distance = downY - endY;
                        if (distance > 20) {
                            hideViewUp(accelReportNotify, 350);
                            reportCloseReason(getContext(), "close");
                        } else if (Math.abs(distance) < 5) {
                            accelReportNotify.setVisibility(View.GONE);
                            ActivityMessage.openReport(getContext(), AccReportRepository.getInstance().getLatestReport());
                            reportCloseReason(getContext(), "openReport");
                        }
                        break;
                }
                return true;
            }
        });

        lastGameStore = new LastGameStore();
        StatisticReporter.reportMainPageCreate(activity);
        // Stores 2 as the user's last selected mode every time the view is created.
        initConfigMode();
        // Passes the installed game count for the one-time activation report.
        checkActivation(activity, InstalledGameManager.getInstance().getGameCount());
        TabClickListener clickListener = new TabClickListener();

        // initAccelViews must run before scrollToAddIcon and setupHeader, because both use the
        // views it finds.
        initAccelViews();
        scrollToAddIcon();
        LoginManager.getInstance().addListener(loginListener);
        // The auto-login error snackbar comes first, then the identify check, which may retry
        // login.
        showAutoLoginError();
        checkIdentifyStatus();

        if (getContext() != null && Identify.getLoginState() == 3) {
            GuideHelper.show(getContext());
        }

        viewCreated = true;

        setupHeader(clickListener);

        GameDataObserver.getInstance().addListener(gameListListener);
        NetEventCenter.getInstance().addListener(netTypeListener);

        // On devices UiUtils reports as Huawei, the HMS update client does the update check.
        // Elsewhere UpdateChecker runs after 500 ms.
        if (UiUtils.isHuaweiDevice()) {
            JosAppsClient appsClient = JosApps.getJosAppsClient(getActivity(), null);
            if (appsClient != null) {
                appsClient.init();
            }
            JosApps.getAppUpdateClient(getActivity()).checkAppUpdate(getActivity(), new AppUpdateCallback(getActivity()));
        } else {
            startAccelProgressLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    UpdateChecker.getInstance().check(activity, false, true);
                }
            }, 500);
        }

        ShortcutHelper.create((Context) activity);
        netCheckMonitor = new NetCheckMonitor(activity);
        newUserTaskListener = new NewUserTaskListenerHolder();
        refreshNewUserTask();
        this.currentUserId = AccountManager.getInstance().getUserId();
        packageNameStore = new PackageNameStore(activity);
        this.clickReporter = ClickReporter.getInstance();
        checkDebugConfig();
        // speedHandler is created before speedListener is registered, because that listener posts
        // to it.
        this.speedHandler = new SpeedTextHandler(this);

        ConnectivityWatcher.getInstance().addListener(speedListener);

        // Starts delay polling on the shared executor; onPause and onResume pause and resume it.
        delayRefreshTask.executeOnExecutor(ThreadPools.getExecutor());

        AppNotificationManager.checkNotification(activity);
        VipEventCenter.getInstance().addListener(vipStatusListener);
        ShortcutDispatcher.getInstance().addListener(this.gameDataListener);
        // Attaches this page to the scheduler that runs queued notices.
        TaskScheduler.getInstance().attach(this);
        return rootView;
    }

    /**
     * Shows the floating ad only when its drawable is already loaded, the ad is within its show
     * time and it still has shows left. A missing drawable starts a load and hides the icon for
     * now. The show event is reported only when the icon is made visible.
     */
    public void refreshSuspendAd() {
        suspendAd = AdPreloader.getSuspendAd();
        if (suspendAdIcon != null) {
            if (suspendAd == null) {
                suspendAdIcon.setVisibility(View.GONE);
            } else {
                Drawable ad = AdDrawableLoader.getDrawable(suspendAd, true);
                if (ad != null) {
                    suspendAdIcon.setImageDrawable(ad);
                } else {
                    AdDrawableLoader.load(suspendAd, true);
                }
                boolean isShow = isAdDisplayable(ad);
                if (isShow && (activity != null)) {
                    Statistic.reportEvent(activity, Statistic.Event.EVENT_HOMEPAGE_SUSPENSION_SHOW);
                }
                suspendAdIcon.setVisibility(isShow ? View.VISIBLE : View.GONE);
            }
        }
    }

    private boolean isAdDisplayable(Drawable drawable) {
        if (suspendAd == null) {
            return false;
        }
        return (drawable != null) &&
                (AdReporter.isInShowTime(suspendAd)) &&
                (AdReporter.isShowCountAvailable(suspendAd));
    }

    /**
     * Warns when a debug config is in use, but only after the guide is finished.
     */
    private void checkDebugConfig() {
        if (AppCacheDir.getInstance().isDebugConfigUsing() && ConfigManager.getInstance().isGuideFinished()) {
            UiUtils.showMessageDialog(activity, R.string.warning,
                    R.string.dialog_message_debug_config_using);
        }
    }

    /**
     * 返回是否已被创建 View 。
     *
     * @return 如果已创建，返回true。
     */
    public boolean isViewCreated() {
        return this.viewCreated;
    }

    /**
     * Opens tab 0 with flags telling the game list that it was opened from home to add a game.
     */
    private void onGameAddClicked(Context context) {
        clickReporter.report(context, "gameadd click");
        GameListHelper.setFromHome(true);
        GameListHelper.setExtra("extra_to_add_game");
        switchMainTab(0);
        Statistic.reportEvent(context, Statistic.Event.PAGE_HOMEPAGE_GAMEADD_CLICK);
    }

    /**
     * Only an ActivityMain host can switch tabs; any other host ignores the call.
     */
    private void switchMainTab(int index) {
        if (activity instanceof ActivityMain) {
            ((ActivityMain) activity).switchTab(index);
        }
    }

    /**
     * A pretreatment left pending resumes here, and the pending flag is cleared so it resumes only
     * once.
     */
    @Override
    public void onStart() {
        super.onStart();
        PageStateMonitor.getInstance().onMainPageStart();

        if (accelPretreatment.isPending()) {
            accelPretreatment.resume();
            accelPretreatment.setPending(false);
        }
    }


    /**
     * setUserVisibleHint can also call this when the tab becomes visible while resumed, so each
     * step must tolerate repeats. It queues VIP notices, retries a pending update snackbar,
     * restarts the net check, background animation and delay polling, and handles event flags.
     * Page statistics and the ad refresh run only while the page is visible.
     */
    @Override
    public void onResume() {
        super.onResume();

        refreshVipNotifications();
        if (snackPending) {
            showGameUpdateSnack(false);
        }

        if (netCheckMonitor != null) {
            MainThreadHandler.getInstance().post(netCheckMonitor);
        }

        updateBackgroundAnim(true);

        delayRefreshTask.resumeTask();

        handleEventFlags();

        if (getUserVisibleHint()) {
            Statistic.reportEvent(activity, Statistic.Event.PAGE_HOMEPAGE_START);
            MobclickAgent.onPageStart("Main");

            refreshSuspendAd();
        }

        updateAccelModeText(ActivityAccelMode.getAccelMode());
        // The host's startup check runs only while the activity is alive and this tab is visible.
        if (!isActivityGone() && isFragmentVisible()) {
            ((ActivityMain) activity).checkStartupState();
        }

        TaskScheduler.getInstance().setForeground(true);
        // An animation that is already under way is resumed here; a fresh hint is not started from
        // this call.
        if (isAccModeAnimating()) {
            updateAccModeAnimation(true);
        }
    }

    /**
     * A pending tab switch takes priority and returns, so a pending share dialog waits for a later
     * onResume. Each flag is cleared after it is acted on.
     */
    private void handleEventFlags() {
        if (EventFlags.pendingTabSwitch) {
            switchMainTab(2);
            EventFlags.pendingTabSwitch = false;
            return;
        }
        if (EventFlags.pendingShareDialog) {
            ShareDialog.showFrom(activity, null);
            EventFlags.pendingShareDialog = false;
        }
    }

    /**
     * Every view creation sets the user's last selected mode to 2.
     */
    private static void initConfigMode() {
        ConfigManager.getInstance().setAccelModeUserLastSelected(2);
    }

    /**
     * Wires one click listener to every header and button view, plus the scroll listener that
     * turns a settled swipe into a selection.
     */
    private void setupHeader(View.OnClickListener clickListener) {

        rootView.findViewById(R.id.home_add_icon).setOnClickListener(clickListener);

        vipExpireNotify.findViewById(R.id.button_see).setOnClickListener(clickListener);
        vipExpireNotify.findViewById(R.id.vip_one_day_expire_exit).setOnClickListener(clickListener);

        modeLayout.setOnClickListener(clickListener);
        accModeLabelView.setOnClickListener(clickListener);

        startAccelButton.setOnClickListener(clickListener);
        stopAccelButton.setOnClickListener(clickListener);
        startGameButton.setOnClickListener(clickListener);

        accBeforeImage.setOnClickListener(clickListener);
        accAfterImage.setOnClickListener(clickListener);

        suspendAdIcon.setOnClickListener(clickListener);

        updateIcon.setOnClickListener(clickListener);

        gameScrollView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

                if (newState == RecyclerView.SCROLL_STATE_IDLE) {  //滚动暂停

                    // 是否切换了游戏
                    boolean isChangeGame = selectedGameIndex != gameScrollView.getCurrentItem();
                    if (isChangeGame) {
                        Statistic.reportEvent(activity, Statistic.Event.PAGE_HOMEPAGE_ICON_SLIDE_CHANGEGAME);
                    }

                    // The index is taken from the scroll view as it stands; the range check below
                    // keeps lastGameStore from reading past the end of the list.
                    selectedGameIndex = gameScrollView.getCurrentItem();

                    if (selectedGameIndex >= 0 && selectedGameIndex < GameDataObserver.getInstance().getCount()) {
                        // 记录上次选择游戏
                        String packageName = GameDataObserver.getInstance().getGame(selectedGameIndex).getPackageName();
                        lastGameStore.setPackageName(packageName);
                    }

                    selectGameAt(selectedGameIndex, isChangeGame);

                } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING) { // 滚动拖动中
                    // While dragging, the background animation stops and the update icon hides;
                    // selectGameAt brings both back when the scroll settles.
                    setBackgroundAnim(false);
                    animateUpdateIcon(false);

                    clickReporter.report(activity, "gameicon slide");
                }
            }

        });

        gameScrollView.a(new HorizontalScrollView.a_2<RecyclerView.ViewHolder>() {});
    }

    /**
     * 更新游戏图标信息
     *
     * @return 找到对应的图标并已更新时返回 true
     */
    private boolean updateGameIconView(int resolvedIndex,
                                       String packageName,
                                       GameServerLocation location) {
        // Rebinds the holder only if it is currently laid out and the activity is not finishing;
        // positions that are not laid out return false.
        GameIconAdapter.GameIconHolder holder = (GameIconAdapter.GameIconHolder) gameScrollView
                .findViewHolderForAdapterPosition(resolvedIndex);
        boolean result = false;
        if (holder != null && !activity.isFinishing()) {
            GameInfo gameInfo = GameDataObserver.getInstance().findGame(packageName, location);
            holder.bind(gameInfo);
            result = true;
        }
        return result;
    }

    /**
     * Finds the start, stop and info views, sizes the layout, builds the list and prepares the
     * mode hint, in that order. setupGameList already calls selectGameAt and setStartButtons,
     * which use the views found above it.
     */
    private void initAccelViews() {
        coordinatorLayout = (RelativeLayout) rootView.findViewById(R.id.coordinator_view);
        startAccelButton = (Button) rootView.findViewById(R.id.start_accel_button);
        stopAccelButton = (Button) rootView.findViewById(R.id.stop_accel_button);
        startGameButton = (Button) rootView.findViewById(R.id.start_game_button);

        accAndStartLayout = (ViewGroup) rootView.findViewById(R.id.acc_and_start_game_btn_layout);
        startAccelProgressLayout = (ViewGroup) rootView.findViewById(R.id.start_accel_progress);

        noAccelGameInfo = (TextView) rootView.findViewById(R.id.no_accel_game_info);
        accelGameInfoLayout = (ViewGroup) rootView.findViewById(R.id.accel_game_info_layout);
        accelGameName = (TextView) rootView.findViewById(R.id.accel_game_name);
        accelTimer = (Chronometer) rootView.findViewById(R.id.accel_time);
        modeLayout = (ViewGroup) rootView.findViewById(R.id.layout_main_model);
        modeWarningIcon = (ImageView) rootView.findViewById(R.id.view_main_mode_warning);
        accBeforeIcon = (ImageView) rootView.findViewById(R.id.img_game_acc_before);
        accAfterIcon = (ImageView) rootView.findViewById(R.id.img_game_acc_after);
        updateIcon = (ImageView) rootView.findViewById(R.id.home_update_icon);
        accAnimBg = (ImageView) rootView.findViewById(R.id.home_acc_animation_bg);
        // The frame animation drives the accelerating background; setBackgroundAnim starts and
        // stops it.
        accAnimDrawable =
                new FrameAnimationDrawable(R.drawable.home_acc_animation, accAnimBg);
        suspendAdIcon = (GifImageView) rootView.findViewById(R.id.button_suspend_ad_icon);

        // adjustLayoutSizes also sets the static icon sizes, before addIcon and the list are set
        // up.
        adjustLayoutSizes();
        addIcon = (ImageView) rootView.findViewById(R.id.home_add_icon);

        setupGameList();

        initAccModeGif(getContext());
    }

    /**
     * Loads the circle and label drawables, the label only if the circle loaded. When both load,
     * the circle plays two loops and the label one, and completion listeners chain them through
     * the AccModeAnimationState stages; both start stopped. When either load fails, the static
     * mode icon is shown and both drawables are nulled.
     */
    private void initAccModeGif(Context context) {
        accModeState = AccModeAnimationState.NOT_START;
        circleGif = loadGifDrawable(context, R.drawable.acc_mode_gif_circle);
        if (circleGif != null) {
            labelGif = loadGifDrawable(context, R.drawable.acc_mode_gif_label);
        }

        accModeCircleView = (GifImageView) rootView.findViewById(R.id.acc_mode_gif_circle);
        accModeLabelView = (GifImageView) rootView.findViewById(R.id.acc_mode_gif_label);
        if (isAccModeGifReady()) {
            circleGif.setLoopCount(2);
            labelGif.setLoopCount(1);
            circleGif.addAnimationListener(new AnimationListener() {
                @Override
                public void onAnimationCompleted(int times) {
                    // Loop index 0 is the first completed circle loop: the circle pauses and the
                    // label plays.
                    if (times == 0) { // 第一圈播完
                        accModeState = AccModeAnimationState.LABEL_DURATION;
                        UiUtils.setVisibility(accModeLabelView, View.VISIBLE);
                        setGifRunning(circleGif, false);
                        setGifRunning(labelGif, true);
                    } else if (1 == times) {
                        accModeState = AccModeAnimationState.FINISH;
                        resetAccMode();
                    }
                }
            });
            labelGif.addAnimationListener(new AnimationListener() {
                @Override
                public void onAnimationCompleted(int times) {
                    // The label's single loop hands back to the circle for its second loop.
                    accModeState = AccModeAnimationState.SECOND_CIRCLE_DURATION;
                    setGifRunning(circleGif, true);
                    UiUtils.setVisibility(accModeLabelView, View.INVISIBLE);
                }
            });

            bindCircleGif();
            bindLabelGif();

            setGifRunning(circleGif, false);
            setGifRunning(labelGif, false);
        } else {
            circleGif = null;
            labelGif = null;
            accModeCircleView.setImageDrawable(context.getDrawable(R.drawable.home_nav_mode_icon));
            UiUtils.setVisibility(accModeLabelView, View.INVISIBLE);
        }
    }

    /**
     * Returns null when the resource cannot be read; isAccModeGifReady then reports false.
     */
    private static GifDrawable loadGifDrawable(@NonNull Context context, @NonNull int resId) {
        try {
            return new GifDrawable(context.getResources(), resId);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public boolean isAccModeGifReady() {
        return circleGif != null && labelGif != null;
    }

    /**
     * Decides whether the hint may play. It never plays once disabled or without a context. A
     * logged-in user whose mode is not ordinary disables it for good. With the WiFi-only setting,
     * an animation already under way continues, but a new one needs an available WiFi network.
     */
    public boolean canShowAccMode() {
        if (accelModeDisabled) {
            return false;
        }
        Context context = getContext();
        if (context == null) {
            return false;
        }
        if (AccountManager.isLoggedIn()) { // 登录
            if (GlobalDefines.AccelMode.ACCEL_MODE_ORDINARY.ordinal() != ActivityAccelMode.getAccelMode()) {
                resetAccMode();
                return false;
            }
        }
        if (ConfigManager.getInstance().isAccModeHintWifiOnly()) {
            if (isAccModeAnimating()) {
                return true;
            }
            return NetUtils.isNetworkAvailable(context) &&
                    NetManager.getInstance().isWifi();
        }
        return true;
    }

    private void bindCircleGif() {
        if (circleGifBound) {
            return;
        }
        if (isAccModeGifReady()) {
            accModeCircleView.setImageDrawable(circleGif);
            circleGifBound = true;
        }
    }

    private void bindLabelGif() {
        if (labelGifBound) {
            return;
        }
        if (isAccModeGifReady()) {
            accModeLabelView.setImageDrawable(labelGif);
            labelGifBound = true;
        }
    }

    /**
     * FINISH also counts as animating, so only NOT_START returns false.
     */
    public boolean isAccModeAnimating() {
        return AccModeAnimationState.NOT_START != accModeState;
    }

    /**
     * With the drawables ready and the hint allowed, a visible, working page runs the drawable for
     * the current stage, and NOT_START moves to the first circle. Otherwise both drawables stop.
     * FINISH falls to the default branch and resets.
     */
    public void updateAccModeAnimation(boolean isWorking) {
        boolean isEnabled = canShowAccMode();
        boolean isReady = isAccModeGifReady();
        boolean isVisible = isFragmentVisible();
        if (isReady && isEnabled) {
            if (isWorking && isVisible) {
                switch (accModeState) {
                    case NOT_START:
                        accModeState = AccModeAnimationState.FIRST_CIRCLE_DURATION;
                        setGifRunning(circleGif, true);
                        setGifRunning(labelGif, false);
                        break;
                    case FIRST_CIRCLE_DURATION:
                        setGifRunning(circleGif, true);
                        setGifRunning(labelGif, false);
                        break;
                    case LABEL_DURATION:
                        setGifRunning(circleGif, false);
                        setGifRunning(labelGif, true);
                        break;
                    case SECOND_CIRCLE_DURATION:
                        setGifRunning(circleGif, true);
                        setGifRunning(labelGif, false);
                        break;
                    default:
                        resetAccMode();
                        break;
                }
            } else {
                setGifRunning(circleGif, false);
                setGifRunning(labelGif, false);
            }
        }
    }

    /**
     * Disables the hint for the rest of the process through the static flag, even without a
     * context. It then switches to the static icon and drops both drawables, so later calls find
     * nothing to run.
     */
    private void resetAccMode() {
        accelModeDisabled = true;
        Context context = getContext();
        if (context == null) {
            return;
        }
        if (isAccModeGifReady()) {
            setGifRunning(circleGif, false);
            setGifRunning(labelGif, false);
            UiUtils.setVisibility(accModeLabelView, View.INVISIBLE);
            accModeCircleView.setImageDrawable(context.getDrawable(R.drawable.home_nav_mode_icon));
            circleGif = null;
            labelGif = null;
        }
    }

    /**
     * For a first-run guide, locks the tabs and, after layout, passes the add icon's top edge
     * minus the status bar to the host's add-game guide. Example: an icon at window y 600 with a
     * 75 px status bar gives 525.
     */
    private void scrollToAddIcon() {
        if (!shouldShowGuide()) {
            return;
        }
        if (activity != null) {
            ((ActivityMain) activity).setTabClickable(false);
        }

        addIcon.post(new Runnable() {
            @Override
            public void run() {
                // 获取添加游戏按钮的坐标
                int[] position = new int[2];
                addIcon.getLocationInWindow(position);
                int y = position[1];

                int top = y - ScreenUtils.getStatusBarHeight(activity.getApplicationContext());
                ((ActivityMain) activity).showAddGameGuide(top);
            }
        });
    }

    /**
     * The guide shows only before it is finished, when the add icon exists, outside multi-window
     * mode and while this tab is visible.
     */
    boolean shouldShowGuide() {
        return
                !ConfigManager.getInstance().isGuideFinished() &&
                        addIcon != null &&
                        !UiUtils.isInMultiWindowMode(activity) &&
                        isFragmentVisible();
    }

    /**
     * Uses the user-visible hint, which setUserVisibleHint keeps current.
     */
    public boolean isFragmentVisible() {
        return getUserVisibleHint();
    }

    /**
     * Scales the background to the screen width and the add icon by the same factor. Example:
     * background 1080x600, add icon 200x200, screen 720 px: icon 200*720/1080 = 133 px square,
     * background height 720/(1080/600) = 400 px.
     */
    private void adjustLayoutSizes() {
        /*获取对应背景图片的分辨率*/
        int[] backgroundIcon = UiUtils.getDrawableSize(activity, R.drawable.game_icon_bg);
        int[] addIcon = UiUtils.getDrawableSize(activity, R.drawable.home_add_icon);

        int bgWidthPx = backgroundIcon[0];
        int bgHeightPx = backgroundIcon[1];
        int addIconWidth = addIcon[0];
        int addIconHeight = addIcon[1];

        // A zero size means a drawable could not be measured, so the layout keeps its XML sizes.
        if (bgWidthPx == 0 || bgHeightPx == 0 || addIconWidth == 0 || addIconHeight == 0) {
            return;
        }

        int screenWidthPx = UiUtils.getScreenWidth(activity);

        iconWidth = (int) (addIconWidth * (float) screenWidthPx / (float) bgWidthPx);
        iconHeight = (int) (addIconHeight * (float) screenWidthPx / (float) bgWidthPx);

        // 按背景图宽高比计算实际高度
        int realBgHeight = (int) ((float) screenWidthPx / ((float) bgWidthPx / bgHeightPx));

        setViewSize(rootView, R.id.home_game_icon_bg, screenWidthPx, realBgHeight);
        setViewSize(rootView, R.id.home_add_game_bg, screenWidthPx, realBgHeight);
        setViewSize(rootView, R.id.home_acc_animation_bg, screenWidthPx, realBgHeight);

        setViewSize(rootView, R.id.home_game_icon_sub_bg, iconWidth, iconHeight);
        setViewSize(rootView, R.id.scroll_discrete, screenWidthPx, realBgHeight);
        setViewSize(rootView, R.id.home_add_icon, iconWidth, iconHeight);

    }

    /**
     * Skips a null root or a zero width or height.
     */
    private void setViewSize(View rootView, int viewId, int width, int height) {
        if (rootView == null) {
            return;
        }
        if (width == 0 || height == 0) {
            return;
        }
        View view = rootView.findViewById(viewId);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = width;
        params.height = height;
        view.setLayoutParams(params);
    }

    /**
     * Rebuilds the adapter from GameDataObserver's current list on each call; the views are looked
     * up only the first time. With games present, it restores the last selection and applies it;
     * with none, it shows the empty layout.
     */
    private void setupGameList() {
        if (gameIconLayout == null) {
            gameIconLayout = rootView.findViewById(R.id.home_game_icon_layout);
        }
        if (gameScrollView == null) {
            gameScrollView = (HorizontalScrollView) rootView.findViewById(R.id.scroll_discrete);
        }
        if (noGameLayout == null) {
            noGameLayout = rootView.findViewById(R.id.layout_no_game);
        }

        GameIconAdapter adapter = new GameIconAdapter(activity,
                GameDataObserver.getInstance().getGames(), new GameIconAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(@NonNull GameIconAdapter.OnItemClickListener.Area area) {
                clickReporter.report(activity, "gameicon click");
            }
        });

        gameScrollView.setAdapter(adapter);
        // With a view cache of 0, holders that scroll off go to the recycled pool and are rebound
        // from the new data when reused.
        gameScrollView.setItemViewCacheSize(0);

        if (!GameDataObserver.getInstance().isEmpty()) {
            noGameLayout.setVisibility(View.INVISIBLE);
            gameIconLayout.setVisibility(View.VISIBLE);

            restoreSelectedGame();
            startAccelButton.setBackgroundResource(R.drawable.selector_login_button);
            selectGameAt(selectedGameIndex, false);
        } else {
            noGameLayout.setVisibility(View.VISIBLE);
            gameIconLayout.setVisibility(View.GONE);
            // With no games, the start button is shown but disabled, with the stop background, and
            // the index is set to 0.
            setStartButtons(true);
            startAccelButton.setBackgroundResource(R.drawable.home_btn_stop_bg);
            startAccelButton.setEnabled(false);
            selectedGameIndex = 0;
        }
    }

    /**
     * Selects the game stored in lastGameStore by package and location. If it is missing, a
     * fallback index is chosen and stored in its place, or the store is cleared when the list is
     * empty. The scroll view is then moved to the chosen index.
     */
    private void restoreSelectedGame() {
        String packageName = lastGameStore.getPackageName();
        if (TextUtils.isEmpty(packageName)) {
            selectedGameIndex = 0;
        } else {
            int currentIndex = GameDataObserver.getInstance().indexOf(packageName,
                    lastGameStore.getLocation());
            if (currentIndex >= 0) {
                selectedGameIndex = currentIndex;
            } else {
                selectedGameIndex = findFallbackGameIndex();

                if (GameDataObserver.getInstance().isEmpty()) {
                    lastGameStore.setPackageName(null);
                } else {
                    GameInfo gameInfo = GameDataObserver.getInstance().getGame(selectedGameIndex);
                    lastGameStore.setPackageName(gameInfo.getPackageName());
                }

            }
        }
        gameScrollView.scrollToPosition(selectedGameIndex);
    }

    /**
     * Picks a neighbour of the old index. For example, with 5 games and an old index of 5, left by
     * a removed last game, it returns 4; an old index of 0 or -1 gives 0, and an empty list gives
     * 0.
     */
    private int findFallbackGameIndex() {
        int itemCount = GameDataObserver.getInstance().getCount();
        if (itemCount > 0) {
            if (selectedGameIndex <= 0) {
                return 0;
            } else if (itemCount == selectedGameIndex) {
                return selectedGameIndex - 1;
            } else {
                return selectedGameIndex;
            }
        } else {
            return 0;
        }
    }

    /**
     * Treats the tab becoming visible as a resume, if the fragment is already resumed, and
     * becoming hidden as a pause. onResume and onPause can therefore run more than once per
     * lifecycle.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isResumed()) {
            onResume();
        } else if (!isVisibleToUser) {
            MobclickAgent.onPageEnd("Main");
            onPause();
        }
    }

    /**
     * Stops the net check, background and hint animations and delay polling, and marks the
     * scheduler as not in the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (getUserVisibleHint()) {
            MobclickAgent.onPageEnd("Main");
        }
        MainThreadHandler.getInstance().removeCallbacks(netCheckMonitor);
        updateBackgroundAnim(false);
        delayRefreshTask.pauseTask();
        updateAccModeAnimation(false);
        TaskScheduler.getInstance().setForeground(false);
    }

    /**
     * Cancels delay polling and removes the listeners added in onCreateView, then detaches from
     * the scheduler.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        delayRefreshTask.cancelTask();

        LoginManager.getInstance().removeListener(loginListener);
        GameDataObserver.getInstance().removeListener(gameListListener);
        NetEventCenter.getInstance().removeListener(netTypeListener);
        ConnectivityWatcher.getInstance().removeListener(speedListener);
        VipEventCenter.getInstance().removeListener(vipStatusListener);
        ShortcutDispatcher.getInstance().removeListener(gameDataListener);
        setBackgroundAnim(false);
        TaskScheduler.getInstance().detach();
    }

    /**
     * Null unless a start attempt is in progress.
     */
    public AccelProgressView getAccelProgress() {
        return accelProgressView;
    }

    /**
     * Ends any running icon animation first, so its end handler sets the final visibility. It
     * returns when the icon is already in the target state. Showing rotates from -90 to 0 degrees
     * and fades in; hiding rotates from 0 to 90 and fades out, both over 500 ms.
     */
    private void animateUpdateIcon(final boolean visible) {
        cancelSwitchAnimation();

        final ObjectAnimator aniIconRotation;
        final ObjectAnimator aniIconAlpha;

        if (visible) {
            if (updateIcon.getVisibility() == View.VISIBLE) {
                return;
            }
            aniIconRotation = ObjectAnimator.ofFloat(updateIcon, "rotation", -90, 0);
            aniIconAlpha = ObjectAnimator.ofFloat(updateIcon, "alpha", 0, 1);
        } else {
            if (View.GONE == updateIcon.getVisibility()) {
                return;
            }
            aniIconRotation = ObjectAnimator.ofFloat(updateIcon, "rotation", 0, 90);
            aniIconAlpha = ObjectAnimator.ofFloat(updateIcon, "alpha", 1, 0);
        }

        //设置动画重复次数
        aniIconRotation.setRepeatCount(0);
        aniIconRotation.setRepeatMode(ObjectAnimator.RESTART);

        //设置动画重复次数
        aniIconAlpha.setRepeatCount(0);
        aniIconAlpha.setRepeatMode(ObjectAnimator.RESTART);

        switchAnimator = new AnimatorSet();
        switchAnimator.setDuration(500);
        switchAnimator.setInterpolator(new LinearInterpolator());
        switchAnimator.play(aniIconRotation).with(aniIconAlpha);
        // A new AnimatorSet is built for each run, so it carries no listeners from earlier runs.
        switchAnimator.removeAllListeners();
        switchAnimator.
                addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        UiUtils.setVisibility(updateIcon, View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (visible) {
                            UiUtils.setVisibility(updateIcon, View.VISIBLE);
                        } else {
                            UiUtils.setVisibility(updateIcon, View.GONE);
                        }
                    }
                });

        switchAnimator.start();
    }

    /**
     * hideView is the view that ends up visible. If it is already showing, it fades out, its text
     * and timer are updated, and it fades back in. Otherwise showView fades out and is set
     * invisible, and hideView fades in with the new text.
     */
    private void crossfadeGameInfo(final GameInfo gameInfo, final boolean isAccelerating,
                                   final View hideView, final View showView) {
        if (hideView.getVisibility() == View.VISIBLE) {
            UiUtils.fadeOut(hideView, fadeInAnim, new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    setGameNameText(gameInfo, isAccelerating);
                    updateAccelTimer(gameInfo, isAccelerating);

                    UiUtils.fadeIn(hideView, fadeOutAnim, null, 500);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            }, 500);
        } else {
            UiUtils.fadeOut(showView, fadeInAnim, new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    UiUtils.setVisibility(showView, View.INVISIBLE);

                    setGameNameText(gameInfo, isAccelerating);
                    updateAccelTimer(gameInfo, isAccelerating);

                    UiUtils.fadeIn(hideView, fadeOutAnim, null, 500);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            }, 500);
        }
    }

    private void cancelSwitchAnimation() {
        if (switchAnimator.isRunning()) {
            switchAnimator.end();
        }
    }

    /**
     * Shows the icon when the game's package is updatable and hides it otherwise.
     */
    private void refreshUpdateIcon(GameInfo gameInfo, boolean needUpdateSwitchAnim) {
        animateUpdateIcon(DisplayGameListManager.getInstance().isUpdatable(gameInfo.getPackageName()));
    }

    /**
     * Builds the name label. For an updatable game, it appends two spaces and the update tip, with
     * the tip colored, scaled to 0.8 and clickable. The result goes to the accelerating view or
     * the idle view.
     */
    private void setGameNameText(final GameInfo gameInfo, boolean isAccelerating) {
        String gameName = gameInfo.getAppLabel();

        SpannableString gameNameWithTip = null;
        if (DisplayGameListManager.getInstance().
                isUpdatable(gameInfo.getPackageName())) {

            String updateTip = getString(R.string.home_page_update_text);
            String gameNameWithUpdateTip = gameName + "  " + updateTip;

            gameNameWithTip = new SpannableString(gameNameWithUpdateTip);

            // The tip's range is found by searching the combined text. For example, name "Game"
            // and tip "Update" give start 6 and end 12.
            int start = gameNameWithUpdateTip.indexOf(updateTip);
            int end = start + updateTip.length();
            gameNameWithTip.setSpan(new ForegroundColorSpan
                    (activity.getResources().getColor(R.color.color_game_32)),
                    start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            gameNameWithTip.setSpan(new RelativeSizeSpan(0.8f), start, end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            gameNameWithTip.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View view) {
                    Statistic.reportEvent(activity, Statistic.Event.PAGE_HOMEPAGE_GAMEUPDATE, "word");
                    // The link does nothing while a start attempt is running.
                    if (accelProgressView == null) {
                        requestUpdatePermission(gameInfo.getPackageName());
                    }
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    ds.setColor(activity.getResources().getColor
                            (R.color.color_game_32));
                    ds.setUnderlineText(true);
                }
            }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // 加速界面
        if (isAccelerating) {
            // The movement method is what delivers clicks to the ClickableSpan.
            accelGameName.setMovementMethod(LinkMovementMethod.getInstance());
            accelGameName.setText(gameNameWithTip != null ? gameNameWithTip : gameName);
            accelGameName.setContentDescription(gameInfo.getPackageName());
        } else {// 准备加速界面
            noAccelGameInfo.setMovementMethod(LinkMovementMethod.getInstance());
            noAccelGameInfo.setText(gameNameWithTip != null ? gameNameWithTip : gameName);
            noAccelGameInfo.setContentDescription(gameInfo.getPackageName());
        }
    }

    /**
     * Records the package, then asks for the storage permissions. If they are granted, the game
     * list opens with the update extra; if denied, the denial dialog is shown.
     */
    private void requestUpdatePermission(@NonNull String packageName) {
        pendingUpdatePackage = packageName;
        PermissionChecker.getInstance().request(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new PermissionCallback() {

                    @Override
                    public void onGranted() {
                        GameListHelper.open(activity, "extra_to_update_game");
                    }

                    @Override
                    public void onDenied(String permission) {
                        PermissionChecker.showDeniedDialog(activity, false);
                    }
                });
    }

    /**
     * The timer is stopped first so it does not keep ticking from an old base. For an accelerating
     * game, the base is reset if the game asks for it, and each tick writes the elapsed time as
     * hh:mm:ss.
     */
    private void updateAccelTimer(GameInfo gameInfo, final boolean isAccelerating) {
        // 停止加速计时器
        accelTimer.stop();
        if (isAccelerating) {
            // 加速计时器
            if (gameInfo.needResetAccelTime()) {
                gameInfo.resetAccelTime();
            }
            final long base = gameInfo.getAccelBase();
            accelTimer.setBase(base);
            accelTimer.setOnChronometerTickListener(
                    new Chronometer.OnChronometerTickListener() {
                        @Override
                        public void onChronometerTick(Chronometer chronometer) {
                            // Seconds since the base on the elapsed-realtime clock; for example,
                            // 3725 is shown as 01:02:05.
                            long time = (SystemClock.elapsedRealtime() - base) / 1000;
                            accelTimer.setText(formatDuration(time));
                        }
                    });
            accelTimer.start();
        }
    }

    /**
     * Formats seconds as zero-padded hours, minutes and seconds, using the absolute value.
     * Example: 3725 gives 1 hour, leaving 125, then 2 minutes, leaving 5, so "01:02:05". Hours are
     * not capped at 24.
     */
    public static String formatDuration(long time) {
        if (time < 0) {
            time = -time;
        }

        long second;
        long minute;
        long hour;

        second = time;
        minute = 0;
        hour = 0;

        if (second >= 3600) {
            hour = second / 3600;
            second = second - hour * 3600;
        }
        if (second >= 60) {
            minute = second / 60;
            second = second - minute * 60;
        }

        return String.format(Locale.US, "%02d:%02d:%02d", hour, minute, second);
    }

    /**
     * 统计激活
     */
    static boolean checkActivation(Context context, int gameCount) {
        // The activated flag is read before activate() sets it. Only a call made while the flag
        // was unset reports activation with the game count bucket, stores the version code and
        // returns true.
        boolean activate = ConfigManager.getInstance().isActivated();
        ConfigManager cm = ConfigManager.getInstance();
        cm.activate();
        if (!activate) {
            Map<String, String> values = new HashMap<>(2);
            values.put("game_count", gameCountBucket(gameCount));
            Statistic.reportEvent(context, Statistic.Event.PROCESS_START_ACTIVATION, values);
            cm.setActivateVersionCode(AppUtils.getVersionCode(context));
            return true;
        }
        return false;
    }


    /**
     * Confirms stopping when it would also turn off the global VPN. If the net check has a
     * warning, a StopAccelDialog describes the current mode; otherwise a plain message is shown.
     * Confirming finishes the report, reports the duration and stops with the questionnaire
     * allowed.
     */
    private void showStopAccelDialog() {
        CommonDialog dialog;
        if (NetCheckController.hasWarning(activity, NetManager.getInstance(),
                ConfigManager.getInstance())) {
            dialog = new StopAccelDialog(activity);
            ((StopAccelDialog) dialog).updateContent(activity, ActivityAccelMode.getAccelMode());
        } else {
            dialog = new CommonDialog(activity);
            dialog.setMessage(R.string.dialog_stop_accel_continue_content);
        }
        dialog.setTitle(R.string.dialog_stop_accel_title);
        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                String reason;
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    AccReportRepository.getInstance().finishReport(getSelectedGame());
                    reportAccelDuration(activity);
                    onAccelStopped(true);
                    reason = "vpn off";
                } else {
                    reason = "vpn not off";
                }
                Statistic.reportEvent(activity,
                        Statistic.Event.ACCELERATE_STOP, reason);
            }
        };
        dialog.setPositiveButton(R.string.dialog_stop_accel_button_do_stop, clickListener);
        dialog.setNegativeButton(R.string.button_cancel, clickListener);
        dialog.show();
    }

    /**
     * Stops acceleration of the selected game. It may close the VPN, restores the start buttons,
     * clears the game's flag, and then shows the questionnaire or the report banner. A new user's
     * incomplete task may advance.
     */
    private void onAccelStopped(boolean showDialog) {

        GameInfo gameInfo = getSelectedGame();
        String gameName;
        long duration;
        if (gameInfo != null) {
            gameName = gameInfo.getAppLabel();
            duration = gameInfo.getAccelDuration();
        } else {
            duration = 0L;
            gameName = "";
        }

        // Checked before updateGameAccelState(false) clears the game's flag. With at most one
        // accelerating game, this game is the last one using the VPN.
        if (gameInfo != null &&
                gameInfo.isGlobalVpn() && // 全局 VPN
                gameInfo.isAccelerating() && // 加速中
                GameDataObserver.getInstance().getAcceleratingCount() <= 1 && // 加速中的游戏不超过一个
                VpnOperator.isRunning()) {
            VpnOperator.close(VPNGlobalDefines.CloseReason.STOP_ACCEL);
        }
        gameScrollView.setScrollingEnabled(true);
        accelerating = false;
        setStartButtons(true);
        updateGameAccelState(false);
        if (showDialog) {
            ConfigManager configManager = ConfigManager.getInstance();
            // The questionnaire shows once, and only when the stored activation version code
            // matches the running version; otherwise the report banner is shown.
            if (!configManager.isHasShowQuestionnaire() &&
                    configManager.matchesActivateVersionCode(AppUtils.getVersionCode(activity))) {
                configManager.setHasShowQuestionnaire(true);
                QuestionnaireDialog.showQuestionnaire(activity, gameName, duration);
            } else {
                scheduleHideReport();
            }
        } else {
            scheduleHideReport();
        }

        boolean taskOk = NewUserTaskDialogs.isTaskAchieved(newUserTaskRecord);

        // 当前任务不是未完成状态时不做处理
        if (newUserTaskRecord != null &&
                !NewUserTaskRecords.NewUserTaskState.NEW_USER_TASK_STATE_INCOMPLETE.equals(newUserTaskRecord.getState())) {
            return;
        }
        if (taskOk) {
            newUserTaskRecord.addAccelCount();
            newUserTaskRecord.save();
            showNewUserTaskDialog();
        }
    }

    /**
     * With the switch animation, the accelerating and idle views crossfade. Without it, the text
     * and timer are set directly and visibility is swapped at once.
     */
    public void updateGameView(final GameInfo gameInfo, boolean needUpdateSwitchAnim) {
        final boolean isAccelerating = gameInfo.isAccelerating();

        if (needUpdateSwitchAnim) {
            if (isAccelerating) {
                crossfadeGameInfo(gameInfo, true, accelGameInfoLayout, noAccelGameInfo);
            } else {// 准备加速界面
                crossfadeGameInfo(gameInfo, false, noAccelGameInfo, accelGameInfoLayout);
            }
        } else {

            setGameNameText(gameInfo, isAccelerating);
            updateAccelTimer(gameInfo, isAccelerating);

            if (isAccelerating) {
                UiUtils.setVisibility(accelGameInfoLayout, View.VISIBLE);
                UiUtils.setVisibility(noAccelGameInfo, View.INVISIBLE);
            } else {// 准备加速界面

                UiUtils.setVisibility(accelGameInfoLayout, View.INVISIBLE);
                UiUtils.setVisibility(noAccelGameInfo, View.VISIBLE);
            }

        }

    }


    /**
     * Out-of-range indexes scroll back to position 0 and change nothing else. Otherwise the game's
     * accelerating flag decides the buttons and background animation, and the name, timer and
     * update icon follow.
     */
    private void selectGameAt(int index, boolean needUpdateSwitchAnim) {

        final GameDataObserver observer = GameDataObserver.getInstance();

        // 在移除游戏后(或其它原因)selectedGameIndex可能数组越界
        if (index < 0 || index >= observer.getCount()) {
            gameScrollView.scrollToPosition(0);
            return;
        }

        GameInfo gameInfo = observer.getGame(index);

        // 更新加速状态
        accelerating = gameInfo.isAccelerating();
        if (accelerating) {
            setStartButtons(false);
            setBackgroundAnim(true);
        } else {
            setStartButtons(true);
            setBackgroundAnim(false);
        }

        // 更新游戏名字，加速
        updateGameView(gameInfo, needUpdateSwitchAnim);

        refreshUpdateIcon(gameInfo, needUpdateSwitchAnim);
    }

    /**
     * While a progress view exists, both the start button and the stop/start-game group are hidden
     * and disabled. Otherwise exactly one of them is shown and enabled.
     */
    private void setStartButtons(boolean visible) {
        if (accelProgressView == null) {
            UiUtils.setVisibility(startAccelButton, visible ? View.VISIBLE : View.INVISIBLE);
            startAccelButton.setEnabled(visible);
            UiUtils.setVisibility(accAndStartLayout, visible ? View.INVISIBLE : View.VISIBLE);
            accAndStartLayout.setEnabled(!visible);
        } else {
            UiUtils.setVisibility(startAccelButton, View.INVISIBLE);
            startAccelButton.setEnabled(false);
            UiUtils.setVisibility(accAndStartLayout, View.INVISIBLE);
            accAndStartLayout.setEnabled(false);
        }
    }

    /**
     * After 2000 ms, the game is launched and scrolling is re-enabled; gameStarting blocks manual
     * start-game clicks until then. After 5000 ms, the success event for the game's region is
     * reported and a toast is shown.
     */
    private void showAccelStarted(@NonNull final Context context, @NonNull final GameInfo game) {
        gameStarting = true;
        accAndStartLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                gameStarting = false;
                gameScrollView.setScrollingEnabled(true);
                ApkInstaller.startGame(activity, game.getPackageName());
            }
        }, 2000);
        accAndStartLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (game.getGameKind().equals(RegionType.FOREIGN)) {
                    Statistic.reportEvent(context, Statistic.Event.GAME_ACCELERATE_OVERSEAS_SUCCEED);
                } else {
                    Statistic.reportEvent(context, Statistic.Event.GAME_ACCELERATE_DOMESTIC_SUCCEED);
                }
                UiUtils.showToast(context.getString(R.string.toast_accelerating), 0);
            }
        }, 5000);
    }

    /**
     * When resumed, the background animation runs only if the selected game, checked against the
     * list bounds, is accelerating.
     */
    private void updateBackgroundAnim(boolean isFragmentResumed) {
        if (!isFragmentResumed) {
            setBackgroundAnim(false);
        } else {
            if (accelerating) {
                final GameDataObserver observer = GameDataObserver.getInstance();
                // 当选择的游戏被删除时，selectedGameIndex 可能已超出列表范围
                if (selectedGameIndex < 0 || selectedGameIndex >= observer.getCount()) {
                    gameScrollView.scrollToPosition(0);
                    return;
                }
                GameInfo gameInfo = observer.getGame(selectedGameIndex);
                setBackgroundAnim(gameInfo.isAccelerating());
            } else {
                setBackgroundAnim(false);
            }
        }
    }

    /**
     * Starts or stops the frame animation only when its state actually changes, showing the
     * background while it runs.
     */
    private void setBackgroundAnim(boolean start) {
        if (activity == null || accAnimBg == null || accAnimDrawable == null) {
            return;
        }

        boolean isPlaying = accAnimDrawable.isRunning();
        if (start && !isPlaying) {
            accAnimBg.setVisibility(View.VISIBLE);
            accAnimDrawable.start();
        } else if (!start && isPlaying) {
            accAnimDrawable.stop();
            accAnimBg.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Recomputes the new-user task only when the user id really changed; a null VipInfo clears the
     * stored id.
     */
    public void onUserIdChanged(VipInfo vipInfo) {
        if (isSameUser(vipInfo, this.currentUserId)) {
            return;
        }
        this.currentUserId = (vipInfo == null) ? null : vipInfo.getUserId();
        refreshNewUserTask();
    }

    /**
     * Null when the current item cannot be resolved to a game in the list.
     */
    @Nullable
    private GameInfo getSelectedGame() {
        return isSelectedValid() ? GameDataObserver.getInstance().getGame(selectedGameIndex) : null;
    }

    /**
     * Besides checking, it re-syncs selectedGameIndex to the game shown at the scroll view's
     * current item, so later calls read the right index.
     */
    private boolean isSelectedValid() {
        int resolvedIndex = this.resolveSelectedIndex();
        if (resolvedIndex < 0) {
            return false;
        }
        if (selectedGameIndex != resolvedIndex) {
            selectedGameIndex = resolvedIndex;
        }
        return true;
    }


    /**
     * Null when the package is not installed.
     */
    @Nullable
    private ApplicationInfo getAppInfo(String packageName) {
        try {
            return activity.getPackageManager().getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Sets the game's flag and saves the observer when the accel record changed. The icon at the
     * current item is then rebound and the selection refreshed.
     */
    private void updateGameAccelState(boolean accel) {
        if (!isSelectedValid()) {
            return;
        }
        GameDataObserver observer = GameDataObserver.getInstance();
        GameInfo gameInfo = observer.getGame(selectedGameIndex);
        gameInfo.setAccelerating(accel, true);
        if (observer.updateAccelRecord(gameInfo, System.currentTimeMillis())) {
            observer.save();
        }
        if (updateGameIconView(gameScrollView.getCurrentItem(), gameInfo.getPackageName(), gameInfo.getServerLocation())) {
            selectGameAt(selectedGameIndex, false);
        }
    }

    /**
     * Returns -1 when there is no scroll view, no holder, or a holder without a game package.
     * Otherwise it returns the game's index in GameDataObserver, found by package and server
     * location.
     */
    private int resolveSelectedIndex() {

        if (gameScrollView == null) {
            return -1;
        }
        GameIconAdapter.GameIconHolder holder = (GameIconAdapter.GameIconHolder)
                gameScrollView.a(gameScrollView.getCurrentItem());
        if (holder == null) {
            return -1;
        }
        GameInfo gameInfo = holder.getGame();
        if (gameInfo == null || TextUtils.isEmpty(gameInfo.getPackageName())) {
            return -1;
        }
        return GameDataObserver.getInstance().indexOf(gameInfo.getPackageName(),
                gameInfo.getServerLocation());
    }

    /**
     * Asks for the update only when the selected game is still updatable.
     */
    private void openGameUpdate() {
        GameInfo gameInfo = getSelectedGame();
        if (gameInfo != null && DisplayGameListManager.getInstance().isUpdatable(gameInfo.getPackageName())) {
            requestUpdatePermission(gameInfo.getPackageName());
        }
    }

    /**
     * Reports the mode entry from the front page and opens the mode screen; it does nothing
     * without an activity.
     */
    private void openModeSelection() {
        Activity cx = activity;
        if (cx == null) {
            return;
        }
        clickReporter.report(cx, "mode click");
        Statistic.reportEvent(this.activity, Statistic.Event.PAGE_MODE_IN, "frontpage");
        Statistic.reportEvent(this.activity, Statistic.Event.PAGE_MODE_IN_FRONTPAGE);
        UiUtils.startActivity(this.activity, ActivityAccelMode.class);
    }

    /**
     * Asks before accelerating while downloads are running. Yes continues to the tutorial check;
     * no or a cancel only reports "no" and shows the continue-download toast.
     */
    private void showDownloadAccelDialog(final Activity activity) {
        CommonDialog dialog = new CommonDialog(activity);
        dialog.setTitle(R.string.dialog_accel_game_when_download_title);
        dialog.setMessage(R.string.dialog_accel_game_when_download_message);
        dialog.setPositiveButton(R.string.btn_accel_positive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Statistic.reportEvent(activity,
                        Statistic.Event.GAME_EDITGAME_DOWNLOAD_ACCELERATE_PROMPT, "yes");
                dialog.dismiss();
                UiUtils.showToastRes(R.string.toast_continue_download);
                checkTutorialThenAccel(activity);
            }
        });
        dialog.setNegativeButton(R.string.btn_accel_negative, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onDownloadAccelDeclined(dialog, activity);
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                onDownloadAccelDeclined(dialog, activity);
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private void onDownloadAccelDeclined(DialogInterface dialog, Activity activity) {
        Statistic.reportEvent(activity,
                Statistic.Event.GAME_EDITGAME_DOWNLOAD_ACCELERATE_PROMPT, "no");
        dialog.dismiss();
        UiUtils.showToastRes(R.string.toast_continue_download);
    }

    /**
     * Ends the mode hint and closes any VIP notice, cancelling its task, even when the click then
     * does nothing. Starting needs no acceleration in progress and a valid selection; active
     * downloads add a confirmation first.
     */
    public void onAccelClick(Context context) {
        // 取消加速模式提示动画
        resetAccMode();
        if (vipExpireNotify.getVisibility() == View.VISIBLE) {
            Statistic.reportEvent(getContext(), Statistic.Event.SERVICE_SMALLPROMPT_CLOSE, "accelerate");
            vipExpireNotify.setVisibility(View.GONE);
            TaskScheduler.getInstance().cancelTask();
        }
        clickReporter.report(context, "accelerate click");

        if (accelerating) { //正在加速
            return;
        }

        if (!isSelectedValid()) {
            return;
        }

        if (DownloadManager.getDownloadingCount() > 0) {
            showDownloadAccelDialog(activity);
        } else {
            checkTutorialThenAccel(context);
        }
    }

    /**
     * Ignored unless accelerating. Stopping the last global-VPN game goes through the confirmation
     * dialog; any other game stops at once, with its report stopped and uploaded.
     */
    private void onStopAccelClick(Context context) {
        if (!accelerating) {
            return;
        }
        GameInfo gameInfo = getSelectedGame();
        if (gameInfo != null && gameInfo.isGlobalVpn() &&
                GameDataObserver.getInstance().getAcceleratingCount() == 1) {
            showStopAccelDialog();
            return;
        }
        AccReportRepository.getInstance().stopReport(gameInfo);
        reportAccelDuration(context);
        Statistic.reportEvent(context,
                Statistic.Event.ACCELERATE_STOP, "vpn not off");
        onAccelStopped(false);

        AccReportRepository.getInstance().uploadReport();
    }

    /**
     * The hint shows once per pretreatment unless the "acclHint" dialog was already shown;
     * confirming it continues the start.
     */
    private void checkTutorialThenAccel(final Context context) {
        if (!accelPretreatment.isHintShown() &&
                !ActivityMyOperate.isDialogShown(context, "acclHint")) {
            accelPretreatment.showHint(activity, new AccelPretreatment.HintCallback() {
                @Override
                public void onConfirm() {
                    startAccelFlow();
                }

            });
        } else {
            startAccelFlow();
        }
    }

    /**
     * If a tutorial is needed, the prompt offers it, and choosing it opens the tutorial instead of
     * starting; otherwise acceleration starts with the application context.
     */
    private void startAccelFlow() {
        if (AccelPretreatment.needTutorial(activity.getApplicationContext())) {
            AccelPretreatment.Callback callback = new AccelPretreatment.Callback() {
                @Override
                public void onTutorial() {
                    UiUtils.startActivityWithSource(activity, ActivityTutorial.class, modeTutorialExtraKey);
                }

                @Override
                public void onContinue() {
                    doAccel(activity.getApplicationContext());
                }
            };
            AccelPretreatment.showTutorialPrompt(activity, callback);
        } else {
            doAccel(activity.getApplicationContext());
        }
    }

    /**
     * Records the game being started for switch statistics. Scrolling and the start button are
     * locked, and the start statistics are reported, only when tryStartAccel accepted the start.
     */
    private void doAccel(Context context) {
        // 记录最后加速的游戏
        packageNameStore.update(context, selectedGameIndex);
        if (tryStartAccel()) {
            gameScrollView.setScrollingEnabled(false);
            startAccelButton.setEnabled(false);
            StatisticUtils.reportStartAccel(context, StatisticUtils.StartAccelWay.MAIN_PAGE);
            GameInfo gameInfo = getSelectedGame();
            StatisticUtils.reportActivation(context,
                    (gameInfo != null) ? gameInfo.getGameName() : null);
        }
    }

    /**
     * Reports the start events for the selected game. LTE acceleration without WiFi shows the
     * BEFORE tip and returns false; otherwise the pretreatment starts acceleration and the method
     * returns true.
     */
    private boolean tryStartAccel() {
        if (!isSelectedValid()) {
            return false;
        }

        GameInfo gameInfo = GameDataObserver.getInstance().getGame(selectedGameIndex);
        String gameName = gameInfo.getGameName();

        final Activity activity = this.activity;
        Statistic.reportEvent(activity,
                Statistic.Event.GAME_ACCELERATE_START, gameName);
        Statistic.Event child = (gameInfo.getGameKind() == RegionType.FOREIGN)
                ? Statistic.Event.GAME_ACCELERATE_OVERSEAS
                : Statistic.Event.GAME_ACCELERATE_DOMESTIC;
        Statistic.reportEvent(activity, child);
        // 统计游戏加速
        StatisticUtils.reportGameAccelerate(activity,
                gameInfo.getPackageName(), gameName, gameInfo.getAddSource());
        // 判断是否是 LTE 加速，如果是，显示下网络提示
        if (gameInfo.isLteAccel() && !NetManager.getInstance().isWifi()) {
            NetworkSwitchDialog.showTip(activity, NetworkSwitchDialog.Kind.BEFORE);
            return false;
        }
        accelPretreatment.startAccel();
        return true;
    }

    /**
     * Counts the games flagged as accelerating and stores that number.
     */
    private void saveAccelCount() {
        final int accelerateSize = countAccelerateGame();
        // 保存加速游戏数量
        ConfigManager.getInstance().setAccelerateQuantity(getClientSource(), accelerateSize);
    }

    private int countAccelerateGame() {
        int result = 0;
        List<GameInfo> gameInfos = GameDataObserver.getInstance().getGames();
        for (GameInfo gameInfo : gameInfos) {
            if (gameInfo.isAccelerating()) {
                result++;
            }
        }
        return result;
    }

    /**
     * Buckets the selected game's accel duration. Example: 400 is above 300 and at most 600, so it
     * reports "(5min,10min]".
     */
    private void reportAccelDuration(Context context) {
        if (!isSelectedValid()) {
            return;
        }

        GameInfo gameInfo = GameDataObserver.getInstance().getGame(selectedGameIndex);
        long duration = gameInfo.getAccelDuration();
        String compareResult;

        if (duration <= 120) {
            compareResult = "<=2min";
        } else if (duration <= 300) {
            compareResult = "(2min,5min]";
        } else if (duration <= 600) {
            compareResult = "(5min,10min]";
        } else if (duration <= 1800) {
            compareResult = "(10min,30min]";
        } else if (duration <= 7200) {
            compareResult = "(30min,120min]";
        } else {
            compareResult = ">120min";
        }
        Statistic.reportEvent(context, Statistic.Event.GAME_ACCELERATE_DURATION, compareResult);
    }

    /**
     * A mode change updates the label and recomputes the new-user task.
     */
    public void onAccelModeChanged() {
        updateAccelModeText(ActivityAccelMode.getAccelMode());
        refreshNewUserTask();
    }

    /**
     * Clears the record, loads it again only for a new user, rebuilds the checker from the login
     * state, new-user flag and A/B scheme, then runs the check.
     */
    public void refreshNewUserTask() {
        newUserTaskRecord = null;
        UserInfo userInfo = UserSession.getInstance().getUserInfo();
        boolean isNewUser;
        if (userInfo != null && Identify.isNewUser(userInfo.getUserState())) {
            isNewUser = true;
        } else {
            isNewUser = false;
        }
        DebugFlags.log("DalvolinUser",
                userInfo == null ? "NewTask : userInfo == null"
                        : String.format("NewTask : user state = %d, is new user = %s",
                        Integer.valueOf(userInfo.getUserState()), Boolean.valueOf(isNewUser)));
        if (isNewUser) {
            newUserTaskRecord = NewUserTaskRecords.getRecord(activity, AccountManager.getInstance().getUserId());
        }
        newUserChecker = NewUserTaskChecker.create(AccountManager.isLoggedIn(), isNewUser,
                ABTestManager.getSelectedScheme(), newUserTaskRecord, null);
        runNewUserTaskCheck();
    }

    /**
     * Needs both a checker and a record; the dialog checker is created once and reused.
     */
    private void runNewUserTaskCheck() {
        if (newUserChecker == null) {
            return;
        }
        if (newUserTaskRecord == null) {
            return;
        }
        if (taskChecker == null) {
            taskChecker = new NewUserTaskDialogs.Checker(newUserTaskListener);
        }
        DebugFlags.log("DalvolinUser", "NewTask : checker.doExecute()");
        taskChecker.check(newUserTaskRecord.getState());
    }

    private void showNewUserTaskDialog() {
        NewUserTaskDialogs.showTaskDialog(activity, newUserTaskRecord, newUserTaskListener);
    }

    /**
     * isDestroyed is queried only on API 17 and later; older versions rely on isFinishing alone.
     */
    @TargetApi(17)
    private boolean isActivityGone() {
        return (Build.VERSION.SDK_INT >= 17 ? activity.isDestroyed() : false) || activity.isFinishing();
    }

    /**
     * -1 leaves the label unchanged; 0 selects the ordinary text, 1 the stable text, and any other
     * value the athletics text. The text is set only when it differs.
     */
    private void updateAccelModeText(int mode) {
        if (mode != -1) {
            String text = UiUtils.getString(getContext(),
                    mode == 0 ? R.string.view_accel_mode_ordinary
                            : mode == 1 ? R.string.view_accel_mode_stable
                            : R.string.view_accel_mode_athletics);
            if (!accelModeText.getText().equals(text)) {
                accelModeText.setText(text);
            }
        }
    }

    /**
     * Recreates a missing pretreatment and reports it before use. VPN request codes go to the
     * running progress view, and every result is also passed to the Tencent SDK.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (accelPretreatment == null) {
            initAccelPretreatment();
            CrashReporter.report(new Throwable("FragmentMain onActivityResult startAccelPretreatment is null"));
        }
        accelPretreatment.onActivityResult(requestCode);
        if (null != accelProgressView && VpnOperator.isVpnRequestCode(requestCode)) {
            accelProgressView.onActivityResult(requestCode, resultCode);
        }

        Tencent.onActivityResultData(requestCode, resultCode, data, null);
    }

    /**
     * Parses comma-separated name=value entries. Example: "Delay=50,Accel=20" gives delay 50 and
     * percent 20, so it returns {"50", "62"}, where 50*100/(100-20) = 62. A Delay entry must come
     * before the Accel entry; otherwise delayTime is still 0 and the result is null.
     */
    @Nullable
    public static String[] parseAccelParams(@Nullable String accelString) {
        if (TextUtils.isEmpty(accelString)) {
            return null;
        }
        String[] paramStrings = accelString.split(",");
        if (paramStrings.length == 0) {
            return null;
        }
        int delayTime = 0;
        String[] result = new String[2];
        for (String paramEntry : paramStrings) {
            if (paramEntry.contains("Delay")) {
                String[] delayItems = paramEntry.split("=");
                if (delayItems.length <= 1 ||
                        TextUtils.isEmpty(delayItems[1])) {
                    continue;
                }
                try {
                    delayTime = Integer.parseInt(delayItems[1]);
                } catch (NumberFormatException e) {
                    Log.e("FragmentMain", "Parse delay time after accel failed ! " + e.getMessage());
                    return null;
                }

                // A negative delay returns the no_network marker at once, with the second slot
                // left null.
                if (delayTime < 0) {
                    //直接返回
                    result[0] = "no_network";
                    break;
                }

                result[0] = "" + delayTime;
                continue;
            }

            if (!paramEntry.contains("Accel")) {
                continue;
            }

            String[] accelPercentString = paramEntry.split("=");
            int percent;
            try {
                percent = Integer.parseInt(accelPercentString[1]);
            } catch (NumberFormatException e) {
                Log.e("FragmentMain", "Parse accel percent value failed ! " + e.getMessage());
                return null;
            }
            if (delayTime <= 0 || percent < 0) {
                return null;
            }
            // Delays above 460 are capped to 460 before the before-value is computed.
            if (delayTime > 460) {
                result[0] = 460 + "";
                delayTime = 460;
            }
            // A percent of 0 is replaced by a random value from 20 to 60.
            if (percent == 0) {
                percent = randomRange(20, 60);
            }
            result[1] = "" + delayTime * 100 / (100 - percent);
        }

        return result;

    }

    /**
     * nextInt(max) gives 0 to max-1, and the modulo by max-min+1 folds that into 0 to max-min. For
     * 20 and 60, the result therefore lies between 20 and 60.
     */
    private static int randomRange(int min, int max) {
        Random random = new Random();
        return random.nextInt(max) % (max - min + 1) + min;
    }

    /**
     * Queues the snackbar at its priority. A forced call needs gameUpdateRequested; an unforced
     * one needs no snackbar currently showing. The task finishes itself on every path except a
     * shown snackbar.
     */
    public void showGameUpdateSnack(final boolean forceShow) {
        if (gameUpdateSnackShown) {
            return;
        }

        if (!isFragmentVisible()) {
            snackPending = true;
            return;
        }

        snackPending = false;
        TaskScheduler.getInstance().addTask(new PriorityTask(TaskPriority.GAME_UPDATE_SNACK_BAR) {
            @Override
            public void execute() {
                if (gameUpdateSnackShown) {
                    TaskScheduler.getInstance().finishTask();
                    return;
                }
                if ((forceShow && gameUpdateRequested)
                        || (!forceShow && !SnackBarUtils.isShowing())) {
                    ShortcutDispatcher.getInstance().queryUpdatableCount(activity, new ShortcutDispatcher.Callback() {
                        @Override
                        public void onResult(int gameCount) {
                            if (gameCount > 0 && coordinatorLayout != null) {
                                SnackBarUtils.showGameUpdateSnackBar(new WeakReference<Activity>(activity),
                                        gameCount, coordinatorLayout, -1);
                                gameUpdateSnackShown = true;
                            } else {
                                TaskScheduler.getInstance().finishTask();
                            }
                        }
                    });
                } else {
                    TaskScheduler.getInstance().finishTask();
                }
            }
        });
    }

    /**
     * Enables the forced update snackbar offered after the login and notice snackbars close.
     */
    public void setGameUpdatePending() {
        gameUpdateRequested = true;
    }

    /**
     * Queues each VIP notice only when its pending flag is set and the scheduler does not already
     * hold that task, so repeated resumes do not add duplicates.
     */
    private void refreshVipNotifications() {
        boolean vipExpired = VipEventCenter.getInstance().isVipExpiredPending();
        boolean vipExpirePending = TaskScheduler.getInstance().hasTask(TaskPriority.VIP_EXPIRED);
        boolean vipOneDay = VipEventCenter.getInstance().isVipOneDayPending();
        boolean vipOneDayPending = TaskScheduler.getInstance().hasTask(TaskPriority.VIP_ONE_DAY_EXPIRE);

        if (vipExpired && !vipExpirePending) {
            // vip 到期
            scheduleVipExpired();
        }

        if (vipOneDay && !vipOneDayPending) {
            // vip 明天到期
            scheduleVipOneDay();
        }
    }

    /**
     * When run, shows the expired dialog only for a logged-in non-VIP user. The pending flag is
     * cleared either way.
     */
    private void scheduleVipExpired() {
        TaskScheduler.getInstance().addTask(new PriorityTask(TaskPriority.VIP_EXPIRED) {
            @Override
            public void execute() {
                boolean vipExpired = VipEventCenter.getInstance().isVipExpiredPending();
                if (vipExpired) {
                    if (AccountManager.isLoggedIn() &&
                            !Identify.isVip()) {
                        showVipExpired();
                    } else {
                        TaskScheduler.getInstance().finishTask();
                    }
                    VipEventCenter.getInstance().clearVipExpired();
                } else {
                    TaskScheduler.getInstance().finishTask();
                }
            }
        });
    }

    /**
     * Shows the one-day tip for a logged-in VIP whose parsed expiry is positive and earlier than
     * now plus one day. For example, expiry 20 hours from now qualifies and 30 hours does not. The
     * pending flag is cleared either way.
     */
    private void scheduleVipOneDay() {
        TaskScheduler.getInstance().addTask(new PriorityTask(TaskPriority.VIP_ONE_DAY_EXPIRE) {
            @Override
            public void execute() {
                boolean vipOneDay = VipEventCenter.getInstance().isVipOneDayPending();
                if (vipOneDay) {
                    String expire = Identify.getVipExpireTime();
                    long expireTime = DateUtils.parseTime(expire, "yyyy-MM-dd HH:mm:ss");
                    if (AccountManager.isLoggedIn() &&
                            Identify.isVip() &&
                            expireTime > 0 && DateUtils.addDays(System.currentTimeMillis(), 1) > expireTime) {
                        showVipOneDayTip();
                    } else {
                        TaskScheduler.getInstance().finishTask();
                    }
                    VipEventCenter.getInstance().clearVipOneDay();
                } else {
                    TaskScheduler.getInstance().finishTask();
                }
            }
        });
    }


    /**
     * Fades the notice in and, after 5000 ms, fades it out if it is still visible and the activity
     * is alive. The task is then finished whether or not a hide happened. The user id and expiry
     * are stored as notified.
     */
    private void showVipOneDayTip() {
        Animation animation = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in);
        vipExpireNotify.startAnimation(animation);
        vipExpireNotify.setVisibility(View.VISIBLE);
        vipExpireNotify.postDelayed(new Runnable() {
            @Override
            public void run() {

                if (!isActivityGone() &&
                        vipExpireNotify.getVisibility() == View.VISIBLE) {
                    Statistic.reportEvent(getContext(), Statistic.Event.SERVICE_SMALLPROMPT_CLOSE, "auto");

                    Animation animation = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out);
                    vipExpireNotify.startAnimation(animation);
                    vipExpireNotify.setVisibility(View.GONE);
                }

                TaskScheduler.getInstance().finishTask();
            }
        }, 5000);

        ConfigManager.getInstance().setVipOneDayNotified(AccountManager.getInstance().getUserId(), Identify.getVipExpireTime());
    }

    /**
     * Shows the expired dialog and stores the user id and expiry as notified.
     */
    private void showVipExpired() {
        Statistic.reportEvent(getContext(), Statistic.Event.SERVICE_VIPEXPIRED);
        new VipExpiredDialog(getActivity()).show();
        ConfigManager.getInstance().setVipExpiredNotified(AccountManager.getInstance().getUserId(), Identify.getVipExpireTime());
    }

    /**
     * 隐藏View
     */
    private void hideViewUp(View v, int duration) {
        // Slides the view up by its own height and sets it GONE at the end.
        ViewCompat.animate(v)
                .translationY(-v.getHeight())
                .setInterpolator(new FastOutSlowInInterpolator())
                .setDuration(duration)
                .setListener(new ViewPropertyAnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(View view) {
                    }

                    @Override
                    public void onAnimationEnd(View view) {
                        view.setVisibility(View.GONE);
                    }
                })
                .start();
    }

    /**
     * 显示View
     */
    private void showViewDown(View v, int duration) {
        // Places the view one height above its slot, makes it visible when the animation starts,
        // and slides it down into place.
        ViewCompat.setTranslationY(v, -v.getHeight());
        ViewCompat.animate(v)
                .translationY(0)
                .setInterpolator(new FastOutSlowInInterpolator())
                .setDuration(duration)
                .setListener(new ViewPropertyAnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(View view) {
                        view.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(View view) {
                    }
                })
                .start();
    }

    /**
     * 汇报 "关闭原因"
     */
    private void reportCloseReason(Context context, String reason) {
        // Reports whether the report banner was closed by swipe, auto-hide or opening the report.
        Map<String, String> createValues = new HashMap<>(1);
        createValues.put("closeReason", reason);
        Statistic.reportEvent(context, Statistic.Event.ACCELERATION_REPORT_BEFORE_PROMPT_INAPP, createValues);
    }

    /**
     * Shows the report banner only when a latest report exists, and hides it again after 8000 ms.
     * Removing the pending hide first restarts the delay, so a second call 5000 ms later keeps the
     * banner up until 8000 ms after that call.
     */
    public void scheduleHideReport() {
        if (hideReportRunnable == null) {
            hideReportRunnable = new Runnable() {
                @Override
                public void run() {
                    if (!isActivityGone() &&
                            accelReportNotify.getVisibility() == View.VISIBLE) {
                        hideViewUp(accelReportNotify, 350);
                        reportCloseReason(getContext(), "auto");
                    }
                }
            };
        }
        if (accelReportNotify != null &&
                AccReportRepository.getInstance().getLatestReport() != null) {
            accelReportNotify.removeCallbacks(hideReportRunnable);
            showViewDown(accelReportNotify, 350);
            accelReportNotify.postDelayed(hideReportRunnable, 8000);
        }
    }

    /**
     * Marks each VIP event pending and queues its task directly, without the duplicate check used
     * in refreshVipNotifications.
     */
    private class VipStatusListener implements VipEventCenter.Listener {

        @Override
        public void onVipExpired() {
            VipEventCenter.getInstance().markVipExpired();
            scheduleVipExpired();
        }

        @Override
        public void onVipOneDayExpire() {
            VipEventCenter.getInstance().markVipOneDay();
            scheduleVipOneDay();
        }

        @Override
        public void onVipChanged() {
        }

    }

    /**
     * Receives the JosApps update check result. When the intent carries update info, the update
     * dialog is shown on the activity, which is held only through a WeakReference; the other
     * callbacks do nothing.
     */
    private static class AppUpdateCallback implements CheckUpdateCallBack {

        private WeakReference<Activity> activityRef;

        private AppUpdateCallback(Activity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onUpdateInfo(Intent intent) {
            Activity activity = activityRef.get();
            if (intent == null || activity == null) {
                return;
            }

            int status = intent.getIntExtra("status", -1);
            int failCause = intent.getIntExtra("failcause", -1);
            intent.getStringExtra("failreason");
            boolean isExit = intent.getBooleanExtra("compulsoryUpdateCancel", false);
            intent.getIntExtra("buttonstatus", -1);
            Serializable object = intent.getSerializableExtra("updatesdk_update_info");
            if (object instanceof ApkUpgradeInfo) {
                ApkUpgradeInfo info = (ApkUpgradeInfo) object;
                JosApps.getAppUpdateClient(activity).showUpdateDialog(activity, info, false);
                Log.d("FragmentMain",
                        "onUpdateInfo status: " + status
                                + ",failcause: " + failCause
                                + ",isExit: " + isExit
                                + ",updateInfo: " + object.toString());
            }
        }

        @Override
        public void onMarketInstallInfo(Intent intent) {

        }

        @Override
        public void onMarketStoreError(int i) {

        }

        @Override
        public void onUpdateStoreError(int i) {

        }
    }

}
