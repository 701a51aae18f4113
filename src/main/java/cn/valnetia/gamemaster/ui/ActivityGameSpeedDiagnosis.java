/*
 * Runs a timed network diagnosis screen. On creation it clears the shared DiagnoseManager, reads
 * which of Wi-Fi and mobile are connected, splits a 30 second budget across the steps it will
 * show, and builds a StepView list shaped by that availability. When the step animation starts, it
 * launches the pings, UDP tests and signal probes and posts a poller that copies DiagnoseManager
 * values into the step texts once a second. As each step finishes, its frozen flag goes back to
 * DiagnoseManager and delays go to the diagnosis views; after the last step the result page opens,
 * while losing the network returns to the ready screen.
 */
package cn.valnetia.gamemaster.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import cn.valnetia.gamemaster.MainThreadHandler;
import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.data.DiagnoseManager;
import cn.valnetia.gamemaster.statistic.UmengStatistic;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;
import cn.valnetia.gamemaster.ui.view.detectInternet.BaseStepView;
import cn.valnetia.gamemaster.ui.view.detectInternet.DiagnosisResultListener;
import cn.valnetia.gamemaster.ui.view.detectInternet.MobileNetDiagnosisView;
import cn.valnetia.gamemaster.ui.view.detectInternet.StepView;
import cn.valnetia.gamemaster.ui.view.detectInternet.WifiDiagnosisView;

import com.brisario.viewcommon.utils.ToastUtil;
import com.dalvolin.common.net.IspTypes;
import com.dalvolin.common.net.NetUtils;
import com.dalvolin.common.net.NetworkMonitor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ActivityGameSpeedDiagnosis extends ActivityCenterTitleBase {

    /**
     * Passed as the source name when startReadyActivity relaunches the ready screen.
     */
    public static final String EXTRA_BASE_NETWORK_DIAGNOSE = "extra_base_network_diagnose";

    /**
     * Read once in initData; for the rest of the screen's life it fixes which steps are built,
     * which requests start and which result lines are formatted.
     */
    private boolean wifiAvailable;
    private boolean mobileAvailable;
    /**
     * Set by stopTesting; the poller checks it after each pass and stops reposting itself once it
     * is true.
     */
    private boolean finished;

    /**
     * 每一个任务的显示超时，单位：毫秒
     */
    private int maxOnGoingTime;
    /**
     * 每一个任务的显示最小时长，单位：毫秒
     */
    private int minOnGoingTime;

    /**
     * Total budget for all steps and also the poller's lifetime; initData divides it by the step
     * count to get each step's maximum time.
     */
    private final int timeoutMillis = 1000 * 30;

    private ArrayList<BaseStepView> stepViews;
    private WifiDiagnosisView wifiDiagnosisView;
    private MobileNetDiagnosisView mobileNetDiagnosisView;
    private StepView stepView;
    /**
     * Kept so stopTesting can remove a repost still pending on the main thread handler.
     */
    private DiagnosisPoller pollingTask;

    /**
     * Routes a delay to the listener setter for the step's tag; a null listener or tag, or any
     * other tag, is ignored.
     */
    private static void updateDelayResult(final DiagnosisResultListener diagnosisResultListener,
                                          final DiagnoseManager.DetectItem actionTag, int delay) {
        if (diagnosisResultListener == null || actionTag == null) {
            return;
        }
        switch (actionTag) {
            case ROUTER_DELAY:
                diagnosisResultListener.setRouterDelayResult(delay);
                break;
            case BROADBAND:
                diagnosisResultListener.setBroadbandExportResult(delay);
                break;
            case BASE_STATION:
                diagnosisResultListener.setBaseStationDelayResult(delay);
                break;
            case NETWORK:
                diagnosisResultListener.setNetworkDelayResult(delay);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_speed_diagnosis);
        initView();
        // Availability and step times must be known before the views and steps are built.
        initData();
        refreshDiagnosisViews();
        // Building the steps also starts the step animation, and its start callback is what begins
        // the actual testing.
        buildStepViews();
    }

    @Override
    protected void onDestroy() {
        // Stops polling and the tests so no pending poll runs against a destroyed screen.
        stopTesting();
        if (stepView != null) {
            stepView.stopAnim();
        }
        super.onDestroy();
    }

    // 禁止按返回键关闭Activity
    @Override
    public void onBackPressed() {
    }

    /**
     * The title-bar back action is ignored too, so the screen ends only through the result page or
     * the network-loss path.
     */
    @Override
    protected void onActionBackOnClick() {
    }

    /**
     * Starts the measurements for each connected network, both blocks when both are connected;
     * results land in DiagnoseManager later and the poller picks them up.
     */
    private void prepareNetworkRequests() {
        DiagnoseManager diagnoseManager = DiagnoseManager.getInstance();
        if (wifiAvailable) {
            diagnoseManager.setWifiSignalStrength(NetUtils.getWifiRssi(this, IspTypes.Isp.WIFI));
            diagnoseManager.startWifiConnectDevices();
            /*  测试与路由器之间的网络延时 */
            diagnoseManager.startPing(getApplicationContext(), DiagnoseManager.PingType.ROUTER, 10);
            /* 测试宽带的延时 */
            diagnoseManager.startPing(getApplicationContext(), DiagnoseManager.PingType.BROADBAND, 10);
            /* udp WiFi上下行测试 */
            diagnoseManager.startUdpSpeedDetect(DiagnoseManager.NetType.TYPE_WIFI, 50);
        }
        if (mobileAvailable) {
            /* 测试移动网络信号强度 */
            NetUtils.detectSignalStrength(this, diagnoseManager::setMobileSignalStrength);
            /* 基站延时 */
            diagnoseManager.startPing(getApplicationContext(), DiagnoseManager.PingType.STATION, 10);

            // Mobile counterpart of the Wi-Fi UDP test, called with the same argument of 50.
            diagnoseManager.startUdpSpeedDetect(DiagnoseManager.NetType.TYPE_MOBILE, 50);
        }
    }

    /**
     * Returns null for an index outside the list or before the list is built, so StepView
     * callbacks can pass any position.
     */
    private BaseStepView getStepViewAt(int pos) {
        if (stepViews != null && pos >= 0 && pos < stepViews.size()) {
            return stepViews.get(pos);
        }
        return null;
    }

    /**
     * Linear search by tag where the first match wins; a tag with no built step, such as a Wi-Fi
     * step while Wi-Fi is off, gives null.
     */
    private BaseStepView findStepView(DiagnoseManager.DetectItem actionTag) {
        if (actionTag == null || stepViews == null) {
            return null;
        }
        for (BaseStepView baseStepView : stepViews) {
            if (actionTag == baseStepView.getActionTag()) {
                return baseStepView;
            }
        }
        return null;
    }

    /**
     * Zero or negative means no result yet and becomes null, which the format methods show as
     * "--"; 35 becomes "35".
     */
    private String formatCount(int count) {
        return count <= 0 ? null : ("" + count);
    }

    /**
     * Both networks give 6, Wi-Fi only 5 and any other case 3; for the connected cases these equal
     * the steps buildStepViews adds (signal, three Wi-Fi steps, base station, network).
     */
    private int getStepCount(boolean wifi, boolean mobile) {
        if (wifi && mobile) {
            return 6;
        }
        return wifi ? 5 : 3;
    }

    /**
     * An estimate above zero counts as a result; with both networks either one suffices, with one
     * network only its own counts, and with none there is never a result.
     */
    private boolean hasAnyResult() {
        boolean wifiHasResult = DiagnoseManager.getInstance().getWifiDelayEstimate() > 0;
        boolean mobileHasResult = DiagnoseManager.getInstance().getMobileDelayEstimate() > 0;
        if (wifiAvailable && mobileAvailable) {
            // 如果两种网络可用，则只要有一种结果就显示
            return wifiHasResult || mobileHasResult;
        }
        // 否则仅在当前网络的结果可用时，显示结果
        if (wifiAvailable) {
            return wifiHasResult;
        }
        if (mobileAvailable) {
            return mobileHasResult;
        }
        return false;
    }

    /**
     * Same rule as hasAnyResult, but a network has a result once its signal level is no longer
     * UN_KNOW.
     */
    private boolean hasSignalResult() {
        DiagnoseManager.SignalLevel unknowLevel = DiagnoseManager.SignalLevel.UN_KNOW;
        boolean wifiHasResult = unknowLevel != DiagnoseManager.getInstance().getWifiSignalLevel();
        boolean mobileHasResult = unknowLevel != DiagnoseManager.getInstance().getMobileSignalLevel();
        if (wifiAvailable && mobileAvailable) {
            // 如果两种网络可用，则只要有一种结果就显示
            return wifiHasResult || mobileHasResult;
        }
        // 否则仅在当前网络的结果可用时，显示结果
        if (wifiAvailable) {
            return wifiHasResult;
        }
        if (mobileAvailable) {
            return mobileHasResult;
        }
        return false;
    }

    /**
     * Needs initView and initData to have run first, since it reads both the views and the
     * availability flags.
     */
    private void refreshDiagnosisViews() {
        wifiDiagnosisView.setAvailable(wifiAvailable);
        mobileNetDiagnosisView.setAvailable(mobileAvailable);
        wifiDiagnosisView.setEndpointImage(
                DiagnoseManager.getInstance().getIpAddress(),
                DiagnoseManager.getInstance().getIcon()
        );
    }

    /**
     * The order of additions is the order shown and the order StepView reports positions in; the
     * first and last steps are always added, the Wi-Fi and base station steps only for connected
     * networks.
     */
    private void buildStepViews() {
        stepViews = new ArrayList<>(6);

        BaseStepView baseStepView = new BaseStepView(this, getString(R.string.game_speed_diagnosis_signal_strength_text));
        baseStepView.setMinOnGoingTime(minOnGoingTime);
        baseStepView.setMaxOnGoingTime(maxOnGoingTime);
        // Before any result the signal step shows placeholder lines built with no values, so each
        // connected network's line reads "--".
        baseStepView.setContent(buildDetailTexts(null, DiagnoseManager.getInstance().getMobileNetTypeLabel(), null, false));
        baseStepView.setActionTag(DiagnoseManager.DetectItem.SIGNAL_STRENGTH);
        stepViews.add(baseStepView);

        if (wifiAvailable) {
            baseStepView = new BaseStepView(this, getString(R.string.game_speed_diagnosis_share_wifi_text));
            baseStepView.setMinOnGoingTime(minOnGoingTime);
            baseStepView.setMaxOnGoingTime(maxOnGoingTime);
            // "--" stays until the poller supplies a value for this tag.
            baseStepView.setContent("--");
            baseStepView.setActionTag(DiagnoseManager.DetectItem.SHARE_WIFI);
            stepViews.add(baseStepView);

            baseStepView = new BaseStepView(this, getString(R.string.game_speed_diagnosis_router_delay_text));
            baseStepView.setMinOnGoingTime(minOnGoingTime);
            baseStepView.setMaxOnGoingTime(maxOnGoingTime);
            baseStepView.setContent("--");
            baseStepView.setActionTag(DiagnoseManager.DetectItem.ROUTER_DELAY);
            stepViews.add(baseStepView);

            baseStepView = new BaseStepView(this, getString(R.string.game_speed_diagnosis_broadband_delay_text));
            baseStepView.setMinOnGoingTime(minOnGoingTime);
            baseStepView.setMaxOnGoingTime(maxOnGoingTime);
            baseStepView.setContent("--");
            baseStepView.setActionTag(DiagnoseManager.DetectItem.BROADBAND);
            stepViews.add(baseStepView);

        }

        if (mobileAvailable) {
            baseStepView = new BaseStepView(this, getString(R.string.game_speed_diagnosis_base_station_delay_text));
            baseStepView.setMinOnGoingTime(minOnGoingTime);
            baseStepView.setContent("--");
            baseStepView.setActionTag(DiagnoseManager.DetectItem.BASE_STATION);
            stepViews.add(baseStepView);
        }
        baseStepView = new BaseStepView(this, getString(R.string.game_speed_diagnosis_net_delay_text));
        baseStepView.setMinOnGoingTime(minOnGoingTime);
        baseStepView.setMaxOnGoingTime(maxOnGoingTime);
        // unit is true here so later delay values are shown with "ms"; at first each line reads
        // "--".
        baseStepView.setContent(buildDetailTexts(null, DiagnoseManager.getInstance().getMobileNetTypeLabel(), null, true));
        baseStepView.setActionTag(DiagnoseManager.DetectItem.NETWORK);
        stepViews.add(baseStepView);

        stepView.setMode(1);
        stepView.setStepViewList(stepViews);
        stepView.setActionMode(1);
        stepView.setAutoScrollToBottom(true);
        stepView.setAnimStatusListener(new StepView.StepViewListener() {
            @Override
            public void onAllStepsFinished() {
                // Stopping first ends polling and animations; the result page opens 2000 ms later
                // on the main thread.
                stopTesting();
                MainThreadHandler.getInstance().postDelayed(this::openResult, 2000);
            }

            private void openResult() {
                // The delayed post can run after the screen has closed, in which case nothing is
                // opened.
                if (UiUtils.isActivityGone(ActivityGameSpeedDiagnosis.this)) {
                    return;
                }
                openResultPage();
            }

            @Override
            public void onStepFinished(int pos, boolean hasResult) {
                BaseStepView baseStepView = getStepViewAt(pos);
                if (baseStepView != null) {
                    applyStepResult(baseStepView);
                }
            }

            @Override
            public void onStepScrolled(int pos) {
                // 无需处理
            }

            @Override
            public void onStepTimeout(int pos, boolean isTimeout) {
                // 无需处理
            }

            @Override
            public void onStepProgress(long startTime, int pos) {
                super.onStepProgress(startTime, pos);
                BaseStepView baseStepView = getStepViewAt(pos);
                if (baseStepView == null) {
                    return;
                }
                // While the last step is in progress the estimates are recomputed and shown, so
                // the network line can fill in without waiting for the next poll.
                if (DiagnoseManager.DetectItem.NETWORK == baseStepView.getActionTag()) {
                    // 最后一步, 显示当前网络估算的延时
                    if (wifiAvailable) {
                        DiagnoseManager.getInstance().updateWifiDelayEstimate();
                    }
                    if (mobileAvailable) {
                        DiagnoseManager.getInstance().updateMobileDelayEstimate();
                    }
                    updateNetworkResult();
                }
            }

            @Override
            public void onAnimStart() {
                // Testing begins only with the animation, so the poller's 30 s window and the step
                // timing start together.
                startTesting();
            }
        });

        stepView.startAnim();
    }

    /**
     * Writes the step's frozen flag through a per-tag DiagnoseManager setter and, for the delay
     * steps, forwards a DiagnoseManager delay to a diagnosis view; each tag reads the same getter
     * the poller uses to fill that step's text.
     */
    private void applyStepResult(@NonNull BaseStepView baseStepView) {
        DiagnoseManager.DetectItem actionTag = (DiagnoseManager.DetectItem) baseStepView.getActionTag();
        if (actionTag == null) {
            return;
        }
        boolean frozen = baseStepView.isFrozen();
        switch (actionTag) {
            case SIGNAL_STRENGTH:
                DiagnoseManager.getInstance().setWifiSignalFrozen(frozen);
                break;
            case SHARE_WIFI:
                DiagnoseManager.getInstance().setRouterDelayFrozen(frozen);
                break;
            case ROUTER_DELAY:
                DiagnoseManager.getInstance().setBroadbandDelayFrozen(frozen);
                updateDelayResult(wifiDiagnosisView, actionTag, DiagnoseManager.getInstance().getBroadbandDelay());
                break;
            case BROADBAND:
                DiagnoseManager.getInstance().setStationDelayFrozen(frozen);
                updateDelayResult(wifiDiagnosisView, actionTag, DiagnoseManager.getInstance().getStationDelay());
                // With Wi-Fi connected, startTesting animated only the Wi-Fi view, so the mobile
                // view's animation starts here once the last Wi-Fi step is done.
                if (mobileAvailable && mobileNetDiagnosisView != null) {
                    mobileNetDiagnosisView.startAnimation();
                }
                break;
            case BASE_STATION:
                DiagnoseManager.getInstance().setMobileDelayFrozen(frozen);
                updateDelayResult(mobileNetDiagnosisView, actionTag, DiagnoseManager.getInstance().getMobileDelay());
                break;
            case NETWORK:
                DiagnoseManager.getInstance().setDetectFrozen(frozen);
                break;
            default:
                break;
        }
    }

    private void initData() {
        // Clearing first drops results from a previous run, since the manager instance is shared.
        DiagnoseManager.getInstance().clear();
        wifiAvailable = NetworkMonitor.getInstance().isWifiConnected();
        mobileAvailable = NetworkMonitor.getInstance().isMobileConnected();
        int stepCount = getStepCount(wifiAvailable, mobileAvailable);
        // Example: both networks give 30000 / 6 = 5000 ms max and 4000 ms min per step; mobile
        // only gives 30000 / 3 = 10000 ms and 9000 ms.
        maxOnGoingTime = timeoutMillis / stepCount;
        minOnGoingTime = maxOnGoingTime - 1000;
        DiagnoseManager.getInstance().setWifiLinked(wifiAvailable);
        // The internet flag is set from mobile connectivity alone.
        DiagnoseManager.getInstance().setInternetOk(mobileAvailable);
        DiagnoseManager.getInstance().setMobileNetType(NetworkMonitor.getMobileNetType(this));

        reportDiagnosisStart();
    }

    private void initView() {
        wifiDiagnosisView = findViewById(R.id.wifi_diagnosis_view);
        mobileNetDiagnosisView = findViewById(R.id.mobile_net_diagnosis_view);
        stepView = findViewById(R.id.step_view);
    }

    /**
     * Runs through the main thread handler; each pass copies whatever DiagnoseManager holds so far
     * into the step texts, so steps fill in as measurements complete.
     */
    private class DiagnosisPoller implements Runnable {

        /**
         * Fixed when startTesting creates the poller; 30 s after that it stops reposting even if
         * testing has not finished.
         */
        private final long startTimeMillis = System.currentTimeMillis();

        @Override
        public void run() {
            if (UiUtils.isActivityGone(ActivityGameSpeedDiagnosis.this)) {
                return;
            }
            // Losing all connectivity aborts the whole diagnosis rather than letting the steps
            // time out.
            if (!NetworkMonitor.getInstance().isConnected()) {
                // 当网络断开后，停止测试
                onNetworkDisconnected();
                return;
            }


            if (hasSignalResult()) {
                setStepResult(DiagnoseManager.DetectItem.SIGNAL_STRENGTH,
                        buildDetailTexts(DiagnoseManager.getInstance().getWifiSignalText(ActivityGameSpeedDiagnosis.this),
                                DiagnoseManager.getInstance().getMobileNetTypeLabel(),
                                DiagnoseManager.getInstance().getMobileSignalText(ActivityGameSpeedDiagnosis.this),
                                false));
            }

            // A count of zero is already shown, as "0台", unlike the delays below, which need a
            // value above zero.
            int count = DiagnoseManager.getInstance().getRouterDelay();
            if (count >= 0) {
                setStepResult(DiagnoseManager.DetectItem.SHARE_WIFI, count + "台");
            }

            int delay = DiagnoseManager.getInstance().getBroadbandDelay();
            if (delay > 0) {
                setStepResult(DiagnoseManager.DetectItem.ROUTER_DELAY, delay + "ms");
            }

            delay = DiagnoseManager.getInstance().getStationDelay();
            if (delay > 0) {
                setStepResult(DiagnoseManager.DetectItem.BROADBAND, delay + "ms");
            }

            delay = DiagnoseManager.getInstance().getMobileDelay();
            if (delay > 0) {
                setStepResult(DiagnoseManager.DetectItem.BASE_STATION, delay + "ms");
            }

            // Refreshed on every pass, not only during the last step, so the network line appears
            // as soon as any estimate exists.
            updateNetworkResult();

            // The pass that sees finished still applies its results before it stops.
            if (finished) {
                return;
            }

            // Reposts every second while inside the window; e.g. with the poller created at 0 s, a
            // pass at 29.5 s reposts and a pass at 30 s or later does not.
            if (System.currentTimeMillis() - startTimeMillis < timeoutMillis) {
                MainThreadHandler.getInstance().postDelayed(this, 1000);
            }
        }
    }

    /**
     * Marks the step as having a result and replaces its text; a null tag or info, or a tag with
     * no built step, is ignored.
     */
    private void setStepResult(DiagnoseManager.DetectItem actionTag, String... info) {
        if (actionTag == null || info == null) {
            return;
        }
        BaseStepView baseStepView = findStepView(actionTag);
        if (baseStepView == null) {
            return;
        }
        baseStepView.setDetectResult(true);
        baseStepView.setContent(info);
    }

    /**
     * Stops tests and the step animation before leaving, then replaces this screen with the ready
     * screen.
     */
    private void onNetworkDisconnected() {
        // 当前网络断开
        ToastUtil.showStringResToast(R.string.game_speed_diagnosis_network_disconnected_toast);
        stopTesting();
        if (stepView != null) {
            stepView.stopAnim();
        }
        startReadyActivity(ActivityGameSpeedDiagnosis.this);
    }

    private void reportDiagnosisStart() {
        Map<String, String> map = new HashMap<>(1);
        String networkName = DiagnoseManager.getInstance().getNetworkName();
        // An empty network name is sent as a single space.
        map.put("game", TextUtils.isEmpty(networkName) ? " " : networkName);
        String netType;
        if (wifiAvailable && mobileAvailable) {
            netType = "WiFi+" + DiagnoseManager.getInstance().getMobileNetTypeLabel();
        } else {
            // NetType is "WiFi+" plus the mobile label with both, "WiFi" or the mobile label with
            // one, else "No network".
            netType = wifiAvailable ? "WiFi" : mobileAvailable ? DiagnoseManager.getInstance().getMobileNetTypeLabel() : "No network";
        }
        map.put("NetType", netType);
        UmengStatistic.sendEvent(this, UmengStatistic.StatisticEvent.NETWORK_DIAGNOSIS_LAG_TESTING_IN, map);
    }

    private void startTesting() {
        DiagnoseManager.getInstance().setStarted(true);
        if (wifiAvailable) {
            // Only one diagnosis view animates at first; with both networks the mobile one starts
            // later from applyStepResult.
            wifiDiagnosisView.startAnimation();
        } else {
            mobileNetDiagnosisView.startAnimation();
        }
        pollingTask = new DiagnosisPoller();
        MainThreadHandler.getInstance().post(pollingTask);
        prepareNetworkRequests();
    }

    private void stopTesting() {
        DiagnoseManager.getInstance().setStarted(false);
        finished = true; // 终止轮询
        if (wifiDiagnosisView != null) {
            wifiDiagnosisView.stopAnimation();
        }
        if (mobileNetDiagnosisView != null) {
            mobileNetDiagnosisView.stopAnimation();
        }

        // Removes a repost still pending; a pass already running sees finished and does not
        // repost.
        if (pollingTask != null) {
            MainThreadHandler.getInstance().removeCallbacks(pollingTask);
        }
    }


    private void updateNetworkResult() {
        // 有网络延时结果时，刷新最后一步的网络延时
        if (!hasAnyResult()) {
            return;
        }
        // Non-positive estimates become null so that network's line reads "--".
        String wifiDelay = formatCount(DiagnoseManager.getInstance().getWifiDelayEstimate());
        String mobileDelay = formatCount(DiagnoseManager.getInstance().getMobileDelayEstimate());
        String[] info = buildDetailTexts(wifiDelay, DiagnoseManager.getInstance().getMobileNetTypeLabel(), mobileDelay, true);
        setStepResult(DiagnoseManager.DetectItem.NETWORK, info);
    }


    /**
     * Does nothing for null; otherwise launches the ready screen with EXTRA_BASE_NETWORK_DIAGNOSE
     * as the source name and finishes the given activity.
     */
    public static void startReadyActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        UiUtils.launchActivityWithSourceName(activity, ActivityGameSpeedDiagnoseReady.class, EXTRA_BASE_NETWORK_DIAGNOSE);
        activity.finish();
    }


    /**
     * Always returns two entries: both lines when both are non-empty, otherwise the one present in
     * slot 0 and "" in slot 1, or two empty strings. Example with both networks, wifiDelay "35",
     * label "4G", mobileDelay null, unit true: {"WiFi: 35ms", "4G: --"}.
     */
    @NonNull
    public String[] buildDetailTexts(String wifiDelay, String networkTypeName, String mobileDelay, boolean unit) {
        String wifi = formatWifiText(wifiDelay, unit);
        String mobile = formatMobileText(networkTypeName, mobileDelay, unit);
        String[] result = new String[]{"", ""};
        if (TextUtils.isEmpty(wifi) || TextUtils.isEmpty(mobile)) {
            if (!TextUtils.isEmpty(wifi)) {
                result[0] = wifi;
            } else if (!TextUtils.isEmpty(mobile)) {
                result[0] = mobile;
            }
        } else {
            result[0] = wifi;
            result[1] = mobile;
        }

        return result;
    }

    /**
     * Null when mobile is not connected or the label is empty, which drops the mobile line; an
     * empty delay shows "--" and never gets the unit.
     */
    public String formatMobileText(String networkTypeName, String mobileDelay, boolean unit) {
        if (!mobileAvailable || TextUtils.isEmpty(networkTypeName)) {
            return null;
        }
        if (TextUtils.isEmpty(mobileDelay)) {
            mobileDelay = "--";
        } else {
            mobileDelay = unit ? (mobileDelay + "ms") : mobileDelay;
        }
        return networkTypeName + ": " + mobileDelay;
    }

    /**
     * Null when Wi-Fi is not connected, which drops the Wi-Fi line; otherwise "WiFi: " plus the
     * delay, "--" when empty, with "ms" added only when unit is true.
     */
    public String formatWifiText(String wifiDelay, boolean unit) {
        if (!wifiAvailable) {
            return null;
        }
        String name = "WiFi";
        if (TextUtils.isEmpty(wifiDelay)) {
            wifiDelay = "--";
        } else {
            wifiDelay = unit ? (wifiDelay + "ms") : wifiDelay;
        }
        return name + ": " + wifiDelay;
    }

    /**
     * Finishing here keeps the diagnosis screen out of the back stack once the result page is
     * shown.
     */
    private void openResultPage() {
        UiUtils.launchActivity(ActivityGameSpeedDiagnosis.this, ActivityGameSpeedDiagnoseResult.class);
        finish();
    }
}
