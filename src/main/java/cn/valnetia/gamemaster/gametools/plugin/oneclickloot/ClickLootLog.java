/*
 * Static helpers for one-click loot. They build the default tap points from the screen size, and
 * show or hide the loot floating panels through FloatWindowManager. They also check whether loot
 * may be shown, open tutorial web pages, log under one tag, track the display cutout height, and
 * own a screen-off receiver. The receiver is a single static instance registered and unregistered
 * on the application context. When the screen turns off, it stops the shared ClickLootBean from
 * ClickLootSettings. notchHeight is static state that stays 0 until updateNotchHeight runs with a
 * live activity.
 */
package cn.valnetia.gamemaster.gametools.plugin.oneclickloot;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.bean.DisplayGame;
import cn.valnetia.gamemaster.floatwindow.FloatWindowManager;
import cn.valnetia.gamemaster.gametools.plugin.oneclickloot.data.ClickLootPersistent;
import cn.valnetia.gamemaster.gametools.plugin.oneclickloot.floatview.LootSingleClickOverlay;
import cn.valnetia.gamemaster.permission.PermissionsManager;
import cn.valnetia.gamemaster.ui.ActivityWeb;
import cn.valnetia.gamemaster.ui.uiutils.ScreenUtils;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;
import cn.valnetia.gamemaster.ui.view.WebUrls;

import com.brisario.viewcommon.utils.DisplayUtil;
import com.brisario.viewcommon.utils.ToastUtil;
import com.dalvolin.common.utils.AppContextProvider;
import com.dalvolin.common.utils.StringUtils2;

import java.util.ArrayList;
import java.util.UUID;

import dalvolin.logging.SdkLog;

/**
 * 点击拾取日志工具类
 */
public class ClickLootLog {

    private static final String TAG = "DalvolinLoot";

    public static final long DELAY_MS = 50;

    /**
     * Set only by updateNotchHeight; it is 0 before that call and whenever the activity has no
     * display cutout.
     */
    private static int notchHeight;

    @NonNull
    public static ArrayList<ClickLootPersistent.ClickAction> buildLootActions() {
        ArrayList<ClickLootPersistent.ClickAction> actions = new ArrayList<>();

        int screenWidth = DisplayUtil.getScreenWidth(AppContextProvider.getContext(), true);
        int screenHeight = DisplayUtil.getScreenHeight(AppContextProvider.getContext(), true);


        int longSideScreen = Math.max(screenWidth, screenHeight);
        int minorSideScreen = Math.min(screenWidth, screenHeight);

        int viewSize = LootSingleClickOverlay.VIEW_WIDTH;

        // Horizontal spacing between neighbouring points in a row. On a 2400x1080 screen it is
        // (int)(0.13125 * 2400) = 315.
        int diff = (int) (0.13125 * longSideScreen);

        ClickLootPersistent.ClickAction action1 = new ClickLootPersistent.ClickAction(
                "1",
                "singleClick",
                viewSize,
                viewSize,
                (int) (0.74 * longSideScreen),
                (int) (0.24 * minorSideScreen)
        );

        ClickLootPersistent.ClickAction action2 = new ClickLootPersistent.ClickAction(
                "2",
                "singleClick",
                viewSize,
                viewSize,
                (int) (0.42 * longSideScreen),
                (int) ((0.56 * minorSideScreen))
        );

        // Continuing that example: point 2 sits at (1008, 604), so point 3 lands at x 1323 and
        // point 4 at x 1638. Both keep point 2's y of 604. Point 5 sits at (1008, 745).
        ClickLootPersistent.ClickAction action3 = new ClickLootPersistent.ClickAction(
                "3",
                "singleClick",
                viewSize,
                viewSize,
                action2.getLandscapeX() + diff,
                action2.getLandscapeY()
        );

        ClickLootPersistent.ClickAction action4 = new ClickLootPersistent.ClickAction(
                "4",
                "singleClick",
                viewSize,
                viewSize,
                action3.getLandscapeX() + diff,
                action2.getLandscapeY()
        );

        ClickLootPersistent.ClickAction action5 = new ClickLootPersistent.ClickAction(
                "5",
                "singleClick",
                viewSize,
                viewSize,
                (int) (0.42 * longSideScreen),
                (int) (0.69 * minorSideScreen)
        );

        ClickLootPersistent.ClickAction action6 = new ClickLootPersistent.ClickAction(
                "6",
                "singleClick",
                viewSize,
                viewSize,
                action5.getLandscapeX() + diff,
                action5.getLandscapeY()
        );

        ClickLootPersistent.ClickAction action7 = new ClickLootPersistent.ClickAction(
                "7",
                "singleClick",
                viewSize,
                viewSize,
                action6.getLandscapeX() + diff,
                action5.getLandscapeY()
        );

        actions.add(action1);
        actions.add(action2);
        actions.add(action3);
        actions.add(action4);
        actions.add(action5);
        actions.add(action6);
        actions.add(action7);

        return actions;
    }

    public static int getNotchHeight() {
        return notchHeight;
    }

    public static String randomId() {
        return UUID.randomUUID().toString();
    }

    /**
     * 显示拾取悬浮窗
     */
    public static void showLootPanels(@NonNull Context context, boolean isFrontData) {
        FloatWindowManager manager = FloatWindowManager.getInstance();
        if (isFrontData) {
            manager.showLootOperationPanel(context);
            manager.dismissLootSmallPanel(context);
        } else {
            manager.dismissLootOperationPanel(context, false);
            manager.showSmallLootPanel(context);
        }
    }

    public static boolean isGrabBagGame(@Nullable DisplayGame game) {
        return game != null && game.isGrabBag();
    }

    /**
     * Checks only overlay permission and the manager's loot switch; accessibility is not checked
     * here, unlike in LootPermissionFlow's PermissionStep.
     */
    public static boolean canShowLoot() {
        boolean hasPermission = PermissionsManager.canDrawOverlays(AppContextProvider.getContext());
        boolean isLootEnabled = FloatWindowManager.getInstance().isLootEnabled();
        return isLootEnabled && hasPermission;
    }

    /**
     * The || chain short-circuits, so each later getter runs only once the earlier value is known
     * non-null. It returns true for a null game, config or QucikGrabBag, or for an empty tutorial
     * URL.
     */
    public static boolean isTutorialUrlMissing(@Nullable DisplayGame game) {
        return game == null ||
                game.getToolConfig() == null ||
                game.getToolConfig().getQucikGrabBag() == null ||
                StringUtils2.isEmpty(game.getToolConfig().getQucikGrabBag().getTutorialUrl());
    }

    public static void logDebug(String msg) {
        SdkLog.logDebug("[%s] - %s", TAG, msg);
    }

    public static void logInfo(String msg) {
        SdkLog.logInfo("[%s] - %s", TAG, msg);
    }

    public static void logException(String label, Throwable tr) {
        SdkLog.logException(tr, "[%s] - %s", TAG, label);
    }

    public static void openPermissionTutorial(Context context) {
        ActivityWeb.startWebPage(
                context,
                String.format("%s/app_information/#/static/permissiontutorial",
                        WebUrls.getBaseUrl()),
                R.string.loot_access_tutorial,
                false
        );
    }

    /**
     * The guard ensures game and its tutorial URL exist before the URL is built. The page address
     * is the tutorial URL followed by "?uid=" and the game's unique id.
     */
    public static void openTutorial(Context context, @Nullable DisplayGame game) {
        if (isTutorialUrlMissing(game)) {
            ToastUtil.showStringResToast(R.string.resource_download_tutorial_url_invalid);
            return;
        }
        ActivityWeb.startWebPage(
                context,
                String.format("%s?uid=%s", game.getToolConfig().getQucikGrabBag().getTutorialUrl(), game.getUniqueId()),
                R.string.loot_title_tutorial,
                false
        );
    }

    /**
     * Registers the single static receiver on the application context; pair it with
     * unregisterScreenOffReceiver.
     */
    public static void registerScreenOffReceiver() {
        AppMain.getContext().registerReceiver(screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
    }

    /**
     * A gone activity returns early and keeps the previous value. Otherwise the value becomes the
     * cutout height, or 0 when there is no cutout.
     */
    public static void updateNotchHeight(Activity context) {
        if (UiUtils.isActivityGone(context)) {
            return;
        }
        notchHeight = UiUtils.hasDisplayCutout(context) ? ScreenUtils.getCutoutHeight(context) : 0;
    }

    public static void showSmallPanelOnly() {
        FloatWindowManager manager = FloatWindowManager.getInstance();
        manager.dismissLootOperationPanel(AppContextProvider.getContext(), true);
        manager.showSmallLootPanel(AppContextProvider.getContext());
    }

    /**
     * Closes both panels, stopping a running loot and its tap points.
     */
    public static void disableFloatWindow() {
        FloatWindowManager manager = FloatWindowManager.getInstance();
        Context context = AppContextProvider.getContext();
        manager.dismissLootOperationPanel(context, true);
        manager.dismissLootSmallPanel(context);
    }

    /**
     * Android throws IllegalArgumentException for a receiver that is not registered. Swallowing it
     * lets this be called whether or not registration happened.
     */
    public static void unregisterScreenOffReceiver() {
        try {
            AppMain.getContext().unregisterReceiver(screenOffReceiver);
        } catch (IllegalArgumentException ignore) {
        }
    }

    /**
     * Created during class initialization, so it exists before either register method runs;
     * unregister needs this same instance.
     */
    private static ScreenOffReceiver screenOffReceiver = new ScreenOffReceiver();

    static class ScreenOffReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Reacts only to screen-off and ignores any other action delivered to this receiver.
            if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                stopOnScreenOff();
            }
        }

        /**
         * The first access to ClickLootSettings runs its static initializer, which may read
         * persisted data and build the default tap points.
         */
        private void stopOnScreenOff() {
            ClickLootSettings.getBean().stop();
            ClickLootLog.logDebug("screen off");
        }
    }
}
