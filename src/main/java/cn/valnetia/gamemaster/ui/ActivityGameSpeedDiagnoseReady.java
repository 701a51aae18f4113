/*
 * Runs a three-step network check (internet, signal, connection) and, once it passes, offers a
 * game list to pick from. onCreate builds the step views and a handler that shares their list,
 * then startDiagnose launches a background DiagnoseThread while the StepView animates. The thread
 * posts step 0's result and, when connected, MSG_START_STEPS; the handler then reads the
 * connection type, posts step 1's result and sends MSG_CHECK_NETWORK, which starts a delay test
 * whose listener posts step 2's result. StepView callbacks track the last passed step and, on
 * completion, set the tip, the button and an analytics event.
 */
package cn.valnetia.gamemaster.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.data.GameIconInfo;
import cn.valnetia.gamemaster.data.GameIconInfoManager;
import cn.valnetia.gamemaster.data.RegionType;
import cn.valnetia.gamemaster.data.DiagnoseManager;
import cn.valnetia.gamemaster.dialog.BaseNetworkDialogs;
import cn.valnetia.gamemaster.statistic.UmengStatistic;
import cn.valnetia.gamemaster.tools.DalvolinVpnClient;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;
import cn.valnetia.gamemaster.ui.view.LoadingView;
import cn.valnetia.gamemaster.ui.view.detectInternet.BaseStepView;
import cn.valnetia.gamemaster.ui.view.detectInternet.StepView;

import com.dalvolin.common.WeakHandler;
import com.dalvolin.common.net.NetworkMonitor;
import com.dalvolin.common.net.IspTypes;
import com.dalvolin.common.net.NetUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 网游加速诊断界面
 */

public class ActivityGameSpeedDiagnoseReady extends ActivityCenterTitleBase {

    /**
     * Max on-going time for the connect step only; the internet and signal steps use
     * STEP_TIMEOUT_MS.
     */
    private static final int CONNECT_TIMEOUT_MS = 10000;
    private static final int STEP_TIMEOUT_WIFI_MS = 5000;
    private static final int STEP_TIMEOUT_MS = 5000;

    /**
     * Sent as arg2 of MSG_UPDATE_STEP, where handleMessage treats 1 as a passed step and any other
     * value as failed, so RUNNING marks step 0 passed and IDLE marks it failed.
     */
    private static final int STATE_RUNNING = 1;
    private static final int STATE_IDLE = 0;

    private TextView buttonText;
    private TextView tipText;
    private StepView stepView;
    private LoadingView loadingView;
    private ResultHandler resultHandler;
    private DiagnoseManager.DelayListener networkObserver;
    /**
     * Holds the result of the most recent onStepResult callback; after all steps finish it picks
     * the button action: the game selector when true, a new diagnosis when false.
     */
    private boolean stepPassed = false;
    /**当前的步骤*/
    private int currentStep = -1;

    /**
     * initStepViews fills this in Step order, so index 0 is internet, 1 signal and 2 connect;
     * ResultHandler holds this same list and indexes it with msg.arg1.
     */
    ArrayList<BaseStepView> stepViews = new ArrayList<>();

    /**
     * Each step stays in progress for at least one second. Only the signal step hides its message
     * on error. The connect step's error text is preset to the offline status, which checkNetwork
     * also sends when the device is disconnected.
     */
    private void initStepViews() {

        BaseStepView network_step_1 = new BaseStepView(this);
        network_step_1.setTitle(R.string.activity_detect_internet_current_internet);
        network_step_1.setMinOnGoingTime(1000L);
        network_step_1.setShowMsgWhenError(true);
        network_step_1.setMaxOnGoingTime(STEP_TIMEOUT_MS);
        BaseStepView network_step_2 = new BaseStepView(this);
        network_step_2.setTitle(R.string.activity_detect_internet_signal);
        network_step_2.setMinOnGoingTime(1000L);
        network_step_2.setShowMsgWhenError(false);
        network_step_2.setMaxOnGoingTime(STEP_TIMEOUT_MS);
        BaseStepView network_step_3 = new BaseStepView(this);
        network_step_3.setTitle(R.string.activity_detect_internet_connect);
        network_step_3.setMinOnGoingTime(1000L);
        network_step_3.setShowMsgWhenError(true);
        network_step_3.setErrorMsg(DiagnoseManager.getInternetStatusText(this, false));
        network_step_3.setMaxOnGoingTime(CONNECT_TIMEOUT_MS);

        stepViews.add(network_step_1);
        stepViews.add(network_step_2);
        stepViews.add(network_step_3);

        stepView.setActionMode(0);
        stepView.setMode(0);
        stepView.setStepViewList(stepViews);
        stepView.setAnimStatusListener(stepListener);
        stepView.setAutoScrollToBottom(true);
        stepView.initSteps();
    }

    /**
     * Indices into stepViews; computeTipsResId and computeResultString compare currentStep+1
     * against them to find the first step that did not pass.
     */
    interface Step {
        int INTERNET = 0;
        int SIGNAL = 1;
        int CONNECT = 2;
    }

    /**
     * Serves as the delay-test listener. The parameter is ignored, so any callback marks the
     * connect step (index 2) passed with the online status text, posted through resultHandler.
     */
    private void showNetworkStatus(int n) {
        resultHandler.sendStepMessage(ResultHandler.MSG_UPDATE_STEP, new String[]{DiagnoseManager.getInternetStatusText(getBaseContext(), true)},
                2, 1);
    }

    /**
     * Drives the steps from messages: MSG_UPDATE_STEP writes a result into the step at arg1,
     * MSG_START_STEPS runs the signal step, and MSG_CHECK_NETWORK runs the connect step. It holds
     * the activity through WeakHandler, and handleMessage receives it as owner.
     */
    private final static class ResultHandler extends WeakHandler<ActivityGameSpeedDiagnoseReady> {

        static final int MSG_UPDATE_STEP = 1;
        static final int MSG_START_STEPS = 2;
        static final int MSG_CHECK_NETWORK = 3;
        private final ArrayList<BaseStepView> stepViews;
        /**
         * dispatchByNetType sets this and checkNetwork reads it later, so MSG_START_STEPS must be
         * handled before MSG_CHECK_NETWORK for the delay-test mode to match the network.
         */
        private NetUtils.ConnectionType netType;
        private DiagnoseManager.DelayListener observer;

        ResultHandler(ActivityGameSpeedDiagnoseReady owner, ArrayList<BaseStepView> stepViews) {
            super(owner);
            this.stepViews = stepViews;
        }

        /**
         * When offline, fails step 2 at once with the offline text and starts no test. Otherwise
         * registers the observer and starts a delay test with 1 for mobile and 0 for every other
         * type, plus 5; the listener then reports step 2.
         */
        private void checkNetwork(ActivityGameSpeedDiagnoseReady owner) {
            if (!NetworkMonitor.getInstance().isConnected()) {
                sendStepMessage(MSG_UPDATE_STEP, new String[]{DiagnoseManager.getInternetStatusText(owner, false), ""},
                        2, 0);
                return;
            }
            DiagnoseManager manager = DiagnoseManager.getInstance();
            manager.registerObserver(observer);
            if (netType == NetUtils.ConnectionType.MOBILE) {
                manager.startDelayTest(1, 5);
            } else {
                manager.startDelayTest(0, 5);
            }
        }

        /**
         * Runs from the signal-strength callback. Fills step 1 with the carrier label and an empty
         * second line, marks it passed, then queues the connect check.
         */
        private void reportMobileResult(ActivityGameSpeedDiagnoseReady owner, String carrier, int signalScaled) {
            sendStepMessage(MSG_UPDATE_STEP, new String[] { formatMobileLabel(owner, carrier, signalScaled), "" },
                        1, 1);
            sendStepCommand(MSG_CHECK_NETWORK);

        }
        /**
         * Works like reportMobileResult for WiFi-plus-mobile connections: step 1 shows the WiFi
         * line first and the mobile line second.
         */
        private void reportWifiMobileResult(ActivityGameSpeedDiagnoseReady owner,
                                            String carrier, String wifiLabel, int signalScaled) {
            sendStepMessage(MSG_UPDATE_STEP, new String[] { wifiLabel, formatMobileLabel(owner, carrier, signalScaled) },
                    1, 1);
            sendStepCommand(MSG_CHECK_NETWORK);
        }

        /**
         * Reads the connection type when MSG_START_STEPS is handled and stores it for
         * checkNetwork. WiFi-only types report step 1 at once. Types with a mobile link wait for
         * detectSignalStrength's callback, with the carrier and WiFi label captured before the
         * call. Any other type posts nothing, so neither step 1 nor step 2 gets a result from
         * here.
         */
        private void dispatchByNetType(ActivityGameSpeedDiagnoseReady owner) {
            netType = NetUtils.getConnectionType(owner, DalvolinVpnClient.isDualWifiAvailable());
            switch (netType) {
            case DUAL_WIFI_AND_MOBILE:
            case WIFI_AND_MOBILE: {
                String wifiLabel = formatWifiLabel(owner, NetUtils.getWifiRssi(owner, IspTypes.Isp.WIFI));
                String carrier = DiagnoseManager.getNetworkLabel(owner);
                NetUtils.detectSignalStrength(owner, scaled -> reportWifiMobileResult(owner, carrier, wifiLabel, scaled));
                break;
            }
            case DUAL_WIFI:
            case WIFI:
                sendStepMessage(MSG_UPDATE_STEP, new String[] {formatWifiLabel(owner, NetUtils.getWifiRssi(owner, IspTypes.Isp.WIFI)), ""},
                        1, 1);
                sendStepCommand(MSG_CHECK_NETWORK);
                break;
            case MOBILE: {
                String carrier = DiagnoseManager.getNetworkLabel(owner);
                NetUtils.detectSignalStrength(owner, scaled -> reportMobileResult(owner, carrier, scaled));
                break;
            }
            default:
                break;
            }
        }

        @Override
        protected void handleMessage(@NonNull ActivityGameSpeedDiagnoseReady owner, Message msg) {
            // arg1 is a stepViews index, arg2 == 1 means passed, and obj holds the content lines
            // for that step; the two command codes ignore all three.
            switch (msg.what) {
            case MSG_UPDATE_STEP:
                int step = msg.arg1;
                BaseStepView stepView = stepViews.get(step);
                String[] content = (String[])msg.obj;
                stepView.setDetectResult(msg.arg2 == 1);
                stepView.setContent(content);
                break;
            case MSG_START_STEPS:
                dispatchByNetType(owner);
                break;
            case MSG_CHECK_NETWORK:
                checkNetwork(owner);
                break;
            }
        }

        /**
         * The 1, 1 arguments are not read by handleMessage for command codes.
         */
        void sendStepCommand(int what) {
            sendStepMessage(what, null, 1, 1);
        }

        /**
         * Builds a fresh Message on every call, so each call queues its own message and they are
         * handled in send order.
         */
        void sendStepMessage(int what, Object obj, int arg1, int arg2) {
            Message msg = new Message();
            msg.what = what;
            msg.arg1 = arg1;
            msg.arg2 = arg2;
            msg.obj = obj;
            sendMessage(msg);
        }

        /**
         * onCreate sets this right after building the handler, before any diagnosis starts, so
         * checkNetwork registers this listener.
         */
        public void setObserver(DiagnoseManager.DelayListener observer) {
            this.observer = observer;
        }
    }

    /**
     * Does the step 0 work on a background thread named "data_task". When connected, it reads the
     * WiFi SSID and/or carrier for the connection type, marks step 0 passed with them, then queues
     * MSG_START_STEPS so the rest runs on the handler. When offline, step 0 fails with empty WiFi
     * and data lines, and no later step is started.
     */
    class DiagnoseThread extends Thread {

        private final ActivityGameSpeedDiagnoseReady activity;

        public DiagnoseThread(ActivityGameSpeedDiagnoseReady activity) {
            super("data_task");
            this.activity = activity;
        }

        @Override
        public void run() {
            Context context = activity;

            // The type is read here only for labels; dispatchByNetType reads it again, so the two
            // may differ if the network changes in between.
            NetUtils.ConnectionType type = NetUtils.getConnectionType(context, DalvolinVpnClient.isDualWifiAvailable());

            if (NetworkMonitor.getInstance().isConnected()) {

                String wifiName = "";
                String carrier = "";
                switch (type) {
                case WIFI_AND_MOBILE:
                case DUAL_WIFI_AND_MOBILE:
                    wifiName = DiagnoseManager.getWifiSsid(activity);
                    carrier = DiagnoseManager.getNetworkLabel(context);
                    break;
                case DUAL_WIFI:
                case WIFI:
                    wifiName = DiagnoseManager.getWifiSsid(activity);
                    break;
                case MOBILE:
                    carrier = DiagnoseManager.getNetworkLabel(context);
                    break;
                default:
                    break;
                }
                // Index 0 is Step.INTERNET. Fields that don't apply stay empty: on WIFI the
                // carrier is "", so formatDataText("") becomes the second line.
                resultHandler.sendStepMessage(ResultHandler.MSG_UPDATE_STEP,
                        new String[]{DiagnoseManager.formatWifiName(wifiName), DiagnoseManager.formatDataText(carrier)},
                        0, STATE_RUNNING);
                resultHandler.sendStepCommand(ResultHandler.MSG_START_STEPS);
                return;
            }

            resultHandler.sendStepMessage(ResultHandler.MSG_UPDATE_STEP,
                    new String[]{DiagnoseManager.formatWifiName(""), DiagnoseManager.formatDataText("")},
                    0, STATE_IDLE);
        }
    }

    private DiagnoseThread diagnoseThread;

    /**
     * Joins the carrier, a full-width colon and the mobile signal-level text (false flag);
     * formatWifiLabel does the same with a fixed "WiFi" prefix and the true flag.
     */
    public static String formatMobileLabel(Context context, String carrier, int signal) {
        return carrier + "：" + DiagnoseManager.getSignalLevelText(context, signal, false);
    }

    public static String formatWifiLabel(Context context, int signal) {
        return "WiFi：" + DiagnoseManager.getSignalLevelText(context, signal, true);
    }

    /**
     * currentStep is the last passed index, so currentStep+1 is the first step that did not pass.
     * For example, if steps 0 and 1 pass, currentStep is 1 and 1+1 = 2 = CONNECT, giving tips_3.
     * If all three pass, the value is 3, which matches no case and gives tips_1.
     */
    private int computeTipsResId() {
        switch (currentStep+1) {
        case Step.INTERNET:
        case Step.SIGNAL:
            return R.string.activity_detect_internet_tips_2;
        case Step.CONNECT:
            return R.string.activity_detect_internet_tips_3;
        }
        return R.string.activity_detect_internet_tips_1;
    }

    /**
     * Uses the same mapping as an analytics value: currentStep -1 or 0 gives "No network", 1 gives
     * "Not connected", and 2 gives "normal".
     */
    private String computeResultString() {
        switch (currentStep+1) {
            case Step.INTERNET:
            case Step.SIGNAL:
                return "No network";
            case Step.CONNECT:
                return "Not connected";
        }
        return "normal";
    }

    /**
     * Re-reads the connection type at finish time for the NetType field. An empty carrier label
     * falls back to "4G", so WIFI_AND_MOBILE with no carrier gives "WiFi+4G".
     */
    private String buildNetTypeName() {
        NetUtils.ConnectionType type = NetUtils.getConnectionType(this, DalvolinVpnClient.isDualWifiAvailable());
        switch (type) {
        case DUAL_WIFI_AND_MOBILE:
        case WIFI_AND_MOBILE: {
                String carrier = DiagnoseManager.getNetworkLabel(this);
                if (carrier.equals("")) {
                    return "WiFi+4G";
                }
                return "WiFi+" + carrier;
            }
        case DUAL_WIFI:
        case WIFI:
            return "WiFi";
        case MOBILE: {
                String carrier = DiagnoseManager.getNetworkLabel(this);
                if (carrier.equals("")) {
                    return "4G";
                }
                return carrier;
            }
        default:
            return "No network";
        }
    }

    /**
     * 通知页面网络诊断执行情况的监听器
     */
    private final StepView.StepViewListener stepListener = new StepView.StepViewListener() {

        @Override
        public void onAllFinished() {
            // Passes 1 when the last reported step passed and 2 otherwise.
            loadingView.stopLoading(stepPassed ? 1 : 2);
            tipText.setText(computeTipsResId());
            tipText.setVisibility(View.VISIBLE);
            buttonText.setText(stepPassed ? R.string.activity_detect_internet_bt_msg : R.string.activity_detect_internet_bt_msg_1);
            buttonText.setVisibility(View.VISIBLE);
            stepView.finishSteps();

            // 统计基本网络测试完成。
            Map<String,String> map = new HashMap<>();
            map.put("result", computeResultString());
            map.put("NetType", buildNetTypeName());
            UmengStatistic.sendEvent(AppMain.getContext(),
                    UmengStatistic.StatisticEvent.NETWORK_DIAGNOSIS_BASIC_TESTING_COMPLETED, map);
        }

        @Override
        public void onStateChanged(int curState, boolean gn) {
        }

        @Override
        public void onStepResult(int step, boolean pass) {
            // stepPassed follows the latest step, but currentStep advances only on a pass, so
            // after a failure it still points at the last passed step.
            stepPassed = pass;
            currentStep = pass ? step : currentStep;
        }

        @Override
        public void onStepFinished(int n) {
        }

        @Override
        public void onStarted() {
            // 网络诊断开始。
            currentStep = -1;
            // currentStep is reset just above so this run's tips and analytics count only its own
            // passes; the button and tip stay hidden until onAllFinished.
            buttonText.setVisibility(View.GONE);
            tipText.setVisibility(View.GONE);
            loadingView.startLoading();
        }
    };

    /**
     * With no games from GameIconInfoManager, offers one preset entry built here and reports "0";
     * otherwise offers the manager's list and reports its size. items holds the names in the same
     * order as gameList, and both go to the dialog.
     */
    public void showGameSelector() {
        List<GameIconInfo> gameList = new ArrayList<>();
        Map<String,String> map = new HashMap<>();
        if (GameIconInfoManager.getInstance().getGameCount() == 0) {
            // 游戏列表为空，显示预设网游图标
            GameIconInfo icon = new GameIconInfo("com.tencent.tmgp.sgame",
                    getString(R.string.dialog_default_activity_detect_internet_wzry),
                    RegionType.INLAND);
            icon.setIconDrawable(getDrawable(R.drawable.wzry));
            gameList.add(icon);
            map.put("Numbers", "0");
        } else {
            gameList = GameIconInfoManager.getInstance().getGameList();
            map.put("Numbers", "" + gameList.size());
        }

        // 统计弹出游戏列表。
        UmengStatistic.sendEvent(this,
                UmengStatistic.StatisticEvent.NETWORK_DIAGNOSIS_SELECT_GAME_POPUP, map);

        ArrayList<String> items = new ArrayList<>();
        for (GameIconInfo gameInfo : gameList) {
            items.add(gameInfo.getGameName());
        }
        BaseNetworkDialogs.show(this, items, gameList);
    }

    /**
     * Interrupts a previous thread that is still running, starts a new one, then starts the
     * StepView animation; the thread's results arrive through resultHandler while the steps
     * animate.
     */
    public void startDiagnose() {
        if (diagnoseThread.isAlive()) {
            diagnoseThread.interrupt();
        }
        diagnoseThread = new DiagnoseThread(this);
        diagnoseThread.start();
        stepView.startSteps();
    }

    public void btClick(View view) {
        // 防止短时间内点击两次
        if (UiUtils.isDoubleClick(buttonText)) {
            return;
        }
        // stepPassed holds the last step's result, so the same button opens the game selector
        // after a pass and reruns the check after a failure.
        if (stepPassed) {
            showGameSelector();
        } else {
            startDiagnose();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_speed_diagnose_ready);
        stepView = findViewById(R.id.step_view);
        loadingView = findViewById(R.id.loading_view_new);
        tipText = findViewById(R.id.text_diagnose_tip);
        buttonText = findViewById(R.id.text_diagnose_button);
        buttonText.setOnClickListener(this::btClick);
        // The handler receives stepViews before initStepViews fills it; this works because both
        // share the same list object.
        resultHandler = new ResultHandler(this, stepViews);
        // The connect step passes once the delay test reports back.
        networkObserver = this::showNetworkStatus;
        resultHandler.setObserver(networkObserver);
        initStepViews();
        // startDiagnose calls isAlive on diagnoseThread, so a thread that is not yet started is
        // assigned first; isAlive is false for it, and it is simply replaced.
        diagnoseThread = new DiagnoseThread(this);
        startDiagnose();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if ((diagnoseThread != null) && diagnoseThread.isAlive()) {
            diagnoseThread.interrupt();
        }
        if (networkObserver != null) {
            // Unregisters the same listener instance that checkNetwork registered; clearing the
            // field makes a later call skip this.
            DiagnoseManager.getInstance().unregisterObserver(networkObserver);
            networkObserver = null;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        String fromWhich = intent.getStringExtra("cn.valnetia.gamemaster.intent.from.which");
        if (TextUtils.isEmpty(fromWhich)) {
            return;
        }
        // Only these two origin values rerun the diagnosis; a missing or empty extra, or any other
        // value, leaves the screen as it is.
        switch (fromWhich) {
            case "extra_base_network_dialog":
            case "extra_base_network_diagnose":
                startDiagnose();
                break;
        }
    }

}
