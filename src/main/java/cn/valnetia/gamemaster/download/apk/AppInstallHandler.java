/*
 * Reacts to package install and removal events and keeps the pending install in static fields.
 * setPendingGame records a game and its package before installing. handleDefaultAppInstalled later
 * runs handleAppInstalled for that package, which builds an installed-app record, refreshes lists
 * and status, reports statistics, may show the install guide and a toast for a newly listed game,
 * and then clears the pending fields. handleAppRemoved reverts an installed game's status and
 * refreshes the same lists.
 */
package cn.valnetia.gamemaster.download.apk;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.app.AppInfo;
import cn.valnetia.gamemaster.app.GameManager;
import cn.valnetia.gamemaster.bean.DisplayGame;
import cn.valnetia.gamemaster.data.DisplayGameListManager;
import cn.valnetia.gamemaster.data.InstalledAppList;
import cn.valnetia.gamemaster.download.GameInfo;
import cn.valnetia.gamemaster.event.EventBus;
import cn.valnetia.gamemaster.space.SpaceGameHelper;
import cn.valnetia.gamemaster.statistic.EventReporter;
import cn.valnetia.gamemaster.statistic.UmengStatistic;
import cn.valnetia.gamemaster.ui.ActivityBase;
import cn.valnetia.gamemaster.ui.ActivityInstallGuide;
import cn.valnetia.gamemaster.ui.tabmain.MainPresenter;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;

import com.brisario.viewcommon.utils.ToastUtil;
import com.dalvolin.common.utils.AppContextProvider;

import java.util.List;

import dalvolin.logging.SdkLog;

/**
 * 【安装后回调】相关处理
 */
public class AppInstallHandler {
    private static final String TAG = "DalvolinInstall";

    /**
     * 待安装的游戏
     */
    @Nullable
    private static DisplayGame pendingGame = null;

    /**
     * 待安装的程序包
     */
    @Nullable
    public static String pendingPackage = null;

    /**
     * 重置待处理的游戏对象
     */
    public static void resetPendingGame() {
        // Both fields are cleared together, matching setPendingGame, which sets them together.
        // handleAppInstalled calls this once an install has been fully processed.
        pendingGame = null;
        pendingPackage = null;
    }

    /**
     * App已安装处理
     */
    public static void handleDefaultAppInstalled() {
        // Reads the public pendingPackage field, so it only does work after setPendingGame, or
        // other code writing the field, has run. A null or empty value ends the call with a debug
        // log.
        final String packageName = pendingPackage;
        SdkLog.logDebug("[%s] - defaultAppInstalled, packageName=%s", TAG, packageName);
        if (TextUtils.isEmpty(packageName)) {
            SdkLog.logDebug("[%s] no need handle app installed", TAG);
            return;
        }

        handleAppInstalled(packageName);
    }

    /**
     * 处理app安装结果
     *
     * @param packageName PackageName
     */
    public static void handleAppInstalled(@Nullable String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        final Context context = AppContextProvider.getContext();
        SdkLog.logDebug("[%s] - doAppInstalled, packageName=%s", TAG, packageName);
        PackageManager pm = context.getPackageManager();
        try {
            // Throws NameNotFoundException when the package is not installed. That skips every
            // later step, including resetPendingGame, and only writes an info log.
            ApplicationInfo appInfo = pm.getApplicationInfo(packageName, 0);
            String label = appInfo.loadLabel(pm).toString();
            boolean hasSdkPermission = InstalledAppList.hasSdkPermission(pm, packageName);
            final InstalledAppList.InstalledInfo installedInfo = new InstalledAppList.InstalledInfo(appInfo, label, hasSdkPermission);

            InstalledAppList.refreshInstalledAppsAsync(context);
            DisplayGame game = DisplayGameListManager.getInstance().getGameByPackage(packageName);
            if (game != null) {
                game.setGameStatus(GameInfo.GameStatus.INSTALLED);
            }
            EventReporter.reportDownloadEvent("app_download_install_result", game, null, true, "");

            // Membership is captured before onAppInstalled, so the code can tell afterwards
            // whether this install added a new entry to GameManager.
            boolean isGameInList = (GameManager.getInstance().getGameByPackage(packageName) != null);
            GameManager.getInstance().onAppInstalled(context, installedInfo);

            AppInfo gameObj = GameManager.getInstance().getGameByPackage(packageName);
            // There are three cases. A game not listed before but found afterwards gets the
            // success report, the install guide check and a toast with its label. One not listed
            // before and still not found gets only the success report. One already listed gets
            // neither.
            if (!isGameInList && gameObj != null) { //新增游戏
                reportInstallSuccess(context, packageName);
                String content = String.format(context.getString(R.string.toast_new_installed_game), gameObj.getAppLabel());
                showInstallGuide(context, gameObj);
                ToastUtil.showToast(content, Toast.LENGTH_LONG);
            } else if (!isGameInList) {
                reportInstallSuccess(context, packageName);
            }
            EventBus.getInstance().sendAppInfo(installedInfo);
            SpaceGameHelper.initValidGames("app installed");
            // Pending state is cleared only when every earlier step succeeded; an exception before
            // this line leaves it set for a later handleDefaultAppInstalled.
            resetPendingGame();
            MainPresenter.getInstance().refreshAfterInstall();
        } catch (PackageManager.NameNotFoundException ignored) {
            SdkLog.logInfo("[%s] - doAppInstalled, package name [%s] not found", TAG, packageName);
        } catch (Exception e) {
            SdkLog.logException(e, "");
        }
    }

    /**
     * 设置待安装的游戏
     *
     * @param game DisplayGame
     */
    public static void setPendingGame(@NonNull DisplayGame game) {
        pendingGame = game;
        pendingPackage = game.getPackageName();
    }

    /**
     * 处理app卸载结果
     *
     * @param context     Context
     * @param packageName PackageName
     */
    public static void handleAppRemoved(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        DisplayGame game = DisplayGameListManager.getInstance().getGameByPackage(packageName);
        // Only games marked INSTALLED are reverted, to DOWNLOAD when a download is available for
        // them and to ADD otherwise; any other status is kept.
        if (game != null && game.getGameStatus() == GameInfo.GameStatus.INSTALLED) {
            game.setGameStatus(DisplayGameListManager.getInstance().isDownloadAvailable(game)
                    ? GameInfo.GameStatus.DOWNLOAD : GameInfo.GameStatus.ADD);
        }
        GameManager.getInstance().onAppUninstalled(context, packageName);
        InstalledAppList.refreshInstalledAppsAsync(context);
        SpaceGameHelper.initValidGames("app removed");
    }

    private static void reportInstallSuccess(@NonNull final Context context, @NonNull String packageName) {
        // Only packages that DisplayGameListManager flags through isGoogleInstallerPackage send
        // this statistic; others report nothing.
        if (DisplayGameListManager.getInstance().isGoogleInstallerPackage(packageName)) {
            UmengStatistic.sendEvent(context, UmengStatistic.StatisticEvent.GAME_EDITGAME_DOWNLOAD_GOOGLEAPK_INSTALLSUCCESS);
        }
    }

    /**
     * 游戏在待引导列表中时打开安装引导页
     *
     * @param context     Context
     * @param gameAppInfo AppInfo
     */
    private static void showInstallGuide(@NonNull Context context, @NonNull AppInfo gameAppInfo) {
        // The guide needs the package in ApkDownloadHost's pending list. remove() tests membership
        // and drops the entry from the returned list in one step. The guide then launches only
        // while the current activity is not gone.
        List<String> pendingPackageToGuide = ApkDownloadHost.getPendingPackages();
        if (pendingPackageToGuide.isEmpty()) {
            return;
        }

        Activity topActivity = ActivityBase.getCurrentActivity();
        boolean isFromActivityRemove = pendingPackageToGuide.remove(gameAppInfo.getPackageName());
        if (isFromActivityRemove && !UiUtils.isActivityGone(topActivity)) {
            ActivityInstallGuide.setPendingGame(gameAppInfo);
            UiUtils.launchActivity(context, ActivityInstallGuide.class);
        }
    }
}
