/*
 * Shows the result of a game network delay diagnosis, and reads every figure from the
 * DiagnoseManager singleton. onCreate runs initView, which binds the views and configures the
 * chart, and then initData. initData stores the Wi-Fi and mobile availability flags in fields that
 * every later step checks. It then fills the header, builds a headline and a numbered suggestion
 * list from delay thresholds of 70 ms and 120 ms, fills the delay labels, diagrams, line chart and
 * detail rows, and last reports a statistics event. Back, title-bar back and retry all open the
 * diagnosis start screen, and feedback opens a help page.
 */
package cn.valnetia.gamemaster.ui;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.data.DiagnoseManager;
import cn.valnetia.gamemaster.statistic.UmengStatistic;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;
import cn.valnetia.gamemaster.ui.view.WebUrls;
import cn.valnetia.gamemaster.ui.view.detectInternet.AdapterSuggest;
import cn.valnetia.gamemaster.ui.view.detectInternet.DiagnoseResultItem;
import cn.valnetia.gamemaster.ui.view.detectInternet.LabeledValue;
import cn.valnetia.gamemaster.ui.view.detectInternet.MobileNetDiagnosisView;
import cn.valnetia.gamemaster.ui.view.detectInternet.WifiDiagnosisView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.brisario.viewcommon.utils.DisplayUtil;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 游戏加速诊断的结果界面
 */
public class ActivityGameSpeedDiagnoseResult extends ActivityCenterTitleBase implements View.OnClickListener {

    private ImageView gameIcon;
    private TextView gameName;
    private TextView mainSuggest;
    private TextView overseaAlert;    // 海外游戏提示

    private TextView wifiDelay;
    private TextView mobileDelay;
    private RecyclerView suggestList;

    private WifiDiagnosisView wifiDiagnosis;
    private MobileNetDiagnosisView mobileNetDiagnosis;

    private View wifiLabelLayout;
    private View mobileLabelLayout;
    private TextView mobileLabel;

    private LineChart chart;

    private TextView wifiDelayTitle;
    private View wifiDelayDetail;
    private DiagnoseResultItem routerDelayItem;
    private DiagnoseResultItem broadbandExportItem;
    private DiagnoseResultItem wifiNetworkItem;
    private DiagnoseResultItem wifiSignalItem;
    private DiagnoseResultItem wifiShareItem;

    private TextView mobileDelayTitle;
    private View mobileDelayDetail;
    private DiagnoseResultItem baseStationItem;
    private DiagnoseResultItem mobileNetworkItem;
    private DiagnoseResultItem mobileSignalItem;

    /**
     * Set once in initData and not re-read. Suggestions, chart, diagrams and detail rows all
     * branch on these two flags, so they must be set before any refresh method runs.
     */
    private boolean wifiAvailable;
    private boolean mobileAvailable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_speed_diagnose_result);
        // initView must come first, because initData writes into the views it binds. setupChart
        // also runs inside initView, before any data is set, so the chart's no-data text is in
        // place if no series is added later.
        initView();
        initData();
    }

    private void initView() {
        gameIcon = findViewById(R.id.img_game_icon);
        gameName = findViewById(R.id.text_game_name);
        mainSuggest = findViewById(R.id.text_main_suggest);
        overseaAlert = findViewById(R.id.text_oversea_game_alert);
        // isConnected decides whether the overseas-game alert shows. refreshSuggestions applies
        // the same rule again.
        UiUtils.setViewVisibility(overseaAlert, DiagnoseManager.getInstance().isConnected() ? View.VISIBLE : View.GONE);
        wifiDelay = findViewById(R.id.text_wifi_delay);
        mobileDelay = findViewById(R.id.text_mobile_net_delay);
        suggestList = findViewById(R.id.recycle_view_suggest);

        wifiDiagnosis = findViewById(R.id.wifi_diagnosis_view);
        mobileNetDiagnosis = findViewById(R.id.mobile_net_diagnosis_view);
        wifiLabelLayout = findViewById(R.id.chart_wifi_label_layout);
        mobileLabelLayout = findViewById(R.id.chart_mobile_label_layout);
        mobileLabel = findViewById(R.id.chart_mobile_label);
        chart = findViewById(R.id.udp_data_chart);

        wifiDelayTitle = findViewById(R.id.text_wifi_delay_title);
        wifiDelayDetail = findViewById(R.id.layout_wifi_delay_detail);
        routerDelayItem = findViewById(R.id.view_router_delay);
        broadbandExportItem = findViewById(R.id.view_broadband_export_delay);
        wifiNetworkItem = findViewById(R.id.view_wifi_network_delay);
        wifiSignalItem = findViewById(R.id.view_wifi_signal_strength);
        wifiShareItem = findViewById(R.id.view_wifi_share_num);

        mobileDelayTitle = findViewById(R.id.text_mobile_delay_title);
        mobileDelayDetail = findViewById(R.id.layout_mobile_delay_detail);
        baseStationItem = findViewById(R.id.view_base_station_delay);
        mobileNetworkItem = findViewById(R.id.view_mobile_network_delay);
        mobileSignalItem = findViewById(R.id.view_mobile_signal_strength);

        findViewById(R.id.feedback_button).setOnClickListener(this);
        findViewById(R.id.retry_button).setOnClickListener(this);

        setupChart();
    }

    private void initData() {
        wifiAvailable = DiagnoseManager.getInstance().isWifiLinked();
        // Mobile availability comes from isInternetOk, while Wi-Fi comes from isWifiLinked.
        mobileAvailable = DiagnoseManager.getInstance().isInternetOk();
        String gameNameString = DiagnoseManager.getInstance().getNetworkName();
        // An empty name hides the label entirely instead of showing blank text.
        if (TextUtils.isEmpty(gameNameString)) {
            UiUtils.setViewVisibility(gameName, View.GONE);
        } else {
            gameName.setText(gameNameString);
        }
        // The icon URL comes from getIpAddress. The same URL and fallback bitmap also feed the
        // Wi-Fi diagram's endpoint image.
        final String iconUrl = DiagnoseManager.getInstance().getIpAddress();
        loadIcon(iconUrl, DiagnoseManager.getInstance().getIcon());
        wifiDiagnosis.setEndpointImage(iconUrl, DiagnoseManager.getInstance().getIcon());
        // Suggestions are built before the delays are shown, and the statistics event is sent
        // last. All three read the flags set just above.
        refreshSuggestions();
        refreshDelays();
        reportResultShown();
    }

    private void loadIcon(final String iconUrl, final Bitmap defaultBmp) {
        // Glide decodes to a square 70 dp on each side, converted to pixels by DisplayUtil.
        final int iconSize = DisplayUtil.dpToPx(this, 70.0f);
        // With no URL, Glide is skipped and the fallback bitmap from DiagnoseManager is shown
        // directly.
        if (TextUtils.isEmpty(iconUrl)) {
            gameIcon.setImageBitmap(defaultBmp);
            return;
        }

        // The target writes the decoded bitmap into gameIcon. onLoadCleared does nothing, so a
        // cleared request leaves the last image in place.
        CustomTarget<Bitmap> target = new CustomTarget<Bitmap>(iconSize, iconSize) {
            @Override
            public void onResourceReady(@NonNull Bitmap bmp, @Nullable Transition<? super Bitmap> transition) {
                if (gameIcon != null) {
                    gameIcon.setImageBitmap(bmp);
                }
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
            }
        };

        try {
            // A placeholder is attached only when a fallback bitmap exists, wrapped in a
            // BitmapDrawable so it shows until the remote image arrives. The URL is trimmed first.
            // Any RuntimeException from the Glide calls is caught, and the icon is left as it was.
            if (defaultBmp == null) {
                Glide.with(this).asBitmap().load(iconUrl.trim())
                        .into(target);
            } else {
                Drawable placeHolder = new BitmapDrawable(null, defaultBmp);
                Glide.with(this).asBitmap().load(iconUrl.trim())
                        .placeholder(placeHolder)
                        .into(target);
            }
        } catch (RuntimeException e) {
            // ignored, the icon stays unchanged
        }
    }

    /**
     * Turns delay samples into one chart series. Sample n becomes the point (n, value), so the x
     * axis is the sample index from 0; for example [30, 45, 28] gives (0,30), (1,45) and (2,28).
     * Returns null for null or empty input, and refreshChartData then skips that series. The Wi-Fi
     * and mobile series differ only in line color.
     */
    private LineDataSet createLineDataSet(final List<Integer> data, boolean isWifi) {
        if (data == null || data.isEmpty()) {
            return null;
        }
        int i = 0;
        final List<Entry> entries = new ArrayList<>();
        for (Integer val : data) {
            entries.add(new Entry(i++, val));
        }
        LineDataSet set = new LineDataSet(entries, "udp delay");

        // A smoothed curve with no dots, value labels or highlight, matching the display-only
        // chart, where dragging, scaling and pinch zoom are turned off in setupChart.
        set.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        set.setDrawCircles(false);
        set.setDrawValues(false);
        set.setHighlightEnabled(false);
        set.setDrawHorizontalHighlightIndicator(false);
        set.setLineWidth(2.0f);
        set.setColor(getResources().getColor(isWifi ? R.color.color_4A81FF : R.color.color_50E3C2));
        return set;
    }

    /**
     * Leaves the list untouched when ignoredStr is empty. Otherwise it removes every duplicate,
     * not just ignoredStr, and the result keeps the insertion order of first occurrences.
     */
    private void removeDuplicates(@NonNull List<String> stringList, String ignoredStr) {
        if (TextUtils.isEmpty(ignoredStr)) {
            return;
        }
        // LinkedHashSet keeps the first occurrence of each string in list order, so [a, n, b, n]
        // becomes [a, n, b].
        Set<String> set = new LinkedHashSet<>(stringList);
        stringList.clear();
        stringList.addAll(set);
    }

    private void setupChart() {
        // Runs once from initView, before any data exists, so the no-data string shows when
        // refreshChartData adds no series.
        chart.setDrawGridBackground(false);

        // no description text
        chart.getDescription().setEnabled(false);

        chart.setDrawBorders(false);

        chart.getLegend().setEnabled(false);
        chart.setDragEnabled(false);
        chart.setScaleEnabled(false);
        chart.setNoDataText(getString(R.string.activity_game_speed_diagnosis_chart_no_data));

        XAxis xAxis = chart.getXAxis();
        xAxis.setEnabled(false);
        xAxis.setDrawAxisLine(false);

        // disable the right axis
        chart.getAxisRight().setEnabled(false);
        chart.getAxisLeft().setDrawAxisLine(false);
        chart.getAxisLeft().setDrawGridLines(true);
        chart.getAxisLeft().setLabelCount(6);
        chart.getAxisLeft().setTextColor(getResources().getColor(R.color.color_868DA1));
        chart.getAxisLeft().enableGridDashedLine(10, 10, 0);
        // The 120 ms limit line marks the same high-delay cutoff used by buildMainSuggest and
        // buildSuggestions. If the maximum delay estimate is below 120, the y axis is capped at
        // 120 and the label sits below the line. Otherwise the library scales the axis maximum to
        // the data and the label goes above the line. For example, a maximum of 95 gives an axis
        // from 0 to 120 with the label under the line.
        boolean isBelowHighDelay = DiagnoseManager.getInstance().getMaxDelayEstimate() < 120.0f;

        LimitLine ll = new LimitLine(120.0f, "120");
        ll.setLabelPosition(isBelowHighDelay ? LimitLine.LimitLabelPosition.LEFT_BOTTOM : LimitLine.LimitLabelPosition.LEFT_TOP);
        ll.setLineWidth(2.0f);
        ll.setTextColor(getResources().getColor(R.color.color_C34E5C));
        ll.enableDashedLine(10f, 10f, 0f);
        ll.setLineColor(getResources().getColor(R.color.color_C34E5C));
        // Clearing first leaves exactly one limit line on the left axis.
        chart.getAxisLeft().removeAllLimitLines();
        chart.getAxisLeft().addLimitLine(ll);
        // The y axis starts at 0 in both cases.
        chart.getAxisLeft().setAxisMinimum(0);
        if (isBelowHighDelay) {
            chart.getAxisLeft().setAxisMaximum(120.0f);
        }

        chart.getLegend().setEnabled(false);
        chart.setPinchZoom(false);
    }

    private String formatDelay(int delay) {
        // Zero and negative values mean no measurement and show as --, so 0 gives -- and 85 gives
        // 85ms. refreshDelays passes -1 for an unavailable network to get this.
        if (delay <= 0) {
            return "--";
        }
        return delay + "ms";
    }

    @NonNull
    private String buildMainSuggest() {
        // isConnected selects the overseas wording of a headline. The delay is the Wi-Fi one
        // whenever Wi-Fi is linked, and the mobile one otherwise.
        boolean isOversea = DiagnoseManager.getInstance().isConnected();
        int delay;
        if (wifiAvailable) {
            delay = DiagnoseManager.getInstance().getWifiDelay();
        } else {
            delay = DiagnoseManager.getInstance().getMobileDelay();
        }
        // number of samples clearly above the average delay
        int jitterCount;
        if (wifiAvailable) {
            // The cutoff is 1.5 times the delay, in integer math, so a delay of 90 passes 135 and
            // a delay of 55 passes 82.
            jitterCount = DiagnoseManager.getInstance().getWifiDelayCountOver(delay * 3 / 2);
        } else {
            jitterCount = DiagnoseManager.getInstance().getMobileDelayCountOver(delay * 3 / 2);
        }
        int overHundredCount = wifiAvailable ? DiagnoseManager.getInstance().getWifiDelayCountOver(100)
                : DiagnoseManager.getInstance().getMobileDelayCountOver(100);
        int resId;
        // There are four bands. A delay of 0 or less gives the error headline. Under 70, the
        // headline depends on whether any sample passed 100. From 70 to 120 inclusive, the jitter
        // count chooses: more than 3, 1 to 3, or none. Above 120 gives the high-delay headline.
        // For example, delay 100 with 2 samples over 150 picks suggest_3.
        if (delay <= 0) {
            resId = R.string.activity_game_speed_diagnosis_main_suggest_0;
        } else if (delay < 70) {
            if (overHundredCount > 0) {
                resId = isOversea ? R.string.activity_game_speed_diagnosis_main_suggest_9
                        : R.string.activity_game_speed_diagnosis_main_suggest_5;
            } else {
                resId = isOversea ? R.string.activity_game_speed_diagnosis_main_suggest_10
                        : R.string.activity_game_speed_diagnosis_main_suggest_6;
            }
        } else if (delay <= 120) {
            if (jitterCount > 3) {
                resId = R.string.activity_game_speed_diagnosis_main_suggest_2;
            } else if (jitterCount >= 1) {
                resId = R.string.activity_game_speed_diagnosis_main_suggest_3;
            } else {
                resId = isOversea ? R.string.activity_game_speed_diagnosis_main_suggest_8
                        : R.string.activity_game_speed_diagnosis_main_suggest_4;
            }
        } else {
            resId = isOversea ? R.string.activity_game_speed_diagnosis_main_suggest_7
                    : R.string.activity_game_speed_diagnosis_main_suggest_1;
        }
        return getString(resId);
    }

    @NonNull
    private List<String> buildWifiSuggestions(boolean isWifi, boolean highDelay, int highWifiDelay) {
        final List<String> suggestStrings = new ArrayList<>();
        if (highDelay) {
            if (isWifi) {
                // The first Wi-Fi item is always added. The rest depend on a weak signal, router
                // delay over the cutoff, 10 or more devices sharing the Wi-Fi, and the network
                // estimate over the cutoff.
                suggestStrings.add(getString(R.string.activity_game_speed_diagnosis_only_wifi_with_high_delay_suggest_1));
                if (DiagnoseManager.SignalLevel.WEAK == DiagnoseManager.getInstance().getWifiSignalLevel()) {
                    suggestStrings.add(getString(R.string.activity_game_speed_diagnosis_only_wifi_with_high_delay_suggest_2));
                }
                boolean hasRouterHighDelay = DiagnoseManager.getInstance().getRouterDelay() > highWifiDelay;
                if (hasRouterHighDelay) {
                    suggestStrings.add(getString(R.string.activity_game_speed_diagnosis_only_wifi_with_high_delay_suggest_3));
                }
                if (DiagnoseManager.getInstance().getWifiDevicesCount() >= 10) {
                    suggestStrings.add(getString(R.string.activity_game_speed_diagnosis_only_wifi_with_high_delay_suggest_4));
                }
                // High router delay adds a second item after the device-count item. The full order
                // is: general, weak signal, router, crowded, router follow-up, network.
                if (hasRouterHighDelay) {
                    suggestStrings.add(getString(R.string.activity_game_speed_diagnosis_only_wifi_with_high_delay_suggest_5));
                }
                boolean hasNetworkHighDelay = DiagnoseManager.getInstance().getWifiDelayEstimate() > highWifiDelay;
                if (hasNetworkHighDelay) {
                    suggestStrings.add(getString(R.string.activity_game_speed_diagnosis_network_with_high_delay_suggest));
                }
            } else {
                boolean hasLooseSignal = DiagnoseManager.SignalLevel.WEAK == DiagnoseManager.getInstance().getMobileSignalLevel();
                if (hasLooseSignal) {
                    suggestStrings.add(getString(R.string.activity_game_speed_diagnosis_only_mobile_net_with_high_delay_suggest_1));
                }
                // These two mobile items are always added, after the weak-signal item if it
                // applies and before the shared network item.
                suggestStrings.add(getString(R.string.activity_game_speed_diagnosis_only_mobile_net_with_high_delay_suggest_2));
                suggestStrings.add(getString(R.string.activity_game_speed_diagnosis_only_mobile_net_with_high_delay_suggest_3));
                boolean hasNetworkHighDelay = DiagnoseManager.getInstance().getMobileDelayEstimate() > highWifiDelay;
                if (hasNetworkHighDelay) {
                    suggestStrings.add(getString(R.string.activity_game_speed_diagnosis_network_with_high_delay_suggest));
                }
            }
        } else {
            suggestStrings.add(getString(R.string.activity_game_speed_diagnosis_network_with_low_delay_suggest));
        }
        return suggestStrings;
    }

    @NonNull
    private List<String> buildSuggestions() {
        final List<String> suggestStrings = new ArrayList<>();
        final int wifiDelay = DiagnoseManager.getInstance().getWifiDelay();
        final int mobileDelay = DiagnoseManager.getInstance().getMobileDelay();
        // A network counts only when its flag is set and its delay is positive. A delay over 120
        // ms counts as high.
        final boolean hasWifi = wifiAvailable && wifiDelay > 0;
        final boolean hasMobile = mobileAvailable && mobileDelay > 0;
        final boolean wifiHighDelay = wifiDelay > 120;
        final boolean mobileHighDelay = mobileDelay > 120;
        if (hasWifi && hasMobile) {
            if (wifiHighDelay && mobileHighDelay) { // 都高
                // Mobile advice is added before Wi-Fi advice, so mobile items take the lowest
                // numbers.
                suggestStrings.addAll(buildWifiSuggestions(false, true, 120));
                suggestStrings.addAll(buildWifiSuggestions(true, true, 120));
                // In the both-high case, the shared network suggestion can be added once by each
                // call above, so this collapses it. The list keeps its order, and with it the
                // numbering shown.
                removeDuplicates(suggestStrings, getString(R.string.activity_game_speed_diagnosis_network_with_high_delay_suggest));
                return suggestStrings;
            }
            // The one-high case is reached only after both-high and both-low are ruled out. Its
            // message is formatted with 80% of the lower delay, cut to an int, so Wi-Fi 150 and
            // mobile 60 give 48.
            if (!wifiHighDelay && !mobileHighDelay) { // 都低
                suggestStrings.add(getString(R.string.activity_game_speed_diagnosis_network_with_low_delay_suggest));
                return suggestStrings;
            }

            // 只有一个高, 显示提高多少
            suggestStrings.add(String.format(getString(R.string.activity_game_speed_diagnosis_wifi_and_mobile_net_with_one_high_delay_suggest),
                    (int)(Math.min(DiagnoseManager.getInstance().getWifiDelay(), DiagnoseManager.getInstance().getMobileDelay()) * 0.8f)));
            return suggestStrings;
        }
        // With one usable network, that network's own high flag picks its advice. With neither,
        // the error message is the only item.
        if (hasWifi) {
            return buildWifiSuggestions(true, wifiHighDelay, 120);
        }
        if (hasMobile) {
            return buildWifiSuggestions(false, mobileHighDelay, 120);
        }
        suggestStrings.add(getString(R.string.activity_game_speed_diagnosis_result_error_suggest));
        return suggestStrings;
    }

    private void refreshDelays() {
        // An unavailable network passes -1, so its label shows -- even if DiagnoseManager holds a
        // value.
        wifiDelay.setText(formatDelay(wifiAvailable ? DiagnoseManager.getInstance().getWifiDelay() : -1));
        mobileDelay.setText(formatDelay(mobileAvailable ? DiagnoseManager.getInstance().getMobileDelay() : -1));
        refreshDiagnosisViews();
        refreshChartData();
        refreshDetails();
    }

    /**
     * Each network's title and detail block is hidden when it is unavailable. Its rows are filled
     * only when it is available, and otherwise left untouched.
     */
    private void refreshDetails() {
        UiUtils.setViewVisibility(wifiDelayTitle, wifiAvailable ? View.VISIBLE : View.GONE);
        UiUtils.setViewVisibility(wifiDelayDetail, wifiAvailable ? View.VISIBLE : View.GONE);
        UiUtils.setViewVisibility(mobileDelayTitle, mobileAvailable ? View.VISIBLE : View.GONE);
        UiUtils.setViewVisibility(mobileDelayDetail, mobileAvailable ? View.VISIBLE : View.GONE);

        if (wifiAvailable) {
            routerDelayItem.setResult(DiagnoseManager.getInstance().getRouterDelay());
            broadbandExportItem.setResult(DiagnoseManager.getInstance().getBroadbandDelay());
            wifiNetworkItem.setResult(DiagnoseManager.getInstance().getWifiDelayEstimate());
            wifiSignalItem.setResult(DiagnoseManager.getInstance().getWifiSignalText(this));
            wifiShareItem.setResult(DiagnoseManager.getInstance().getWifiDevicesCount());
        }
        if (mobileAvailable) {
            // The mobile title uses the network type label, which also labels the chart line and
            // forms the mobile statistics key.
            mobileDelayTitle.setText(DiagnoseManager.getInstance().getMobileNetTypeLabel());
            baseStationItem.setResult(DiagnoseManager.getInstance().getStationDelay());
            mobileNetworkItem.setResult(DiagnoseManager.getInstance().getMobileDelayEstimate());
            mobileSignalItem.setResult(DiagnoseManager.getInstance().getMobileSignalText(this));
        }
    }

    private void refreshDiagnosisViews() {
        // setAvailable is called on both diagrams, but delay results go only to an available
        // network. The Wi-Fi diagram receives the same router, broadband and estimate values as
        // the detail rows.
        wifiDiagnosis.setAvailable(wifiAvailable);
        mobileNetDiagnosis.setAvailable(mobileAvailable);
        if (wifiAvailable) {
            wifiDiagnosis.setRouterDelayResult(DiagnoseManager.getInstance().getRouterDelay());
            wifiDiagnosis.setBroadbandExportResult(DiagnoseManager.getInstance().getBroadbandDelay());
            wifiDiagnosis.setNetworkDelayResult(DiagnoseManager.getInstance().getWifiDelayEstimate());
        }
        if (mobileAvailable) {
            mobileNetDiagnosis.setBaseStationDelayResult(DiagnoseManager.getInstance().getStationDelay());
            mobileNetDiagnosis.setNetworkDelayResult(DiagnoseManager.getInstance().getMobileDelayEstimate());
        }
    }

    private void refreshSuggestions() {
        mainSuggest.setText(buildMainSuggest());
        // Repeats the alert visibility rule from initView.
        UiUtils.setViewVisibility(overseaAlert, DiagnoseManager.getInstance().isConnected() ? View.VISIBLE : View.GONE);
        final List<String> suggestStrings = buildSuggestions();
        final List<LabeledValue> items = new ArrayList<>();
        // items are numbered starting from 1
        for (int i = 0; i < suggestStrings.size(); i++) {
            items.add(new LabeledValue(i + 1, suggestStrings.get(i)));
        }
        // Each call attaches a new adapter and layout manager, which replace any list shown
        // before.
        AdapterSuggest adapter = new AdapterSuggest(this, items);
        suggestList.setLayoutManager(new LinearLayoutManager(this));
        suggestList.setAdapter(adapter);
    }

    /**
     * Legend rows follow the availability flags, but a series is added only when its sample list
     * is non-empty. With no series at all, setData is skipped and the chart keeps its no-data
     * text.
     */
    private void refreshChartData() {
        final List<ILineDataSet> dataSets = new ArrayList<>();

        UiUtils.setViewVisibility(wifiLabelLayout, wifiAvailable ? View.VISIBLE : View.GONE);
        UiUtils.setViewVisibility(mobileLabelLayout, mobileAvailable ? View.VISIBLE : View.GONE);

        if (wifiAvailable) {
            final LineDataSet wifiSet = createLineDataSet(DiagnoseManager.getInstance().getWifiDelayList(), true);
            if (wifiSet != null) {
                dataSets.add(wifiSet);
            }
        }

        if (mobileAvailable) {
            mobileLabel.setText(DiagnoseManager.getInstance().getMobileNetTypeLabel());
            final LineDataSet mobileSet = createLineDataSet(DiagnoseManager.getInstance().getMobileDelayList(), false);
            if (mobileSet != null) {
                dataSets.add(mobileSet);
            }
        }

        // create a data object with the data sets
        if (!dataSets.isEmpty()) {
            LineData data = new LineData(dataSets);

            // set data
            chart.setData(data);
            chart.invalidate();
        }
    }

    private String formatDelayRange(int value) {
        // Buckets a delay for statistics. Negative values give error, then 20 ms steps run up to
        // 120, then 120~150, 150~200 and >200. Lower bounds are inclusive, so 40 gives 40~60ms and
        // 200 gives >200ms.
        if (value < 0) {
            return "error";
        }
        if (value < 20) {
            return "<20ms";
        }
        if (value < 40) {
            return "20~40ms";
        }
        if (value < 60) {
            return "40~60ms";
        }
        if (value < 80) {
            return "60~80ms";
        }
        if (value < 100) {
            return "80~100ms";
        }
        if (value < 120) {
            return "100~120ms";
        }
        if (value < 150) {
            return "120~150ms";
        }
        if (value < 200) {
            return "150~200ms";
        }
        return ">200ms";
    }

    private void reportResultShown() {
        // The game name falls back to a single space when empty. The Wi-Fi key is fixed, while the
        // mobile key is the type label plus Lag. The values bucket the delay estimates, not the
        // getWifiDelay or getMobileDelay values shown at the top.
        Map<String, String> data = new HashMap<>(1);
        final String gameName = DiagnoseManager.getInstance().getNetworkName();
        data.put("game", TextUtils.isEmpty(gameName) ? " " : gameName);
        if (wifiAvailable) {
            String wifiKey = "wifiLag";
            String wifiDelay = formatDelayRange(DiagnoseManager.getInstance().getWifiDelayEstimate());
            data.put(wifiKey, wifiDelay);
        }
        if (mobileAvailable) {
            String mobileKey = DiagnoseManager.getInstance().getMobileNetTypeLabel() + "Lag";
            String mobileDelay = formatDelayRange(DiagnoseManager.getInstance().getMobileDelayEstimate());
            data.put(mobileKey, mobileDelay);
        }
        UmengStatistic.sendEvent(this,
                UmengStatistic.StatisticEvent.NETWORK_DIAGNOSIS_TESTING_RESULT_IN, data);
    }

    private void reportRetestClick() {
        UmengStatistic.sendEvent(this, UmengStatistic.StatisticEvent.NETWORK_DIAGNOSIS_TESTING_RESULT_RETEST_CLICK);
    }

    private void reportFeedbackClick() {
        // Uses the same single-space fallback for an empty game name.
        final String gameName = DiagnoseManager.getInstance().getNetworkName();
        UmengStatistic.sendEventWithParam(this, UmengStatistic.StatisticEvent.NETWORK_DIAGNOSIS_TESTING_RESULT_FEEDBACK_CLICK,
                "game", TextUtils.isEmpty(gameName) ? " " : gameName);
    }

    private void openHelpCenter() {
        // page=category is appended to the WebUrls base as is, with no separator added here.
        final String helpUrl = WebUrls.getBaseUrl(this) + "page=category";
        ActivityWeb.startWebPage(this, helpUrl, R.string.activity_label_help_center, false);
    }

    private void returnToDiagnosis() {
        // Title-bar back, system back and retry all lead here.
        ActivityGameSpeedDiagnosis.startReadyActivity(this);
    }

    ////////////////////////// 系统以及事件回调 //////////////////////////

    @Override
    protected void onActionBackOnClick() {
        returnToDiagnosis();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the default back handling does not run and only
        // returnToDiagnosis acts.
        returnToDiagnosis();
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view) {
        // Only the two buttons registered in initView use this listener. Each click is reported
        // before its navigation.
        switch (view.getId()) {
            case R.id.feedback_button:
                reportFeedbackClick();
                openHelpCenter();
                break;
            case R.id.retry_button:
                reportRetestClick();
                returnToDiagnosis();
                break;
        }
    }

}
