/*
 * Builds the acceleration effect report screen: on create it binds its views, draws an empty
 * report so the no-content layout shows, then starts ReportLoadTask on the shared thread pool. The
 * task reads a week of AccelerationResult records through AccelEffectManager off the main thread,
 * folds them into one ReportData with a ModeStats per acceleration mode, and hands it back through
 * a weak reference to showReport. showReport toggles the content and no-content layouts, lists the
 * games and calls fillModeSection for each of the three modes, where the delay before acceleration
 * is estimated from the average effect percentage and the average delay after. Clicks close the
 * page, go to the main activity or open the share dialog.
 */
package cn.valnetia.gamemaster.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dalvolin.common.thread.ThreadPool;
import com.tencent.tauth.Tencent;

import cn.valnetia.gamemaster.GlobalDefines;
import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.data.AccelEffectManager;
import cn.valnetia.gamemaster.data.AccelerationResult;
import cn.valnetia.gamemaster.data.AccountManager;
import cn.valnetia.gamemaster.dialog.ShareDialog;
import cn.valnetia.gamemaster.share.ShareOrigin;
import cn.valnetia.gamemaster.share.WeiboShareManager;
import com.dalvolin.common.utils.TimeUtils;
import cn.valnetia.gamemaster.ui.adapter.GameIconAdapter3;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;
import cn.valnetia.gamemaster.ui.view.RoundView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 加速效果报告页面
 */
public class ActivityAccEffectReport extends ActivityBase implements View.OnClickListener {
    private static String LOG_TAG = "DalvolinData";

    /**
     * Static, so it holds no hidden reference to the activity; the activity is reached only
     * through activityRef, which lets a closed page be collected while the task runs, and both
     * callbacks return early once it is gone.
     */
    public static class ReportLoadTask extends AsyncTask<Void, Void, ReportData> {
        private final WeakReference<ActivityAccEffectReport> activityRef;
        private final long accId;

        public ReportLoadTask(ActivityAccEffectReport activity, long accId) {
            this.activityRef = new WeakReference<>(activity);
            this.accId = accId;
        }

        /**
         * Sums the effect records that AccelEffectManager stored, one per acceleration, for the
         * seven days before today; the placeholders written when an acceleration starts are
         * skipped. The timestamp stays 0, so the page shows the weekly title.
         */
        @Override
        protected ReportData doInBackground(Void... params) {
            // A null result means nothing to draw: onPostExecute then leaves the empty report that
            // bindViews drew.
            ActivityAccEffectReport activity = activityRef.get();
            if (activity == null || isCancelled()) {
                return null;
            }
            // Only the map's values are read; records under all keys are pooled into one report.
            Map<String, List<AccelerationResult>> history = AccelEffectManager.getInstance()
                    .loadWeekHistory(activity.getApplicationContext(), System.currentTimeMillis());
            if (history == null) {
                return null;
            }
            ReportData reportData = new ReportData();
            for (List<AccelerationResult> records : history.values()) {
                for (AccelerationResult record : records) {
                    if (record.getReturnCode() == AccelEffectManager.RETURN_CODE_FIXED) {
                        continue;
                    }
                    // accCount and sampleCount always rise together here, so every kept record is
                    // one sample and the averages divide by the record count.
                    reportData.accCount++;
                    reportData.sampleCount++;
                    // Keyed by record key, so a repeated key overwrites its entry and the same
                    // package under different keys appears several times; bindGameIcons removes
                    // those repeats.
                    reportData.packageNames.put(record.getKey(), record.getPackageName());
                    reportData.lossPacketTotal += record.getPacketLossRate();
                    reportData.lagCount += record.getLagCount();
                    ModeStats modeStats = reportData.getModeStats(record.getAccMode());
                    modeStats.accCount++;
                    modeStats.sampleCount++;
                    // Per-mode sums feed the integer averages in ModeStats; for example two stable
                    // records with pctOfAcc 30 and 55 give effectTotal 85, sampleCount 2 and an
                    // average effect of 42.
                    modeStats.effectTotal += record.getPctOfAcc();
                    modeStats.delayAfterTotal += record.getAvgTimeDelay();
                    modeStats.lossTotal += record.getPacketLossRate();
                    modeStats.lagTotal += record.getLagCount();
                }
            }
            return reportData;
        }

        @Override
        protected void onPostExecute(ReportData reportData) {
            // onPostExecute runs on the main thread, so showReport may touch views here; a
            // collected activity or null data skips it.
            ActivityAccEffectReport activity = activityRef.get();
            if (reportData != null && activity != null) {
                activity.showReport(reportData);
            }
        }
    }


    // 采集到的统计结果
    public static class ReportData {
        /**
         * 加速次数
         */
        public int accCount;
        /**
         * 有效数据采样点总数
         */
        public int sampleCount;

        /**
         * 加速游戏列表(value=游戏包名)
         */
        public Map<String, String> packageNames = new HashMap<>();

        /**
         * 总丢包率
         */
        public int lossPacketTotal;

        /**
         * 卡顿次数
         */
        public int lagCount;

        /**
         * 常规模式/竞技模式/稳定模式统计
         */
        public ModeStats ordinaryStats = new ModeStats();
        /**
         * All three ModeStats are created with the report and updated in place through
         * getModeStats, so showReport never sees null for any mode.
         */
        public ModeStats stableStats = new ModeStats();
        public ModeStats athleticsStats = new ModeStats();

        /**
         * 报告存储时间
         */
        public long timestamp = 0;



        /**
         * Compares the stored int with AccelMode ordinals, so stored modes match only while the
         * enum keeps its order; any other value, unknown ones included, counts as ordinary.
         */
        ModeStats getModeStats(int accMode) {
            if (accMode == GlobalDefines.AccelMode.ACCEL_MODE_STABLE.ordinal()) {
                return stableStats;
            }
            if (accMode == GlobalDefines.AccelMode.ACCEL_MODE_ATHLETICS.ordinal()) {
                return athleticsStats;
            }
            return ordinaryStats;
        }

        /**
         * Float division, unlike the ModeStats averages: lossPacketTotal 7 over sampleCount 2
         * gives 3.5, and zero samples give 0 instead of dividing by zero.
         */
        public float getAverageLossRate() {
            return (sampleCount == 0) ? 0.0f : ((float) lossPacketTotal) / sampleCount;
        }
    }

    public static class ModeStats {
        /**
         * 使用该模式的数据采样点总数
         */
        public int sampleCount;

        /**
         * Filled together with sampleCount by ReportLoadTask; fillModeSection uses accCount to
         * show or hide the whole mode section and hasData for its detail part.
         */
        public int accCount;

        /**
         * 使用该模式时加速效果百分比总和
         */
        public int effectTotal;
        /**
         * 使用该模式时总加速后Ping值
         */
        public int delayAfterTotal;

        public int lossTotal;

        public int lagTotal;

        /**
         * Integer division truncates, and zero samples give 0 rather than an ArithmeticException.
         */
        public int getAverageEffect() {
            return (sampleCount == 0) ? 0 : effectTotal / sampleCount;
        }

        public int getAverageDelayAfter() {
            return (sampleCount == 0) ? 0 : delayAfterTotal / sampleCount;
        }

        /**
         * A mode can have accCount above zero yet no data when every summed value is 0; its
         * section then shows the no-data text instead of figures.
         */
        public boolean hasData() {
            return effectTotal != 0 || delayAfterTotal != 0 || lagTotal != 0 || lossTotal != 0;
        }
    }


    /**
     * showReport keeps exactly one of contentLayout and noContentLayout visible.
     */
    private ViewGroup contentLayout;
    private ViewGroup noContentLayout;
    private TextView titleText;
    private TextView totalAccCountText;
    // 加速模式对应的模块
    private ViewGroup ordinaryLayout;
    private ViewGroup ordinaryDetailLayout;
    private TextView ordinaryAccCount;
    private RoundView ordinaryPercentCircle;
    private TextView ordinaryPercent;
    private TextView ordinaryAccTimeDelayEffect;
    private TextView ordinaryAccTimeDelayBefore;
    private TextView ordinaryAccTimeDelayAfter;
    private TextView ordinaryNoAccEnoughOrSupportTx;
    private ViewGroup stableLayout;
    private ViewGroup stableDetailLayout;
    private TextView stableAccCount;
    private RoundView stablePercentCircle;
    private TextView stablePercent;
    private TextView stableAccTimeDelayEffect;
    private TextView stableAccTimeDelayBefore;
    private TextView stableAccTimeDelayAfter;
    private TextView stableNoAccEnoughOrSupportTx;
    private ViewGroup athleticsLayout;
    private ViewGroup athleticsDetailLayout;
    private TextView athleticsAccCount;
    private RoundView athleticsPercentCircle;
    private TextView athleticsPercent;
    private TextView athleticsAccTimeDelayEffect;
    private TextView athleticsAccTimeDelayBefore;
    private TextView athleticsAccTimeDelayAfter;
    private TextView athleticsNoAccEnoughOrSupportTx;

    private ViewGroup lossPacketLagCountLayout;
    private TextView losePackageRateText;
    private TextView lagCountText;

    private ViewGroup checkedShareLayout;


    private RecyclerView gameIconList;


    /**
     * Kept so onDestroy can cancel it; stays null when loadReport starts nothing.
     */
    private ReportLoadTask reportLoadTask;

    /** The report draws its own title bar (title and close), so it takes no default bar. */
    @Override
    protected int getActionBarLayoutResId() {
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_acc_effect_report);
        // Order matters: bindViews must run before loadReport because it fills every view field
        // that showReport uses, and it draws an empty report first so the page has a state before
        // data arrives.
        bindViews();
        bindClickListeners();
        loadReport();

        int statusBarColor = this.getResources().getColor(R.color.color_game_10);
        // Applied after the content view is set; on versions below Android 6.0 setStatusBarColor
        // leaves the window unchanged.
        setStatusBarColor(this, statusBarColor);
    }

    // 设置Android状态栏的颜色
    public void setStatusBarColor(Activity activity, int statusColor) {
        Window window = activity.getWindow();
        // 6.0以上 直接使用系统api。
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Window.setStatusBarColor only takes effect with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
            // set and FLAG_TRANSLUCENT_STATUS cleared.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            //clear FLAG_TRANSLUCENT_STATUS flag:
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            window.setStatusBarColor(statusColor);
            // Light status bar mode draws dark icons for a light bar colour; setSystemUiVisibility
            // replaces all other visibility flags on the decor view.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }


    private void bindViews() {
        titleText = findViewById(R.id.acc_report_title);
        contentLayout = findViewById(R.id.acc_effect_report_content_layout);
        noContentLayout = findViewById(R.id.acc_effect_report_no_content_layout);
        totalAccCountText = findViewById(R.id.total_acc_count);
        ordinaryLayout = findViewById(R.id.ordinary_layout);
        ordinaryDetailLayout = findViewById(R.id.ordinary_detail_layout);
        ordinaryAccCount = findViewById(R.id.ordinary_acc_count);
        ordinaryPercentCircle = findViewById(R.id.ordinary_percent_circle);
        ordinaryPercent = findViewById(R.id.ordinary_percent);
        ordinaryAccTimeDelayEffect = findViewById(R.id.ordinary_acc_time_delay_effect);
        ordinaryAccTimeDelayBefore = findViewById(R.id.ordinary_acc_time_delay_before);
        ordinaryAccTimeDelayAfter = findViewById(R.id.ordinary_acc_time_delay_after);
        ordinaryNoAccEnoughOrSupportTx = findViewById(R.id.ordinary_no_acc_enough_or_support_tx);
        stableLayout = findViewById(R.id.stable_layout);
        stableDetailLayout = findViewById(R.id.stable_detail_layout);
        stableAccCount = findViewById(R.id.stable_acc_count);
        stablePercentCircle = findViewById(R.id.stable_percent_circle);
        stablePercent = findViewById(R.id.stable_percent);
        stableAccTimeDelayEffect = findViewById(R.id.stable_acc_time_delay_effect);
        stableAccTimeDelayBefore = findViewById(R.id.stable_acc_time_delay_before);
        stableAccTimeDelayAfter = findViewById(R.id.stable_acc_time_delay_after);
        stableNoAccEnoughOrSupportTx = findViewById(R.id.stable_no_acc_enough_or_support_tx);
        athleticsLayout = findViewById(R.id.athletics_layout);
        athleticsDetailLayout = findViewById(R.id.athletics_detail_layout);
        athleticsAccCount = findViewById(R.id.athletics_acc_count);
        athleticsPercentCircle = findViewById(R.id.athletics_percent_circle);
        athleticsPercent = findViewById(R.id.athletics_percent);
        athleticsAccTimeDelayEffect = findViewById(R.id.athletics_acc_time_delay_effect);
        athleticsAccTimeDelayBefore = findViewById(R.id.athletics_acc_time_delay_before);
        athleticsAccTimeDelayAfter = findViewById(R.id.athletics_acc_time_delay_after);
        athleticsNoAccEnoughOrSupportTx = findViewById(R.id.athletics_no_acc_enough_or_support_tx);
        lossPacketLagCountLayout = findViewById(R.id.loss_packet_lagcount_layout);
        losePackageRateText = findViewById(R.id.lose_package_rate);
        lagCountText = findViewById(R.id.lag_count);
        checkedShareLayout = findViewById(R.id.checked_share_layout);

        // An empty ReportData has accCount 0 and timestamp 0, so this first pass shows the
        // no-content layout and the title that timestamp selects.
        showReport(new ReportData());
    }

    private void showReport(ReportData reportData) {
        if (reportData == null) {
            return;
        }

        Resources res = getResources();
        // The daily title is chosen only when the day of the stored timestamp equals
        // TimeUtils.getToday(); otherwise the weekly title is used.
        titleText.setText(res.getString(TimeUtils.getDay(reportData.timestamp) == TimeUtils.getToday() ?
                R.string.text_acc_report_title : R.string.text_acc_report_weekly_title));


        // With no accelerations the whole content is hidden, whatever the mode stats hold.
        if (reportData.accCount == 0) { // 没有数据，显示无数据View
            // 隐藏内容View, 显示无内容View
            contentLayout.setVisibility(View.GONE);
            noContentLayout.setVisibility(View.VISIBLE);
        } else {
            // 隐藏无内容View, 显示内容View
            contentLayout.setVisibility(View.VISIBLE);
            // Both layouts are set in each branch so the later call with loaded data fully
            // replaces the empty first pass.
            noContentLayout.setVisibility(View.GONE);
            // 设置加速游戏
            bindGameIcons(reportData);

            // 总共加速次数
            totalAccCountText.setText(
                    String.format(res.getString(R.string.text_acc_count), reportData.accCount)
            );

            //判断有没有数据
            boolean hasData = reportData.ordinaryStats.hasData() || reportData.stableStats.hasData() || reportData.athleticsStats.hasData();
            //普通模式
            fillModeSection(reportData.ordinaryStats, ordinaryLayout, ordinaryDetailLayout, ordinaryAccCount,
                    ordinaryPercentCircle, ordinaryPercent, ordinaryAccTimeDelayEffect, ordinaryAccTimeDelayBefore,
                    ordinaryAccTimeDelayAfter, ordinaryNoAccEnoughOrSupportTx);
            //稳定模式
            fillModeSection(reportData.stableStats, stableLayout, stableDetailLayout, stableAccCount,
                    stablePercentCircle, stablePercent, stableAccTimeDelayEffect, stableAccTimeDelayBefore,
                    stableAccTimeDelayAfter, stableNoAccEnoughOrSupportTx);
            //竞技模式
            fillModeSection(reportData.athleticsStats, athleticsLayout, athleticsDetailLayout, athleticsAccCount,
                    athleticsPercentCircle, athleticsPercent, athleticsAccTimeDelayEffect, athleticsAccTimeDelayBefore,
                    athleticsAccTimeDelayAfter, athleticsNoAccEnoughOrSupportTx);

            //丢包率,卡顿次数
            if (hasData){
                // The loss and lag row and the share layout appear only when at least one mode has
                // non-zero sums; records that summed to all zeros still show their counts but keep
                // these hidden.
                lossPacketLagCountLayout.setVisibility(View.VISIBLE);
                losePackageRateText.setText(String.format(res.getString(R.string.text_avg_loss_packet), reportData.getAverageLossRate()));
                lagCountText.setText(String.format(res.getString(R.string.text_total_lag_count), reportData.lagCount));
                checkedShareLayout.setVisibility(View.VISIBLE);
            }else {
                lossPacketLagCountLayout.setVisibility(View.GONE);
                checkedShareLayout.setVisibility(View.GONE);
            }
        }
    }

    private void bindGameIcons(ReportData reportData) {
        if (reportData == null) {
            return;
        }
        // The list and its horizontal layout manager are set up once and reused; later calls only
        // swap the adapter.
        if (gameIconList == null) {
            gameIconList = findViewById(R.id.acc_game_icon);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);

            gameIconList.setLayoutManager(layoutManager);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        }

        // Removes repeated package names, keeping the order in which the HashMap iteration first
        // meets them; keys a and b both mapping to com.x plus c mapping to com.y give two entries.
        ArrayList<String> pkgNames = new ArrayList<>();
        for (String uuid : reportData.packageNames.keySet()) {
            String pkgName = reportData.packageNames.get(uuid);
            if (!pkgNames.contains(pkgName)) {
                pkgNames.add(pkgName);
            }
        }

        gameIconList.setAdapter(new GameIconAdapter3(getApplicationContext(), pkgNames));
    }

    /**
     * 对于一种加速模式，填充一个填充部分的ViewGroup
     */
    private void fillModeSection(ModeStats modeStats,
                                 ViewGroup rootSectionLayout, ViewGroup sectionLayout,
                                 TextView countTextView, RoundView percentCircle, TextView percentTextView,
                                 TextView effectTextView, TextView beforeTextView, TextView afterTextView,
                                 TextView noAccTextView) {
        Resources res = ActivityAccEffectReport.this.getResources();

        // 没使用该模式加速, 隐藏该操作模块
        if (modeStats.accCount == 0) {
            // A mode with no accelerations hides its whole section, count included.
            rootSectionLayout.setVisibility(View.GONE);
        } else {
            rootSectionLayout.setVisibility(View.VISIBLE);
            countTextView.setText(
                    String.format(res.getString(R.string.text_acc_mode_count), modeStats.accCount)
            );

            if (modeStats.hasData()){ //有数据才匹配
                sectionLayout.setVisibility(View.VISIBLE);
                noAccTextView.setVisibility(View.GONE);
                percentCircle.setPercentage(modeStats.getAverageEffect());
                // 设置百分号尺寸为数字的0.4倍
                SpannableString sb = new SpannableString(modeStats.getAverageEffect() + "%");
                sb.setSpan(new RelativeSizeSpan(0.4f), sb.length()-1, sb.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                percentTextView.setText(sb);
                // The before value is estimated, not measured: with average effect 40 and average
                // after-delay 60, estimateBeforeValue gives 100 and the effect text shows 100 - 60
                // = 40.
                int beforeDelay = estimateBeforeValue(modeStats.getAverageEffect(), modeStats.getAverageDelayAfter());
                effectTextView.setText("" + (beforeDelay - modeStats.getAverageDelayAfter()));
                beforeTextView.setText(String.format(res.getString(R.string.text_acc_before_data), beforeDelay));
                afterTextView.setText(String.format(res.getString(R.string.text_acc_after_data), modeStats.getAverageDelayAfter()));
            }else {
                sectionLayout.setVisibility(View.GONE);
                noAccTextView.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * 绑定Click事件
     */
    private void bindClickListeners() {
        // Close and repo_checked share one case in onClick; both finish the page.
        findViewById(R.id.acc_report_close).setOnClickListener(this);
        findViewById(R.id.repo_checked).setOnClickListener(this);
        findViewById(R.id.repo_share).setOnClickListener(this);
        findViewById(R.id.go_acc).setOnClickListener(this);
    }

    /**
     * 请求Report
     */
    private void loadReport() {
        // The current account's id is used.
        String accIdString = AccountManager.getInstance().getUserId();
        // Only a non-zero id starts the task; 0, which is also the default passed to
        // parseLongOrDefault, leaves the empty report from bindViews on screen.
        long accId = UiUtils.parseLongOrDefault(accIdString, 0L);
        if (accId != 0) {
            reportLoadTask = new ReportLoadTask(this, accId);
            // Runs on the shared ThreadPool executor instead of AsyncTask's default serial one, so
            // it does not wait behind other AsyncTasks.
            reportLoadTask.executeOnExecutor(ThreadPool.getExecutor());
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result, whatever its requestCode, is passed to both the Tencent SDK with a null
        // listener and WeiboShareManager; each decides whether it applies.
        Tencent.onActivityResultData(requestCode, resultCode, data, null);

        WeiboShareManager.getInstance().handleResponse(this, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.acc_report_close:
            case R.id.repo_checked:
                finish();
                break;
            case R.id.go_acc:
                // Opens ActivityMain with the given source string; this page is not finished here.
                UiUtils.startActivityWithSource(this, ActivityMain.class, "extra_no_acc_repo_data");
                break;
            case R.id.repo_share:
                ShareDialog.showFrom(this, ShareOrigin.SHARE_FROM_REPORT);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (reportLoadTask != null) {
            // cancel(true) may interrupt the worker; doInBackground checks isCancelled only before
            // loading, but a cancelled AsyncTask never calls onPostExecute, so showReport is not
            // reached after destroy.
            reportLoadTask.cancel(true);
        }
    }

    /**
     * Treats effect as the percent by which the delay fell, so before = after / (1 - effect /
     * 100); at exactly 100 it returns 0 rather than dividing by zero.
     */
    private int estimateBeforeValue(int effect, int after) {
        float e = ((float) effect) / 100;
        if (e == 1.0) {
            return 0;
        }
        e = 1.0f - e;
        // The cast truncates: effect 30 and after 50 give 50 / 0.7 = 71.4, returned as 71.
        return (int) (after / e);
    }
}
