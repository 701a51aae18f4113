/*
 * Runs the start-up checks for the lineup recognition feature and routes recognizer callbacks to
 * the floating windows. The start methods record the start source and the listener, apply the
 * season and game config, then post a chain of State objects to the main thread. The chain is
 * login, then system version, then either the lineup page (entrance) or overlay permission, VIP or
 * paywall, the acceleration hint and finally creation of the Recommender. Each state either hands
 * off through changeState or ends the chain, often by reporting a result code to the
 * ResultListener. Once running, callbackRecognize maps numeric phases to float changes, the shared
 * hero edit and pick flags, and recognizeFuncState.
 */
package cn.valnetia.gamemaster.gametools.plugin.jccStrategy;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.bean.DisplayGame;
import cn.valnetia.gamemaster.data.AccountManager;
import cn.valnetia.gamemaster.data.GameIconInfoManager;
import cn.valnetia.gamemaster.gametools.paywall.PaywallHelper;
import cn.valnetia.gamemaster.gametools.plugin.jccStrategy.activity.ActivityJccRecommendLineup;
import cn.valnetia.gamemaster.gametools.plugin.jccStrategy.bean.JccSeasonInfo;
import cn.valnetia.gamemaster.gametools.plugin.jccStrategy.data.JccLineupDataManager;
import cn.valnetia.gamemaster.gametools.plugin.jccStrategy.dialog.JccStrategyAccelHintDialog;
import cn.valnetia.gamemaster.gametools.plugin.jccStrategy.dialog.JccStrategyPermissionDialog;
import cn.valnetia.gamemaster.gametools.plugin.jccStrategy.recommender.Recommender;
import cn.valnetia.gamemaster.gametools.plugin.jccStrategy.recommender.detector.NcnnDetectorHelper;
import cn.valnetia.gamemaster.gametools.plugin.jccStrategy.recommender.provider.MediaProjectionProvider;
import cn.valnetia.gamemaster.gametools.plugin.jccStrategy.recommender.provider.MediaProjectionService;
import cn.valnetia.gamemaster.gametools.plugin.jccStrategy.recommender.resultprocessor.Result;
import cn.valnetia.gamemaster.gametools.plugin.jccStrategy.recommender.resultui.ResultUIFactory;
import cn.valnetia.gamemaster.permission.PermissionsManager;
import cn.valnetia.gamemaster.statistic.SensorsStatistic;
import cn.valnetia.gamemaster.tools.LoginNavigator;
import cn.valnetia.gamemaster.ui.ActivityMain;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;
import cn.valnetia.gamemaster.ui.user.UserAuthManager;

import com.brisario.viewcommon.utils.ViewUtil;
import com.dalvolin.common.thread.MainThread2;
import com.dalvolin.common.utils.AppContextProvider;
import com.dalvolin.common.utils.DalvolinEnvUtils;

/**
 * 状态控制的统筹类
 */
public class JccStateController implements RecognizeCallBack {

    /**
     * START_ENTRANCE, used by openCompositionPage, sends the chain to the lineup page after the
     * version check. START_COMPOSITION_PAGE, used by startFunc, continues into the permission,
     * paywall and recommender steps.
     */
    public final static int START_ENTRANCE = 0;
    public final static int START_COMPOSITION_PAGE = 1;
    /**
     * Used only by checkTimeout, as the delay passed to postDelayed for the timeout runnable.
     */
    private static final long MAX_RR_DURATION = 800;
    private @StartFrom
    int from;
    /**
     * Listener from the latest start call. ScreenRecordDone reads this field rather than a
     * parameter, so a newer start changes who receives the eventual success.
     */
    private @Nullable
    ResultListener listener;
    /**
     * Null until a CompleteState runs, and replaced by a new Recommender each time one does. Every
     * method that uses it skips the call while it is null.
     */
    private @Nullable
    Recommender recommender;
    /**
     * Set only by openCompositionPage. startFunc reuses whatever was set last, so handleConfig and
     * getJccFuncTitle see null until the page has been opened once.
     */
    private @Nullable DisplayGame displayGame;
    /**
     * 识别超时监听，超过 MAX_RR_DURATION 后按识别完成处理
     */
    private final Runnable timeout = () -> callbackRecognize(0, "timeout");
    /**
     * 当前识别功能的状态
     */
    private int recognizeFuncState = 0;

    private void cancelTimeout() {
        // Removal works by identity, which is why timeout is a single final Runnable that
        // checkTimeout posts each time.
        MainThread2.getInstance().removeCallbacks(timeout);
    }

    /**
     * Runs the next step at once, on the caller's thread. A null state ends the chain without
     * calling the listener.
     */
    private void changeState(Activity activity, @Nullable State state, @Nullable ResultListener listener) {
        if (state == null) {
            return;
        }
        state.start(activity, listener);
    }

    private void checkTimeout() {
        MainThread2.getInstance().postDelayed(timeout, MAX_RR_DURATION);
    }

    public static JccStateController getInstance() {
        return Inner.getInstance();
    }

    /**
     * A null anywhere along game, tool config and jcc strategy returns quietly. Only a complete
     * path reaches handleParams.
     */
    private void handleConfig(@Nullable DisplayGame displayGame) {
        if (displayGame == null) {
            return;
        }
        if (displayGame.getToolConfig() == null) {
            return;
        }
        if (displayGame.getToolConfig().getJccStrategy() == null) {
            return;
        }
        displayGame.getToolConfig().getJccStrategy().handleParams();
    }

    /**
     * Overwrites the detector's shared season only when the current season info has a non-empty
     * model. Otherwise the previous value stays.
     */
    private void handleSeason() {
        JccSeasonInfo info = JccLineupDataManager.getInstance().getCurrentSeasonInfo();
        if (info == null) {
            return;
        }
        String seasonModel = info.getSeasonModel();
        if (TextUtils.isEmpty(seasonModel)) {
            return;
        }
        NcnnDetectorHelper.season = seasonModel;
        JccUtils.log("cur season model config:" + NcnnDetectorHelper.season);
    }

    /**
     * 是否从入口启动
     */
    private boolean isFromEntrance() {
        return from == START_ENTRANCE;
    }

    /**
     * Season and config are applied synchronously, before the chain is posted, so every state sees
     * them. The chain always begins with LoginState, run on the main thread.
     */
    private void start(Activity activity, @StartFrom int from, @Nullable ResultListener listener) {
        this.from = from;
        this.listener = listener;
        handleSeason();
        handleConfig(displayGame);
        MainThread2.getInstance().post(() -> changeState(activity, new LoginState(), listener));
    }

    /**
     * Updates the detector season first, so a recommender that already exists switches using the
     * new value.
     */
    private void switchSeasonModel() {
        handleSeason();
        if (recommender != null) {
            recommender.switchSeasonModel();
        }
    }

    @Override
    public void callbackRecognize(int state, String msg) {
        JccUtils.log(String.format("recognize call back [%s:%s]", state, msg));
        switch (state) {
            case 0:
                // Cancelling here means a real finish and a later timeout do not both refresh the
                // panel.
                cancelTimeout();
                // 识别完成
                ResultUIFactory.refreshCompositionPanel();
                JccFloatUtils.handleState(JccFloatUtils.STATE_PANEL);
                // 状态变更
                recognizeFuncState = 0;
                break;
            case 1:
                recognizeFuncState = 1;
                // 展示识别中
                JccFloatUtils.handleState(JccFloatUtils.STATE_LOADING);
                break;
            case 2:
                // Set before the refresh, so the edit page reads the new recommending flag when it
                // redraws.
                JccHeroEditHelper.isRecommending = true;
                // 更新编辑页识别中
                ResultUIFactory.refreshLoadingInEditPage();
                recognizeFuncState = 2;
                break;
            case 3:
                JccHeroEditHelper.isRecommending = false;
                // 当编辑页面识别完成，则更新
                ResultUIFactory.refreshLoadingInEditPage();
                // 刷新编辑页对应的组合面板
                ResultUIFactory.refreshCompositionPanelFromEdit();
                recognizeFuncState = 3;
                break;
            case 4:
                JccHeroPickHelper.isInHeroPick = true;
                recognizeFuncState = 4;
                JccUtils.logPick("pick start:" + Result.lineupInUse);
                break;
            case 5:
                JccHeroPickHelper.isInHeroPick = false;
                recognizeFuncState = 5;
                JccUtils.logPick("pick end:" + Result.lineupInUse);
                // 重置
                Result.lineupInUse = null;
                JccFloatUtils.handleState(JccFloatUtils.STATE_SELECT_HIDE);
                break;
        }
    }

    public String getJccFuncTitle() {
        if (displayGame == null) {
            return "";
        }
        if (displayGame.getToolConfig() == null) {
            return "";
        }
        if (displayGame.getToolConfig().getJccStrategy() == null) {
            return "";
        }
        return displayGame.getToolConfig().getJccStrategy().getTitle();
    }

    public void handleMediaProServiceResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Only this request code is handled. An accepted result with data starts the media service
        // on an existing recommender. A refused or empty result is only logged.
        if (requestCode == 15) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                if (recommender != null) {
                    recommender.startMediaService(resultCode, data, "start");
                }
            } else {
                JccUtils.log("open failed, media projection refused");
            }
        }
    }

    public boolean isInRecognizing() {
        return recognizeFuncState == 1;
    }

    /**
     * 打开阵容推荐页
     */
    public void openCompositionPage(Activity activity, @NonNull DisplayGame displayGame, @Nullable ResultListener listener) {
        // The game is stored before start, so handleConfig and later TurnToCompositionPage's title
        // can read it.
        this.displayGame = displayGame;
        start(activity, START_ENTRANCE, listener);
    }

    public void startEditRecommend() {
        // Any hero pick ends first: phase 5 clears the lineup in use and hides the select view.
        // Phase 2 then marks edit recommending even when no recommender exists yet.
        stopPickFunc();
        callbackRecognize(2, "edit_recommend_start");
        if (recommender != null) {
            recommender.startEditRecommend();
        }
    }

    /**
     * 开启jcc功能前的步骤检查
     *
     * @param encounterNotice 开启结果回调
     */
    public void startFunc(Activity activity, @Nullable ResultListener encounterNotice) {
        // START_COMPOSITION_PAGE sends the chain past the version check into the permission, VIP
        // or paywall and acceleration checks, ending at the recommender rather than the lineup
        // page.
        start(activity, START_COMPOSITION_PAGE, encounterNotice);
    }

    public void startPickFunc() {
        // The pick flag is set before the recommender is asked, so it is on even while recommender
        // is null.
        callbackRecognize(4, "pick_start");
        if (recommender != null) {
            recommender.startPick();
        }
    }

    public void startRecognize() {
        // Ends pick mode, shows the loading float, starts screenshots, then arms the timeout.
        // Loading gives way to the panel on phase 0, whether that comes from the recognizer or
        // from the timeout.
        stopPickFunc();
        callbackRecognize(1, "recognize_start");
        if (recommender != null) {
            recommender.startScreenShot();
        }
        checkTimeout();
    }

    public void stop() {
        JccUtils.log("close func");
        // Order: stop the recommender, drop observers on both managers, clear the result UI, then
        // STATE_CLOSED dismisses all four floats, including the select view.
        if (recommender != null) {
            recommender.stop();
        }
        MediaProjectionProvider.DataObserverManager.getInstance().unregisterAllObservers();
        MediaProjectionService.ScreenRecordObserverManager.getInstance().unregisterAllObservers();

        // 清理识别结果的UI
        ResultUIFactory.clear();
        // 关闭相关UI
        JccFloatUtils.handleState(JccFloatUtils.STATE_CLOSED);
    }

    public void stopPickFunc() {
        callbackRecognize(5, "pick_end");
    }

    public void switchSeason() {
        // The result UI is reset before the season model changes.
        ResultUIFactory.reset();
        switchSeasonModel();
    }

    /**
     * 功能开启结果回调
     */
    public interface ResultListener {
        /**
         * 回调，当开启成功时 isStart为true, 开启失败时 isStart为false
         */
        void onResult(boolean isStart, @Nullable String desc);
    }

    /**
     * 优先检查登录状态，如果登录，则进入下一步检查系统版本
     */
    private class LoginState extends State {

        @Override
        State getNextState() {
            return new systemVersionState();
        }

        @Override
        void start(Activity activity, @Nullable ResultListener listener) {
            // When not logged in, it reports "unlogin" and calls LoginNavigator.cancelLogin. The
            // chain stops here.
            if (!AccountManager.isLoggedIn()) {
                if (listener != null) {
                    listener.onResult(false, "unlogin");
                }
                LoginNavigator.cancelLogin(activity);
            } else {
                changeState(activity, getNextState(), listener);
            }
        }
    }

    /**
     * 统筹类单例管理
     */
    private static class Inner {
        /**
         * Holder class: INSTANCE is built during class initialization, which the JVM runs once, on
         * the first getInstance call.
         */
        private static final JccStateController INSTANCE = new JccStateController();

        static JccStateController getInstance() {
            return INSTANCE;
        }
    }

    /**
     * 赛季推荐阵容统筹状态的基类
     */
    public static abstract class State {

        /**
         * 获取下一个状态实例
         */
        @Nullable
        abstract State getNextState();

        /**
         * 开启检查
         */
        abstract void start(Activity activity, @Nullable ResultListener listener);
    }

    /**
     * 屏幕录制开启完成的回调
     */
    private class ScreenRecordDone implements MediaProjectionService.ScreenRecordState {

        @Override
        public void done() {
            // Unregisters every observer, including this one, so the success is reported once per
            // registration. The result goes to the controller's listener field.
            MediaProjectionService.ScreenRecordObserverManager.getInstance().unregisterAllObservers();
            if (listener != null) {
                listener.onResult(true, "open jcc func done");
            }
        }
    }

    /**
     * 状态流程完成态，所有需要检查的都判断过了，可以启动赛季推荐阵容功能
     */
    private class CompleteState extends State {

        @Override
        State getNextState() {
            return null;
        }

        @Override
        void start(Activity activity, @Nullable ResultListener listener) {
            // With a destroyed activity the chain ends and no result is reported.
            if (ViewUtil.isActivityDestroyed(activity)) {
                return;
            }
            // Clearing first keeps a single ScreenRecordDone registered across repeated starts. It
            // is registered before recommender.start(), so a done signal raised during start still
            // reaches it.
            MediaProjectionService.ScreenRecordObserverManager.getInstance().unregisterAllObservers();
            MediaProjectionService.ScreenRecordObserverManager.getInstance().registerObserver(
                    new ScreenRecordDone()
            );
            // Success is not reported here. It arrives through ScreenRecordDone once screen
            // recording is running.
            recommender = new Recommender(activity);
            recommender.start();
        }
    }

    /**
     * 加速弹框状态
     * 没有加速游戏时先弹出加速提示
     */
    private class AccelHintState extends State {

        @Override
        State getNextState() {
            return new CompleteState();
        }

        @Override
        void start(Activity activity, @Nullable ResultListener listener) {
            // Having an accelerated game skips the dialog and goes straight to CompleteState.
            if (GameIconInfoManager.getInstance().hasAccelGame()) {
                changeState(activity, getNextState(), listener);
                return;
            }
            JccStrategyAccelHintDialog.showDialog(activity, (complete, desc) -> {
                JccUtils.log(String.format("accel hint [%s:%s]", complete, desc));
                // Choosing complete opens the home tab and ends the chain without calling the
                // listener. Declining continues to CompleteState.
                if (complete) {
                    ActivityMain.openTab(null, ActivityMain.TAB_HOME, 0, null);
                } else {
                    changeState(activity, getNextState(), listener);
                }
            });
        }
    }

    /**
     * 支付弹框状态检查
     */
    private class PaywallState extends State {

        @Override
        @Nullable
        State getNextState() {
            return new AccelHintState();
        }

        @Override
        void start(Activity activity, @Nullable ResultListener listener) {
            // Both events are tracked each time this state runs, before the paywall decides
            // whether to show.
            SensorsStatistic.trackEventWhenReady("app_lineup_page_open", "result", "member_popup");
            SensorsStatistic.trackEventWithProperty("app_lineup_popup_show", "pupop_name", "member");
            PaywallHelper.showPaywallIfNeeded(activity, 1, isPayDone -> {
                // A completed payment moves on to AccelHintState. Otherwise "pay_wall" is reported
                // and the chain ends.
                if (isPayDone) {
                    changeState(activity, getNextState(), listener);
                } else {
                    if (listener != null) {
                        listener.onResult(false, "pay_wall");
                    }
                }
            });
        }
    }

    /**
     * VIP状态检查
     */
    private class VipCheckState extends State {

        @Override
        @Nullable
        State getNextState() {
            // A restricted app status skips the paywall and goes straight to the acceleration
            // hint.
            if (UserAuthManager.isAppStatusRestricted()) {
                return new AccelHintState();
            }
            return new PaywallState();
        }

        @Override
        void start(Activity activity, @Nullable ResultListener listener) {
            changeState(activity, getNextState(), listener);
        }
    }

    /**
     * 通过系统权限状态检查
     */
    private class SystemPermissionState extends State {

        @Override
        State getNextState() {
            return new VipCheckState();
        }

        /**
         * 没有权限时弹出权限提示，流程不再继续
         */
        @Override
        void start(Activity activity, @Nullable ResultListener listener) {
            // Without overlay permission it reports "not_power", tracks the event and passes the
            // same listener to the permission dialog. The chain does not continue from here.
            if (PermissionsManager.canDrawOverlays(AppContextProvider.getContext())) {
                changeState(activity, getNextState(), listener);
            } else {
                if (listener != null) {
                    listener.onResult(false, "not_power");
                }
                SensorsStatistic.trackEventWhenReady("app_lineup_page_open", "result", "permission_popup");
                JccStrategyPermissionDialog.showDialog(activity, listener);
            }
        }
    }

    private class TurnToCompositionPage extends State {

        @Override
        @Nullable
        State getNextState() {
            return null;
        }

        @Override
        void start(Activity activity, @Nullable ResultListener listener) {
            // Success is reported before the activity starts. The chain ends here, since
            // getNextState is not used.
            if (listener != null) {
                listener.onResult(true, "season_composition");
            }
            Intent intent = new Intent(activity, ActivityJccRecommendLineup.class);
            // The title is "" when no strategy config is present, including when displayGame is
            // null.
            intent.putExtra("key_jcc_recommend_lineup_page_title", getJccFuncTitle());
            UiUtils.startActivitySafely(activity, intent);
        }
    }

    /**
     * 系统版本状态检查
     */
    private class systemVersionState extends State {

        @Override
        @Nullable
        State getNextState() {
            // from is the value recorded by start, so openCompositionPage always lands on the
            // lineup page and startFunc on the permission check.
            if (isFromEntrance()) {
                return new TurnToCompositionPage();
            } else {
                return new SystemPermissionState();
            }
        }

        @Override
        void start(Activity activity, @Nullable ResultListener listener) {
            // On an unsupported system it reports "system_not_support" and the chain ends.
            if (DalvolinEnvUtils.isSystemVersionSupported()) {
                changeState(activity, getNextState(), listener);
            } else {
                if (listener != null) {
                    listener.onResult(false, "system_not_support");
                }
            }
        }
    }

    /**
     * 此界面开启的来源
     */
    @IntDef(value = {
            START_ENTRANCE,
            START_COMPOSITION_PAGE
    })
    @interface StartFrom {
    }
}
