/*
 * Shows the recommended lineups for the selected season and lets the user switch season through a
 * popup, re-download data, open the database web page, and turn recognition on or off. onCreate
 * binds the views, applies an optional title from the intent and fills the list from
 * JccLineupDataManager's current season. It then attaches one shared click listener and syncs the
 * switch button with JccUtils.isOpen(). refreshData is the one place that swaps between the empty
 * layout and the list, and both the refresh button and the season popup end there. Season changes
 * are refused while recognition is open, and picking a different season also calls
 * JccStateController.switchSeason.
 */
package cn.valnetia.gamemaster.gametools.plugin.jccStrategy.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.valnetia.gamemaster.MainThreadHandler;
import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.dialog.LoadingDialog;
import cn.valnetia.gamemaster.gametools.plugin.jccStrategy.JccFloatUtils;
import cn.valnetia.gamemaster.gametools.plugin.jccStrategy.JccJSHelper;
import cn.valnetia.gamemaster.gametools.plugin.jccStrategy.JccStateController;
import cn.valnetia.gamemaster.gametools.plugin.jccStrategy.JccUtils;
import cn.valnetia.gamemaster.gametools.plugin.jccStrategy.bean.JccSeasonInfo;
import cn.valnetia.gamemaster.gametools.plugin.jccStrategy.customview.JccRecommendLineUpListView;
import cn.valnetia.gamemaster.gametools.plugin.jccStrategy.data.JccLineupDataManager;
import cn.valnetia.gamemaster.gametools.plugin.jccStrategy.data.PortalJccLineupDownloader;
import cn.valnetia.gamemaster.gametools.plugin.jccStrategy.recommender.detector.NcnnDetectorHelper;
import cn.valnetia.gamemaster.statistic.SensorsStatistic;
import cn.valnetia.gamemaster.ui.ActivityBase;
import cn.valnetia.gamemaster.ui.ActivityWeb;
import cn.valnetia.gamemaster.ui.tabmain.MainPresenter;
import cn.valnetia.gamemaster.ui.uiutils.ScreenUtils;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;
import cn.valnetia.gamemaster.ui.view.WebUrls;

import com.brisario.viewcommon.utils.DisplayUtil;
import com.brisario.viewcommon.utils.ToastUtil;
import com.dalvolin.common.utils.AppContextProvider;
import com.dalvolin.common.utils.StringUtils2;

import java.util.ArrayList;
import java.util.List;

public class ActivityJccRecommendLineup extends ActivityBase {

    //页面标题的intent key
    public static final String KEY_JCC_RECOMMEND_LINEUP_PAGE_TITLE = "key_jcc_recommend_lineup_page_title";

    /**
     * Opens the lineup database web page in ActivityWebJcc.
     */
    private TextView databaseBtn;

    /**
     * Toggles recognition; its text and background follow JccUtils.isOpen() through
     * refreshSwitchBtn.
     */
    private TextView switchBtn;

    /**
     * seasonSelectBtn shows only when more than one season exists; ivBack sits in the normal title
     * bar and ivEmptyBack in the empty layout's bar, and both finish the page.
     */
    private ImageView seasonSelectBtn, ivBack, ivEmptyBack;

    private JccRecommendLineUpListView jccRecommendLineUpListView;

    /**
     * Covers the list whenever refreshData gets a null season.
     */
    private ViewGroup layoutEmpty;

    /**
     * tvTitle and emptyPageTitle both take the intent title; tvSeasonName is also the anchor the
     * season popup is placed under.
     */
    private TextView tvSeasonName, tvTitle, emptyPageTitle;

    /**
     * Re-downloads lineup data, then reloads whatever season is current afterwards.
     */
    private TextView refreshBtn;

    /**
     * Season last passed to refreshData; null means the empty layout is showing.
     */
    private JccSeasonInfo jccRecommendSeasonInfo;

    // 赛季选择弹窗
    private PopupWindow seasonSelectDialog;

    // 赛季选择弹窗 View
    private View seasonSelectView;

    /**
     * Popup size in dp, converted to pixels once, when the popup is first built.
     */
    private static final int SEASON_SELECT_DIALOG_WIDTH = 157;
    private static final int SEASON_SELECT_DIALOG_HEIGHT = 163;
    /**
     * Gap in dp between the bottom of the season label and the top of the popup.
     */
    private static final int SEASON_SELECT_TOP_MARGIN = 6;

    /**
     * The screen-capture consent asked for when the recommender starts comes back here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed on without filtering by request code; JccStateController gets the
        // code to decide what applies to it.
        JccStateController.getInstance().handleMediaProServiceResult(requestCode, resultCode, data);
    }

    /** The page draws its own title bar (back button and title), so it takes no default bar. */
    @Override
    protected int getActionBarLayoutResId() {
        return 0;
    }

    /**
     * Closes an open season popup so it is not left attached to a window that is being torn down.
     */
    @Override
    protected void onDestroy() {
        if (seasonSelectDialog != null && seasonSelectDialog.isShowing()) {
            seasonSelectDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * initView must run before initIntentData and refreshData, because both write to views it
     * looks up; listeners are attached only after the first data fill.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_jcc_recommend_lineup);

        initView();

        initIntentData();

        refreshData(JccLineupDataManager.getInstance().getCurrentSeasonInfo());

        // 初始化点击事件
        initEvent();

        // 刷新开关按钮样式
        refreshSwitchBtn();

        JccUtils.handleEntryComposition(this);

        // app_lineup_page_show
        SensorsStatistic.trackEventWhenReady("app_lineup_page_show", "page_name", "list");
    }

    /**
     * With no title extra, both bars keep the title from the layout.
     */
    private void initIntentData() {
        String title = getIntent().getStringExtra(KEY_JCC_RECOMMEND_LINEUP_PAGE_TITLE);
        if(title == null) return;
        if(tvTitle != null) tvTitle.setText(title);
        if(emptyPageTitle != null) emptyPageTitle.setText(title);
    }

    /**
     * Makes the status bar transparent and lets content draw beneath it; initView then pushes both
     * title bars down by the status bar height to compensate.
     */
    private void initStatusBar(){
        Window window = getWindow();
        //需要设置这个 flag 才能调用 setStatusBarColor 来设置状态栏颜色
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        //解决状态栏和布局重叠的问题
        window.getDecorView().setSystemUiVisibility(android.view.View.SYSTEM_UI_FLAG_LAYOUT_STABLE | android.view.View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        //设置背景是透明的 - android 5.0 之前是半透明的
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        //设置状态栏颜色
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    public void initView() {
        databaseBtn = findViewById(R.id.database_btn);
        switchBtn = findViewById(R.id.switch_btn);
        seasonSelectBtn = findViewById(R.id.season_select_btn);
        jccRecommendLineUpListView = findViewById(R.id.jcc_recommend_lineup_list_view);
        layoutEmpty = findViewById(R.id.layout_empty);
        // Setting any listener, even null, makes the view clickable, so taps on the empty layout
        // are consumed instead of reaching the list underneath.
        layoutEmpty.setOnClickListener(null);
        tvSeasonName = findViewById(R.id.tv_season);
        refreshBtn = findViewById(R.id.refresh_btn);
        ivBack = findViewById(R.id.button_back);
        ivEmptyBack = findViewById(R.id.empty_button_back);
        tvTitle = findViewById(R.id.text_title);
        emptyPageTitle = findViewById(R.id.empty_text_title);
        initStatusBar();

        // Both the normal and the empty title bar get the status bar height as top margin, since
        // initStatusBar lets the layout extend under the status bar.
        View actionBar = findViewById(R.id.action_bar_bg);
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams)actionBar.getLayoutParams();
        layoutParams.topMargin = ScreenUtils.getStatusBarHeight(this);
        actionBar.setLayoutParams(layoutParams);

        View emptyActionBar = findViewById(R.id.empty_action_bar_bg);
        ConstraintLayout.LayoutParams emptyLayoutParams = (ConstraintLayout.LayoutParams)emptyActionBar.getLayoutParams();
        emptyLayoutParams.topMargin = ScreenUtils.getStatusBarHeight(this);
        emptyActionBar.setLayoutParams(emptyLayoutParams);
    }

    public void initEvent() {
        // One listener instance serves all six buttons and dispatches on view id.
        ActivityJccRecommendLineup.OnClickListener onClickListener = new ActivityJccRecommendLineup.OnClickListener();
        databaseBtn.setOnClickListener(onClickListener);
        seasonSelectBtn.setOnClickListener(onClickListener);
        switchBtn.setOnClickListener(onClickListener);
        refreshBtn.setOnClickListener(onClickListener);
        ivBack.setOnClickListener(onClickListener);
        ivEmptyBack.setOnClickListener(onClickListener);
    }

    private class OnClickListener implements View.OnClickListener {

        @SuppressLint("NonConstantResourceId")
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.button_back:
                case R.id.empty_button_back:
                    finish();
                    break;
                case R.id.database_btn:
                    SensorsStatistic.trackEventWhenReady("app_lineup_page_click", "button_name", "database");
                    // The helper type is set after the start call; starting an activity returns
                    // before the new page loads, so ActivityWebJcc's page-finished handler runs
                    // after the type is set.
                    ActivityWeb.startWebPageWithClass(ActivityJccRecommendLineup.this, JccUtils.dataUrl, ActivityWebJcc.class, R.string.jcc_recommend_lineup_database);
                    JccJSHelper.setType(JccJSHelper.TYPE_DATABASE);
                    break;
                // Season switching is blocked while recognition runs; a tap while the popup is
                // open closes it instead of rebuilding it.
                case R.id.season_select_btn:
                    if (JccUtils.isOpen()) {
                        JccUtils.loge("change season failed: func is open");
                        ToastUtil.showStringResToast(R.string.jcc_recommend_lineup_in_recognize_toast);
                        return;
                    }
                    if (seasonSelectDialog != null && seasonSelectDialog.isShowing()) {
                        seasonSelectDialog.dismiss();
                        return;
                    }
                    showSeasonSelectPopupWindow();
                    break;
                case R.id.switch_btn:
                    // Stopping is immediate, so the button is refreshed straight away; starting
                    // reports back through a callback whose obtain flag says whether it started,
                    // and the button is refreshed on both outcomes.
                    if (JccUtils.isOpen()) {
                        JccStateController.getInstance().stop();
                        SensorsStatistic.trackEventWhenReady("app_lineup_page_close");
                        refreshSwitchBtn();
                    } else {
                        JccStateController.getInstance().startFunc(ActivityJccRecommendLineup.this, (obtain, msg) -> {
                            JccUtils.log(String.format("start func [%s:%s], confidence:%s, iou:%s, season:%s", obtain, msg, NcnnDetectorHelper.confidence, NcnnDetectorHelper.iouConfidence, NcnnDetectorHelper.season));
                            if (obtain) {
                                SensorsStatistic.trackEventWhenReady("app_lineup_page_open", "result", "success");
                                // Only a successful start moves the floating window to the ball
                                // state and refreshes the main presenter.
                                JccFloatUtils.handleState(JccFloatUtils.STATE_BALL);
                                MainPresenter.getInstance().refreshAfterInstall();
                            }
                            refreshSwitchBtn();
                        });
                    }
                    break;
                case R.id.refresh_btn:
                    // The loading dialog stays up until the download callback; that callback is
                    // posted to the main thread because refreshData touches views.
                    LoadingDialog.showLoading(ActivityJccRecommendLineup.this);//展示加载页面
                    PortalJccLineupDownloader.start(() -> MainThreadHandler.getInstance().post(() -> {
                        LoadingDialog.release();
                        refreshData(JccLineupDataManager.getInstance().getCurrentSeasonInfo());
                    }));
                    break;
                default:
            }
        }
    }

    /**
     * Stores the season; null shows the empty layout, otherwise the label gets the season prefix
     * format applied to the name, the list gets the season's strategies, and the season button is
     * re-checked. Tapping a lineup opens its detail URL with lightText false and request code 0.
     */
    public void refreshData(JccSeasonInfo seasonInfo) {
        jccRecommendSeasonInfo = seasonInfo;
        // Returning early leaves the old list and label in place beneath the empty layout.
        if (jccRecommendSeasonInfo == null) {
            layoutEmpty.setVisibility(View.VISIBLE);
            return;
        }
        layoutEmpty.setVisibility(View.GONE);
        tvSeasonName.setText(String.format(UiUtils.getStringById(AppContextProvider.getAppContext(), R.string.jcc_recommend_lineup_season_prefix), jccRecommendSeasonInfo.getSeasonName()));
        jccRecommendLineUpListView.refreshData(jccRecommendSeasonInfo.getStategyList(),true, jccLineup -> {
            //app_lineup_page_click
            SensorsStatistic.trackEventWhenReady("app_lineup_page_click", "button_name", "detail");
            ActivityWebJccLineupDetail.open(this, WebUrls.getLineupDetailUrl(jccLineup.getStrategyId(),true,false), false, 0);
        });
        refreshSeasonSelectBtn();
    }

    /**
     * With zero or one season there is nothing to switch to, so the selector is hidden.
     */
    public void refreshSeasonSelectBtn() {
        List<JccSeasonInfo> seasonList = JccLineupDataManager.getInstance().getSeasonInfoList();
        seasonSelectBtn.setVisibility(seasonList.size() > 1 ?
                View.VISIBLE : View.GONE);
    }

    /**
     * Shows the close text and style while recognition is open, and the start text and style
     * otherwise.
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    public void refreshSwitchBtn() {
        if (JccUtils.isOpen()) {
            switchBtn.setBackground(getResources().getDrawable(R.drawable.shape_f6b30c_void_25));
            switchBtn.setText(R.string.jcc_recommend_lineup_close_text);
        } else {
            switchBtn.setBackground(getResources().getDrawable(R.drawable.shape_00d176_void_25));
            switchBtn.setText(R.string.jcc_recommend_lineup_start_text);
        }
    }

    /**
     * 开始显示 弹窗
     */
    public void showSeasonSelectPopupWindow() {
        // The popup and its view are built once and reused, but the adapter is rebuilt on every
        // show, so the rows and the highlighted season match the data manager at that moment.
        if (seasonSelectDialog == null) {
            seasonSelectView = getLayoutInflater().inflate(R.layout.dialog_jcc_season_select, null);
            // The last argument makes the popup non-focusable.
            seasonSelectDialog = new PopupWindow(seasonSelectView, DisplayUtil.dpToPx(this, SEASON_SELECT_DIALOG_WIDTH), DisplayUtil.dpToPx(this, SEASON_SELECT_DIALOG_HEIGHT), false);
            seasonSelectDialog.setOutsideTouchable(true);
        }
        RecyclerView rvSeasonSelect = seasonSelectView.findViewById(R.id.rv_season_select);
        rvSeasonSelect.setLayoutManager(new LinearLayoutManager(ActivityJccRecommendLineup.this, LinearLayoutManager.VERTICAL, false));
        // Picking the current season only closes the popup; any other season is stored as current,
        // redrawn and passed to JccStateController.
        rvSeasonSelect.setAdapter(new SeasonSelectAdapter(JccLineupDataManager.getInstance().getSeasonInfoList(), JccLineupDataManager.getInstance().getCurrentSeasonInfo(), (seasonItem, isCurrentSeason) -> {
            seasonSelectDialog.dismiss();
            if (!isCurrentSeason) {
                JccLineupDataManager.getInstance().setCurrentSeasonInfo(seasonItem);
                refreshData(seasonItem);
                JccStateController.getInstance().switchSeason();
            }
        }));

        // Placement is posted to the main thread queue and reads the label's screen position when
        // it runs. Example: label top at 200px, height 40px, 6dp = 18px at density 3, so the popup
        // opens at y=258, aligned with the label's left edge.
        MainThreadHandler.getInstance().post(() -> {
            //获取需要在其下方显示的控件的位置信息
            int[] location = new int[2];
            tvSeasonName.getLocationOnScreen(location);
            int x = location[0];
            int y = location[1] + tvSeasonName.getHeight() + DisplayUtil.dpToPx(ActivityJccRecommendLineup.this, SEASON_SELECT_TOP_MARGIN);
            seasonSelectDialog.showAtLocation(tvSeasonName, Gravity.START | Gravity.TOP, x, y);
        });
    }

    /**
     * The constructor copies the season list into its own ArrayList, so later changes to the
     * manager's list do not alter the rows shown.
     */
    private static class SeasonSelectAdapter extends RecyclerView.Adapter<SeasonSelectAdapter.SeasonSelectViewHolder> {

        private final List<JccSeasonInfo> seasonInfoList = new ArrayList<>();

        @Nullable
        private final JccSeasonInfo currentSeason;

        private final SeasonSelectCallback seasonSelectCallback;

        public SeasonSelectAdapter(@NonNull List<JccSeasonInfo> seasonInfoList, @Nullable JccSeasonInfo currentSeason, @NonNull SeasonSelectCallback seasonSelectCallback) {
            this.seasonInfoList.addAll(seasonInfoList);
            this.currentSeason = currentSeason;
            this.seasonSelectCallback = seasonSelectCallback;
        }

        @Override
        public int getItemCount() {
            return seasonInfoList.size();
        }

        @Override
        public void onBindViewHolder(@NonNull SeasonSelectViewHolder viewHolder, int i) {
            viewHolder.bindData(seasonInfoList.get(i));
        }

        @NonNull
        @Override
        public SeasonSelectViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_jcc_season_select, viewGroup, false);
            return new SeasonSelectViewHolder(view);
        }

        private class SeasonSelectViewHolder extends RecyclerView.ViewHolder {

            private final TextView tvSeasonName;

            private final View selectBg;

            public SeasonSelectViewHolder(View itemView) {
                super(itemView);
                tvSeasonName = itemView.findViewById(R.id.tv_season_name);
                selectBg = itemView.findViewById(R.id.select_bg);
            }

            /**
             * Binding is skipped when the season or its name is null. A row is highlighted when
             * its season id matches the current season's id; INVISIBLE rather than GONE keeps
             * every row the same size.
             */
            public void bindData(@Nullable JccSeasonInfo seasonInfo) {
                if (seasonInfo == null || seasonInfo.getSeasonName() == null) return;
                tvSeasonName.setText(String.format(UiUtils.getStringById(AppContextProvider.getAppContext(), R.string.jcc_recommend_lineup_season_prefix), seasonInfo.getSeasonName()));
                boolean isCurrentSeason = StringUtils2.isEqual(seasonInfo.getSeasonId(), currentSeason == null ? null : currentSeason.getSeasonId());
                selectBg.setVisibility(isCurrentSeason ? View.VISIBLE : View.INVISIBLE);

                // The click passes the flag computed at bind time, so the callback can skip a
                // switch to the season already shown.
                tvSeasonName.setOnClickListener(v -> seasonSelectCallback.onSeasonSelect(seasonInfo, isCurrentSeason));
            }
        }

        public interface SeasonSelectCallback {
            void onSeasonSelect(JccSeasonInfo seasonInfo, boolean isCurrentSeason);
        }
    }
}
