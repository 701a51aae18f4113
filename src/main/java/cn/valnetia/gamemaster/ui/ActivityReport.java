/*
 * Shows network delay reports one at a time, with a score ring, average, minimum and maximum delay
 * counters, a start-time label and an acceleration-mode hint, plus previous and next buttons to
 * page through them. onCreate can first import report files from the downloads folder into
 * ReportStore. It then either loads the stored records or shows the single record passed in the
 * intent, and starts at the last list index. showReport is the one refresh path:
 * ReportChartHelper.render draws the delay chart and returns the stats that drive the counters and
 * updateScoreRing. currentIndex is shared by the buttons and showReport, and must be moved before
 * showReport is called.
 */
package cn.valnetia.gamemaster.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.data.ConfigManager;
import cn.valnetia.gamemaster.data.report.ReportRecord;
import cn.valnetia.gamemaster.data.report.ReportRecord.ReportStats;
import cn.valnetia.gamemaster.data.report.ReportStore;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;
import cn.valnetia.gamemaster.ui.view.ReportDelayText;
import cn.valnetia.gamemaster.ui.view.ScoreRing;

import com.dalvolin.common.CommonUtils;
import com.dalvolin.common.io.GrowableByteBuffer;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import lecho.lib.hellocharts.gesture.ContainerScrollType;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.LineChartView;

/**
 * 网络报告页
 */
public class ActivityReport extends BaseActionBarActivity {

    /**
     * Intent extra keys that start writes and onCreate reads back, so both sides must use these
     * same constants.
     */
    private static final String INTENT_PARAM_VALUES_PER_SCREEN = "cn.valnetia.gamemaster.activity.report.values.per.screen";
    private static final String INTENT_PARAM_REPORT_RECORD = "cn.valnetia.gamemaster.activity.report.data";
    /**
     * Limit passed to ReportStore.loadRecords when the intent carries no single record.
     */
    private static final int MAX_REPORTS = 4;

    /**
     * 是否将下载目录中，已下载的网络质量报告加入到内部预约列表<br>
     * 此工作在 ActivityReport.onCreate 中做
     */
    public static boolean importFromDownloads;

    private ScoreRing scoreRing;
    private LineChartView chartView;
    private ReportDelayText delayAverageView;
    private ReportDelayText delayMinView;
    private ReportDelayText delayMaxView;
    private StartTimeSwitcher startTimeSwitcher;
    private ViewFlipper accelModeFlipper;
    private List<ReportRecord> reports;
    /**
     * Index into reports of the record on screen. The value -1 means there is nothing to show, and
     * showReport then renders empty stats.
     */
    private int currentIndex = -1;
    private View prevButton;
    private View nextButton;
    /**
     * Number of chart points visible at once. It also sets the X label spacing, at half a screen
     * per label, and defaults to 30 when the intent lacks it.
     */
    private int valuesPerScreen;

    /**
     * 启动 ActivityReport
     *
     * @param context         {@link Context}
     * @param valuesPerScreen 在满屏幕情况下，点数
     * @param recordToView    有则只显示它
     */
    public static void start(Context context, int valuesPerScreen, @Nullable ReportRecord recordToView) {
        // Without recordToView no record extra is added, so onCreate falls back to loading stored
        // reports.
        Intent intent = new Intent(context, ActivityReport.class);
        intent.putExtra(INTENT_PARAM_VALUES_PER_SCREEN, valuesPerScreen);
        if (recordToView != null) {
            intent.putExtra(INTENT_PARAM_REPORT_RECORD, recordToView);
        }
        context.startActivity(intent);
    }

    /**
     * The flipper may have no in or out animation set, so a null animation is skipped rather than
     * dereferenced.
     */
    private static void applyDuration(Animation animation, long duration) {
        if (animation != null) {
            animation.setDuration(duration);
        }
    }

    /**
     * Reads the file in chunks until readFrom reports no more bytes, then decodes the bytes with
     * the platform default charset. Any IOException yields null, so the caller skips that file.
     * The finally block closes the stream whether or not reading succeeded.
     */
    @Nullable
    private static String readFileToString(@NonNull File file) {
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(file);
            GrowableByteBuffer baos = new GrowableByteBuffer(0x4000);
            while (baos.readFrom(fileInputStream, 0x4000) > 0) {
                // Empty block
            }
            return new String(baos.getBuffer(), 0, baos.getSize());
        } catch (IOException e) {
            return null;
        } finally {
            CommonUtils.closeQuietly((Closeable) fileInputStream);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);
        // Inflates the float bar from its stub unless it was closed before. It must follow
        // setContentView so the stub exists.
        ReportFloatBar.show(this);

        scoreRing = findViewById(R.id.score_ring);
        chartView = findViewById(R.id.chart_view);
        delayAverageView = findViewById(R.id.delay_average);
        delayMinView = findViewById(R.id.delay_min);
        delayMaxView = findViewById(R.id.delay_max);
        // The start-time flipper is wrapped so that its two TextViews alternate with directional
        // slide animations.
        startTimeSwitcher = new StartTimeSwitcher((ViewFlipper) findViewById(R.id.flipper_start_time));
        accelModeFlipper = findViewById(R.id.flipper_accel_mode);
        // The mode hint changes over 800 ms, the same duration used by the counters, the score
        // ring and the time label.
        applyDuration(accelModeFlipper.getInAnimation(), 800L);
        applyDuration(accelModeFlipper.getOutAnimation(), 800L);

        prevButton = findViewById(R.id.img_prev);
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves back only when an earlier record exists. Step -1 makes the time label
                // slide in from the left.
                if (currentIndex > 0) {
                    --currentIndex;
                    showReport(-1);
                }
            }
        });
        nextButton = findViewById(R.id.img_next);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The null check covers the case where loading returned no list; the index stops
                // at the last record.
                if (reports != null && currentIndex < reports.size() - 1) {
                    ++currentIndex;
                    showReport(1);
                }
            }
        });

        // A missing extra falls back to 30 points per screen.
        valuesPerScreen = getIntent().getIntExtra(INTENT_PARAM_VALUES_PER_SCREEN, 30);

        // The import runs before loading, so files imported here are already saved when
        // ReportStore.loadRecords runs below.
        if (importFromDownloads) {
            importDownloadedReports();
        }
        // A ReportRecord in the intent is shown alone, so both paging buttons stay hidden.
        Parcelable p = getIntent().getParcelableExtra(INTENT_PARAM_REPORT_RECORD);
        if (p == null || !(p instanceof ReportRecord)) {
            reports = ReportStore.loadRecords(null, MAX_REPORTS);
        } else {
            reports = new ArrayList<>(1);
            reports.add((ReportRecord) p);
        }
        // Starts at the last index. A null list leaves -1, which makes showReport draw the empty
        // state.
        currentIndex = reports == null ? -1 : reports.size() - 1;
        showReport(1);
    }

    /**
     * Scans a fixed subfolder of the public downloads directory. A file that parses into a record
     * is deleted, stamped with the ordinal of the current acceleration mode, and saved to
     * ReportStore. Unreadable or unparsable files are left in place, and an IOException from
     * parsing or saving only skips that file.
     */
    private void importDownloadedReports() {
        File downloadsPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        File folder = new File(downloadsPath, "xunyou_links");
        File[] par = folder.listFiles();
        // listFiles returns null when the folder is missing or cannot be listed; that case and an
        // empty folder both end the import.
        if (par == null || par.length == 0) {
            return;
        }
        for (File row : par) {
            String s = readFileToString(row);
            if (s == null) {
                continue;
            }
            try {
                ReportRecord rr = ReportStore.parseRecord(s, 30, 180, true);
                if (rr != null) {
                    row.delete();
                    rr.setAccelMode(ReportStore.getCurrentAccelMode().ordinal());
                    ReportStore.saveRecord(rr, null);
                }
            } catch (IOException e) {
                // No handle
            }
        }
    }

    /**
     * Renders reports[currentIndex], or the empty state when currentIndex is -1. step only chooses
     * the slide direction of the time label: positive values slide in from the right, zero or
     * negative values from the left.
     */
    private void showReport(int step) {
        ReportRecord rr;
        if (currentIndex < 0) {
            rr = null;
        } else {
            rr = reports.get(currentIndex);
        }
        // Visibility is recomputed on every call, so a button hides at either end of the list and
        // for a single intent record. INVISIBLE keeps the button's layout space.
        prevButton.setVisibility(currentIndex > 0 ? View.VISIBLE : View.INVISIBLE);
        nextButton.setVisibility(reports != null && currentIndex < reports.size() - 1 ? View.VISIBLE : View.INVISIBLE);

        // A null record clears the chart and returns ReportStats.empty(), whose values still feed
        // the counters and the ring below.
        ReportStats stats = ReportChartHelper.render(this,
                chartView,
                rr == null ? null : rr.delays,
                valuesPerScreen);

        // The average is a float and is rounded for display, so 119.6 shows as 120.
        delayAverageView.animateToValue(Math.round(stats.averageDelay), 800L);
        delayMinView.animateToValue(stats.minDelay, 800L);
        delayMaxView.animateToValue(stats.maxDelay, 800L);
        updateScoreRing(stats);
        // With no record the label shows the current time. startTime is in seconds, hence the
        // multiplication by 1000. Calendar.MONTH is zero-based, hence the +1, so month index 2
        // prints as 03.
        Calendar calendar = Calendar.getInstance();
        if (rr != null) {
            calendar.setTimeInMillis(rr.startTime * 1000L);
        }
        String startTimeValue = String.format("%02d-%02d %02d:%02d",
                calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH),
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE));
        startTimeSwitcher.showText(startTimeValue, step);

        // 按加速模式切换提示
        if (rr != null && rr.getAccelMode() != ReportRecord.ACCEL_MODE_NONE) {
            if (rr.getAccelMode() == ReportRecord.ACCEL_MODE_TCP) {
                accelModeFlipper.setDisplayedChild(2);
            } else {
                accelModeFlipper.setDisplayedChild(1);
            }
        } else {
            // 切换显示“无加速”
            accelModeFlipper.setDisplayedChild(0);
        }
    }

    /**
     * Grades the ring by the standard deviation of the adjusted delays. Up to 50 is class A and up
     * to 100 is class B, both with the good color; up to 200 is class C with the medium color;
     * anything above is class D with the bad color. The score is 100 − 0.2 × deviation, truncated
     * toward zero: deviation 50 gives 90, 150 gives 70 and 300 gives 40.
     */
    private void updateScoreRing(ReportStats stats) {
        Resources res = getResources();
        int scoreDecorColor;
        String scoreText;
        if (stats.deviation <= 100.0f) {
            scoreDecorColor = res.getColor(R.color.score_ring_good);
            scoreText = stats.deviation <= 50.0f ? getString(R.string.score_class_a) : getString(R.string.score_class_b);
        } else if (stats.deviation <= 200.0f) {
            scoreDecorColor = res.getColor(R.color.score_ring_medium);
            scoreText = getString(R.string.score_class_c);
        } else {
            scoreDecorColor = res.getColor(R.color.score_ring_bad);
            scoreText = getString(R.string.score_class_d);
        }
        int score = (int) (100.0f - stats.deviation * 0.2f);
        scoreRing.animateTo(new ScoreRing.ScoreState(score, scoreDecorColor, scoreText), 800L);
    }

    @Override
    protected int getActionBarLayoutId() {
        return R.layout.action_bar_for_activity_report;
    }

    @Override
    protected View createHeaderView() {
        // The base header is reused; only its instructions text gets a tap handler that opens
        // ActivityReportInstructions.
        View header = super.createHeaderView();
        View instructionsView = header.findViewById(R.id.text_instructions);
        instructionsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UiUtils.startActivity(ActivityReport.this, ActivityReportInstructions.class);
            }
        });
        return header;
    }

    /**
     * 报告页浮窗
     */
    private static class ReportFloatBar {

        private final View floatBarView;

        /**
         * The bar appears until its close button is tapped. The tap hides the view and records the
         * choice in ConfigManager, so later visits skip inflating the stub. The instance is not
         * stored anywhere; the click listener keeps it reachable through the view.
         */
        static void show(ActivityReport activity) {
            if (!ConfigManager.getInstance().isReportFloatBarClosed()) {
                ViewStub stub = activity.findViewById(R.id.stub_float_bar);
                new ReportFloatBar(stub.inflate());
            }
        }

        ReportFloatBar(View floatBarView) {
            this.floatBarView = floatBarView;
            View xView = floatBarView.findViewById(R.id.button_x);
            xView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ReportFloatBar.this.floatBarView.setVisibility(View.GONE);
                    ConfigManager.getInstance().markReportFloatBarClosed();
                }
            });
        }
    }

    /**
     * 用于切换显示开始时间的TextSwitcher
     */
    private static class StartTimeSwitcher {

        /**
         * The two TextViews alternate: the hidden one receives the new text and is then flipped
         * in.
         */
        private final TextView[] textViews = new TextView[2];
        /**
         * Holds pairs of in and out animations. Entries 0 and 1 slide right to left for forward
         * steps, and entries 2 and 3 slide left to right for backward ones. showText depends on
         * this order.
         */
        private final Animation[] animations = new Animation[4];
        private final ViewFlipper flipper;

        StartTimeSwitcher(@NonNull ViewFlipper flipper) {
            this.flipper = flipper;
            textViews[0] = (TextView) flipper.getChildAt(0);
            textViews[1] = (TextView) flipper.getChildAt(1);
            Context context = flipper.getContext();
            int[] animationIDs = new int[]{
                    R.anim.fade_in_from_right,
                    R.anim.fade_out_to_left,
                    R.anim.fade_in_from_left,
                    R.anim.fade_out_to_right
            };
            // All four animations share one interpolator and last 800 ms, matching the other
            // transitions on the page.
            Interpolator interpolator = AnimationUtils.loadInterpolator(context, android.R.interpolator.accelerate_quint);
            int index = 0;
            for (int resID : animationIDs) {
                Animation ani = AnimationUtils.loadAnimation(context, resID);
                ani.setDuration(800L);
                ani.setInterpolator(interpolator);
                animations[index++] = ani;
            }
        }

        void showText(String text, int step) {
            // Writes into the child that is not displayed. For example, when child 0 shows, the
            // text goes into child 1, so the old text animates out while the new one animates in.
            int rank = (flipper.getDisplayedChild() == 0) ? 1 : 0;
            textViews[rank].setText(text);
            // k selects the animation pair: 0 for forward steps and 2 for backward ones, with k +
            // 1 as the matching out animation.
            int k = (step <= 0) ? 2 : 0;
            flipper.setInAnimation(animations[k]);
            flipper.setOutAnimation(animations[k + 1]);
            flipper.setDisplayedChild(rank);
        }

    }

    /**
     * 画折线图辅助类
     */
    private static class ReportChartHelper {

        static class ChartColors {
            final int lineColor;
            final int xAxisColor;
            final int yAxisColor;

            ChartColors(int lineColor, int xAxisColor, int yAxisColor) {
                this.lineColor = lineColor;
                this.xAxisColor = xAxisColor;
                this.yAxisColor = yAxisColor;
            }
        }

        /**
         * 显示历史数据
         *
         * @param context        {@link Context}
         * @param chartView      显示折线图的 {@link LineChartView}
         * @param valuesPerScreen      在满屏幕情况下，多少个点，这影响到横坐标比例尺
         * @param historyRecords 历史数据记录
         */
        static ReportStats render(@NonNull Context context,
                                  @NonNull LineChartView chartView,
                                  @Nullable int[] historyRecords,
                                  int valuesPerScreen) {
            // Null records clear the chart data and skip building any axes.
            if (historyRecords == null) {
                chartView.setLineChartData(null);
                return ReportStats.empty();
            }
            // At most 180 points are charted and counted, at 10 s per point, which covers 30
            // minutes.
            int samplePointCount = 180;
            int pointCount = Math.min(samplePointCount, historyRecords.length);
            List<PointValue> values = new ArrayList<>(pointCount);
            // computeStats fills values with the adjusted points, and the line and the X axis
            // below are built from that same list.
            ReportStats report =
                    computeStats(historyRecords, values, samplePointCount);
            ChartColors colors = createColors(context);
            LineChartData lineData = buildLineData(values, colors);
            addXAxis(lineData, values.size(), valuesPerScreen, colors);
            addYAxis(lineData, colors);
            // The chart top is fixed at 500, above the 460 cap on adjusted delays.
            configureChart(chartView, lineData, valuesPerScreen, 500);
            return report;
        }

        @NonNull
        private static ChartColors createColors(Context context) {
            Resources res = context.getResources();
            return new ChartColors(
                    res.getColor(R.color.color_game_6),
                    res.getColor(R.color.color_game_20),
                    res.getColor(R.color.color_game_12));
        }

        /**
         * Returns minutes and seconds with localized unit strings. 90 gives 1 minute 30 seconds,
         * 120 gives only 2 minutes, 45 gives 45 seconds and 0 gives 0 seconds.
         */
        @NonNull
        private static String formatMinutesSeconds(int seconds) {
            int minutes = seconds / 60;
            String result;
            if (minutes > 0) {
                seconds %= 60;
                result = Integer.toString(minutes) + UiUtils.getString(null, R.string.report_minute);
            } else {
                result = "";
            }
            return (minutes == 0 || seconds != 0) ?
                    result + Integer.toString(seconds)
                            + UiUtils.getString(null, R.string.report_second)
                    : result;
        }

        private static void configureChart(@NonNull LineChartView chartView,
                                           @NonNull LineChartData lineData,
                                           int valuesPerScreen,
                                           int maxViewportHeight) {
            chartView.setInteractive(true);
            chartView.setZoomEnabled(false);
            chartView.setContainerScrollEnabled(true, ContainerScrollType.HORIZONTAL);   // 左右可拖动
            chartView.setLineChartData(lineData);
            // The data is set first so the maximum viewport reflects it. A copy of that viewport
            // is then pinned to 0 on the left and bottom, fixed at the given height on top, and
            // widened by 2 on the right.
            Viewport maxViewport = new Viewport(chartView.getMaximumViewport());
            maxViewport.left = 0;
            maxViewport.bottom = 0;
            maxViewport.top = maxViewportHeight;
            maxViewport.right += 2;
            chartView.setMaximumViewport(maxViewport);
            chartView.setMaxZoom(1000);
            // The visible window spans points 0 to valuesPerScreen, and horizontal container
            // scrolling reaches the rest.
            maxViewport.right = valuesPerScreen;
            chartView.setCurrentViewport(maxViewport);
        }

        /**
         * Adds 30 to each raw delay and clamps the result to the range 0 to 460 before summing, so
         * raw 440 becomes 460 and raw −50 becomes 0. The adjusted values feed both the points and
         * the stats. The result holds pointCount × 10 as the duration in seconds, plus the mean,
         * minimum, maximum and population standard deviation.
         */
        @NonNull
        private static ReportStats computeStats(@NonNull int[] historyRecords,
                                                @NonNull List<PointValue> points,
                                                int samplePointCount) {
            points.clear();
            int pointCount = Math.min(samplePointCount, historyRecords.length);
            // Empty input returns empty stats and no points, so minDelay can never remain at
            // Integer.MAX_VALUE.
            if (pointCount <= 0) {
                return ReportStats.empty();
            }
            long totalDelay = 0;
            int maxDelay = 0;
            int minDelay = Integer.MAX_VALUE;
            final int FixDelta = 30;
            final int MaxValue = 460;
            // The adjusted delays are kept for the second pass, which needs the mean from the
            // first pass.
            int[] fixedDelays = new int[pointCount];
            for (int i = 0; i < pointCount; i++) {
                int delay = historyRecords[i] + FixDelta;
                if (delay < 0) {
                    delay = 0;
                } else if (delay > MaxValue) {
                    delay = MaxValue;
                }
                fixedDelays[i] = delay;
                totalDelay += delay;
                if (delay > maxDelay) {
                    maxDelay = delay;
                }
                if (delay < minDelay) {
                    minDelay = delay;
                }
                points.add(new PointValue(i, delay));
            }
            float ave = (float) totalDelay / pointCount;
            // 计算标准差
            float sumSquaredDiff = 0;
            for (int i = 0; i < pointCount; ++i) {
                float diff = fixedDelays[i] - ave;
                sumSquaredDiff += diff * diff;
            }
            // This is the square root of the mean squared difference from the mean. For example,
            // delays 100 and 140 give a mean of 120 and a result of 20.
            float variance = (float) Math.sqrt(sumSquaredDiff / pointCount);
            return new ReportStats(pointCount * 10 /* 10s/point */,
                    ave,
                    minDelay,
                    maxDelay,
                    variance);
        }

        @NonNull
        private static LineChartData buildLineData(@NonNull List<PointValue> points,
                                                   @NonNull ChartColors colors) {
            // Builds a single filled, smoothed line without point markers.
            List<Line> lines = new ArrayList<>(1);
            Line line = new Line(points);
            line.setColor(colors.lineColor)
                    .setCubic(true)
                    .setHasPoints(false)
                    .setFilled(true)
                    .setStrokeWidth(3);
            lines.add(line);
            return new LineChartData(lines);
        }

        private static void addXAxis(@NonNull LineChartData data,
                                     int pointCount,
                                     int valuesPerScreen,
                                     @NonNull ChartColors colors) {
            // With no points, no bottom axis is added.
            if (pointCount != 0) {
                Axis axisX = new Axis();
                axisX.setHasLines(false);
                // Places one label every half screen. With the default of 30 per screen, labels
                // sit at points 15, 30, 45 and so on, each showing i × 10 seconds, so point 15
                // reads as 2 minutes 30 seconds. valuesPerScreen must be at least 2 so the step is
                // positive.
                int minutePerLabel = valuesPerScreen / 2;  // 每半屏一个标注
                List<AxisValue> listXValues = new ArrayList<>(pointCount / minutePerLabel + 1);
                for (int i = minutePerLabel; i <= pointCount; i += minutePerLabel) {
                    AxisValue axisValue = new AxisValue(i);
                    axisValue.setLabel(formatMinutesSeconds(i * 10));
                    listXValues.add(axisValue);
                }
                axisX.setTextColor(colors.xAxisColor);
                axisX.setTextSize(12);
                axisX.setValues(listXValues);
                data.setAxisXBottom(axisX);
            }
        }

        private static void addYAxis(LineChartData data,
                                     @NonNull ChartColors colors) {
            Axis axisY = new Axis();
            axisY.setHasLines(true);
            List<AxisValue> listYValues = new ArrayList<>(4);
            // Produces labels at 100, 200, 300 and 400, since the next step, 500, exceeds the 460
            // bound.
            for (int value = 100; value <= 460; value += 100) {
                AxisValue axisValue = new AxisValue(value);
                axisValue.setLabel(Integer.toString(value));
                listYValues.add(axisValue);
            }
            axisY.setTextColor(colors.yAxisColor);
            axisY.setLineColor(colors.yAxisColor);
            axisY.setTextSize(10);
            axisY.setValues(listYValues);
            data.setAxisYLeft(axisY);
        }
    }
}
