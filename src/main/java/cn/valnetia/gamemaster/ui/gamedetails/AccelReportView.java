/*
 * Shows a post-acceleration report card for one game: a grade letter, a latency chart, before and
 * after delay averages, the speed-up percentage, the packet-loss rate and the acceleration time.
 * The constructor inflates the layout, finds the views, styles the chart and fills the grade, tips
 * and bottom button from the acceleration mode at that moment. setReportData should run before
 * showReport, because the show animation's end handler reads the stored game info and then starts
 * ReportLoadTask. That task summarizes the pending effect off the main thread and hands the result
 * to bindData. setOnEndListener slides the card back down, hides it and then notifies the
 * listener.
 */
package cn.valnetia.gamemaster.ui.gamedetails;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.data.AccelEffectManager;
import cn.valnetia.gamemaster.data.AccountManager;
import cn.valnetia.gamemaster.data.GameIconInfo;
import cn.valnetia.gamemaster.data.GameIconInfoManager;
import cn.valnetia.gamemaster.data.RankedItem;
import cn.valnetia.gamemaster.dialog.ShareDialog;
import cn.valnetia.gamemaster.share.ShareOrigin;
import cn.valnetia.gamemaster.statistic.UmengStatistic;
import cn.valnetia.gamemaster.ui.ActivityBase;
import cn.valnetia.gamemaster.ui.ActivityMain;
import cn.valnetia.gamemaster.ui.accel.AccelController;
import cn.valnetia.gamemaster.ui.accel.detail.TimeAxisFormatter;
import cn.valnetia.gamemaster.ui.store.ActivityVip;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;
import cn.valnetia.gamemaster.ui.user.UserAuthManager;
import cn.valnetia.gamemaster.manager.AccelModeManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.brisario.viewcommon.utils.DisplayUtil;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.dalvolin.common.data.Constants;
import com.dalvolin.common.thread.ThreadHelper;
import com.dalvolin.common.utils.StringUtils2;

import accel.AccelManager;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

public class AccelReportView extends ConstraintLayout implements ProgressAnimator {

    public static final long ANIMATION_DURATION_MS = 400L;
    /**
     * Running averages kept across computeAverage calls; they start at 0, so no speed-up
     * percentage is shown until both the before and after series have been averaged.
     */
    private float beforeAverage = 0;
    private float afterAverage = 0;
    private LineChart chart;
    private TextView accScoreText;
    private TextView accTimeText;
    private ImageView gameIcon;
    private TextView gameNameText;
    private TextView tipsText;
    private TextView losePackageRateText;
    private TextView avoidStallingText;
    private TextView delayBeforeText;
    private TextView delayAfterText;
    private TextView speedUpPercentText;

    private View backgroundView;
    @Nullable
    private ValueSelectListener reportCallback;
    @Nullable
    private GameIconInfo gameInfo;
    /**
     * Fixed Y range of the latency chart; with 5 forced labels the left axis reads 0, 100, 200,
     * 300, 400.
     */
    private static final float AXIS_MAX_VALUE = 400f;
    private static final float AXIS_MIN_VALUE = 0f;
    private static final int AXIS_LABEL_COUNT = 5;

    private TextView bottomButton;

    @NonNull
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @SuppressLint("NonConstantResourceId")
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.report_close: {
                    if (reportCallback != null) {
                        // The close click goes only to the caller-supplied callback; with no
                        // callback set, the tap does nothing.
                        reportCallback.onSelected(4, -1);
                    }
                    break;
                }
                case R.id.acc_new_report_bottom_button: {
                    Activity activity = getActivity();
                    if (!UiUtils.isActivityGone(activity)) {
                        Constants.AccelMode accelMode = AccelModeManager.getInstance().getCurrentMode();
                        // The buy-VIP path needs all four conditions: ordinary mode, VIP tab
                        // enabled, app not restricted and VIP not valid. Any other case falls to
                        // the share-or-close branch.
                        if (Constants.AccelMode.ACCEL_MODE_ORDINARY == accelMode
                                && AccelManager.getInstance().isVipTabEnabled()
                                && !UserAuthManager.isAppStatusRestricted()
                                && !UserAuthManager.isVipValid()) {
                            // 原手机加速普通模式下， 点击立即购买 展示 VIP
                            UmengStatistic.sendEventByNameWithValue(AppMain.getContext(), UmengStatistic.StatisticEvent.ACCELERATE_SUMMARY_PAGE_CLICK.getEventName(),"click_update_now_button");
                            // Logged-in users go to the VIP tab of the main screen; others get the
                            // standalone VIP activity.
                            if(AccelManager.getInstance().isLoggedIn()){
                                ActivityMain.openTab(activity, ActivityMain.TAB_VIP, 0,null);
                            }else{
                                UiUtils.launchActivity(activity, ActivityVip.class);
                            }
                        } else {
                            // 其他模式下，点击分享；若不能分享，关闭页面
                            if (!AccelManager.getInstance().canShare()) {
                                activity.finish();
                            } else {
                                ShareDialog.showFrom(activity, ShareOrigin.SHARE_FROM_REPORT);
                            }
                            UmengStatistic.sendEventByNameWithValue(AppMain.getContext(), UmengStatistic.StatisticEvent.ACCELERATE_SUMMARY_PAGE_CLICK.getEventName(),"click_share_button");
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    public AccelReportView(Context context) {
        this(context, null);
    }

    public AccelReportView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflation must come first, because initView, configureChart and updateScoreAndButtons
        // all look up child views of this layout.
        LayoutInflater.from(context).inflate(R.layout.game_accel_report_view, this);
        initView();
        configureChart();
        // The grade and button are set once here from the mode at construction time; a later mode
        // change does not update them.
        updateScoreAndButtons();
    }

    /**
     * Turns off all chart interaction and decorations, leaving only a dashed-grid left axis with a
     * fixed range. The grid and label colour switches from gray to the themed colour only when an
     * activity can be found.
     */
    private void configureChart() {
        chart.setDrawGridBackground(false);
        chart.setDragEnabled(false);
        chart.setScaleXEnabled(false);
        chart.setScaleYEnabled(false);
        chart.setDoubleTapToZoomEnabled(false);
        chart.setDrawBorders(false);
        chart.getLegend().setEnabled(false);
        Description description = new Description();
        description.setText("");
        chart.setDescription(description);

        YAxis leftAxis = chart.getAxisLeft();
        YAxis rightAxis = chart.getAxisRight();
        XAxis xAxis = chart.getXAxis();
        xAxis.setEnabled(false);
        xAxis.setDrawLabels(false);
        xAxis.setDrawAxisLine(false);

        leftAxis.setAxisMaximum(AXIS_MAX_VALUE);
        leftAxis.setAxisMinimum(AXIS_MIN_VALUE);
        rightAxis.setEnabled(false);
        leftAxis.setDrawAxisLine(false);
        leftAxis.setDrawGridLines(true);
        leftAxis.setTextColor(Color.GRAY);
        if (getActivity() != null) {
            leftAxis.setGridColor(UiUtils.getColorById(R.color.color_737893));
            leftAxis.setTextColor(UiUtils.getColorById(R.color.color_737893));
        }
        // Dashes are 10 long with 5 gaps and phase 0.
        leftAxis.enableGridDashedLine(10, 5, 0);
        leftAxis.setValueFormatter(new TimeAxisFormatter(true));
        leftAxis.setLabelCount(AXIS_LABEL_COUNT, true);
    }

    /**
     * Runs only when the effect manager has a pending game uid; otherwise the text views keep
     * whatever the layout inflated with.
     */
    private void loadReportData() {
        String pending = AccelEffectManager.getInstance().getPendingEffect();
        if (pending != null) {
            ReportLoadTask task = new ReportLoadTask(this, pending);
            task.executeOnExecutor(ThreadHelper.getExecutor("report-load-data"));
        }
    }

    /**
     * Static and holding only a weak reference, so a pending task does not keep the view alive; if
     * the view is collected first, the result is dropped.
     */
    public static class ReportLoadTask extends AsyncTask<Void, Void, RankedItem> {

        @NonNull
        private final WeakReference<AccelReportView> viewRef;
        @NonNull
        private final String gameUid;

        public ReportLoadTask(@NonNull AccelReportView view, @NonNull String gameUid) {
            viewRef = new WeakReference<>(view);
            this.gameUid = gameUid;
        }

        @Override
        protected RankedItem doInBackground(Void... voids) {
            // A task cancelled before it starts skips parsing and returns null, and onPostExecute
            // then ignores it.
            if (isCancelled()) {
                return null;
            }
            return AccelEffectManager.summarizeEffects(AccelEffectManager.parseEffectList(gameUid));
        }

        @Override
        protected void onPostExecute(RankedItem data) {
            if (data == null) {
                return;
            }
            AccelReportView view = viewRef.get();
            if (view != null) {
                view.bindData(data);
            }
        }
    }

    /**
     * Maps mode to grade letter: ordinary gives B, stable gives A, athletics gives S; any other
     * mode leaves the layout defaults. The button reads "share" when sharing is allowed and
     * "close" otherwise, except in ordinary mode with the VIP tab enabled and the app not
     * restricted, where it becomes a buy-VIP button with its own background.
     */
    private void updateScoreAndButtons() {
        this.accScoreText = findViewById(R.id.acc_report_acc_score);
        this.tipsText = findViewById(R.id.text_acc_report_acc_tips);
        this.bottomButton = findViewById(R.id.acc_new_report_bottom_button);
        this.bottomButton.setOnClickListener(clickListener);

        boolean isShare = AccelManager.getInstance().canShare();
        Constants.AccelMode accelMode = AccelModeManager.getInstance().getCurrentMode();
        switch (accelMode) {
            case ACCEL_MODE_ORDINARY: {
                accScoreText.setText("B");
                if (!UserAuthManager.isAppStatusRestricted() && AccelManager.getInstance().isVipTabEnabled()) {
                    tipsText.setText(UiUtils.getStringById(null, R.string.fragment_acc_report_acc_tips_no_vip));
                    bottomButton.setBackgroundResource(R.drawable.purchase_vip_btn_bg);
                    bottomButton.setText(UiUtils.getStringById(null, R.string.fragment_acc_report_button_buy_vip));
                } else {
                    tipsText.setText(UiUtils.getStringById(null, R.string.fragment_acc_report_acc_tips_ordinary));
                    bottomButton.setText(UiUtils.getStringById(null, isShare ? R.string.fragment_acc_report_button_share : R.string.close));
                }
                break;
            }
            case ACCEL_MODE_STABLE: {
                accScoreText.setText("A");
                bottomButton.setText(UiUtils.getStringById(null, isShare ? R.string.fragment_acc_report_button_share : R.string.close));
                tipsText.setText(UiUtils.getStringById(null, R.string.fragment_acc_report_acc_tips_wifi_and_4g));
                break;
            }
            case ACCEL_MODE_ATHLETICS: {
                accScoreText.setText("S");
                bottomButton.setText(UiUtils.getStringById(null, isShare ? R.string.fragment_acc_report_button_share : R.string.close));
                tipsText.setText(UiUtils.getStringById(null, R.string.fragment_acc_report_acc_tips_wifi_and_4g));
                break;
            }
            default:
                break;
        }
    }

    private void applyTranslation(ValueAnimator animator) {
        setTranslationY((Float)animator.getAnimatedValue());
    }

    private void applyHeightTranslation(ValueAnimator animator) {
        setTranslationY((Float)animator.getAnimatedValue());
    }

    private void onFeedbackClick(View view) {
        openFeedback();
    }

    /**
     * 问题反馈
     */
    private void openFeedback() {
        UmengStatistic.sendEventByNameWithValue(AppMain.getContext(), UmengStatistic.StatisticEvent.ACCELERATE_SUMMARY_PAGE_CLICK.getEventName(), "click_feedback_button");
        Activity activity = getActivity();
        if (UiUtils.isActivityGone(activity)) {
            return;
        }
        UiUtils.openCustomerService(activity, "tutorial");
    }

    /**
     * Averages one series, shows it truncated to an int, and computes the speed-up percentage once
     * both averages are nonzero and not NaN. An empty list divides 0 by 0, which gives NaN; that
     * displays as 0 and suppresses the percentage. Example: before 100 and after 60 give
     * (100−60)/100×100 = 40; a raw 40.5 rounds HALF_UP to 41.
     */
    private void computeAverage(@NonNull List<Integer> values, boolean isBefore) {
        float sum = 0;
        for (Integer i : values) {
            sum += i;
        }
        if (isBefore) {
            beforeAverage = sum / values.size();
            this.delayBeforeText.setText(String.format("%d", (int)beforeAverage));
        } else {
            afterAverage = sum / values.size();
            this.delayAfterText.setText(String.format("%d", (int)afterAverage));
        }

        if (afterAverage != 0 && beforeAverage != 0 && !Float.isNaN(afterAverage) && !Float.isNaN(beforeAverage)) {
            int result = new BigDecimal((beforeAverage - afterAverage) / beforeAverage * 100).setScale(0, RoundingMode.HALF_UP).intValue();
            this.speedUpPercentText.setText(String.format("%d", result));
        }
    }

    // ============ 动画
    @Override
    public void setOnEndListener(@Nullable final OnEndListener listener) {
        // Starts from the current offset, or from the full screen height when the card sits at 0,
        // and always ends at translation 0.
        final float currentDistance = getTranslationY();
        ValueAnimator animator = ValueAnimator.ofFloat(
                currentDistance == 0 ? DisplayUtil.getScreenHeight(AppMain.getContext(), true) : currentDistance,
                0
        );
        animator.addUpdateListener(animation -> applyTranslation(animation));
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                backgroundView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The card is hidden and its touch-swallowing listener removed only after the
                // slide completes, then the caller's listener runs.
                setVisibility(View.GONE);
                setOnTouchListener(null);
                if (listener != null) {
                    listener.onEnd();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // 空实现
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                // 空实现
            }
        });
        animator.setDuration(ANIMATION_DURATION_MS);
        animator.start();
    }

    @Override
    public void animate(float from, float to, long durationMs) {
        // The card's height is set to the target first, so translating by −to moves exactly one
        // card height.
        ConstraintLayout.LayoutParams lp = (LayoutParams)getLayoutParams();
        lp.height = (int)to;
        setLayoutParams(lp);
        // showReport passes duration 0, so the card jumps straight to −screenHeight with no
        // visible slide.
        ValueAnimator animator = ValueAnimator.ofFloat(from, -to);
        animator.addUpdateListener(animation -> applyHeightTranslation(animation));
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                backgroundView.setAlpha(0f);
                backgroundView.setVisibility(View.VISIBLE);
                setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                backgroundView.setAlpha(0.5f);
                // Touches on the card are consumed so they do not reach views beneath it while the
                // report is open.
                setOnTouchListener((v, event) -> true);
                //拉取数据
                loadReportData();
                AccelController.showAccelAuthPromptIfNeeded(getActivity(), gameInfo);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // 空实现
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                // 空实现
            }
        });
        animator.setDuration(durationMs);
        animator.start();
    }
    // 动画结束 ===========

    @Nullable
    public Activity getActivity() {
        Activity act;
        Context ctx = getContext();
        if (ctx instanceof Activity) {
            act = (Activity)ctx;
        } else {
            act = ActivityBase.getCurrentActivity();
        }
        return act;
    }

    public void initView() {
        this.backgroundView = findViewById(R.id.accel_report_bg);
        this.findViewById(R.id.report_close).setOnClickListener(clickListener);
        this.chart = findViewById(R.id.acc_report_acc_chart);
        this.gameIcon = findViewById(R.id.acc_report_game_icon);
        this.gameNameText = findViewById(R.id.text_acc_report_game_name);
        this.accTimeText = findViewById(R.id.text_acc_report_acc_time);
        this.losePackageRateText = findViewById(R.id.text_lose_package_rate);
        this.avoidStallingText = findViewById(R.id.text_avoid_stilling_rate_times);
        this.delayBeforeText = findViewById(R.id.text_delay_before_acc_average);
        this.delayAfterText = findViewById(R.id.text_delay_after_acc_average);
        this.speedUpPercentText = findViewById(R.id.text_speed_up_precent);
        findViewById(R.id.game_report_feedback).setOnClickListener(view -> onFeedbackClick(view));
    }

    public void setReportData(String pending, ValueSelectListener reportCallback) {
        this.reportCallback = reportCallback;
        // The gameInfo lookup may yield null; it is used only by the auth prompt after the show
        // animation.
        this.gameInfo = GameIconInfoManager.getInstance().findByGameUid(pending, false);
    }

    /**
     * The label is treated as the icon URL: when empty, the loading icon is shown directly, and
     * Glide failures fall back to the same icon. The exclude list is averaged and drawn first as
     * the "before" series, then the include list as "after", so the speed-up percentage can be
     * computed during the second computeAverage call.
     */
    public void bindData(@NonNull RankedItem data) {
        Activity currentActivity = getActivity();
        if (TextUtils.isEmpty(data.getLabel())) {
            Drawable drawable = UiUtils.getDrawableById(getContext(),R.drawable.game_list_loading_icon);
            gameIcon.setImageDrawable(drawable);
        } else if (null != currentActivity) {
            try{
                RequestBuilder<Drawable> drawableTypeRequest = Glide.with(currentActivity)
                        .load(data.getLabel().trim())
                        .placeholder(R.drawable.game_list_loading_icon);
                drawableTypeRequest.error(R.drawable.game_list_loading_icon).into(gameIcon);
            } catch (RuntimeException ignore){
            }
        }
        List<ILineDataSet> dataSets = new ArrayList<>();
        if (data.getExcludeIds() != null) {
            computeAverage(data.getExcludeIds(), true);
            dataSets.add(AccelChartHelper.buildChartDataSet(data.getExcludeIds(), true));
        }
        if (data.getIncludeIds() != null) {
            computeAverage(data.getIncludeIds(), false);
            dataSets.add(AccelChartHelper.buildChartDataSet(data.getIncludeIds(), false));
        }
        gameNameText.setText(data.getName());
        LineData lineData = new LineData(dataSets);
        chart.setData(lineData);
        chart.invalidate();

        this.avoidStallingText.setText(String.format("%d", data.getLevel()));
        this.losePackageRateText.setText(AccelEffectManager.formatPercent(data.getScore()));
        // Priority is divided by 1000 before duration formatting, so 125000 becomes 125 before
        // being passed on.
        this.accTimeText.setText(String.format(UiUtils.getStringById(null, R.string.fragment_acc_report_game_acc_time), StringUtils2.formatDuration(data.getPriority() / 1000)));
    }

    public void showReport() {
        animate(0, DisplayUtil.getScreenHeight(AppMain.getContext(), true), 0);
    }
}
