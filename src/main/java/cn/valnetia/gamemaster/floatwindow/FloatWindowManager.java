/*
 * Keeps one field per float view of each in-game tool; a field is non-null only while its window
 * is attached, because every show method assigns it only after addView succeeds and every dismiss
 * method nulls it after removeView. Most show methods return early when their view already exists,
 * while a few refresh the open view or replace it instead, so no tool ever gets a second window of
 * the same kind. Where a tool remembers placement, dismiss reads the live window position through
 * positionOf before removing it and stores it in a position field, which the next show passes to
 * addView; null there means the view's default place. The static helpers wrap the system
 * WindowManager and log or swallow its failures, so callers only see a boolean or nothing. All
 * state is plain unsynchronized fields on the single instance, plus an integer step for the
 * one-key switch window.
 */
package cn.valnetia.gamemaster.floatwindow;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.gametools.plugin.frontSight.FloatFrontSightActionView;
import cn.valnetia.gamemaster.gametools.plugin.frontSight.FloatFrontSightBallView;
import cn.valnetia.gamemaster.gametools.plugin.frontSight.FloatFrontSightShowView;
import cn.valnetia.gamemaster.gametools.plugin.frontSight.FrontSightConfig;
import cn.valnetia.gamemaster.gametools.plugin.gamemoments.FloatGameMomentView;
import cn.valnetia.gamemaster.gametools.plugin.hearthstonemarker.FloatHSMarkerCardDetailView;
import cn.valnetia.gamemaster.gametools.plugin.hearthstonemarker.FloatHSMarkerView;
import cn.valnetia.gamemaster.gametools.plugin.hearthstonemarker.HearthstoneCardListFloatView;
import cn.valnetia.gamemaster.gametools.plugin.hearthstonereconnect.FloatHSReconnectHintView;
import cn.valnetia.gamemaster.gametools.plugin.hearthstonereconnect.FloatHSReconnectView;
import cn.valnetia.gamemaster.gametools.plugin.hearthstonereconnect.ReconnectState;
import cn.valnetia.gamemaster.gametools.plugin.jccStrategy.floatview.FloatJccBallView;
import cn.valnetia.gamemaster.gametools.plugin.jccStrategy.floatview.FloatJccCompositionPanelView;
import cn.valnetia.gamemaster.gametools.plugin.jccStrategy.floatview.FloatJccLoadingView;
import cn.valnetia.gamemaster.gametools.plugin.jccStrategy.floatview.FloatJccSelectView;
import cn.valnetia.gamemaster.gametools.plugin.mobaGuideLine.FloatGuideLineEditTutorial;
import cn.valnetia.gamemaster.gametools.plugin.mobaGuideLine.FloatGuideLineShowView;
import cn.valnetia.gamemaster.gametools.plugin.mobaGuideLine.FloatMobaActionView;
import cn.valnetia.gamemaster.gametools.plugin.mobaGuideLine.FloatMobaBallView;
import cn.valnetia.gamemaster.gametools.plugin.mobaGuideLine.data.GameGuideLineBean;
import cn.valnetia.gamemaster.gametools.plugin.mobaGuideLine.data.GuideLineBean;
import cn.valnetia.gamemaster.gametools.plugin.oneclickloot.data.ClickLootPersistent;
import cn.valnetia.gamemaster.gametools.plugin.oneclickloot.floatview.FloatLootOperationPanelView;
import cn.valnetia.gamemaster.gametools.plugin.oneclickloot.floatview.FloatLootPanelSmallView;
import cn.valnetia.gamemaster.gametools.plugin.oneclickloot.floatview.LootSingleClickOverlay;
import cn.valnetia.gamemaster.translate.ui.FloatTranslateView;

import com.brisario.viewcommon.floatview.AbstractFloatView;
import com.brisario.viewcommon.floatview.FloatViewParams;
import com.brisario.viewcommon.utils.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

import dalvolin.logging.SdkLog;

/**
 * Shows and dismisses every in-game tool's float views as overlay windows, remembers where each
 * was last left and answers whether a tool's views are on screen. Main thread only.
 */
public class FloatWindowManager {
    /**
     * Used only as the prefix of the two log messages written when adding a window fails.
     */
    private static final String TAG = "FloatWindowManager";

    /**
     * Created eagerly when the class loads; the fields it holds have no locking, so every caller
     * shares one unguarded state.
     */
    private static final FloatWindowManager INSTANCE = new FloatWindowManager();

    // 准星
    @Nullable private FloatFrontSightBallView fpsBallView;
    /**
     * Replaced, not reused, on each showFpsActionView so it always reflects the latest config.
     */
    @Nullable private FloatFrontSightActionView fpsActionView;
    @Nullable private FloatFrontSightShowView fpsShowView;
    /**
     * Saved whenever the ball is dismissed; cleared by dismissFpsActionView with closeSight true,
     * so switching the sight off and on reopens the ball at its default place.
     */
    @Nullable private FloatViewParams.FloatPosition fpsBallPosition;
    /**
     * Changed only by saveFpsShowLocation, never on dismiss, so the sight reopens where it was
     * last explicitly saved.
     */
    @Nullable private FloatViewParams.FloatPosition fpsShowPosition;

    // 游戏时刻
    @Nullable private FloatGameMomentView gameMomentView;
    /**
     * Saved on each dismissGameMomentView and never cleared here.
     */
    @Nullable private FloatViewParams.FloatPosition gameMomentPosition;

    // 记牌器
    @Nullable private FloatHSMarkerView hsMarkerView;
    @Nullable private HearthstoneCardListFloatView hsCardListView;
    @Nullable private FloatHSMarkerCardDetailView hsMarkerDetailView;
    /**
     * Both tracker positions are saved on dismiss and cleared only by clearMarkerState.
     */
    @Nullable private FloatViewParams.FloatPosition hsMarkerPosition;
    @Nullable private FloatViewParams.FloatPosition hsCardListPosition;
    /**
     * Set by showMarkerView and reset only by clearMarkerState; removeMarkerView leaves it set, so
     * the tracker still counts as active with all its windows closed.
     */
    private boolean markerActive;

    // 拔线
    @Nullable private FloatHSReconnectView reconnectView;
    @Nullable private FloatHSReconnectHintView reconnectHintView;
    /**
     * Saved by hideReconnectWindow and cleared by releaseReconnectWindow.
     */
    @Nullable private FloatViewParams.FloatPosition reconnectPosition;

    // 金铲铲
    @Nullable private FloatJccBallView jccBallView;
    @Nullable private FloatJccCompositionPanelView jccPanelView;
    @Nullable private FloatJccLoadingView jccLoadingView;
    @Nullable private FloatJccSelectView jccSelectView;
    /**
     * Also used as the place of the loading view, so loading appears where the ball was last
     * dismissed.
     */
    @Nullable private FloatViewParams.FloatPosition jccBallPosition;

    // MOBA辅助线
    @Nullable private FloatMobaBallView mobaBallView;
    @Nullable private FloatMobaActionView mobaActionView;
    @Nullable private FloatGuideLineShowView mobaLineView;
    @Nullable private FloatGuideLineEditTutorial mobaTutorialView;
    /**
     * Ignored when the ball is shown with fromStart true and cleared when the tool is closed.
     */
    @Nullable private FloatViewParams.FloatPosition mobaBallPosition;

    // 一键拾取
    @Nullable private FloatLootPanelSmallView lootSmallPanel;
    @Nullable private FloatLootOperationPanelView lootOperationPanel;
    /**
     * Besides the place, its x decides which side the small panel opens toward.
     */
    @Nullable private FloatViewParams.FloatPosition lootSmallPosition;
    /**
     * Holds only overlays whose add succeeded, so dismissAllActionOverlays removes exactly what is
     * on screen.
     */
    private final List<LootSingleClickOverlay> actionOverlays = new ArrayList<>();

    // 翻译
    @Nullable private FloatTranslateView translateView;
    /**
     * Saved on dismissTranslateView and never cleared here.
     */
    @Nullable private FloatViewParams.FloatPosition translatePosition;

    /**
     * Step of the one-key switch window; 0 while it is closed.
     */
    private int autoClickStep;

    /**
     * Private so getInstance is the only way to reach the shared state.
     */
    private FloatWindowManager() {
    }

    public static FloatWindowManager getInstance() {
        return INSTANCE;
    }

    /**
     * Adds the view as an overlay window at the given position (the view's default when null).
     * A refused window (no overlay permission) is logged and reported as false.
     */
    public static boolean addView(Context context, AbstractFloatView view, @Nullable FloatViewParams.FloatPosition position) {
        // With no window manager nothing is added and the caller leaves its field null.
        WindowManager windowManager = DisplayUtil.getWindowManager(context);
        if (windowManager == null) {
            return false;
        }
        // The same FloatViewParams, built from the position or the view's default, feeds the
        // system window layout below.
        FloatViewParams params = view.initFloatViewParams(context, position);
        try {
            // Any runtime failure of the add is caught, so the caller's field stays null and a
            // later show call simply tries again.
            windowManager.addView(view, view.initSystemWindowParams(context, params));
            return true;
        } catch (RuntimeException e) {
            SdkLog.logException(e, "[%s] - add %s failed", TAG, view.getClass().getSimpleName());
            return false;
        }
    }

    /**
     * Null-safe so dismiss paths can pass a field without checking it first.
     */
    public static void removeView(Context context, @Nullable View view) {
        WindowManager windowManager = DisplayUtil.getWindowManager(context);
        if (windowManager == null || view == null) {
            return;
        }
        try {
            // The immediate variant detaches synchronously, so the window is gone before the
            // caller nulls its field and a later show may add a new one.
            windowManager.removeViewImmediate(view);
        } catch (IllegalArgumentException ignored) {
            // not attached
        }
    }

    /**
     * The window's current top-left, read from the layout the window manager holds for it.
     */
    @Nullable
    public static FloatViewParams.FloatPosition positionOf(@Nullable View view) {
        // Null, like a non-window layout, makes the next show fall back to the default place.
        if (view == null) {
            return null;
        }
        // Only views added through the window manager carry WindowManager.LayoutParams; a window
        // at x=120, y=300 yields FloatPosition(120, 300).
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (!(params instanceof WindowManager.LayoutParams)) {
            return null;
        }
        WindowManager.LayoutParams windowParams = (WindowManager.LayoutParams) params;
        return new FloatViewParams.FloatPosition(windowParams.x, windowParams.y);
    }

    /**
     * Fails silently the same way removeView does when the view is not attached.
     */
    private static void updateLayout(Context context, View view, WindowManager.LayoutParams params) {
        WindowManager windowManager = DisplayUtil.getWindowManager(context);
        if (windowManager == null) {
            return;
        }
        try {
            windowManager.updateViewLayout(view, params);
        } catch (IllegalArgumentException ignored) {
            // not attached
        }
    }

    // ---------------------------------------------------------------- 准星

    public void showFpsBallView(Context context) {
        // Guard keeps a second call from adding a duplicate ball window.
        if (fpsBallView != null) {
            return;
        }
        FloatFrontSightBallView view = new FloatFrontSightBallView(context);
        // The field is set only on success, so a refused window leaves the sight ball counted as
        // not shown.
        if (addView(context, view, fpsBallPosition)) {
            fpsBallView = view;
        }
    }

    public void dismissFpsBallView(Context context) {
        if (fpsBallView == null) {
            return;
        }
        // Read before removal so the next showFpsBallView reopens the ball at this spot.
        fpsBallPosition = positionOf(fpsBallView);
        removeView(context, fpsBallView);
        fpsBallView = null;
    }

    public void showFpsActionView(Context context, FrontSightConfig config) {
        // closeSight false: replacing the panel with a new config must not forget where the ball
        // was.
        dismissFpsActionView(context, false);
        FloatFrontSightActionView view = new FloatFrontSightActionView(context, config);
        // The action panel always opens at its default place.
        if (addView(context, view, null)) {
            fpsActionView = view;
        }
    }

    /**
     * @param closeSight true when the whole sight is being switched off, which also forgets where the
     *                   ball was left.
     */
    public void dismissFpsActionView(Context context, boolean closeSight) {
        if (fpsActionView != null) {
            removeView(context, fpsActionView);
            fpsActionView = null;
        }
        if (closeSight) {
            fpsBallPosition = null;
        }
    }

    /**
     * In {@link FloatFrontSightShowView#MODE_VISIBLE} the sight is being edited and can be dragged;
     * otherwise it lets every touch through to the game.
     */
    public void showFpsShowView(Context context, FrontSightConfig config, int showMode) {
        // An open sight is reconfigured in place instead of adding another window.
        if (fpsShowView != null) {
            updateFpsShowView(config, showMode);
            return;
        }
        FloatFrontSightShowView view = new FloatFrontSightShowView(context, config, showMode);
        // If no window manager is available the new view is dropped and the field stays null.
        WindowManager windowManager = DisplayUtil.getWindowManager(context);
        if (windowManager == null) {
            return;
        }
        // Uses the saved sight position, so dragging only sticks after saveFpsShowLocation.
        FloatViewParams params = view.initFloatViewParams(context, fpsShowPosition);
        try {
            // The window params depend on the mode, chosen by layoutOf.
            windowManager.addView(view, layoutOf(context, view, params, showMode));
            fpsShowView = view;
        } catch (RuntimeException e) {
            SdkLog.logException(e, "[%s] - add sight failed", TAG);
        }
    }

    /**
     * MODE_VISIBLE uses the same system window params as the other float views; any other mode
     * uses the view's own createLayoutParams.
     */
    private static WindowManager.LayoutParams layoutOf(Context context, FloatFrontSightShowView view,
                                                       FloatViewParams params, int showMode) {
        return showMode == FloatFrontSightShowView.MODE_VISIBLE
                ? view.initSystemWindowParams(context, params)
                : view.createLayoutParams(context, params);
    }

    /**
     * Switching modes recomputes the layout from the window's current position, so the sight stays
     * where it is while its touch behaviour changes.
     */
    public void updateFpsShowView(FrontSightConfig config, int showMode) {
        FloatFrontSightShowView view = fpsShowView;
        if (view == null) {
            return;
        }
        view.updateConfig(config, showMode);
        Context context = view.getContext();
        FloatViewParams params = view.initFloatViewParams(context, positionOf(view));
        updateLayout(context, view, layoutOf(context, view, params, showMode));
    }

    /**
     * Unlike the ball, dismissing the sight does not record its position.
     */
    public void dismissFpsShowView(Context context) {
        if (fpsShowView == null) {
            return;
        }
        removeView(context, fpsShowView);
        fpsShowView = null;
    }

    /**
     * Keeps the place the sight was dragged to, so it reopens there.
     */
    public void saveFpsShowLocation() {
        if (fpsShowView != null) {
            fpsShowPosition = positionOf(fpsShowView);
        }
    }

    public boolean isFrontSightShowing() {
        return fpsShowView != null;
    }

    /**
     * True while any of the three sight windows is attached.
     */
    public boolean isFpsWindowShown() {
        return fpsBallView != null || fpsActionView != null || fpsShowView != null;
    }

    // ---------------------------------------------------------------- 游戏时刻

    public void showGameMomentView(Context context) {
        if (gameMomentView != null) {
            return;
        }
        FloatGameMomentView view = new FloatGameMomentView(context);
        // Reopens at the position saved by the last dismiss, or the default the first time.
        if (addView(context, view, gameMomentPosition)) {
            gameMomentView = view;
        }
    }

    public void dismissGameMomentView(Context context) {
        if (gameMomentView == null) {
            return;
        }
        gameMomentPosition = positionOf(gameMomentView);
        removeView(context, gameMomentView);
        gameMomentView = null;
    }

    public boolean isGameMomentShowing() {
        return gameMomentView != null;
    }

    /**
     * Refreshes the recording buttons after the recorder's state changed.
     */
    public void updateGameMoment() {
        // Does nothing while the panel is closed.
        if (gameMomentView != null) {
            gameMomentView.refreshButtons();
        }
    }

    // ---------------------------------------------------------------- 记牌器

    /**
     * Starts the card tracker's float views with its ball.
     */
    public void showMarkerView(Context context) {
        // The flag is set even if the ball cannot be added.
        markerActive = true;
        // The ball is added only while the card list is not open, so both do not show at once.
        if (hsCardListView == null) {
            showHsMarkerView(context);
        }
    }

    public void removeMarkerView(Context context) {
        // Positions and markerActive are kept; clearMarkerState resets them separately.
        dismissHsMarkerView(context);
        dismissHsCardListView();
        dismissHsMarkerDetailView();
    }

    public void clearMarkerState() {
        // Cleared positions make the next ball and list open at their defaults.
        markerActive = false;
        hsMarkerPosition = null;
        hsCardListPosition = null;
    }

    public boolean isMarkerActive() {
        return markerActive;
    }

    public boolean isMarkerBallOpen() {
        // For example active with only the list open and the ball null gives true; inactive gives
        // false whatever is attached.
        return markerActive && (hsMarkerView != null || hsCardListView != null);
    }

    public void showHsMarkerView(Context context) {
        if (hsMarkerView != null) {
            return;
        }
        FloatHSMarkerView view = new FloatHSMarkerView(context);
        if (addView(context, view, hsMarkerPosition)) {
            hsMarkerView = view;
            // The hide message is set up only once the window is attached.
            view.initHideMessage();
        }
    }

    public void dismissHsMarkerView(Context context) {
        if (hsMarkerView == null) {
            return;
        }
        hsMarkerPosition = positionOf(hsMarkerView);
        removeView(context, hsMarkerView);
        hsMarkerView = null;
    }

    public void showHsCardListView(Context context) {
        if (hsCardListView != null) {
            return;
        }
        HearthstoneCardListFloatView view = new HearthstoneCardListFloatView(context);
        if (addView(context, view, hsCardListPosition)) {
            hsCardListView = view;
        }
    }

    public void dismissHsCardListView() {
        if (hsCardListView == null) {
            return;
        }
        // The detail belongs beside the list, so it is closed first.
        dismissHsMarkerDetailView();
        hsCardListPosition = positionOf(hsCardListView);
        // No context is passed in, so the view's own context is used for removal.
        removeView(hsCardListView.getContext(), hsCardListView);
        hsCardListView = null;
    }

    /**
     * Shows the art of one card next to the list; a second card replaces the first.
     */
    public void showHsMarkerDetailView(Context context, String imageUrl, FloatViewParams.FloatPosition position) {
        // Any open detail is removed first, so at most one card's art is shown.
        dismissHsMarkerDetailView();
        FloatHSMarkerCardDetailView view = new FloatHSMarkerCardDetailView(context, imageUrl);
        if (addView(context, view, position)) {
            hsMarkerDetailView = view;
        }
    }

    public void dismissHsMarkerDetailView() {
        if (hsMarkerDetailView == null) {
            return;
        }
        removeView(hsMarkerDetailView.getContext(), hsMarkerDetailView);
        hsMarkerDetailView = null;
    }

    // ---------------------------------------------------------------- 拔线

    /**
     * @param showHint also shows the hint bar under the button; tapping the hint closes it.
     */
    public void showReconnectWindow(Context context, boolean showHint) {
        // If the button cannot be added the method returns, so the hint is never shown without its
        // button.
        if (reconnectView == null) {
            FloatHSReconnectView view = new FloatHSReconnectView(context);
            if (!addView(context, view, reconnectPosition)) {
                return;
            }
            reconnectView = view;
        }
        // The hint is added at most once, whether the button was just added or already open.
        if (showHint && reconnectHintView == null) {
            FloatHSReconnectHintView hintView = new FloatHSReconnectHintView(context,
                    v -> dismissReconnectHint(v.getContext()));
            if (addView(context, hintView, null)) {
                reconnectHintView = hintView;
            }
        }
    }

    /**
     * @param withHint also closes the hint bar.
     */
    public void hideReconnectWindow(Context context, boolean withHint) {
        if (reconnectView != null) {
            // Saved so the next showReconnectWindow reopens the button here.
            reconnectPosition = positionOf(reconnectView);
            removeView(context, reconnectView);
            reconnectView = null;
        }
        if (withHint) {
            dismissReconnectHint(context);
        }
    }

    private void dismissReconnectHint(Context context) {
        if (reconnectHintView == null) {
            return;
        }
        removeView(context, reconnectHintView);
        reconnectHintView = null;
    }

    /**
     * Drops the count listener the button registered, after the window was hidden.
     */
    public void releaseReconnectWindow() {
        // Clearing the static listener drops the button's hold on reconnect counts; resetting the
        // position makes the next open use the default.
        ReconnectState.dataListener = null;
        reconnectPosition = null;
    }

    /**
     * The button was used: the hint has done its job.
     */
    public void onHearthstoneReconnect() {
        if (reconnectHintView != null) {
            dismissReconnectHint(reconnectHintView.getContext());
        }
    }

    public boolean isReconnectWindowShowing() {
        return reconnectView != null;
    }

    /**
     * Same test as isReconnectWindowShowing.
     */
    public boolean isReconnectBallOpen() {
        return reconnectView != null;
    }

    // ---------------------------------------------------------------- 金铲铲

    public void showJccBallView(Context context) {
        if (jccBallView != null) {
            return;
        }
        FloatJccBallView view = new FloatJccBallView(context);
        if (addView(context, view, jccBallPosition)) {
            jccBallView = view;
            // As with the tracker ball, the hide message starts only after attachment.
            view.initHideMessage();
        }
    }

    public void dismissJccBallView(Context context) {
        if (jccBallView == null) {
            return;
        }
        jccBallPosition = positionOf(jccBallView);
        removeView(context, jccBallView);
        jccBallView = null;
    }

    public void showJccPanelView(Context context) {
        if (jccPanelView != null) {
            return;
        }
        FloatJccCompositionPanelView view = new FloatJccCompositionPanelView(context);
        // The composition panel always opens at its default place.
        if (addView(context, view, null)) {
            jccPanelView = view;
        }
    }

    public void dismissJccPanelView(Context context) {
        if (jccPanelView == null) {
            return;
        }
        removeView(context, jccPanelView);
        jccPanelView = null;
    }

    public void showJccLoadingView(Context context) {
        if (jccLoadingView != null) {
            return;
        }
        FloatJccLoadingView view = new FloatJccLoadingView(context);
        // Placed at the ball's last saved position, not the current one if the ball is still open.
        if (addView(context, view, jccBallPosition)) {
            jccLoadingView = view;
        }
    }

    public void dismissJccLoadingView(Context context) {
        if (jccLoadingView == null) {
            return;
        }
        removeView(context, jccLoadingView);
        jccLoadingView = null;
    }

    public void showJccSelectView(Context context) {
        if (jccSelectView != null) {
            // An open select view refreshes its content instead of being re-added.
            jccSelectView.refresh();
            return;
        }
        FloatJccSelectView view = new FloatJccSelectView(context);
        if (addView(context, view, null)) {
            jccSelectView = view;
        }
    }

    public void dismissJccSelectView(Context context) {
        if (jccSelectView == null) {
            return;
        }
        removeView(context, jccSelectView);
        jccSelectView = null;
    }

    public boolean isJccFloatEnabled() {
        // The select view does not count toward the tool being enabled.
        return jccBallView != null || jccPanelView != null || jccLoadingView != null;
    }

    // ---------------------------------------------------------------- MOBA辅助线

    /**
     * @param fromStart true when the tool is switched on, which places the ball at its default
     *                  position instead of where it was last left.
     */
    public void showMobaBallView(Context context, boolean fromStart) {
        if (mobaBallView != null) {
            return;
        }
        FloatMobaBallView view = new FloatMobaBallView(context);
        // fromStart true passes null, so the saved place is skipped but not cleared.
        if (addView(context, view, fromStart ? null : mobaBallPosition)) {
            mobaBallView = view;
        }
    }

    /**
     * @param close true when the tool is switched off rather than the ball opening its panel.
     */
    public void dismissMobaBallView(Context context, boolean close) {
        if (mobaBallView != null) {
            // Saved first; when close is true the line below overrides it, so closing wins.
            mobaBallPosition = positionOf(mobaBallView);
            removeView(context, mobaBallView);
            mobaBallView = null;
        }
        if (close) {
            mobaBallPosition = null;
        }
    }

    public void showMobaActionView(Context context, GameGuideLineBean bean) {
        // A new bean replaces the panel; the tutorial stays open because closeTutorial is false.
        dismissMobaActionView(context, false);
        FloatMobaActionView view = new FloatMobaActionView(context, bean);
        if (addView(context, view, null)) {
            mobaActionView = view;
        }
    }

    /**
     * @param closeTutorial also closes the edit tutorial opened from the panel.
     */
    public void dismissMobaActionView(Context context, boolean closeTutorial) {
        if (mobaActionView != null) {
            removeView(context, mobaActionView);
            mobaActionView = null;
        }
        if (closeTutorial) {
            dismissMobaTutorialView(context);
        }
    }

    /**
     * True when the guide lines still need to be added rather than updated.
     */
    public boolean needShowMobaLineView() {
        return mobaLineView == null;
    }

    public void showMobaLineView(Context context, @Nullable List<GuideLineBean> data, int mode) {
        if (mobaLineView != null) {
            // An open line view just takes the new data and mode.
            updateMobaLine(data, mode);
            return;
        }
        FloatGuideLineShowView view = new FloatGuideLineShowView(context);
        // Guides are set before the add; if the add fails the view is dropped with them.
        view.showGuides(data, mode);
        if (addView(context, view, null)) {
            mobaLineView = view;
        }
    }

    public void updateMobaLine(@Nullable List<GuideLineBean> data, int mode) {
        if (mobaLineView != null) {
            mobaLineView.showGuides(data, mode);
        }
    }

    public void dismissMobaLineView() {
        if (mobaLineView == null) {
            return;
        }
        removeView(mobaLineView.getContext(), mobaLineView);
        mobaLineView = null;
    }

    public void showMobaTutorialView(Context context, int type) {
        if (mobaTutorialView != null) {
            mobaTutorialView.showTutorial(type);
            return;
        }
        FloatGuideLineEditTutorial view = new FloatGuideLineEditTutorial(context, type);
        if (addView(context, view, null)) {
            mobaTutorialView = view;
        }
    }

    public void dismissMobaTutorialView(Context context) {
        if (mobaTutorialView == null) {
            return;
        }
        removeView(context, mobaTutorialView);
        mobaTutorialView = null;
    }

    public boolean isMobaShowing() {
        return mobaBallView != null || mobaActionView != null;
    }

    // ---------------------------------------------------------------- 一键拾取

    public void showSmallLootPanel(Context context) {
        if (lootSmallPanel != null) {
            return;
        }
        FloatViewParams.FloatPosition position = lootSmallPosition;
        // With a screen width of 1080, x=800 exceeds 540 and opens SIDE_RIGHT; x=540 or no saved
        // position gives SIDE_LEFT.
        int side = position != null && position.getX() > DisplayUtil.getScreenWidth(context, true) / 2
                ? FloatLootPanelSmallView.SIDE_RIGHT : FloatLootPanelSmallView.SIDE_LEFT;
        FloatLootPanelSmallView view = new FloatLootPanelSmallView(context, side);
        if (addView(context, view, position)) {
            lootSmallPanel = view;
        }
    }

    public void dismissLootSmallPanel(Context context) {
        if (lootSmallPanel == null) {
            return;
        }
        lootSmallPosition = positionOf(lootSmallPanel);
        removeView(context, lootSmallPanel);
        lootSmallPanel = null;
    }

    public void showLootOperationPanel(Context context) {
        if (lootOperationPanel != null) {
            return;
        }
        FloatLootOperationPanelView view = new FloatLootOperationPanelView(context);
        if (addView(context, view, null)) {
            lootOperationPanel = view;
        }
    }

    /**
     * @param stopLoot also stops a running auto loot and removes its tap points.
     */
    public void dismissLootOperationPanel(Context context, boolean stopLoot) {
        if (lootOperationPanel == null) {
            return;
        }
        // Stopping happens while the panel is still attached and observing.
        if (stopLoot) {
            lootOperationPanel.stopAutoLoot();
        }
        // The observer is unregistered before removal so the closed panel gets no further updates.
        lootOperationPanel.unregisterObserver();
        removeView(context, lootOperationPanel);
        lootOperationPanel = null;
    }

    public boolean isLootEnabled() {
        return lootSmallPanel != null || lootOperationPanel != null;
    }

    public boolean isLootBallOpen() {
        // Same test as isLootEnabled.
        return isLootEnabled();
    }

    /**
     * Shows one draggable tap point per action, at its landscape position.
     */
    public void restoreActionOverlays(List<ClickLootPersistent.ClickAction> actions) {
        // Previous overlays are removed first, so a restore never duplicates tap points; null
        // actions leave none.
        dismissAllActionOverlays();
        if (actions == null) {
            return;
        }
        for (ClickLootPersistent.ClickAction action : actions) {
            // The context comes from the operation panel; if it is closed the loop returns before
            // adding any overlay.
            Context context = lootOperationPanel != null ? lootOperationPanel.getContext() : null;
            if (context == null) {
                return;
            }
            LootSingleClickOverlay overlay = new LootSingleClickOverlay(context);
            // Each tap point is placed at its saved landscape coordinates; failed adds are skipped
            // and not tracked.
            if (addView(context, overlay, new FloatViewParams.FloatPosition(action.getLandscapeX(), action.getLandscapeY()))) {
                actionOverlays.add(overlay);
            }
        }
    }

    public void dismissAllActionOverlays() {
        // Each overlay is removed through its own context.
        for (LootSingleClickOverlay overlay : actionOverlays) {
            removeView(overlay.getContext(), overlay);
        }
        // Cleared even for overlays whose removal was swallowed, so the list matches an empty
        // screen.
        actionOverlays.clear();
    }

    // ---------------------------------------------------------------- 翻译

    public void showTranslateView(Activity activity) {
        if (translateView != null) {
            return;
        }
        // The float view gets the application context, so it keeps no reference to the activity
        // passed in.
        Context context = activity.getApplicationContext();
        FloatTranslateView view = new FloatTranslateView(context);
        // Reopens at the saved position, or the default the first time.
        if (addView(context, view, translatePosition)) {
            translateView = view;
        }
    }

    public void dismissTranslateView(Activity activity) {
        if (translateView == null) {
            return;
        }
        translatePosition = positionOf(translateView);
        // Removed through the application context, matching the add.
        removeView(activity.getApplicationContext(), translateView);
        translateView = null;
    }

    // ---------------------------------------------------------------- 一键换装

    public boolean canEnterStepOne() {
        // False only while the window is at step 1; closed (0) or any other step allows entering.
        return autoClickStep != 1;
    }

    public void enterStepOne() {
        autoClickStep = 1;
    }

    /**
     * Back to the first step after the game was launched from the guide.
     */
    public void switchToStepOne() {
        // Same effect as enterStepOne.
        autoClickStep = 1;
    }

    public void closeAutoClick(Context context) {
        // Back to 0, the closed state, after which canEnterStepOne is true again.
        autoClickStep = 0;
    }
}
