/*
 * Shows and hides the lineup feature's floating windows (ball, panel, loading and select views)
 * held by FloatWindowManager, based on a state code. handleState is the one dispatcher. Ball,
 * panel and loading replace one another: each of them first dismisses the other two through
 * dismissAllExceptSelectView. The select view is shown and hidden on its own. Every call uses the
 * app-wide context from AppContextProvider.
 */
package cn.valnetia.gamemaster.gametools.plugin.jccStrategy;

import androidx.annotation.IntDef;
import androidx.annotation.MainThread;

import cn.valnetia.gamemaster.floatwindow.FloatWindowManager;
import cn.valnetia.gamemaster.statistic.SensorsStatistic;

import com.dalvolin.common.utils.AppContextProvider;

/**
 * 应用内切换悬浮窗口状态的管理类
 */
public class JccFloatUtils {

    /**
     * Dismisses all four views, including the select view. It is reached through STATE_CLOSED or
     * through any code outside the declared set.
     */
    @MainThread
    public static void dismissAll() {
        FloatWindowManager.getInstance().dismissJccBallView(AppContextProvider.getContext());
        FloatWindowManager.getInstance().dismissJccPanelView(AppContextProvider.getContext());
        FloatWindowManager.getInstance().dismissJccLoadingView(AppContextProvider.getContext());
        FloatWindowManager.getInstance().dismissJccSelectView(AppContextProvider.getContext());
    }

    /**
     * Leaves the select view alone, so it can stay up while ball, panel or loading is shown next.
     */
    @MainThread
    public static void dismissAllExceptSelectView() {
        FloatWindowManager.getInstance().dismissJccBallView(AppContextProvider.getContext());
        FloatWindowManager.getInstance().dismissJccPanelView(AppContextProvider.getContext());
        FloatWindowManager.getInstance().dismissJccLoadingView(AppContextProvider.getContext());
    }

    /**
     * 根据状态切换当前显示的悬浮窗口
     */
    @MainThread
    public static void handleState(@FLOAT_STATE int state) {
        JccUtils.log(String.format("[%s] handle float:%s", TAG_SUB, state));
        // Example: for STATE_PANEL, ball, panel and loading are all dismissed, then the panel is
        // shown and "app_lineup_float_show" is tracked. Sending STATE_PANEL again therefore shows
        // the panel again and records another event.
        switch (state) {
            case STATE_BALL:
                dismissAllExceptSelectView();
                FloatWindowManager.getInstance().showJccBallView(AppContextProvider.getContext());
                break;
            case STATE_PANEL:
                dismissAllExceptSelectView();
                FloatWindowManager.getInstance().showJccPanelView(AppContextProvider.getContext());
                SensorsStatistic.trackSimpleEvent("app_lineup_float_show");
                break;
            case STATE_LOADING:
                dismissAllExceptSelectView();
                FloatWindowManager.getInstance().showJccLoadingView(AppContextProvider.getContext());
                break;
            // Select show and hide touch only the select view, so it can sit over the ball, the
            // panel or the loading view.
            case STATE_SELECT_SHOW:
                FloatWindowManager.getInstance().showJccSelectView(AppContextProvider.getContext());
                break;
            case STATE_SELECT_HIDE:
                FloatWindowManager.getInstance().dismissJccSelectView(AppContextProvider.getContext());
                break;
            // Any code outside the set, such as 0, falls to default and closes every view.
            case STATE_CLOSED:
            default:
                // 关闭所有悬浮窗口
                dismissAll();
                break;
        }
    }

    /**
     * The codes are not contiguous: -1 means closed and 1 to 5 are the visible states. There is no
     * 0.
     */
    public static final int STATE_CLOSED = -1;
    public static final int STATE_BALL = 1;
    public static final int STATE_PANEL = 2;
    public static final int STATE_LOADING = 3;
    public static final int STATE_SELECT_SHOW = 4;
    public static final int STATE_SELECT_HIDE = 5;
    private static final String TAG_SUB = "FloatView";

    /**
     * Lint checks arguments to handleState against these six constants. At runtime any int is
     * still accepted.
     */
    @IntDef(
            value = {
                    STATE_CLOSED,
                    STATE_BALL,
                    STATE_PANEL,
                    STATE_LOADING,
                    STATE_SELECT_SHOW,
                    STATE_SELECT_HIDE
            }
    )
    @interface FLOAT_STATE {
    }
}
