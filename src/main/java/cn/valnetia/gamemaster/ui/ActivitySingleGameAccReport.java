/*
 * Shows the acceleration report for one game. onCreate reads the "report_body" extra, fixes the
 * report mode from login, VIP and acceleration-mode state, and sets up the chart. It then starts
 * ReportLoadTask on AsyncExecutor. The task parses and summarizes the body into a RankedItem off
 * the main thread. onPostExecute hands that item, through a weak reference, to bindReport, which
 * fills the icon, figures and chart, sets up the bottom buttons for the mode and logs a view
 * event. The same mode also decides what onClick does, and onDestroy cancels the task.
 */
package cn.valnetia.gamemaster.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.valnetia.gamemaster.GlobalDefines;
import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.data.RankedItem;
import cn.valnetia.gamemaster.data.AccelerationResult;
import cn.valnetia.gamemaster.data.AccelEffectManager;
import cn.valnetia.gamemaster.data.ConfigManager;
import cn.valnetia.gamemaster.data.AccountManager;
import cn.valnetia.gamemaster.data.UserSession;
import cn.valnetia.gamemaster.dialog.ShareDialog;
import cn.valnetia.gamemaster.share.ShareOrigin;
import cn.valnetia.gamemaster.share.WeiboShareManager;
import cn.valnetia.gamemaster.statistic.Statistic;
import cn.valnetia.gamemaster.tools.LoginLauncher;
import cn.valnetia.gamemaster.ui.adapter.GameIconAdapter2;
import cn.valnetia.gamemaster.ui.store.ActivityVip;
import cn.valnetia.gamemaster.ui.uiutils.ScreenUtils;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;
import cn.valnetia.gamemaster.ui.user.Identify;
import cn.valnetia.gamemaster.ui.view.AccRepoGameIcon;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.dalvolin.common.thread.AsyncExecutor;
import com.tencent.tauth.Tencent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActivitySingleGameAccReport extends ActivityBase implements View.OnClickListener {

    private TextView beforeAvgDelayView;
    private TextView afterAvgDelayView;
    private TextView lossRateView;
    private TextView lagCountView;
    private AccRepoGameIcon gameIcon;
    private TextView gameNameView;
    private TextView accTimeView;
    private ImageView rankView;
    private TextView bottomRedButton;
    private TextView bottomNormalButton;
    private ImageView bottomImage;
    private LineChart chart;
    private View chartLayout;
    private View chartBlankView;

    /**
     * One of the four MODE_ constants. It is set once in onCreate before the load starts, and
     * later read by updateBottomButtons, onClick and logReportView.
     */
    private int reportMode;
    /**
     * Raw report text from the intent. ReportLoadTask reads it on the background thread.
     */
    private String reportBody;

    /**
     * Kept so onDestroy can cancel a load that is still running.
     */
    private ReportLoadTask loadTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_game_acc_report);
        // The action bar and the status bar get the same background color, so the top of the
        // screen reads as one block.
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.activity_acc_bg_color)));
        ScreenUtils.setStatusBarColor(this, getResources().getColor(R.color.activity_acc_bg_color));
        Intent intent = getIntent();
        reportBody = intent.getStringExtra("report_body");
        // The mode is resolved here, but the buttons only take their mode-specific look in
        // bindReport. If the load returns null, the buttons keep their layout defaults.
        reportMode = resolveReportMode();

        beforeAvgDelayView = findViewById(R.id.acc_befor_avg_delay);
        afterAvgDelayView = findViewById(R.id.acc_after_avg_delay);
        lossRateView = findViewById(R.id.lose_package_rate);
        lagCountView = findViewById(R.id.lag_count);
        bottomRedButton = findViewById(R.id.bottom_red_button);
        bottomNormalButton = findViewById(R.id.bottom_normal_button);
        gameIcon = findViewById(R.id.game_icon);
        gameNameView = findViewById(R.id.game_name);
        accTimeView = findViewById(R.id.acc_time);
        rankView = findViewById(R.id.rank_view);

        bottomRedButton.setOnClickListener(this);
        bottomNormalButton.setOnClickListener(this);
        bottomImage = findViewById(R.id.bottom_image);
        bottomImage.setOnClickListener(this);

        chartBlankView = findViewById(R.id.chart_blank_view);
        chartLayout = findViewById(R.id.chart_view_layout);
        // The chart is display-only. Dragging, scaling and pinch zoom are off, the legend, left
        // axis and x axis are hidden, and only the right axis shows labels, five of them, in
        // chart_y_label_color.
        chart = findViewById(R.id.chart1);
        chart.setDrawGridBackground(false);
        chart.getDescription().setEnabled(false);
        chart.setDrawBorders(false);

        chart.getLegend().setEnabled(false);

        chart.setDragEnabled(false);
        chart.setScaleEnabled(false);

        chart.getAxisLeft().setEnabled(false);

        chart.getAxisRight().setDrawGridLines(false);
        chart.getAxisRight().setDrawAxisLine(false);
        chart.getAxisRight().setLabelCount(5);

        chart.getXAxis().setEnabled(false);
        chart.getXAxis().setDrawGridLines(false);

        chart.getLegend().setEnabled(false);

        chart.getAxisRight().setTextColor(getResources().getColor(R.color.chart_y_label_color));
        chart.setPinchZoom(false);

        // Started last because bindReport writes into every view found above.
        loadReport();
    }

    /**
     * In the three modes other than the share mode, the red button and a banner image show and the
     * rank image is rating_b. The share mode instead shows only the normal share button, with
     * rating_a in stable accel mode and rating_s otherwise. A value outside the four modes leaves
     * the views as they are.
     */
    private void updateBottomButtons() {
        switch (reportMode) {
            case MODE_NEW_REGISTER_VIP: {
                bottomRedButton.setVisibility(View.VISIBLE);
                bottomRedButton.setText(R.string.single_game_acc_report_register_mode);

                bottomNormalButton.setVisibility(View.GONE);

                bottomImage.setVisibility(View.VISIBLE);
                bottomImage.setImageDrawable(getDrawable(R.drawable.banner_7day));
                rankView.setImageDrawable(getDrawable(R.drawable.single_game_acc_report_rating_b));
                break;
            }
            case MODE_MULTITHREAD_ON_MULTITHREAD: {
                bottomRedButton.setVisibility(View.VISIBLE);
                bottomRedButton.setText(R.string.acc_simulate_data_text);

                bottomNormalButton.setVisibility(View.GONE);

                bottomImage.setVisibility(View.VISIBLE);
                bottomImage.setImageDrawable(getDrawable(R.drawable.banner_professional));
                rankView.setImageDrawable(getDrawable(R.drawable.single_game_acc_report_rating_b));
                break;
            }
            case MODE_RENEWAL_NOT_PROFESSIONAL: {
                bottomRedButton.setVisibility(View.VISIBLE);
                bottomRedButton.setText(R.string.single_game_acc_report_pay);

                bottomNormalButton.setVisibility(View.GONE);

                bottomImage.setVisibility(View.VISIBLE);
                bottomImage.setImageDrawable(getDrawable(R.drawable.banner_professional));
                rankView.setImageDrawable(getDrawable(R.drawable.single_game_acc_report_rating_b));
                break;
            }
            case MODE_NORMAL_ACC_AFTER_SHARE_TO_GET_VIP: {
                bottomRedButton.setVisibility(View.GONE);

                bottomNormalButton.setVisibility(View.VISIBLE);
                bottomNormalButton.setText(R.string.action_bar_activity_web_share);

                bottomImage.setVisibility(View.GONE);

                // getAccelMode returns an int, so it is compared with the enum's ordinal rather
                // than with the constant itself.
                boolean cooperationMode = (ActivityAccelMode.getAccelMode() == GlobalDefines.AccelMode.ACCEL_MODE_STABLE.ordinal());
                rankView.setImageDrawable(getDrawable(cooperationMode?R.drawable.single_game_acc_report_rating_a:R.drawable.single_game_acc_report_rating_s));
                break;
            }
        }
    }

    /**
     * Values 0 to 99 are shown as they are. Negatives and values of 100 or more are replaced by
     * UiUtils.randomInt(50, 99), so the text can differ between calls for the same input.
     */
    private String formatDelay(int delay) {
        if (delay >= 0 && delay <= 99) {
            return  "" + delay;
        }

        int random = UiUtils.randomInt(50, 99);
        return "" +  random;
    }

    /**
     * Static and holding only a WeakReference, so the running task does not keep a closed activity
     * in memory.
     */
    public static class ReportLoadTask extends AsyncTask<Void, Void, RankedItem> {

        private final WeakReference<ActivitySingleGameAccReport> activityRef;

        public ReportLoadTask(ActivitySingleGameAccReport activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        protected RankedItem doInBackground(Void... arrays) {
            return queryReport(arrays);
        }

        /**
         * Returns null if the activity is unavailable or the task was cancelled. Cancellation is
         * checked both before parsing and before summarizing, so a cancel from onDestroy can stop
         * the work between the two steps.
         */
        protected RankedItem queryReport(Void... arrays) {
            Activity activity = activityRef.get();
            if (UiUtils.isActivityUnavailable(activity) || isCancelled()) {
                return null;
            }
            // The cast holds because the constructor only accepts this activity type. Being
            // nested, the task may read the private reportBody.
            List<AccelerationResult> entryList = AccelEffectManager.parseEffectList(((ActivitySingleGameAccReport)activity).reportBody);

            if (isCancelled()) {
                return null;
            }

            return AccelEffectManager.summarizeEffects(entryList);
        }

        @Override
        protected void onPostExecute(RankedItem reportData) {
            applyReport(reportData);
        }

        /**
         * A null result means the load was abandoned, so it is dropped. The activity is fetched
         * again here because it may have been destroyed while the background step ran.
         */
        protected void applyReport(RankedItem reportData) {
            if (reportData == null) {
                return;
            }

            ActivitySingleGameAccReport activity = activityRef.get();
            if (UiUtils.isActivityUnavailable(activity)) {
                return;
            }

            activity.onReportLoaded(reportData);
        }

    }

    private void onReportLoaded(RankedItem reportData) {
        bindReport(reportData);
    }

    /**
     * getPriority is treated as the acceleration duration in ms, the same value bindReport
     * converts to minutes. When it is positive, two series are drawn: includeIds as the
     * after-acceleration line and excludeIds as the before line. Otherwise the blank view shows,
     * and the two average texts are left unset.
     */
    private void renderChart(RankedItem reportData) {
        if (reportData.getPriority() > 0) {
            chartLayout.setVisibility(View.VISIBLE);
            chartBlankView.setVisibility(View.GONE);
            ArrayList<ILineDataSet> dataSetList = new ArrayList<>();
            dataSetList.add(createDelaySeries(reportData.getIncludeIds(), true));
            dataSetList.add(createDelaySeries(reportData.getExcludeIds(), false));

            LineData data = new LineData(dataSetList);
            chart.setData(data);
            chart.invalidate();
        } else {
            chartBlankView.setVisibility(View.VISIBLE);
            chartLayout.setVisibility(View.GONE);

        }
    }

    /**
     * Each delay becomes a point whose x is its index and whose y is its value. As a side effect,
     * the matching average text is set. Example: [30, 40, 50] gives points (0,30), (1,40), (2,50)
     * and an average of 40.0. Because the division is done in float, an empty list gives NaN
     * rather than throwing.
     */
    private LineDataSet createDelaySeries(ArrayList<Integer> numbers, boolean afterDelay) {
        ArrayList<Entry> values = new ArrayList<>();
        int count = 0;
        int sumDelay = 0;
        for (Integer delay : numbers) {
            values.add(new Entry(count, delay));
            count++;
            sumDelay += delay;
        }

        // Both series share this label. It never appears because the legend is disabled.
        LineDataSet lineDataSet = new LineDataSet(values, "afterDelay ");
        lineDataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);

        lineDataSet.setDrawCircles(false);
        lineDataSet.setDrawFilled(true);
        lineDataSet.setDrawValues(false);
        lineDataSet.setHighlightEnabled(false);
        // The fill opacity is 50 out of 255, so the gradient under each line stays faint.
        lineDataSet.setFillAlpha(50);

        lineDataSet.setDrawHorizontalHighlightIndicator(false);
        if (afterDelay) {
            afterAvgDelayView.setText(String.format(UiUtils.getResString(this, R.string.text_avg_acc_after), (float)sumDelay/numbers.size()));
            lineDataSet.setColor(getResources().getColor(R.color.after_delay_line_color));
            lineDataSet.setFillDrawable(getDrawable(R.drawable.after_delay_gradient_color));
        } else {
            beforeAvgDelayView.setText(String.format(UiUtils.getResString(this, R.string.text_avg_acc_before), (float)sumDelay/numbers.size()));
            lineDataSet.setColor(getResources().getColor(R.color.befor_delay_line_color));
            lineDataSet.setFillDrawable(getDrawable(R.drawable.befor_delay_gradient_color));
        }

        return lineDataSet;
    }

    /**
     * Runs on AsyncExecutor's executor rather than AsyncTask's default serial one.
     */
    private void loadReport() {
        loadTask = new ReportLoadTask(this);
        loadTask.executeOnExecutor(AsyncExecutor.get());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Tencent.onActivityResultData(requestCode, resultCode, data, null);
        WeiboShareManager.getInstance().handleResponse(this, data);
    }

    /**
     * The mode that leads here is only picked for a logged-out user. The logged-in branch is
     * reached if the user logs in, for example through LoginLauncher, and then taps again while
     * this page is still open.
     */
    private void onVipClicked() {
        if (!AccountManager.isLoggedIn()) {
            LoginLauncher.open(this);
            Statistic.reportEvent(this, Statistic.Event.ACCELERATION_REPORT_BEFORE_GETVIP_CLICK);
        } else {
            UiUtils.showToastRes(R.string.single_game_acc_gotten_vip_toast);
        }
    }

    // implement interface View.OnClickListener
    @Override
    public void onClick(View view) {
        // The banner and the red button act by mode. In renewal mode the red button opens
        // ActivityVip while the banner opens ActivityAccelMode. The normal button opens the share
        // dialog in every mode.
        switch (view.getId()) {
            case R.id.bottom_image:{
                switch (reportMode) {
                    case MODE_NEW_REGISTER_VIP: {
                        onVipClicked();
                        break;
                    }
                    case MODE_RENEWAL_NOT_PROFESSIONAL:
                    case MODE_MULTITHREAD_ON_MULTITHREAD: {
                        UiUtils.startActivity(this, ActivityAccelMode.class);
                        Statistic.reportEvent(this, Statistic.Event.ACCELERATION_REPORT_BEFORE_MODE_CLICK);
                        break;
                    }
                    case MODE_NORMAL_ACC_AFTER_SHARE_TO_GET_VIP:{
                        break;
                    }
                }
                break;
            }
            // There is no share-mode case because updateBottomButtons hides the red button in that
            // mode.
            case R.id.bottom_red_button:
                switch (reportMode) {
                    case MODE_NEW_REGISTER_VIP: {
                        onVipClicked();
                        break;
                    }
                    case MODE_RENEWAL_NOT_PROFESSIONAL:{
                        UiUtils.startActivity(this, ActivityVip.class);
                        Statistic.reportEvent(this, Statistic.Event.ACCELERATION_REPORT_BEFORE_RENEWAL_CLICK);
                        break;
                    }

                    case MODE_MULTITHREAD_ON_MULTITHREAD: {
                        UiUtils.startActivity(this, ActivityAccelMode.class);
                        Statistic.reportEvent(this, Statistic.Event.ACCELERATION_REPORT_BEFORE_MODE_CLICK);
                        break;
                    }
                }
                break;
            case R.id.bottom_normal_button:
                Statistic.reportEvent(this, Statistic.Event.ACCELERATION_REPORT_BEFORE_SHARE_CLICK);
                ShareDialog.showFrom(this, ShareOrigin.SHARE_FROM_REPORT);
                break;
            default:
                break;
        }
    }

    /**
     * Together with the isCancelled checks in queryReport, this keeps bindReport from running on a
     * destroyed screen. AsyncTask also skips onPostExecute once a task is cancelled.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loadTask != null) {
            loadTask.cancel(true);
        }
    }

    /**
     * getLabel is used as the icon image URL, trimmed. When it is empty, the default icon is set
     * directly. Otherwise Glide shows the default icon as placeholder and on error, and a
     * RuntimeException from the Glide call is swallowed so the rest of the report still binds.
     */
    public void bindReport(RankedItem data) {
        Drawable defaultIcon = getResources().getDrawable(R.drawable.game_list_loading_icon);
        if (TextUtils.isEmpty(data.getLabel())) {
            gameIcon.setGameIcon(defaultIcon);
        } else {
            RequestOptions requestOptions = new RequestOptions()
                    .placeholder(defaultIcon)
                    .error(defaultIcon);
            GameIconAdapter2.GameIconTarget target = new GameIconAdapter2.GameIconTarget(gameIcon);
            gameIcon.setGlideTarget(target);

            try {
                Glide.with(gameIcon.getContext())
                        .load(data.getLabel().trim())
                        .apply(requestOptions)
                        .into(target);
            } catch (RuntimeException e) {
            }
        }

        // getLevel passes through formatDelay, so a value outside 0 to 99 shows a random number
        // instead. getScore is formatted by formatPercent as the loss rate.
        lagCountView.setText(formatDelay(data.getLevel()));
        lossRateView.setText(AccelEffectManager.formatPercent(data.getScore()));
        gameNameView.setText(data.getName());
        // A duration of 0 or less leaves accTimeView with its layout text. A positive duration,
        // such as 180000 ms, is passed through msToMinutes into text_min.
        if (data.getPriority() > 0)
            accTimeView.setText(String.format(getString(R.string.text_min), UiUtils.msToMinutes(data.getPriority())));

        renderChart(data);
        updateBottomButtons();

        logReportView(data.getName());
    }

    /**
     * Maps the mode to the "type" attribute of the ACCELERATION_REPORT_BEFORE_IN event. An unknown
     * mode sends a null type together with the game name.
     */
    private void logReportView(String gameName) {
        String logType = null;
        switch (reportMode) {
            case MODE_NEW_REGISTER_VIP:
                logType = "register";
                break;
            case MODE_RENEWAL_NOT_PROFESSIONAL:
                logType = "renewal";
                break;
            case MODE_NORMAL_ACC_AFTER_SHARE_TO_GET_VIP:
                logType = "share";
                break;
            case MODE_MULTITHREAD_ON_MULTITHREAD:
                logType = "switchMode";
                break;
        }
        Map<String, String> attrs = new HashMap<>(1);
        attrs.put("type", logType);
        attrs.put("gameName", gameName);
        Statistic.reportEvent(this, Statistic.Event.ACCELERATION_REPORT_BEFORE_IN, attrs);
    }

    // 推荐模式
    private static final int MODE_NEW_REGISTER_VIP = 0;
    /**
     * The values are distinct but not in declaration order. They are only compared in switches, so
     * their numbers carry no order.
     */
    private static final int MODE_RENEWAL_NOT_PROFESSIONAL = 3;
    private static final int MODE_NORMAL_ACC_AFTER_SHARE_TO_GET_VIP = 2;
    private static final int MODE_MULTITHREAD_ON_MULTITHREAD = 1;


    /**
     * Checks run in this order. Logged out without the register VIP gives 0, logged out otherwise
     * gives 1, logged in but not VIP gives 3, VIP in a non-ordinary mode gives 2, and VIP in
     * ordinary mode gives 1. Login is tested before VIP, so Identify.isVip is consulted only for
     * logged-in users.
     */
    private int resolveReportMode() {
        if (!ConfigManager.getInstance().isRegisterVipReceived() && !AccountManager.isLoggedIn()) {
            return MODE_NEW_REGISTER_VIP;
        }
        if (!AccountManager.isLoggedIn()) {
            return MODE_MULTITHREAD_ON_MULTITHREAD;
        }
        if (!Identify.isVip()) {
            return MODE_RENEWAL_NOT_PROFESSIONAL;
        }
        if (ActivityAccelMode.getAccelMode() != GlobalDefines.AccelMode.ACCEL_MODE_ORDINARY.ordinal()) {
            // VIP using a mode other than the ordinary one
            return MODE_NORMAL_ACC_AFTER_SHARE_TO_GET_VIP;
        }

        // VIP using the ordinary mode
        return MODE_MULTITHREAD_ON_MULTITHREAD;
    }
}
