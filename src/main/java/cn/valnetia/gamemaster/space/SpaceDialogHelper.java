/*
 * Decides whether the space guide dialog, the Meizu dialog, the Google login dialog and the
 * introduce page may be shown, using server config from SundryConfigLoader and show history from
 * SpaceGamePersistent. A static spacePageDisplayed flag, written only by updateDisplayState, gates
 * both showGuideDialog and showMeizuDialog, so updateDisplayState must run before them or they
 * return false. It also registers a receiver for the sandbox's Google login result broadcast and
 * passes each result to GoogleLoginStatistics. All logging goes through helpers that share one
 * tag.
 */
package cn.valnetia.gamemaster.space;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import accel.AccelManager;
import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.data.SundryConfigLoader;
import cn.valnetia.gamemaster.space.bean.SpaceAdConfig;
import cn.valnetia.gamemaster.space.bean.SpaceGamePersistent;
import cn.valnetia.gamemaster.space.bean.SpaceGames;
import cn.valnetia.gamemaster.space.bean.SpaceSundryConfig;
import cn.valnetia.gamemaster.space.portal.SpaceProclamationTask;
import cn.valnetia.gamemaster.space.view.GoogleLoginGuideDialog;
import cn.valnetia.gamemaster.space.view.MeizuGuideDialog;
import cn.valnetia.gamemaster.space.view.SpaceGuideDialog;
import cn.valnetia.gamemaster.ui.ActivityMain;
import cn.valnetia.gamemaster.ui.ActivityWeb;

import com.brisario.viewcommon.utils.ViewUtil;
import com.dalvolin.common.DalvolinLog;
import com.dalvolin.common.utils.DeviceCheck;
import com.dalvolin.common.utils.DeviceUtils;
import com.dalvolin.common.utils.ExceptionUtils;
import com.dalvolin.common.utils.StringUtils2;
import com.dalvolin.common.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

public class SpaceDialogHelper {

    public static final String DETAIL_SPACE_SOURCE = "game_detail_space";

    private static final String TAG_SPACE = "DalvolinSpace";

    /**
     * Channel names that count as official for isOfficialChannel; the static block fills it once,
     * and after that it is only read.
     */
    private static final List<String> officialChannels = new ArrayList<>();

    // 谷歌登录广播
    public static final String ACTION_GOOGLE_LOGIN_RESULT = "SANDBOX_BROADCAST_GOOGLE_LOGIN_RESULT";

    // 空间页面是否展示
    private static boolean spacePageDisplayed;

    static {
        officialChannels.add("g_gray");
        officialChannels.add("g_official_m");
        officialChannels.add("g_official_c");
    }

    /**
     * 校验并展示空间引导弹窗
     */
    public static boolean showGuideDialog(@Nullable Activity activity, @Nullable String packageName) {
        // The checks run in order, and the first one that fails logs its reason and returns false:
        // a space game exists for the package, the server text is non-empty, the dialog was not
        // shown for this package before, no-more-remind is off, and the game is not yet installed
        // in the space.
        logDebug(String.format("try show guide dialog, space page displayed:%s, packageName:%s", spacePageDisplayed, packageName));
        // A hidden space page, a destroyed activity or an empty package name returns false without
        // logging a reason.
        if (spacePageDisplayed && !ViewUtil.isActivityDestroyed(activity) && !TextUtils.isEmpty(packageName)) {
            SpaceGames.SpaceGame game = SpaceGameHelper.getSpaceGameByPackage(packageName);
            if (game == null) {
                logDebug("not show guide dialog, invalid space game");
                return false;
            }

            String guideText = getGameActionText(game);
            if (TextUtils.isEmpty(guideText)) {
                logDebug("not show guide dialog, no content");
                return false;
            }
            if (hasShownDialog(packageName)) {
                logDebug("not show guide dialog, shown before");
                return false;
            }

            if (isNoMoreRemind()) {
                logDebug("not show guide dialog, no more hint");
                return false;
            }

            if (SpaceGameHelper.isInstalledInSpace(packageName)) {
                logDebug("not show guide dialog, installed in space");
                return false;
            }

            logDebug("show guide dialog");

            showSpaceGuideDialog(activity, guideText, game.getGameName());
            // The package is recorded after showing, and hasShownDialog is checked above, so the
            // dialog appears at most once per package.
            SpaceGamePersistent.saveSpaceDialogShown(packageName);
            return true;
        }
        return false;
    }

    /**
     * 校验并展示魅族引导弹窗
     */
    public static boolean showMeizuDialog(@Nullable Activity activity, @Nullable String packageName) {
        logDebug(String.format("try show meizu dialog, space page displayed:%s, packageName:%s", spacePageDisplayed, packageName));
        // Unlike showGuideDialog, the package name is only logged; whether this dialog shows
        // depends on the device, the config and the stored day, not on the game.
        if (spacePageDisplayed && !ViewUtil.isActivityDestroyed(activity)) {
            if (!DeviceCheck.isMeizu()) {// 是否是魅族机型
                logDebug("not show meizu dialog, not meizu phone");
                return false;
            }

            String content = getMeizuContent();// 魅族内容
            if (TextUtils.isEmpty(content)) {
                logDebug("not show meizu dialog, no content");
                return false;
            }

            // An interval of 0, which getMeizuInterval also returns when the space config is
            // missing, turns this dialog off entirely.
            if (getMeizuInterval() == 0) {// 魅族弹窗频率
                logDebug("not show meizu dialog, no interval config");
                return false;
            }

            if (isMeizuNoMoreRemind()) {// 是否勾选不再提示
                logDebug("not show meizu dialog, no more hint");
                return false;
            }

            if (!isMeizuIntervalElapsed()) {// 弹窗间隔是否已经达到
                logDebug("not show meizu dialog, shown interval invalid");
                return false;
            }

            logDebug("show meizu guide dialog");

            // The previous shown day is read and passed to the dialog before today's day
            // overwrites it, so the dialog receives the old value.
            int meizuLastShownDay = SpaceGamePersistent.getMeizuLastShownDay();
            new MeizuGuideDialog(activity, content, meizuLastShownDay).show();
            SpaceGamePersistent.saveMeizuLastShownDay(TimeUtils.getCurrentDay());
            return true;
        }

        return false;
    }

    /**
     * 配置是否允许显示介绍页，且配置了介绍页地址
     */
    public static boolean canShowIntroduce() {
        boolean enable = isIntroduceSwitchOn();
        String introduceUrl = getIntroduceUrl();
        logDebug(String.format("introduce [%s:%s]", enable, introduceUrl));
        // The URL only has to be non-null here; openIntroduceWebPage also returns when the URL is
        // empty.
        return enable && introduceUrl != null;
    }

    /**
     * 当前弹窗是否展示过
     */
    public static boolean hasShownDialog(@NonNull String packageName) {
        return SpaceGamePersistent.isSpaceDialogAlreadyShown(packageName);
    }

    /**
     * 从配置获取魅族弹窗内容
     */
    @NonNull
    public static String getMeizuContent() {
        SpaceSundryConfig config = SundryConfigLoader.getSundryConfig().getSpaceSundryConfig();
        // The config text stores line breaks as the two characters backslash and n, and these are
        // turned into real newlines below.
        String content = (config == null) ? null : config.getMeizuContent();
        if (!TextUtils.isEmpty(content)) {
            content = content.replace("\\n", "\n");
        }
        // A missing config or missing text yields "" rather than null, so callers can test the
        // result with TextUtils.isEmpty.
        return (content == null) ? "" : content;
    }

    /**
     * 从配置获取魅族弹窗频率
     */
    public static int getMeizuInterval() {
        SpaceSundryConfig config = SundryConfigLoader.getSundryConfig().getSpaceSundryConfig();
        // 0 when the space config is missing, which showMeizuDialog treats as not configured.
        return (config == null) ? 0 : config.getMeizuInterval();
    }

    /**
     * 获取服务端展示的提示
     */
    @NonNull
    public static String getGameActionText(@NonNull SpaceGames.SpaceGame game) {
        String gameActionText = game.getAccelOrDownloadText();
        if (!TextUtils.isEmpty(gameActionText)) {
            // The same backslash-n to newline conversion as in getMeizuContent; a null text
            // becomes "".
            gameActionText = gameActionText.replace("\\n", "\n");
        }
        return (gameActionText == null) ? "" : gameActionText;
    }

    /**
     * 游戏详情，当前包获取文案
     *
     * @param gameUid 游戏id
     */
    public static String getDetailHint(String gameUid) {
        SpaceGames.SpaceGame spaceGame = SpaceGameHelper.getSpaceGameByUid(gameUid);
        logDebug(String.format("hint in details of game id:%s,%s", gameUid, spaceGame));
        // Returns "" when no space game has this id.
        return (spaceGame == null) ? "" : spaceGame.getDetailText();
    }

    @Nullable
    public static String getIntroduceUrl() {
        SpaceSundryConfig config = SundryConfigLoader.getSundryConfig().getSpaceSundryConfig();
        return (config == null) ? null : config.getSpaceIntroduceUrl();
    }

    @Nullable
    public static SpaceAdConfig getFirstAdConfig() {
        // Only the first configured ad is used; a null or empty list gives null.
        List<SpaceAdConfig> spaceAdConfigList = SpaceProclamationTask.getSpaceAds();
        if (spaceAdConfigList == null || spaceAdConfigList.isEmpty()) {
            return null;
        }
        return spaceAdConfigList.get(0);
    }

    /**
     * 打开主页面
     */
    public static void openMainActivity() {
        ActivityMain.openTab(null, ActivityMain.TAB_HOME, 1, null);
    }

    public static boolean updateDisplayState() {
        // The page is displayed only when all three hold: AccelManager reports a valid display
        // channel, the channel is official, and there are valid portal games.
        boolean accelEnable = AccelManager.getInstance().isDisplayChannelValid();
        boolean official = isOfficialChannel();// 是否是官方渠道
        boolean validGames = SpaceGameHelper.hasValidPortalGames();// 是否有可展示的游戏
        logDebug(String.format("display channel valid:%s, is official:%s, valid games:%s", accelEnable, official, validGames));

        // The result is cached in spacePageDisplayed for the show methods and
        // isSpacePageDisplayed, and also returned.
        spacePageDisplayed = accelEnable && official && validGames;
        return accelEnable && official && validGames;
    }

    /**
     * 简单判断是否是KF包,注意包名一定要全等于
     */
    public static boolean isKfkjjpPackage(String packageName) {
        // An exact string comparison with SPECIAL_PACKAGE_NAME, with no prefix match.
        return StringUtils2.isEqual(packageName, SPECIAL_PACKAGE_NAME);
    }

    /**
     * 是否是官方渠道
     */
    public static boolean isOfficialChannel() {
        // The device channel must equal one of the three entries of officialChannels.
        return officialChannels.contains(DeviceUtils.getChannel(AppMain.getContext()));
    }

    /**
     * 通过包名判断是否是沙盒
     */
    public static boolean isSpaceAccelPackage(String packageName) {
        // Null returns false; "a.b.spaceaccel" matches, while "a.b.spaceaccel2" does not.
        return packageName != null && packageName.endsWith(".spaceaccel");
    }

    /**
     * 服务端是否开启显示引导介绍页
     */
    public static boolean isIntroduceSwitchOn() {
        SpaceSundryConfig config = SundryConfigLoader.getSundryConfig().getSpaceSundryConfig();
        return config != null && config.isSpaceIntroduceSwitch();
    }

    /**
     * 封装log,统一tag
     */
    public static void logDebug(String msg) {
        DalvolinLog.debug(TAG_SPACE, msg);
    }

    public static void logInfoIf(String msg, boolean cond) {
        // Logs at info level only when cond is true, so callers can pass a debug condition in
        // place of an if.
        if (cond) {
            DalvolinLog.info(TAG_SPACE, msg);
        }
    }

    public static void logWarning(String msg) {
        DalvolinLog.warn(TAG_SPACE, msg);
    }

    public static void logException(String msg, Throwable e) {
        ExceptionUtils.logException(TAG_SPACE, msg, e);
    }

    /**
     * 魅族弹窗间隔是否已经达到
     */
    public static boolean isMeizuIntervalElapsed() {
        int lastTimeDay = SpaceGamePersistent.getMeizuLastShownDay(); // 上次弹窗时间
        // Example with an interval of 3 and a last shown day of 100: day 102 gives 2, which is
        // false, and day 103 gives 3, which is true.
        return TimeUtils.getCurrentDay() - lastTimeDay >= getMeizuInterval();
    }

    /**
     * 是否勾选不再提示
     */
    public static boolean isMeizuNoMoreRemind() {
        return SpaceGamePersistent.isNoMoreRemindMeizu();
    }

    public static boolean isNoMoreRemind() {
        return SpaceGamePersistent.isNoMoreRemind();
    }

    /**
     * 用服务端返回地址,拉起WebView
     *
     * @param activity 当前页面
     */
    public static void openIntroduceWebPage(Activity activity) {
        if (ViewUtil.isActivityDestroyed(activity)) {
            return;
        }

        // The method returns quietly when the activity is destroyed or the URL is empty, so
        // callers need no check of their own.
        String introduceUrl = getIntroduceUrl();
        if (TextUtils.isEmpty(introduceUrl)) {
            return;
        }

        ActivityWeb.startWebPage(activity, introduceUrl, R.string.space_tile, false);
    }

    public static void registerGoogleLoginReceiver() {
        // Only the main process registers the receiver, on the application context, so other
        // processes of the app do not report login results.
        if (SpaceSandboxHelper.isMainProcess()) {
            logDebug("register google login broadcast");

            final IntentFilter filter = new IntentFilter();
            filter.addAction(ACTION_GOOGLE_LOGIN_RESULT);
            AppMain.getContext().registerReceiver(new GoogleLoginReceiver(), filter);
        }
    }

    /**
     * 展示谷歌登录弹窗
     *
     * @param activity 弹窗所在Activity
     */
    public static void showGoogleLoginDialog(@Nullable Activity activity, String gameUid) {
        logDebug("show google login dialog");

        // The log line above is written even when the activity is destroyed and nothing is shown.
        if (ViewUtil.isActivityDestroyed(activity)) {
            return;
        }
        new GoogleLoginGuideDialog(activity, gameUid).show();
    }

    private static class GoogleLoginReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            logDebug(String.format("google login result code:%s", intent));

            // A null intent or any other action is ignored.
            if (intent == null || !ACTION_GOOGLE_LOGIN_RESULT.equals(intent.getAction())) {
                return;
            }

            String packageName = intent.getStringExtra("callPackage");
            // A missing "code" extra defaults to -1, which GoogleLoginStatistics reports as
            // "login_fail"; a missing "callPackage" gives null, and then no event is sent.
            int resultCode = intent.getIntExtra("code", -1);
            logDebug(String.format("[%s] google login result code:%s", packageName, resultCode));
            GoogleLoginStatistics.reportGoogleLogin(packageName, resultCode);
        }
    }

    /**
     * 展示空间弹窗
     *
     * @param activity 当前弹窗所依附的Activity
     * @param content  弹窗文案
     * @param tip      游戏名称
     */
    public static void showSpaceGuideDialog(@NonNull Activity activity, @NonNull String content, String tip) {
        // Callers must pass a live activity; showGuideDialog checks this before calling.
        new SpaceGuideDialog(activity, content, tip).show();
    }

    /**
     * 校验当前“空间前置页”是否可以展示
     */
    public static boolean isSpacePageDisplayed() {
        return spacePageDisplayed;
    }

    /**
     * The only package name for which isKfkjjpPackage returns true.
     */
    private static final String SPECIAL_PACKAGE_NAME = "com.netease.kfkjjp";

}
