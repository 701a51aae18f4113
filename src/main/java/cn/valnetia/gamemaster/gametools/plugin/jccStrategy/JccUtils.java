/*
 * Static helpers for the lineup recommendation tool. They cover tagged logging, screen side
 * lengths, mapping hero prices and lineup grades to drawables, and building hero icon URLs. They
 * also load the native recognition library, trigger model file upgrades, and decide whether the
 * feature is supported and whether its floating window is on. Finally, they delay the first-time
 * permission dialog and open the tutorial page with the game's unique id appended. The screen size
 * is read once, when the class is first loaded.
 */
package cn.valnetia.gamemaster.gametools.plugin.jccStrategy;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.bean.DisplayGame;
import cn.valnetia.gamemaster.data.AppSettings;
import cn.valnetia.gamemaster.floatwindow.FloatWindowManager;
import cn.valnetia.gamemaster.gametools.plugin.jccStrategy.data.JccLineupDataManager;
import cn.valnetia.gamemaster.gametools.plugin.jccStrategy.dialog.JccStrategyPermissionDialog;
import cn.valnetia.gamemaster.gametools.plugin.jccStrategy.modelupgrade.ModelSelfUpgrade;
import cn.valnetia.gamemaster.gametools.plugin.jccStrategy.modelupgrade.ModelUpgradeInfo;
import cn.valnetia.gamemaster.gametools.plugin.jccStrategy.modelupgrade.download.ModelFileDownloadable;
import cn.valnetia.gamemaster.gametools.plugin.jccStrategy.modelupgrade.download.ModelFileDownloaderManager;
import cn.valnetia.gamemaster.gametools.plugin.jccStrategy.recommender.detector.Chequers;
import cn.valnetia.gamemaster.permission.PermissionsManager;
import cn.valnetia.gamemaster.ui.ActivityWeb;

import com.brisario.viewcommon.utils.DisplayUtil;
import com.brisario.viewcommon.utils.ToastUtil;
import com.dalvolin.common.thread.MainThread2;
import com.dalvolin.common.utils.AppContextProvider;
import com.dalvolin.common.utils.StringUtils2;

import accel.AccelManager;

import dalvolin.logging.SdkLog;

/**
 * 云顶阵容推荐小工具类
 */
public class JccUtils {

    private static final String TAG = "DalvolinJcc";

    /**
     * 阵容配置表url
     */
    public static String dataUrl;

    /**
     * Icon URLs are this base, then the hero id, then ".jpg", with no separator added, so the base
     * carries its own trailing slash.
     */
    public static String heroIconBaseUrl = "http://d.example/jcc/hero-head/";

    /**
     * Both sizes are captured once at class load from the app context, so later rotation or
     * resizing does not change them.
     */
    private static final int SCR_WIDTH = DisplayUtil.getScreenWidth(AppContextProvider.getContext(), true);
    private static final int SCR_HEIGHT = DisplayUtil.getScreenHeight(AppContextProvider.getContext(), true);
    private static final String HERO_ICON_JPG = ".jpg";

    /**
     * 打印日志
     */
    public static void log(String content) {
        SdkLog.logDebug("[%s] %s", TAG, content);
    }

    /**
     * 打印日志
     */
    public static void loge(String content) {
        // Logs at info level; the overload below sends the throwable through logException instead.
        SdkLog.logInfo("[%s] %s", TAG, content);
    }

    /**
     * 打印日志
     */
    public static void loge(String content, Throwable throwable) {
        SdkLog.logException(throwable, "[%s] %s", TAG, content);
    }

    /**
     * 打印日志
     */
    public static void logPick(String content) {
        SdkLog.logDebug("[%s][PICK] %s", TAG, content);
    }

    /**
     * 打印日志
     */
    public static void logePick(String content) {
        SdkLog.logInfo("[%s][PICK] %s", TAG, content);
    }

    /**
     * 获取屏幕的最大边
     */
    public static int longSide(){
        // Example: a 1080 by 2340 screen gives longSide 2340 and shortSide 1080, whichever of the
        // two was reported as width.
        return Math.max(SCR_WIDTH, SCR_HEIGHT);
    }

    /**
     * 获取屏幕的最小边
     */
    public static int shortSide(){
        return Math.min(SCR_WIDTH, SCR_HEIGHT);
    }

    /**
     * 根据英雄费用显示背景色
     * @param score 英雄费用
     * @return 背景色
     */
    public static int getBackgroundResId(@Nullable String score) {
        if (score == null) {
            return R.drawable.shape_d9d9d9_void_4;
        }
        // Digits 1 to 5 are checked by substring in that order, and the first match wins. So "3"
        // gives the third drawable, while "12" matches "1" first. Null and strings with none of
        // these digits fall back to the same drawable as price 1.
        if (score.contains("1")) {
            return R.drawable.shape_d9d9d9_void_4;
        }
        if (score.contains("2")) {
            return R.drawable.shape_00e778_void_4;
        }
        if (score.contains("3")) {
            return R.drawable.shape_0ba3ed_void_4;
        }
        if (score.contains("4")) {
            return R.drawable.shape_e641f7_void_4;
        }
        if (score.contains("5")) {
            return R.drawable.shape_f6b30c_void_4;
        }
        return R.drawable.shape_d9d9d9_void_4;
    }

    /**
     * 获取英雄提示icon背景色
     * @param chequers 棋子
     */
    public static int getHeroIconBg(@Nullable Chequers.ChequerItem chequers) {
        // The piece's price string comes from the lineup data manager and is mapped through
        // getBackgroundResId.
        return getBackgroundResId(JccLineupDataManager.getInstance().getHeroPrice(chequers));
    }

    /**
     * 获取英雄头像icon的url
     */
    public static String getHeroIconUrl(@NonNull String heroId) {
        return heroIconBaseUrl + heroId + HERO_ICON_JPG;
    }

    /**
     * 获取英雄头像icon的url
     */
    public static String getHeroIconUrl(@Nullable Chequers.ChequerItem chequers) {
        // Unlike the String overload, the hero id here is looked up in the lineup data manager for
        // the given piece.
        return heroIconBaseUrl + JccLineupDataManager.getInstance().getHeroId(chequers) + HERO_ICON_JPG;
    }

    /**
     * 加载库
     */
    public static void loadLibrary(){
        // Throwable is caught, so a missing or incompatible native library such as one raising
        // UnsatisfiedLinkError is only logged. The caller is never told whether loading succeeded.
        try {
            System.loadLibrary("tftChequer");
            JccUtils.log("jcc library load success");
        } catch (Throwable throwable) {
            JccUtils.loge("jcc library load error", throwable);
        }
    }

    /**
     * 根据得分获取对应的drawable
     */
    public static int getScoreDrawableByScore(@Nullable String score) {
        if (score == null) {
            return R.drawable.icon_jcc_lineup_a_low;
        }
        // Matching is exact; null, any unlisted grade and "A-" all map to the same lowest icon.
        switch (score) {
            case "S":
                return R.drawable.icon_jcc_lineup_s;
            case "S-":
                return R.drawable.icon_jcc_lineup_s_low;
            case "A+":
                return R.drawable.icon_jcc_lineup_a_plus;
            case "A":
                return R.drawable.icon_jcc_lineup_a;
            case "A-":
                return R.drawable.icon_jcc_lineup_a_low;
            default:
                return R.drawable.icon_jcc_lineup_a_low;
        }
    }

    /**
     * 启动模型文件自升级
     */
    public static void checkUpgrade() {
        // No upgrade check runs at all when AccelManager reports the feature unsupported.
        if(!AccelManager.getInstance().isJccSupported()) {
            return;
        }
        JccUtils.log("try to upgrade model");
        ModelSelfUpgrade.getInstance().check((ModelUpgradeInfo info, String msg) -> {
            JccUtils.log(String.format("check model upgrade result [%s: %s]", msg, info));
            // A download starts only when an upgrade info with a non-empty URL comes back; its md5
            // is passed along with the URL.
            if (info != null && !TextUtils.isEmpty(info.getUrl())) {
                ModelFileDownloaderManager.downloadModelFile(new ModelFileDownloadable(info.getMd5(), info.getUrl()));
            }
        });
    }

    /**
     * 悬浮窗是否开启
     * @return true代表开启，反之关闭
     */
    public static boolean isOpen() {
        // Both the floating window flag and the overlay permission must hold, so revoking the
        // permission makes this report closed even while the flag stays set.
        return (FloatWindowManager.getInstance().isJccFloatEnabled() &&
                PermissionsManager.canDrawOverlays(AppContextProvider.getContext()));
    }

    /**
     * 是否支持该功能
     * @param displayGame 展示游戏
     */
    public static boolean isEnabled(@Nullable DisplayGame displayGame) {
        // The checks short-circuit: support comes first, then the null check, so isJccStrategy is
        // never called on a null game.
        return AccelManager.getInstance().isJccSupported() && displayGame != null && displayGame.isJccStrategy();
    }

    /**
     * 判断推荐阵容教程地址是否无效
     */
    private static boolean isTutorialUrlInvalid(@Nullable DisplayGame displayGame) {
        // Walks from game to tool config to strategy config to URL and stops at the first null or
        // empty link. When this returns false, callers can dereference the whole chain.
        return displayGame == null ||
                displayGame.getToolConfig() == null ||
                displayGame.getToolConfig().getJccStrategy() == null ||
                StringUtils2.isEmpty(displayGame.getToolConfig().getJccStrategy().getTutorialUrl());
    }

    /**
     * 首次进入阵容页面时延迟弹出权限对话框
     */
    public static void handleEntryComposition(@Nullable Activity activity) {
        // The flag is set only when showDialog returns true, so a dialog that could not be shown
        // is tried again on the next entry. The dialog appears 500 ms later on the main-thread
        // handler, using the activity captured at call time.
        if (!AppSettings.getInstance().isJccPermissionDialogShown()) {
            MainThread2.getHandler().postDelayed(() -> {
                if (JccStrategyPermissionDialog.showDialog(activity, (success, msg) -> JccUtils.log(String.format("comp first show permission dialog result [%s:%s]", success, msg)))) {
                    AppSettings.getInstance().markJccPermissionDialogShown();
                }
            }, 500L);
        }
    }

    /**
     * 打开阵容推荐教程页面
     */
    public static void openTutorialWebView(Context context, @Nullable DisplayGame displayGame) {
        if (isTutorialUrlInvalid(displayGame)) {
            ToastUtil.showSimpleToastRes(R.string.resource_download_tutorial_url_invalid);
            return;
        }

        // Appends the game's unique id as a uid query parameter; for example, a tutorial URL T
        // opens as T?uid= followed by the id.
        ActivityWeb.startWebPage(context, String.format("%s?uid=%s", displayGame.getToolConfig().getJccStrategy().getTutorialUrl(), displayGame.getUniqueId()), R.string.jcc_tutorial_title, false);
    }
}
