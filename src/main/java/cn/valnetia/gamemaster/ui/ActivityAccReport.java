/*
 * Shows a weekly or next-day acceleration report screen for one user. onCreate reads the report
 * type from the intent, binds the views and sets up the line chart, then loadReport resolves a
 * user id and either starts ReportLoadTask or shows the empty layout at once. The task loads a
 * week of history off the main thread, turns each game's results into one RankedItem, sorts them,
 * and hands them back through deliverReports, which stores the list before showReport picks one of
 * four layouts. Tapping a game icon redraws the chart for that game; the buttons share, log in or
 * open other screens, and each path reports a statistics event.
 */
package cn.valnetia.gamemaster.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.data.AccountManager;
import cn.valnetia.gamemaster.data.RankedItem;
import cn.valnetia.gamemaster.data.AccelerationResult;
import cn.valnetia.gamemaster.data.AccelEffectManager;
import cn.valnetia.gamemaster.data.UserSession;
import cn.valnetia.gamemaster.dialog.ShareDialog;
import cn.valnetia.gamemaster.share.ShareOrigin;
import cn.valnetia.gamemaster.share.WeiboShareManager;
import cn.valnetia.gamemaster.statistic.Statistic;
import cn.valnetia.gamemaster.tools.LoginLauncher;
import cn.valnetia.gamemaster.ui.adapter.GameIconAdapter2;
import cn.valnetia.gamemaster.ui.gamelist.GameListFragmentFinder;
import cn.valnetia.gamemaster.ui.tabgame.FragmentAllGameList;
import cn.valnetia.gamemaster.ui.uiutils.ScreenUtils;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;
import cn.valnetia.gamemaster.ui.user.ActivityTaskCenter;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.dalvolin.common.thread.AsyncExecutor;
import com.tencent.tauth.Tencent;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActivityAccReport extends ActivityBase implements View.OnClickListener, GameIconAdapter2.ItemClickListener {

    /**
     * Stays null until the load task delivers a list, and stays null when that task finds no
     * history; hasReports and the week statistics read it.
     */
    private List<RankedItem> reports;
    /**
     * Set in loadReport; zero means no load was started, and the format helpers use it to pick
     * fallback figures.
     */
    private long userId;
    private TextView beforeAvgDelayText;
    private TextView afterAvgDelayText;
    private TextView loseRateText;
    private TextView totalAccTimeText;
    private TextView lagCountText;
    private View goAccModeView;
    private RecyclerView gameRecyclerView;

    private GameIconAdapter2 reportAdapter;
    /**
     * Holds "week" or "morrow" after onCreate, and every branch in the click and tracking code
     * compares against these two strings.
     */
    private String reportType;
    /**
     * Kept so onDestroy can cancel a load that is still running.
     */
    private ReportLoadTask loadTask;
    private View topOverSeaView;
    private View bottomOverSeaView;

    private ImageView shareView;

    private TextView bottomRedButton;
    private TextView bottomNormalButton;
    private View bottomSpaceView;

    private LineChart lineChart;
    private View chartBlankView;
    private View chartViewLayout;
    private View chartSimulateView;
    /**
     * Assigned only when shareOrLogin opens the dialog, so onResume refreshes just that dialog.
     */
    private ShareDialog shareDialog;

    /**
     * Records whether the last share came from the top picture ("pic") or the bottom button
     * ("btn"); being static, it holds its last value across instances of this screen.
     */
    public static String shareSource = "pic";

    public String getReportType() {
        return reportType;
    }

    public void setReports(List<RankedItem> reports) {
        this.reports = reports;
    }

    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        setContentView(R.layout.activity_acc_report);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.activity_acc_bg_color)));
        ScreenUtils.setStatusBarColor(this, getResources().getColor(R.color.activity_acc_bg_color));
        Intent intent = getIntent();
        // A missing or empty extra falls back to "week"; any value other than "morrow" gets the
        // week title, but showReport only acts on "week" or "morrow".
        reportType = intent.getStringExtra("report_type");
        if (TextUtils.isEmpty(reportType)) {
            reportType = "week";
        }
        int titleRes;
        if ("morrow".equals(reportType)) {
            titleRes = R.string.acc_day_report_title;
        } else {
            titleRes = R.string.acc_week_report_title;
        }
        setTitle(titleRes);
        gameRecyclerView = findViewById(R.id.acc_game_recycler_view);
        beforeAvgDelayText = findViewById(R.id.acc_befor_avg_delay);
        afterAvgDelayText = findViewById(R.id.acc_after_avg_delay);
        loseRateText = findViewById(R.id.lose_package_rate);
        totalAccTimeText = findViewById(R.id.all_game_total_acc_time);
        lagCountText = findViewById(R.id.lag_count);
        goAccModeView = findViewById(R.id.go_acc_mode);
        shareView = findViewById(R.id.top_share_view);
        topOverSeaView = findViewById(R.id.top_over_sea);
        bottomOverSeaView = findViewById(R.id.bottom_over_sea);
        bottomRedButton = findViewById(R.id.bottom_red_button);
        bottomNormalButton = findViewById(R.id.bottom_normal_button);
        bottomSpaceView = findViewById(R.id.bottom_space);
        shareView.setOnClickListener(this);
        goAccModeView.setOnClickListener(this);
        bottomOverSeaView.findViewById(R.id.over_sea_click_part).setOnClickListener(this);
        topOverSeaView.findViewById(R.id.over_sea_click_part).setOnClickListener(this);
        bottomRedButton.setOnClickListener(this);
        bottomNormalButton.setOnClickListener(this);
        chartBlankView = findViewById(R.id.chart_blank_view);
        chartViewLayout = findViewById(R.id.chart_view_layout);
        chartSimulateView = findViewById(R.id.acc_report_chart_simulate_view);
        // The chart is fixed and bare: no zoom, drag, legend, left axis or x axis, and only the
        // right axis shows five unlined labels.
        lineChart = findViewById(R.id.chart1);
        lineChart.setDrawGridBackground(false);
        lineChart.getDescription().setEnabled(false);
        lineChart.setDrawBorders(false);
        lineChart.getLegend().setEnabled(false);
        lineChart.setDragEnabled(false);
        lineChart.setScaleEnabled(false);
        lineChart.getAxisLeft().setEnabled(false);
        lineChart.getAxisRight().setDrawGridLines(false);
        lineChart.getAxisRight().setDrawAxisLine(false);
        lineChart.getAxisRight().setLabelCount(5);
        lineChart.getXAxis().setEnabled(false);
        lineChart.getXAxis().setDrawGridLines(false);
        lineChart.getLegend().setEnabled(false);
        lineChart.getAxisRight().setTextColor(getResources().getColor(R.color.chart_y_label_color));
        lineChart.setPinchZoom(false);
        // Runs last, because the load and the layout methods write into the views bound above.
        loadReport();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-applies the logged-in next-day layout on every resume, so a login finished while this
        // screen was hidden switches the layout when the user comes back.
        if (reportType.equals("morrow") && AccountManager.isLoggedIn()) {
            showMorrowLoggedIn();
        }
        if (shareDialog != null) {
            shareDialog.refresh();
        }
    }

    /**
     * Called only with a non-empty list, which keeps the division by reports.size() below from
     * dividing by zero.
     */
    private void showWeekReport(List<RankedItem> reports) {
        shareView.setVisibility(View.VISIBLE);
        shareView.setImageDrawable(getDrawable(R.drawable.report_banner_pic_share_vip_small));
        topOverSeaView.setVisibility(View.GONE);
        totalAccTimeText.setVisibility(View.VISIBLE);
        gameRecyclerView.setVisibility(View.VISIBLE);
        chartSimulateView.setVisibility(View.GONE);
        bottomOverSeaView.setVisibility(View.VISIBLE);
        bottomRedButton.setVisibility(View.VISIBLE);
        bottomRedButton.setText(R.string.acc_week_report_bottom_button_text);
        bottomNormalButton.setVisibility(View.GONE);
        bottomSpaceView.setVisibility(View.GONE);
        long totalAccTime = 0;
        int lagCount = 0;
        // Holds the sum of every game's rate, then divided by the game count. formatLoseRate
        // substitutes a derived value once that average exceeds 1.
        float averageLoseRate = 0;
        for (RankedItem data : reports) {
            // Priority is summed as a duration in milliseconds (it is passed to msToMinutes),
            // level as a lag count, and score as a loss rate.
            totalAccTime += data.getPriority();
            lagCount += data.getLevel();
            averageLoseRate += data.getScore();
        }
        averageLoseRate /= reports.size();
        // When the summed duration is zero both figures show "0"; otherwise they pass through the
        // formatters, which may swap in id-based values.
        lagCountText.setText(totalAccTime == 0 ? "0" : formatGameCount(lagCount));
        loseRateText.setText(totalAccTime == 0 ? "0" : formatLoseRate(averageLoseRate));
        long allMinutes = UiUtils.msToMinutes(totalAccTime);
        totalAccTimeText.setText(String.format(getString(R.string.acc_total_time), allMinutes, formatPercent(allMinutes)));
        // The list arrives sorted, so the chart first shows the game at the head of that order.
        RankedItem clickData = reports.get(0);
        showChart(clickData);
        setupRecycler(reports);

        Map<String, String> map = new HashMap<>(2);
        map.put("totalDuration", formatTotalBucket(totalAccTime));
        // Reads the field rather than the parameter; deliverReports sets the field before calling
        // showReport, so both hold the same list.
        map.put("gameNumber", this.reports.size() + "");
        Statistic.reportEvent(this, Statistic.Event.WEEKREPORT_FULL_PAGE_IN, map);
    }

    /**
     * Used for the week report when the task returned null or an empty list, or when no user id
     * was found; fixed figures and a simulated chart replace the real data.
     */
    private void showNoDataReport() {
        shareView.setVisibility(View.VISIBLE);
        shareView.setImageDrawable(getDrawable(R.drawable.report_top_share_big_view));
        topOverSeaView.setVisibility(View.VISIBLE);
        totalAccTimeText.setVisibility(View.GONE);
        gameRecyclerView.setVisibility(View.GONE);
        chartViewLayout.setVisibility(View.GONE);
        chartBlankView.setVisibility(View.GONE);
        chartSimulateView.setVisibility(View.VISIBLE);
        lagCountText.setText("87");
        loseRateText.setText("0.6");
        bottomOverSeaView.setVisibility(View.GONE);
        bottomRedButton.setVisibility(View.VISIBLE);
        bottomRedButton.setText(R.string.week_report_bottom_button_obtain_point);
        bottomNormalButton.setVisibility(View.GONE);
        bottomSpaceView.setVisibility(View.GONE);
        Statistic.reportEvent(this, Statistic.Event.WEEKREPORT_LOW_PAGE_IN);
    }

    /**
     * Unlike the other layouts this one hides the share picture and shows the plain bottom button
     * that leads back to the main screen.
     */
    private void showMorrowLoggedIn() {
        shareView.setVisibility(View.GONE);
        topOverSeaView.setVisibility(View.VISIBLE);
        totalAccTimeText.setVisibility(View.GONE);
        gameRecyclerView.setVisibility(View.GONE);
        chartViewLayout.setVisibility(View.GONE);
        chartBlankView.setVisibility(View.GONE);
        chartSimulateView.setVisibility(View.VISIBLE);
        lagCountText.setText("87");
        loseRateText.setText("0.6");
        bottomOverSeaView.setVisibility(View.GONE);
        bottomRedButton.setVisibility(View.GONE);
        bottomNormalButton.setVisibility(View.VISIBLE);
        bottomSpaceView.setVisibility(View.VISIBLE);
    }

    private void showMorrowNotLoggedIn() {
        shareView.setVisibility(View.VISIBLE);
        shareView.setImageDrawable(getDrawable(R.drawable.report_banner_pic_vip));
        topOverSeaView.setVisibility(View.GONE);
        totalAccTimeText.setVisibility(View.GONE);
        gameRecyclerView.setVisibility(View.GONE);
        chartViewLayout.setVisibility(View.GONE);
        chartBlankView.setVisibility(View.GONE);
        chartSimulateView.setVisibility(View.VISIBLE);
        lagCountText.setText("87");
        loseRateText.setText("0.6");
        bottomOverSeaView.setVisibility(View.GONE);
        bottomRedButton.setVisibility(View.VISIBLE);
        bottomRedButton.setText(R.string.text_bottom_red_get_vip);
        bottomNormalButton.setVisibility(View.GONE);
        bottomSpaceView.setVisibility(View.GONE);
        Statistic.reportEvent(this, Statistic.Event.NEXTDAYREPORT_NOLOGIN_PAGE_IN);
    }

    // Counts outside 1..99 are replaced by a value between 50 and 99 derived from the user id
    private String formatGameCount(int count) {
        // The fallback is userId % 50 + 50, which gives 50 to 99 for a non-negative id; for
        // example, id 1234 gives 34 + 50 = 84.
        if (count < 1 || count > 99) {
            return String.valueOf(userId % (99 - 49) + 50);
        }
        return count + "";
    }

    // Rates outside (0, 1] are replaced by a value between 0.1 and 0.5 derived from the user id
    private String formatLoseRate(float rate) {
        DecimalFormat format = new DecimalFormat("0.0");
        if (rate <= 0 || rate > 1) {
            // userId % 5 + 1 gives 1 to 5 for a non-negative id, scaled by 0.1; for example, id
            // 1234 gives (4 + 1) * 0.1, shown as "0.5".
            return format.format((double) (userId % 5 + 1) * 0.1);
        }
        return format.format(rate);
    }

    /**
     * The week branch picks between the full and the empty layout by list size; the next-day
     * branch ignores the list and only checks login state.
     */
    private void showReport(List<RankedItem> reports, String reportType) {
        if (reportType.equals("week")) {
            if (reports != null && reports.size() > 0) {
                showWeekReport(reports);
            } else {
                showNoDataReport();
            }
        } else if (reportType.equals("morrow")) {
            if (AccountManager.isLoggedIn()) {
                showMorrowLoggedIn();
                Statistic.reportEvent(this, Statistic.Event.NEXTDAYREPORT_LOGIN_PAGE_IN);
            } else {
                showMorrowNotLoggedIn();
            }
        }
    }

    // Maps the total accelerated minutes to a percentage shown next to them
    private String formatPercent(long allMinutes) {
        // Three bands rise piecewise and all else stays 99; for example, 120 minutes gives 120 / 3
        // = 40%, 200 minutes gives 50 + 10 * 2 = 70%, and 300 minutes gives 80 + 15 = 95%.
        int percent = 99;
        if (allMinutes >= 0 && allMinutes < 150) {
            percent = (int) (allMinutes / 3);
        } else if (allMinutes < 225) {
            percent = 50 + (int) ((allMinutes - 150) / 5) * 2;
        } else if (allMinutes >= 225 && allMinutes <= 325) {
            percent = 80 + (int) ((allMinutes - 225) / 5);
        }
        return percent + "%";
    }
    
    private void showChart(RankedItem clickData) {
        // A zero duration means the game has no samples to plot, so the blank placeholder shows
        // instead of the chart.
        if (clickData.getPriority() > 0) {
            chartViewLayout.setVisibility(View.VISIBLE);
            chartBlankView.setVisibility(View.GONE);
            ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
            // The include list becomes the "after" line and the exclude list the "before" line;
            // the flag also picks which average text is set.
            dataSets.add(createDataSet(clickData.getIncludeIds(), true));
            dataSets.add(createDataSet(clickData.getExcludeIds(), false));
            LineData data = new LineData(dataSets);
            lineChart.setData(data);
            lineChart.invalidate();
        } else {
            chartBlankView.setVisibility(View.VISIBLE);
            chartViewLayout.setVisibility(View.GONE);
        }
    }

    private LineDataSet createDataSet(ArrayList<Integer> afterDelay, boolean showGradient) {
        ArrayList<Entry> values = new ArrayList<Entry>();
        int count = 0;
        int total = 0;
        // Each sample's index becomes its x value and its delay the y value, so points are evenly
        // spaced whatever their timestamps.
        for (Integer delay : afterDelay) {
            values.add(new Entry(count, delay));
            total += delay;
            count++;
        }

        LineDataSet set1 = new LineDataSet(values, "afterDelay ");
        set1.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        set1.setDrawCircles(false);
        set1.setDrawFilled(true);
        set1.setDrawValues(false);
        set1.setHighlightEnabled(false);
        set1.setFillAlpha(50);
        set1.setDrawHorizontalHighlightIndicator(false);
        if (showGradient) {
            // The average is the float sum divided by the sample count; for example, delays 40, 50
            // and 60 give 150 / 3 = 50.0.
            afterAvgDelayText.setText(String.format(UiUtils.getStringInLocale(this, R.string.text_avg_acc_after), (float)total / afterDelay.size()));
            set1.setColor(getResources().getColor(R.color.after_delay_line_color));
            set1.setFillDrawable(getDrawable(R.drawable.after_delay_gradient_color));
        } else {
            beforeAvgDelayText.setText(String.format(UiUtils.getStringInLocale(this, R.string.text_avg_acc_before), (float)total / afterDelay.size()));
            set1.setColor(getResources().getColor(R.color.befor_delay_line_color));
            set1.setFillDrawable(getDrawable(R.drawable.befor_delay_gradient_color));
        }
        return set1;
    }

    private void loadReport() {
        final Intent intent = getIntent();
        final String fromWhich = intent.getStringExtra("cn.valnetia.gamemaster.intent.from.which");
        // An id carried in the intent overrides the signed-in account's id; text that does not
        // parse as a long becomes 0.
        userId = UiUtils.parseLongOrDefault(fromWhich != null ? fromWhich : AccountManager.getInstance().getUserId(), 0);
        // With id 0 no task is started and showReport is called with no data.
        if (userId != 0) {
            loadTask = new ReportLoadTask(this, userId);
            // Runs on the shared AsyncExecutor pool rather than AsyncTask's default serial
            // executor.
            loadTask.executeOnExecutor(AsyncExecutor.get());
        } else {
            showReport(null, reportType);
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the result to the Tencent SDK and the Weibo share manager so that returns from
        // share flows started in those apps are handled here.
        Tencent.onActivityResultData(requestCode, resultCode, data, null);
        WeiboShareManager.getInstance().handleResponse(this, data);
    }

    private void setupRecycler(List<RankedItem> reports) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        gameRecyclerView.setLayoutManager(layoutManager);
        // The adapter gets the application context and this activity as the click listener, so
        // taps come back to onItemClick.
        reportAdapter = new GameIconAdapter2(getApplicationContext(), reports);
        reportAdapter.setOnItemClickListener(this);
        gameRecyclerView.setAdapter(reportAdapter);
    }

    private void shareOrLogin() {
        // With report data the user can share; without it, a signed-in user is sent to the task
        // center and anyone else to login.
        if (hasReports()) {
            shareDialog = ShareDialog.showFrom(this, ShareOrigin.SHARE_FROM_REPORT);
        } else if (AccountManager.isLoggedIn()) {
            UiUtils.startActivity(this, ActivityTaskCenter.class);
        } else {
            LoginLauncher.startLogin(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The top picture shares directly for next-day reports once logged in; unlike
            // shareOrLogin, that path does not keep the dialog for refreshing.
            case R.id.top_share_view:
                shareSource = "pic";
                if (reportType.equals("week")) {
                    shareOrLogin();
                } else if (reportType.equals("morrow")) {
                    if (AccountManager.isLoggedIn()) {
                        ShareDialog.showFrom(this, ShareOrigin.SHARE_FROM_REPORT);
                    } else {
                        LoginLauncher.startLogin(this);
                    }
                }
                break;
            // The top and bottom views both contain a view with this id, so this one case handles
            // both.
            case R.id.over_sea_click_part:
                UiUtils.startActivityWithSource(ActivityAccReport.this, ActivityMain.class, "extra_jump_to_over_sea");
                FragmentAllGameList fragmentAllGameList = GameListFragmentFinder.findAllGameList();
                if (fragmentAllGameList != null) {
                    // Tab 1 is selected only if a game list fragment already exists; the main
                    // activity is started either way before this screen closes.
                    fragmentAllGameList.showTab(1);
                }
                trackDownloadClick();
                finish();
                break;
            case R.id.go_acc_mode:
                UiUtils.startActivity(this, ActivityAccelMode.class);
                trackProModeClick();
                break;
            case R.id.bottom_red_button:
                // Marks the bottom button as the share source before the shared branch runs.
                shareSource = "btn";
                if (reportType.equals("week")) {
                    shareOrLogin();
                } else if (reportType.equals("morrow")) {
                    // For next-day reports this button always starts login, since it is visible
                    // only in the not-logged-in layout.
                    LoginLauncher.startLogin(this);
                    Statistic.reportEvent(this, Statistic.Event.NEXTDAYREPORT_NOLOGIN_REGISTER_CLICK);
                }
                break;
            case R.id.bottom_normal_button:
                UiUtils.startActivityWithSource(this, ActivityMain.class, "extra_no_acc_repo_data");
                Statistic.reportEvent(this, Statistic.Event.NEXTDAYREPORT_LOGIN_ACCELERATE_CLICK);
                finish();
                break;
            default:
                break;
        }
    }

    public boolean hasReports() {
        return reports != null && reports.size() > 0;
    }

    private void trackDownloadClick() {
        if ("week".equals(reportType)) {
            Statistic.reportEvent(this, hasReports() ?
                    Statistic.Event.WEEKREPORT_FULL_DOWNLOADGAME_CLICK :
                    Statistic.Event.WEEKREPORT_LOW_DOWNLOADGAME_CLICK);
        } else {
            Statistic.reportEvent(this, Statistic.Event.NEXTDAYREPORT_LOGIN_DOWNLOADGAME_CLICK);
        }
    }

    private void trackProModeClick() {
        if ("week".equals(reportType)) {
            Statistic.reportEvent(this, Statistic.Event.WEEKREPORT_LOW_PROMODE_CLICK);
        } else {
            Statistic.reportEvent(this, AccountManager.isLoggedIn() ? Statistic.Event.NEXTDAYREPORT_LOGIN_PROMODE_CLICK:
                    Statistic.Event.NEXTDAYREPORT_NOLOGIN_PROMODE_CLICK);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loadTask != null) {
            // Passing true interrupts the background thread; the task also checks isCancelled
            // itself and holds only a weak reference, so a late result cannot touch a destroyed
            // screen.
            loadTask.cancel(true);
        }
    }

    @Override
    public void onItemClick(int pos) {
        // Reads the item from the adapter's own list, so pos must index the same list the adapter
        // was built with.
        RankedItem clickData = (RankedItem) reportAdapter.getItems().get(pos);
        showChart(clickData);
        reportAdapter.setSelectedPosition(pos);
        // A full refresh lets the adapter redraw the previous and the new selected icon.
        reportAdapter.notifyDataSetChanged();

        Map<String, String> map = new HashMap<>(3);
        map.put("gameName", clickData.getName());
        map.put("duration", formatDurationBucket(clickData.getPriority()));
        // Matches showChart: a zero duration is reported as having no data.
        map.put("isthereData", clickData.getPriority() == 0 ? "false" : "true");
        Statistic.reportEvent(this, Statistic.Event.WEEKREPORT_FULL_GAME_CLICK, map);
    }

    private String formatTotalBucket(long allMinutes) {
        // The thresholds are in milliseconds, since 1000 * 60 * 50 = 3,000,000, which is 50
        // minutes; the caller passes the summed duration before any conversion.
        if (allMinutes < 1000 * 60 * 50) {
            return "<50min";
        } else if (allMinutes < 1000 * 60 * 150) {
            return "50-150min";
        } else if (allMinutes < 1000 * 60 * 225) {
            return "150-225min";
        } else if (allMinutes < 1000 * 60 * 325) {
            return "225-325min";
        } else {
            return ">325min";
        }
    }

    private String formatDurationBucket(long accMinutes) {
        // Same millisecond thresholds as above; for example, 1000 * 60 * 10 = 600,000 marks the
        // 10-minute boundary for a single game's duration.
        if (accMinutes < 1000 * 60 * 10) {
            return "<10min";
        } else if (accMinutes < 1000 * 60 * 100) {
            return "10-100min";
        } else if (accMinutes < 1000 * 60 * 200) {
            return "100-200min";
        } else {
            return ">200min";
        }
    }

    /**
     * Static, so the task holds no implicit reference to the activity; it reaches the activity
     * only through the weak reference.
     */
    public static class ReportLoadTask extends AsyncTask<Void, Integer, List<RankedItem>> {
        private final WeakReference<ActivityAccReport> activityRef;
        private final long userId;

        public ReportLoadTask(final ActivityAccReport activity, long userId) {
            this.activityRef = new WeakReference<ActivityAccReport>(activity);
            this.userId = userId;
        }

        protected List<RankedItem> doInBackground(final Void... ignore) {
            ActivityAccReport activity = activityRef.get();
            // Returns early when the activity is gone or the task was cancelled before it started
            // loading.
            if (UiUtils.isActivityUnavailable(activity) || isCancelled()) {
                return null;
            }
            Context context = activity.getApplicationContext();
            Map<String, List<AccelerationResult>> entries
                    = AccelEffectManager.getInstance().loadWeekHistory(context, System.currentTimeMillis());
            // Checked again because the load may take long enough for onDestroy to cancel the task
            // in the meantime.
            if (isCancelled()) {
                return null;
            }
            return buildReports(entries);
        }

        /**
         * AsyncTask skips this callback for a cancelled task, so results are delivered only from a
         * task that finished normally.
         */
        protected void onPostExecute(final List<RankedItem> reports) {
            deliverReports(reports);
        }

        /**
         * A null list is passed on as well; showReport then shows the empty week layout.
         */
        protected void deliverReports(final List<RankedItem> reports) {
            ActivityAccReport activity = activityRef.get();
            if (UiUtils.isActivityUnavailable(activity)) {
                return;
            }
            activity.setReports(reports);
            activity.showReport(reports, activity.getReportType());
        }

        private List<RankedItem> buildReports(final Map<String, List<AccelerationResult>> report) {
            // No history, or an empty map, yields null rather than an empty list.
            if (null == report || 0 >= report.size()) {
                return null;
            }
            List<RankedItem> dataList = new ArrayList<RankedItem>();
            // One RankedItem per map value. Map iteration order is not relied on, because the
            // list is sorted by RankedItem's natural order afterwards.
            for (List<AccelerationResult> entry : report.values()) {
                RankedItem data = AccelEffectManager.summarizeEffects(entry);
                dataList.add(data);
            }
            if (0 < dataList.size()) {
                // Sorting needs RankedItem's natural order, which sets which game heads the list
                // and is charted first.
                Collections.sort(dataList);
            }
            return dataList;
        }
    }

}
