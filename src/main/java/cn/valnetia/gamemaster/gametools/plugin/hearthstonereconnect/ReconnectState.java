/*
 * Holds process-wide static state for the reconnect float window: a remaining-reconnect counter, a
 * battlegrounds flag, a click throttle and one change listener. The first enableFloatWindow fills
 * the counter to nine. onDataChanged can refill it, then notifies dataListener on the main thread.
 * tryReconnect checks throttle, counter and mode, in that order, before calling
 * DalvolinVpnClient.doFreeLink; it never decrements the counter, which is a separate call. It also
 * has null-safe helpers for the game's reconnect config and tutorial URL.
 */
package cn.valnetia.gamemaster.gametools.plugin.hearthstonereconnect;

import android.content.Context;

import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.MainThreadHandler;
import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.bean.DisplayGame;
import cn.valnetia.gamemaster.floatwindow.FloatWindowManager;
import cn.valnetia.gamemaster.tools.DalvolinVpnClient;
import cn.valnetia.gamemaster.ui.ActivityWeb;
import com.brisario.viewcommon.utils.ToastUtil;
import com.dalvolin.common.utils.StringUtils2;
import dalvolin.logging.SdkLog;

public class ReconnectState {

    public static final String UNPLUG_EVENT = "on_stone_unplug";
    public static final String REVERSE_DNS_EVENT = "on_stone_reverse_dns";

    public static final String FLAG_ON = "1";
    public static final String FLAG_OFF = "0";

    private static final String TAG = "DemoHsReconnect";

    /**
     * isClickAllowed uses strict greater-than, so a tap exactly 1000 ms after the last accepted
     * one is still rejected.
     */
    private static final long CLICK_INTERVAL_MS = 1000;
    private static final int MAX_RECONNECT_COUNT = 9;
    /**
     * Stays true until the first enableFloatWindow in this process.
     */
    private static boolean firstLaunch = true;
    /**
     * Starts at 0, so hasReconnectsLeft is false until a reset. decrementReconnectCount has no
     * floor; negative values still read as none left.
     */
    public static int reconnectCount;
    /**
     * Volatile because setInBattlegrounds may run on a different thread from tryReconnect.
     */
    private static volatile boolean inBattlegrounds = false;
    /**
     * Zero at start, so the first tryReconnect always passes the throttle.
     */
    private static long lastClickTime = 0;

    /**
     * A single slot; assigning it replaces the previous listener. The posted runnable reads it
     * when it runs, not when posted.
     */
    @Nullable
    public static DataChangeListener dataListener;

    public static int getReconnectCount() {
        return reconnectCount;
    }

    public static boolean isInBattlegrounds() {
        return inBattlegrounds;
    }

    public static boolean hasReconnectsLeft() {
        return getReconnectCount() > 0;
    }

    public static boolean isReconnectEnabled(@Nullable DisplayGame game) {
        // Any missing link in the chain yields false.
        return game != null
                && game.getToolConfig() != null
                && game.getToolConfig().getReconnectCfg() != null
                && game.getToolConfig().getReconnectCfg().isEnabled();
    }

    /**
     * 教程链接是否无效。
     * @return true  不可用（未配置 / 空白）
     */
    public static boolean isTutorialUnavailable(@Nullable DisplayGame game) {
        // True when any link is missing or the URL is empty by StringUtils2.isEmpty. openTutorial
        // relies on this to avoid null dereferences.
        return game == null
                || game.getToolConfig() == null
                || game.getToolConfig().getReconnectCfg() == null
                || StringUtils2.isEmpty(game.getToolConfig().getReconnectCfg().getTutorialUrl());
    }

    /**
     * 判断距上次点击是否已超过点击间隔
     * @return true 允许点击
     */
    private static boolean isClickAllowed() {
        long currentTime = System.currentTimeMillis();
        // Only accepted calls move lastClickTime, so rejected taps don't extend the wait. Accepted
        // at 10000: a tap at 10800 is rejected (gap 800), a tap at 11001 is accepted (gap 1001)
        // and becomes the new base.
        boolean allowed = currentTime - lastClickTime > CLICK_INTERVAL_MS;

        if (allowed) {
            lastClickTime = currentTime;
        }

        return allowed;
    }

    public static void onDataChanged(boolean isInBattlegrounds, boolean isResetReconnectCounts) {
        // isInBattlegrounds is only logged here; setInBattlegrounds is what changes the flag.
        SdkLog.logDebug("[%s] - onDataChanged battlegrounds:%s, isResetReconnectCounts:%s",
                TAG, isInBattlegrounds, isResetReconnectCounts);

        // Reset and notify run together on the main thread in this order, so the listener already
        // sees the refilled count.
        MainThreadHandler.getInstance().post(() -> {
            if (isResetReconnectCounts){
                resetReconnectCount();
            }

            if (dataListener != null) {
                dataListener.onDataChanged();
            }
        });
    }

    public static void openTutorial(Context context, @Nullable DisplayGame game) {
        if (isTutorialUnavailable(game)) {
            ToastUtil.showSimpleToastRes(R.string.resource_download_tutorial_url_invalid);
            return;
        }

        // Appends the game id as a query parameter, e.g. base URL "base" and id 42 give
        // "base?uid=42".
        final String url = String.format("%s?uid=%s",
                game.getToolConfig().getReconnectCfg().getTutorialUrl(),
                game.getUniqueId());

        ActivityWeb.startWebPage(context, url, R.string.reconnect_title, false);
    }

    /**
     * 尝试重连：断开炉石的连接。
     */
    public static void tryReconnect() {
        // The throttle check comes first and, when it passes, uses up the window even if a later
        // check fails. A rejected fast click only logs; the other two failures also show a toast.
        if (!isClickAllowed()) {
            SdkLog.logAssert("[%s] - fast click!", TAG);
            return;
        }

        if (!hasReconnectsLeft()) {
            ToastUtil.showSimpleToastRes(R.string.reconnect_failed_toast);
            SdkLog.logAssert("[%s] - counts is 0", TAG);
            return;
        }

        if (!isInBattlegrounds()) {
            ToastUtil.showSimpleToastRes(R.string.reconnect_failed_toast);
            SdkLog.logAssert("[%s] - not hearthstone battlegrounds", TAG);
            return;
        }

        DalvolinVpnClient.doFreeLink();
        SdkLog.logDebug("[%s] - kill hearthstone link", TAG);
    }

    public static void resetReconnectCount() {
        // Refills to nine whatever the current value, negative included.
        reconnectCount = MAX_RECONNECT_COUNT;
    }

    /**
     * 设置当前是否处于酒馆战棋模式。
     */
    public static void setInBattlegrounds(boolean isInBattlegrounds) {
        ReconnectState.inBattlegrounds = isInBattlegrounds;
    }

    /** 触发显示悬浮窗。 */
    public static void enableFloatWindow() {
        // Only the first enable in the process fills the counter. Later enables keep the remaining
        // count.
        if (firstLaunch) {
            resetReconnectCount();
            firstLaunch = false;
        }

        FloatWindowManager.getInstance().showReconnectWindow(AppMain.getContext(), true);
    }

    public static void disableFloatWindow() {
        // Hides first, then releases the window.
        FloatWindowManager.getInstance().hideReconnectWindow(AppMain.getContext(), true);
        FloatWindowManager.getInstance().releaseReconnectWindow();
    }

    public static void decrementReconnectCount() {
        reconnectCount--;
    }

    /**
     * Called only from onDataChanged's posted runnable, after any counter reset.
     */
    public interface DataChangeListener {
        /** 数据发生变化时回调，在主线程。 */
        void onDataChanged();
    }

}
