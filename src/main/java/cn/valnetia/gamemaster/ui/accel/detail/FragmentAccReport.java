/*
 * Shows the summary after an acceleration ends. It fills in a grade and tip for the current accel
 * mode, the game's icon and name, average delay before and after, speed-up percent, loss rate,
 * stall count, duration, and a line chart of both delay series. onCreateView binds the views and
 * labels the bottom button by mode, styles the chart, then starts a ReportLoader for the package
 * AccelEffectManager reports as pending. The loader parses and summarises the effect records off
 * the main thread. If the activity and fragment still exist, it calls showReport to fill the
 * views. The bottom button either sends a logged-in, unrestricted, non-VIP user in ordinary mode
 * to buy VIP, or shares the report, or closes the activity.
 */
package cn.valnetia.gamemaster.ui.accel.detail;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import accel.AccelManager;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.data.AccelEffectManager;
import cn.valnetia.gamemaster.data.AccountManager;
import cn.valnetia.gamemaster.data.AccelerationResult;
import cn.valnetia.gamemaster.data.RankedItem;
import cn.valnetia.gamemaster.dialog.ShareDialog;
import cn.valnetia.gamemaster.manager.AccelModeManager;
import cn.valnetia.gamemaster.share.ShareOrigin;
import cn.valnetia.gamemaster.statistic.UmengStatistic;
import cn.valnetia.gamemaster.ui.ActivityMain;
import cn.valnetia.gamemaster.ui.gamedetails.AccelChartHelper;
import cn.valnetia.gamemaster.ui.store.ActivityVip;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;
import cn.valnetia.gamemaster.ui.user.UserAuthManager;

import com.bumptech.glide.Glide;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.dalvolin.common.data.Constants;
import com.dalvolin.common.thread.ThreadHelper;
import com.dalvolin.common.utils.StringUtils2;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

/**
 * 应用加速结束时的汇总，性能曲线图和加速时间显示的
 */
public class FragmentAccReport extends Fragment {

    /**
     * The left Y axis is fixed to 0..400 with five labels forced evenly across it: 0, 100, 200,
     * 300, 400.
     */
    private static final float AXIS_MAX_VALUE = 400.0f;
    private static final float AXIS_MIN_VALUE = 0.0f;
    private static final int AXIS_LABEL_COUNT = 5;

    private View rootView;
    private Activity hostActivity;
    private TextView accScoreText;
    private TextView accTipsText;
    private TextView accTimeText;
    private TextView delayBeforeText;
    private TextView delayAfterText;
    private TextView speedUpRateText;
    private TextView loseRateText;
    private TextView avoidStallingText;
    private TextView bottomButton;
    private ImageView gameIcon;
    private TextView gameNameText;
    private LineChart chart;

    /**
     * Each updateAverage call sets only one of these two fields, and the speed-up needs both. 0
     * means not yet computed.
     */
    private float beforeAverage = 0.0f;
    private float afterAverage = 0.0f;

    public View.OnClickListener onBottomClickListener = new View.OnClickListener() {
        @SuppressLint("NonConstantResourceId")
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.acc_new_report_bottom_button:
                    // Does nothing once the host activity is gone.
                    if (UiUtils.isActivityGone(hostActivity)) {
                        return;
                    }
                    Constants.AccelMode currentMode = AccelModeManager.getInstance().getCurrentMode();
                    // This is the exact case in which updateAccelMode labels the button to buy
                    // VIP. Every other mode and user state falls to share or close, matching the
                    // button text set there.
                    if (Constants.AccelMode.ACCEL_MODE_ORDINARY == currentMode &&
                            AccountManager.isLoggedIn() &&
                            !UserAuthManager.isAppStatusRestricted() &&
                            !UserAuthManager.isVipValid()) {
                        UmengStatistic.sendEventByNameWithValue(hostActivity, UmengStatistic.StatisticEvent.
                                ACCELERATE_SUMMARY_PAGE_CLICK.getEventName(), "click_update_now_button");
                        // AccelManager's own login check picks the route. Logged in opens the VIP
                        // tab of the main activity; otherwise ActivityVip is launched directly.
                        if (AccelManager.getInstance().isLoggedIn()) {
                            ActivityMain.openTab(hostActivity, ActivityMain.TAB_VIP, 0, null);
                        } else {
                            UiUtils.launchActivity(hostActivity, ActivityVip.class);
                        }
                    } else {
                        // Shares when sharing is allowed and otherwise closes the host activity,
                        // matching the share/close label. The share statistic is sent in both
                        // cases.
                        if (AccelManager.getInstance().isShareable()) {
                            ShareDialog.showFrom(hostActivity, ShareOrigin.SHARE_FROM_REPORT);
                        } else {
                            hostActivity.finish();
                        }
                        UmengStatistic.sendEventByNameWithValue(hostActivity, UmengStatistic.StatisticEvent.
                                ACCELERATE_SUMMARY_PAGE_CLICK.getEventName(), "click_share_button");
                    }
                    break;
            }
        }
    };


    /**
     * Turns off dragging, zoom, legend and description, and hides the X axis and the right Y axis.
     * Only the left Y axis is drawn, with dashed grid lines (10 on, 5 off) and labels from
     * TimeAxisFormatter.
     */
    private void setupChart() {
        chart.setDrawGridBackground(false);
        // 设置是否可以拖拽
        chart.setDragEnabled(false);
        // 设置是否可以缩放 x和y轴,默认是true
        chart.setScaleXEnabled(false);
        chart.setScaleYEnabled(false);
        // 设置是否可以通过双击屏幕放大图表。默认是true
        chart.setDoubleTapToZoomEnabled(false);
        chart.setDrawBorders(false);
        //隐藏图例
        chart.getLegend().setEnabled(false);
        //去掉描述
        Description desc = new Description();
        desc.setText("");
        chart.setDescription(desc);

        YAxis leftYAxis = chart.getAxisLeft();
        YAxis rightYAxis = chart.getAxisRight();
        XAxis xAxis = chart.getXAxis();
        xAxis.setEnabled(false);
        xAxis.setDrawLabels(false);
        xAxis.setDrawAxisLine(false);

        leftYAxis.setAxisMaximum(AXIS_MAX_VALUE);
        leftYAxis.setAxisMinimum(AXIS_MIN_VALUE);

        rightYAxis.setEnabled(false);
        leftYAxis.setDrawAxisLine(false);
        leftYAxis.setDrawGridLines(true);
        leftYAxis.setTextColor(Color.GRAY);
        // Without an activity, the grid keeps its default colour and the labels stay gray.
        if (getActivity() != null) {
            leftYAxis.setGridColor(getActivity().getResources().getColor(R.color.color_737893));
            leftYAxis.setTextColor(getActivity().getResources().getColor(R.color.color_737893));
        }
        leftYAxis.enableGridDashedLine(10f, 5f, 0);
        leftYAxis.setValueFormatter(new TimeAxisFormatter(true));
        leftYAxis.setLabelCount(AXIS_LABEL_COUNT, true);
    }

    /**
     * Sets the grade letter (S, A or B), the tip text and the bottom button label from the current
     * accel mode. It runs from bindViews before any data has loaded.
     */
    private void updateAccelMode() {
        Constants.AccelMode currentMode;
        boolean showShareAction = AccelManager.getInstance().isShareable();
        currentMode = AccelModeManager.getInstance().getCurrentMode();
        if (hostActivity == null) {
            return;
        }
        Resources res = hostActivity.getResources();
        String bottomText = "";
        // A mode not listed here leaves the layout's own texts in place.
        switch (currentMode) {
            case ACCEL_MODE_ATHLETICS:
                accScoreText.setText("S");
                bottomText = res.getString(showShareAction ? R.string.fragment_acc_report_button_share : R.string.close);
                bottomButton.setText(bottomText);
                accTipsText.setText(res.getString(R.string.fragment_acc_report_acc_tips_wifi_and_4g));
                break;
            case ACCEL_MODE_STABLE:
                accScoreText.setText("A");
                accTipsText.setText(res.getString(R.string.fragment_acc_report_acc_tips_wifi_and_4g));
                bottomText = res.getString(showShareAction ? R.string.fragment_acc_report_button_share : R.string.close);
                bottomButton.setText(bottomText);
                break;
            case ACCEL_MODE_ORDINARY:
                accScoreText.setText("B");
                // Ordinary mode offers share/close unless the user is logged in, unrestricted and
                // not VIP. Only that user gets the purchase background and the buy-VIP label.
                if (UserAuthManager.isAppStatusRestricted() || UserAuthManager.isVipValid() || !AccountManager.isLoggedIn()){
                    accTipsText.setText(res.getString(R.string.fragment_acc_report_acc_tips_ordinary));
                    bottomText = res.getString(showShareAction ? R.string.fragment_acc_report_button_share : R.string.close);
                    bottomButton.setText(bottomText);
                } else {
                    accTipsText.setText(res.getString(R.string.fragment_acc_report_acc_tips_no_vip));
                    bottomButton.setBackgroundResource(R.drawable.purchase_vip_btn_bg);
                    bottomButton.setText(res.getString(R.string.fragment_acc_report_button_buy_vip));
                }
        }
    }

    public static FragmentAccReport newInstance(String packageName) {

        FragmentAccReport fragment = new FragmentAccReport();
        Bundle args = new Bundle();
        args.putString("packageName", packageName);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Averages one delay series as a float sum divided by its size. isExclude true fills the
     * before-acceleration field and text; false fills the after ones.
     */
    private void updateAverage(@NonNull List<Integer> list, boolean isExclude) {
        float average = 0;
        for (int delay : list) {
            average += delay;
        }
        if (isExclude) {
            beforeAverage = (average) / list.size();
            // The cast truncates, so an average of 59.7 shows "59".
            delayBeforeText.setText(String.format("%d", (int) beforeAverage));
        } else {
            afterAverage = (average) / list.size();
            delayAfterText.setText(String.format("%d", (int) afterAverage));
        }
        try {
            // The rate appears only once both averages are nonzero. showReport passes the exclude
            // series first, so the rate is computed on the second call. An empty list yields NaN,
            // new BigDecimal then throws NumberFormatException, and the catch leaves the rate text
            // as it was.
            if (afterAverage != 0 && beforeAverage != 0) {
                // With before 80 and after 60: (80 − 60) / 80 × 100 = 25, shown as "25". HALF_UP
                // turns 12.5 into "13". A higher after-average gives a negative rate, e.g. before
                // 50 and after 60 gives −20.
                float speedUp = (beforeAverage - afterAverage) / beforeAverage * 100.0f;
                BigDecimal bigDecimal = new BigDecimal(speedUp);
                BigDecimal roundDecimal = bigDecimal.setScale(0, RoundingMode.HALF_UP);
                speedUpRateText.setText(String.format("%d", roundDecimal.intValue()));
            }
        } catch (RuntimeException ignore) {
            // ignore
        }
    }

    private void initData() {
        // The package comes from AccelEffectManager's pending effect, not from the fragment
        // arguments. When it is null nothing loads and the views keep their layout defaults.
        String packageName = AccelEffectManager.getInstance().getPendingEffect();
        if (null != packageName) {
            final ReportLoader reportLoader = new ReportLoader(hostActivity, this, packageName);
            // Runs on the "load-data" executor from ThreadHelper rather than AsyncTask's default
            // one.
            reportLoader.executeOnExecutor(ThreadHelper.getExecutor("load-data"));
        }
    }

    private void bindViews() {
        chart = rootView.findViewById(R.id.acc_report_acc_chart);
        accScoreText = rootView.findViewById(R.id.acc_report_acc_score);
        accTipsText = rootView.findViewById(R.id.text_acc_report_acc_tips);
        bottomButton = rootView.findViewById(R.id.acc_new_report_bottom_button);
        gameIcon = rootView.findViewById(R.id.acc_report_game_icon);
        gameNameText = rootView.findViewById(R.id.text_acc_report_game_name);
        bottomButton.setOnClickListener(onBottomClickListener);

        accTimeText = rootView.findViewById(R.id.text_acc_report_acc_time);
        delayBeforeText = rootView.findViewById(R.id.text_delay_before_acc_average);
        delayAfterText = rootView.findViewById(R.id.text_delay_after_acc_average);
        speedUpRateText = rootView.findViewById(R.id.text_speed_up_precent);
        loseRateText = rootView.findViewById(R.id.text_lose_package_rate);
        avoidStallingText = rootView.findViewById(R.id.text_avoid_stilling_rate_times);
        // Must come after the bindings above, since updateAccelMode writes to accScoreText,
        // accTipsText and bottomButton.
        updateAccelMode();
    }

    /**
     * The label is loaded by Glide as the icon source, and the exclude/include id lists are the
     * before/after delay series for both averages and chart lines. Level is shown as the stall
     * count, and score as the loss rate. getPriority() is divided by 1000 before formatDuration,
     * e.g. 95000 → 95.
     */
    public void showReport(@NonNull RankedItem ranked) {
        Drawable defaultDrawable = UiUtils.getDrawableById(getContext(), R.drawable.game_list_loading_icon);
        if (TextUtils.isEmpty(ranked.getLabel())) {
            gameIcon.setImageDrawable(defaultDrawable);
        } else if(hostActivity != null){
            try {
                // Glide.with throws for a destroyed activity. That exception and any other runtime
                // error are swallowed, so the icon keeps its layout image.
                Glide.with(hostActivity).load(ranked.getLabel().trim()).into(gameIcon);
            } catch (RuntimeException e) {
                //Ignore
            }
        }

        List<ILineDataSet> newLine = new ArrayList<>();
        if (null != ranked.getExcludeIds()) {
            updateAverage(ranked.getExcludeIds(), true);
            newLine.add(AccelChartHelper.buildChartDataSet(ranked.getExcludeIds(), true));
        }
        if (null != ranked.getIncludeIds()) {
            updateAverage(ranked.getIncludeIds(), false);
            newLine.add(AccelChartHelper.buildChartDataSet(ranked.getIncludeIds(), false));
        }
        gameNameText.setText(ranked.getName());
        // Both series share one LineData, and a null series is simply left out. invalidate forces
        // the redraw.
        LineData data = new LineData(newLine);
        chart.setData(data);
        chart.invalidate();
        avoidStallingText.setText(String.format("%d", ranked.getLevel()));
        loseRateText.setText(AccelEffectManager.formatPercent(ranked.getScore()));
        // hostActivity is null only if getActivity returned null in onCreateView. In that case
        // only the duration text is skipped.
        if (hostActivity == null) {
            return;
        }
        accTimeText.setText(String.format(hostActivity.getResources().getString(R.string.fragment_acc_report_game_acc_time), StringUtils2.formatDuration(ranked.getPriority() / 1000)));
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order matters. hostActivity must be set before bindViews, because updateAccelMode
        // returns early without it. The chart is bound before setupChart styles it. initData comes
        // last so loaded results land in views that already exist.
        this.rootView = inflater.inflate(R.layout.fragment_acc_report, container, false);
        this.hostActivity = getActivity();
        bindViews();
        setupChart();
        initData();
        AccelChartHelper.logSummaryDisplay();
        return rootView;
    }


    /**
     * The loader is a static class holding only weak references, so a pending load does not keep
     * the activity or fragment alive.
     */
    public static class ReportLoader extends AsyncTask<Void, Void, RankedItem> {

        private final WeakReference<Activity> activityRef;
        private final WeakReference<FragmentAccReport> reportRef;

        private final String packageName;

        public ReportLoader(Activity activity, FragmentAccReport frg, String packageName) {
            this.activityRef = new WeakReference<>(activity);
            this.reportRef = new WeakReference<>(frg);
            this.packageName = packageName;
        }

        @Override
        protected RankedItem doInBackground(Void... voids) {
            // Checks for cancellation both before and after the parse. A null result makes
            // onPostExecute do nothing.
            if (UiUtils.isActivityGone(activityRef.get()) || isCancelled()) {
                return null;
            }
            List<AccelerationResult> effectList = AccelEffectManager.parseEffectList(packageName);
            if (isCancelled()) {
                return null;
            }
            return AccelEffectManager.summarizeEffects(effectList);
        }

        @Override
        protected void onPostExecute(RankedItem ranked) {
            if (ranked == null) {
                return;
            }
            // The activity may have finished, or the fragment been collected, while the background
            // work ran. Either case drops the result.
            if (UiUtils.isActivityGone(activityRef.get())) {
                return;
            }
            FragmentAccReport frg = reportRef.get();
            if (frg != null) {
                frg.showReport(ranked);
            }
        }
    }

}
