/*
 * Floating composition panel that shows recognized board pieces or hand-edited heroes in an
 * eight-column grid, the recommended lineups below them, and a web detail page for a chosen
 * lineup. Touching the panel drags its window: ACTION_DOWN stores the finger's offset and the
 * screen size, and ACTION_MOVE moves the window by that offset. What is shown comes from shared
 * static state in Result and JccHeroEditHelper.isInHeroEdit, plus the local hasHeroesList flag.
 * resetUI, refreshRecommend and switchHeroEditPage each recompute that flag and then run the same
 * chain of refresh methods. Grid holders call back into the panel to open editing or remove a
 * hero, and the lineup list callback opens the detail page.
 */
package cn.valnetia.gamemaster.gametools.plugin.jccStrategy.floatview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.MainThreadHandler;
import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.gametools.plugin.jccStrategy.JccFloatUtils;
import cn.valnetia.gamemaster.gametools.plugin.jccStrategy.JccHeroEditHelper;
import cn.valnetia.gamemaster.gametools.plugin.jccStrategy.JccHeroPickHelper;
import cn.valnetia.gamemaster.gametools.plugin.jccStrategy.JccStateController;
import cn.valnetia.gamemaster.gametools.plugin.jccStrategy.JccUtils;
import cn.valnetia.gamemaster.gametools.plugin.jccStrategy.bean.JccHero;
import cn.valnetia.gamemaster.gametools.plugin.jccStrategy.bean.JccLineup;
import cn.valnetia.gamemaster.gametools.plugin.jccStrategy.bean.JccSeasonInfo;
import cn.valnetia.gamemaster.gametools.plugin.jccStrategy.customview.JccEditHeroesView;
import cn.valnetia.gamemaster.gametools.plugin.jccStrategy.customview.JccRecommendLineUpListView;
import cn.valnetia.gamemaster.gametools.plugin.jccStrategy.customview.JccRecommendLineupListAdapter;
import cn.valnetia.gamemaster.gametools.plugin.jccStrategy.data.JccLineupDataManager;
import cn.valnetia.gamemaster.gametools.plugin.jccStrategy.recommender.detector.Chequers;
import cn.valnetia.gamemaster.gametools.plugin.jccStrategy.recommender.resultprocessor.Result;
import cn.valnetia.gamemaster.gametools.plugin.jccStrategy.recommender.resultui.IResultUI;
import cn.valnetia.gamemaster.statistic.SensorsStatistic;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;
import cn.valnetia.gamemaster.ui.view.JccInFloatWindowWeb;
import cn.valnetia.gamemaster.ui.view.Web;
import cn.valnetia.gamemaster.ui.view.WebUrls;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.brisario.viewcommon.floatview.AbstractFloatView;
import com.brisario.viewcommon.floatview.FloatViewParams;
import com.brisario.viewcommon.utils.DisplayUtil;
import com.dalvolin.common.utils.AppContextProvider;

import java.util.ArrayList;
import java.util.List;

public class FloatJccCompositionPanelView extends AbstractFloatView implements IResultUI, IHeroEditCallback {

    /**
     * Panel geometry in pixels, computed once per instance from the view's context;
     * initFloatViewParams uses them for the window size and the default offset.
     */
    private final int dp_10 = DisplayUtil.dpToPx(getContext(), 10.0F);
    private final int dp_274 = DisplayUtil.dpToPx(getContext(), 274.0F);
    private final int dp_335 = DisplayUtil.dpToPx(getContext(), 335.0F);

    /**
     * Screen size, refreshed on every touch down and copied into floatViewParams.
     */
    private int screenWidth;
    private int screenHeight;
    /**
     * Finger offset inside the view at ACTION_DOWN. It is subtracted from the raw finger position
     * so the panel keeps the same point under the finger while dragging.
     */
    private float xInView;
    private float yInView;
    /**
     * Last raw finger position on the screen, updated on down and on every move.
     */
    private float xInScreen;
    private float yInScreen;

    private final View.OnTouchListener onTouchListener = new View.OnTouchListener() {

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    handleActionDown(event);
                    break;
                }

                // Example: touching 40 px from the panel's left edge with the finger at raw x 300
                // gives window x 260; moving the finger to 350 gives 310.
                case MotionEvent.ACTION_MOVE: {
                    xInScreen = event.getRawX();
                    yInScreen = event.getRawY();
                    // 手指移动的时候更新小悬浮窗的位置
                    updateWindowXYPosition((int) (xInScreen - xInView), (int) (yInScreen - yInView));
                    break;
                }

                default:
                    break;
            }

            // Always consumes the event; returning true on ACTION_DOWN is what makes the following
            // ACTION_MOVE events reach this listener.
            return true;
        }
    };

    /**
     * Nullable; updateWindowXYPosition does nothing while it is null.
     */
    @Nullable
    private final WindowManager windowManager = DisplayUtil.getWindowManager(getContext());
    /**
     * With a non-null root, inflate returns that root, so this is the panel itself and the drag
     * listener covers the whole panel.
     */
    private final View floatView;

    private ImageView iVHeader;
    private TextView tVTitle;
    private LinearLayout heroEditHint;
    private LinearLayout heroEditEnter;

    private RecyclerView chequerList;
    private JccRecommendLineUpListView jccRecommendLineUpListView;
    private View layoutRecommendLineup;

    private TextView recommendBtn;
    private JccInFloatWindowWeb jccInFloatWindowWeb;
    private TextView selectBtn;

    private JccEditHeroesView editHeroesView;

    /**
     * True when the current mode has something to show: recognized chequers outside edit mode,
     * edited heroes inside it. It controls the header icon, title, edit entry, hint and grid
     * visibility.
     */
    private boolean hasHeroesList;

    public FloatJccCompositionPanelView(@NonNull Context context) {
        super(context);
        floatView = LayoutInflater.from(getContext()).inflate(R.layout.float_jcc_comp_layout, this);
        floatView.setOnTouchListener(onTouchListener);
        // Views must be looked up before resetUI, because each refresh method returns early while
        // its view field is still null.
        initView();
        resetUI();
    }

    private void handleActionDown(MotionEvent event) {
        updateScreenWidthHeight();
        xInView = event.getX();
        yInView = event.getY();
        xInScreen = event.getRawX();
        yInScreen = event.getRawY();
    }

    /**
     * Reverses showLineupDetail: hides the web page and select button, shows the lineup list again
     * and redraws its rows.
     */
    private void hideLineupDetail() {
        if (layoutRecommendLineup == null || jccInFloatWindowWeb == null || selectBtn == null || jccRecommendLineUpListView == null) return;

        selectBtn.setVisibility(View.GONE);
        jccInFloatWindowWeb.setVisibility(View.GONE);
        // The web view is hidden and also told that its page is no longer visible.
        jccInFloatWindowWeb.setPageVisible(false);
        layoutRecommendLineup.setVisibility(View.VISIBLE);
        jccRecommendLineUpListView.notifyDataSetChanged();
    }

    private void initBottomBtn() {
        recommendBtn = floatView.findViewById(R.id.jcc_comp_recognize);
    }

    private void initEditHeroesView() {
        editHeroesView = floatView.findViewById(R.id.edit_heroes_view);
        editHeroesView.setOnItemClick(this);
    }

    private void initHeader() {
        floatView.findViewById(R.id.jcc_comp_collapse).setOnClickListener(view -> {
            // Collapsing hands control to JccFloatUtils, which switches the float UI to its ball
            // state.
            JccFloatUtils.handleState(JccFloatUtils.STATE_BALL);
        });
        iVHeader = floatView.findViewById(R.id.jcc_comp_icon);
        tVTitle = floatView.findViewById(R.id.jcc_comp_title);

        heroEditEnter = floatView.findViewById(R.id.jcc_hero_edit_enter);
        heroEditEnter.setOnClickListener(view -> {
            switchHeroEditPage(true);
            SensorsStatistic.trackEventWithProperty("app_lineup_float_click", "button_name", "edit");
        });
        heroEditHint = floatView.findViewById(R.id.jcc_hero_edit_hinter);
    }

    /**
     * Fallback used when there is no recommendation result: lists every strategy of the current
     * season. A missing season, or one with a null or empty list, leaves the list view as it was.
     */
    private void initRecommendLineupData() {
        if (jccRecommendLineUpListView == null) return;

        JccSeasonInfo seasonInfo = JccLineupDataManager.getInstance().getCurrentSeasonInfo();
        if (seasonInfo == null || seasonInfo.getStategyList() == null || seasonInfo.getStategyList().isEmpty()) return;

        JccUtils.log("refresh all lineups");
        // Copies the season list so the list view gets its own list rather than the season
        // object's.
        List<JccLineup> lineups = new ArrayList<>(seasonInfo.getStategyList());
        jccRecommendLineUpListView.refreshData(lineups, false, new JccRecommendLineupListCallback());
    }

    private void initRecyclerView() {
        layoutRecommendLineup = floatView.findViewById(R.id.layout_recommend_lineup);
        chequerList = floatView.findViewById(R.id.recognize_chequers);
        // Eight cells per row; with seven chequers plus the edit icon, one row holds them all.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 8);
        chequerList.setLayoutManager(gridLayoutManager);
        adapter = new Adapter();
        chequerList.setAdapter(adapter);

        jccRecommendLineUpListView = floatView.findViewById(R.id.recommend_lineup_list);
    }

    private void initView() {
        initHeader();
        initRecyclerView();
        initBottomBtn();
        initWebView();
        initEditHeroesView();
    }

    private void initWebView() {
        jccInFloatWindowWeb = floatView.findViewById(R.id.jcc_web_view);
        selectBtn = floatView.findViewById(R.id.jcc_select_hero);
    }

    /**
     * The button's label and click action follow the mode. Each refresh replaces the listener, so
     * after a mode switch a tap starts the action of the new mode: edit-based recommendation or
     * screen recognition.
     */
    private void refreshBottomBtn() {
        if (recommendBtn == null) return;
        if (JccHeroEditHelper.isInHeroEdit) {
            recommendBtn.setText(R.string.jcc_start_edit_recommend);
            recommendBtn.setOnClickListener(view -> {
                JccStateController.getInstance().startEditRecommend();
                SensorsStatistic.trackEventWithProperty("app_lineup_float_click", "button_name", "confirm");
            });
        } else {
            recommendBtn.setText(R.string.jcc_start_recognize);
            recommendBtn.setOnClickListener(view -> {
                JccStateController.getInstance().startRecognize();
                SensorsStatistic.trackEventWithProperty("app_lineup_float_click", "button_name", "recommend");
            });
        }
    }

    /**
     * Editing always shows the success icon; otherwise the icon shows whether recognition found
     * any heroes.
     */
    private void refreshHeader() {
        if (iVHeader == null) return;
        if (JccHeroEditHelper.isInHeroEdit) {
            iVHeader.setImageResource(R.drawable.jcc_comp_icon_success);
        } else {
            iVHeader.setImageResource(hasHeroesList ? R.drawable.jcc_comp_icon_success : R.drawable.jcc_comp_icon_failed);
        }
    }

    /**
     * The edit entry appears only outside edit mode when recognition found nothing. Once chequers
     * exist, the grid's own edit cell opens editing instead.
     */
    private void refreshHeroEditEnter() {
        if (heroEditEnter == null) return;

        if (JccHeroEditHelper.isInHeroEdit) {
            heroEditEnter.setVisibility(View.GONE);
        } else {
            if (hasHeroesList) {
                heroEditEnter.setVisibility(View.GONE);
            } else {
                heroEditEnter.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The edit hint appears only inside edit mode while the edited hero list is empty.
     */
    private void refreshHeroEditHint() {
        if (heroEditHint == null) return;

        if (JccHeroEditHelper.isInHeroEdit) {
            if (hasHeroesList) {
                heroEditHint.setVisibility(View.GONE);
            } else {
                heroEditHint.setVisibility(View.VISIBLE);
            }
        } else {
            heroEditHint.setVisibility(View.GONE);
        }
    }

    /**
     * Unlike setHeroEditPageVisibility, this refreshes the edit view's list without resetting it,
     * so removing one hero keeps the rest of the edit page as it was.
     */
    private void refreshHeroEditPageList() {
        if (editHeroesView == null) return;
        if (JccHeroEditHelper.isInHeroEdit) {
            editHeroesView.setVisibility(View.VISIBLE);
            editHeroesView.refreshList();
        } else {
            editHeroesView.setVisibility(View.GONE);
        }
    }

    /**
     * Edit mode hides the lineup list. Otherwise recommended lineups from Result win; when they
     * are null or empty, the full season list is shown instead.
     */
    private void refreshLineups() {
        if (jccRecommendLineUpListView == null) return;

        if (JccHeroEditHelper.isInHeroEdit) {
            jccRecommendLineUpListView.setVisibility(View.GONE);
            return;
        }

        jccRecommendLineUpListView.setVisibility(View.VISIBLE);
        List<JccLineup> lineups = Result.jccRecommendLineups;
        if (lineups == null || lineups.isEmpty()) {
            initRecommendLineupData();
        } else {
            JccUtils.log("refresh recommend lineups:" + Result.jccRecommendLineups);
            jccRecommendLineUpListView.refreshData(Result.jccRecommendLineups, false, new JccRecommendLineupListCallback());
        }
    }

    /**
     * isStart true means the lineup is being used for hero picking, so the button offers to close
     * that; false offers to start it.
     */
    private void refreshSelectBtn(boolean isStart) {
        if (selectBtn == null) return;
        selectBtn.setText(isStart ? R.string.jcc_close_select_hero : R.string.jcc_start_select_hero);
        selectBtn.setBackgroundResource(isStart ? R.drawable.shape_ff5e4f_void_8 : R.drawable.shape_00d176_void_8);
    }

    /**
     * The grid shows edited heroes in edit mode and recognized chequers otherwise. An empty source
     * hides the grid, because the adapter's setData ignores null or empty input and would keep the
     * old items.
     */
    private void refreshTargetHeroes() {
        if (chequerList == null) return;
        if (hasHeroesList) {
            chequerList.setVisibility(View.VISIBLE);
            if (adapter == null) return;
            if (JccHeroEditHelper.isInHeroEdit) {
                adapter.setData(Result.editHeroes);
            } else {
                adapter.setData(Result.chequers);
            }
        } else {
            chequerList.setVisibility(View.GONE);
        }
    }

    /**
     * In edit mode the title also reflects whether an edit-based recommendation is in progress,
     * which refreshLoadingInEditPage relies on.
     */
    private void refreshTitle() {
        if (tVTitle == null) return;
        if (JccHeroEditHelper.isInHeroEdit) {
            tVTitle.setText(JccHeroEditHelper.isRecommending ? R.string.jcc_recognize_hero_edit_hint_recommend_title : R.string.jcc_recognize_hero_edit_hint_title);
            tVTitle.setTextColor(UiUtils.getColorById(R.color.color_00D176));
        } else {
            tVTitle.setText(hasHeroesList ? R.string.jcc_recognize_any : R.string.jcc_recognize_none);
            tVTitle.setTextColor(UiUtils.getColorById(hasHeroesList ? R.color.color_00D176 : R.color.color_F6B30C));
        }
    }

    /**
     * Starts with hasHeroesList false, so outside edit mode the panel opens in its "none
     * recognized" look until refreshRecommend supplies chequers. The edit-mode flag is static and
     * is not reset here.
     */
    private void resetUI() {
        JccUtils.log("refresh UI from: Init");
        hasHeroesList = false;
        refreshHeader();
        refreshTitle();
        refreshHeroEditEnter();
        refreshHeroEditHint();
        refreshTargetHeroes();
        refreshLineups();
        setHeroEditPageVisibility();
        refreshBottomBtn();
    }

    /**
     * Entering or staying in edit mode resets the edit view each time this runs, which differs
     * from refreshHeroEditPageList.
     */
    private void setHeroEditPageVisibility() {
        if (editHeroesView == null) return;
        if (JccHeroEditHelper.isInHeroEdit) {
            editHeroesView.setVisibility(View.VISIBLE);
            editHeroesView.reset();
        } else {
            editHeroesView.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces the lineup list with the lineup's web detail page and a select button. The page URL
     * is told whether this lineup is already used for picking.
     */
    private void showLineupDetail(@NonNull JccLineup lineup) {
        if (layoutRecommendLineup == null || jccInFloatWindowWeb == null || selectBtn == null) return;

        // Checked when the page opens to choose the button's first look. The click handler checks
        // again, because picking may be started or stopped between opening the page and tapping.
        boolean isStart = JccHeroPickHelper.isLineupUsing(lineup);
        JccUtils.logPick("lineup using:" + isStart + ", detail:" + lineup);
        layoutRecommendLineup.setVisibility(View.GONE);
        selectBtn.setVisibility(View.VISIBLE);
        refreshSelectBtn(isStart);

        // 点击切换选人提示的开关，并通知页面当前阵容是否正在使用
        selectBtn.setOnClickListener(view -> {
            boolean isLineupUsing = JccHeroPickHelper.isLineupUsing(lineup);
            JccUtils.logPick("hero pick func:" + (isLineupUsing ? "close" : "open"));

            if (!isLineupUsing) {
                // The lineup is stored in Result before picking starts, so the picking function
                // has a lineup to work from.
                Result.lineupInUse = lineup;
                refreshSelectBtn(true);
                JccStateController.getInstance().startPickFunc();
                SensorsStatistic.trackEventWithProperty("app_lineup_float_click", "button_name", "prompt");
            } else {
                refreshSelectBtn(false);
                JccStateController.getInstance().stopPickFunc();
                SensorsStatistic.trackEventWithProperty("app_lineup_float_click", "button_name", "cancel");
            }
            // !isLineupUsing is the state after this click, so the page is told the new usage.
            jccInFloatWindowWeb.loadJavascript(String.format("javascript:onLineupUsing(%s)", !isLineupUsing));
        });
        jccInFloatWindowWeb.setVisibility(View.VISIBLE);
        jccInFloatWindowWeb.loadPage(WebUrls.getLineupDetailUrl(lineup.getStrategyId(), false, isStart), new Web.WebCallback() {
            @Override
            public void onPageClose(@Nullable String webUrl) {
                // The close callback passes hideLineupDetail to MainThreadHandler instead of
                // calling it directly, so the view changes run through that handler.
                MainThreadHandler.getInstance().post(() -> hideLineupDetail());
            }

            @Override
            public boolean onRetry() {
                return false;
            }

            @Override
            public void onPageStarted(String url) {}

            @Override
            public void onPageFinished(@NonNull Web webView, @Nullable String url) {}
        });
        SensorsStatistic.trackEventWithProperty("app_lineup_float_click", "button_name", "detail");
    }

    /**
     * Moves data between the two modes before refreshing. Entering converts the recognized
     * chequers into editable heroes, and leaving converts the edited heroes back into chequers, so
     * edits carry over to recognition results and the lineup refresh. The refresh order is the
     * same as in refreshRecommend.
     */
    private void switchHeroEditPage(boolean isInHeroEdit) {
        JccUtils.log("refresh UI from: Hero Edit Switch:" + isInHeroEdit);
        JccHeroEditHelper.isInHeroEdit = isInHeroEdit;
        if (isInHeroEdit) {
            Result.editHeroes = Result.toHeroes(Result.chequers);
            hasHeroesList = !Result.editHeroes.isEmpty();
        } else {
            Result.chequers = Result.toChequers(Result.editHeroes);
            // Guarded against null because toChequers may return null, while the entering branch
            // calls isEmpty on the converted list directly.
            hasHeroesList = Result.chequers != null && !Result.chequers.isEmpty();
        }
        refreshHeader();
        refreshTitle();
        refreshHeroEditEnter();
        refreshHeroEditHint();
        refreshTargetHeroes();
        refreshLineups();
        setHeroEditPageVisibility();
        refreshBottomBtn();
    }

    /**
     * Runs on every touch down so a rotation or size change since the last drag is picked up.
     * Values also go into floatViewParams when it exists.
     */
    private void updateScreenWidthHeight() {
        screenWidth = DisplayUtil.getScreenWidth(AppMain.getContext(), true);
        screenHeight = DisplayUtil.getScreenHeight(AppMain.getContext(), true);
        if (floatViewParams != null) {
            floatViewParams.screenWidth = screenWidth;
            floatViewParams.screenHeight = screenHeight;
        }
    }

    /**
     * 更新小悬浮窗在屏幕中的位置。
     *
     * @param x 小悬浮窗的 X 坐标。
     * @param y 小悬浮窗的 Y 坐标。
     */
    private synchronized void updateWindowXYPosition(int x, int y) {
        // The fields are copied into locals so the null check and the update use the same
        // references.
        ViewManager windowManager = this.windowManager;
        WindowManager.LayoutParams windowParams = this.windowParams;
        if (windowManager != null && windowParams != null) {
            windowParams.x = x;
            windowParams.y = y;
            try {
                windowManager.updateViewLayout(FloatJccCompositionPanelView.this, windowParams);
            } catch (IllegalArgumentException e) {
                // 视图未附加到窗口时忽略
            }
        }
    }

    /**
     * Builds the window parameters: a fixed 335 by 274 dp panel placed at the given position, or
     * at 30 dp by 20 dp (dp_10 times 3 and 2) when none is given. The result is kept in
     * floatViewParams so updateScreenWidthHeight can later update its screen size.
     */
    @Override
    public FloatViewParams initFloatViewParams(Context context, @Nullable FloatViewParams.FloatPosition pos) {
        FloatViewParams params = new FloatViewParams();
        screenWidth = DisplayUtil.getScreenWidth(context, true);
        screenHeight = DisplayUtil.getScreenHeight(context, true);
        params.width = dp_335;
        params.height = dp_274;
        int x;
        int y;
        if (pos != null) {
            x = pos.getX();
            y = pos.getY();
        } else {
            x = dp_10 * 3;
            y = dp_10 * 2;
        }
        params.x = x;
        params.y = y;
        params.setScreenWidth(screenWidth);
        params.setScreenHeight(screenHeight);
        floatViewParams = params;
        return params;
    }

    /**
     * Called by the edit view after a hero tap. Only the hint and the grid depend on the edited
     * hero list here, so only those are refreshed.
     */
    @Override
    public void onHeroClicked(boolean isEmpty, JccHero adHero) {
        hasHeroesList = Result.editHeroes != null && !Result.editHeroes.isEmpty();
        refreshHeroEditHint();
        refreshTargetHeroes();
    }

    @Override
    public void onTargetHeroUnselectedInEditing(@NonNull JccHero jccHero) {
        // The selected flag is cleared before Result.handleEditHeroSelectedOrNot sees the hero, so
        // Result treats it as deselected. The edit page list is refreshed too, so the hero also
        // shows as unselected there.
        jccHero.selected = false;
        Result.handleEditHeroSelectedOrNot(jccHero);
        hasHeroesList = Result.editHeroes != null && !Result.editHeroes.isEmpty();
        refreshHeroEditHint();
        refreshTargetHeroes();
        refreshHeroEditPageList();
    }

    /**
     * Refreshes the title, which reads JccHeroEditHelper.isRecommending, and the edit view's
     * loading state.
     */
    @Override
    public void refreshLoadingInEditPage() {
        refreshTitle();
        if (editHeroesView != null) {
            editHeroesView.refreshLoading();
        }
    }

    /**
     * Entry point after recognition finishes: hasHeroesList now follows Result.chequers, and every
     * part of the panel is redrawn for the current mode.
     */
    @Override
    public void refreshRecommend() {
        JccUtils.log("refresh UI from: Recognize");
        hasHeroesList = Result.chequers != null && !Result.chequers.isEmpty();
        refreshHeader();
        refreshTitle();
        refreshHeroEditEnter();
        refreshHeroEditHint();
        refreshTargetHeroes();
        refreshLineups();
        setHeroEditPageVisibility();
        refreshBottomBtn();
    }

    /**
     * Leaving edit mode through switchHeroEditPage(false) turns the edited heroes back into
     * chequers before the recommended lineups are shown.
     */
    @Override
    public void refreshRecommendByEditHero() {
        switchHeroEditPage(false);
    }

    /**
     * Base for the three grid holders. The bind methods do nothing here, so the adapter can call
     * whichever one matches the view type; each subclass overrides only the one it uses.
     */
    private static class BaseHolder extends RecyclerView.ViewHolder {

        public BaseHolder(@NonNull View itemView) {
            super(itemView);

        }

        public void bindEditUI() {

        }

        public void bindUI(@Nullable Chequers.ChequerItem item) {

        }

        public void bindUI(@Nullable JccHero jccHero) {

        }
    }

    /**
     * Cell for one recognized chequer: the background comes from the item and the icon is loaded
     * through Glide.
     */
    private static class ChequerHolder extends BaseHolder {

        /**
         * Used as both placeholder and error image, so a cell whose icon fails to load still shows
         * the same image.
         */
        private final Drawable PLACE_HOLDER = UiUtils.getDrawableById(AppContextProvider.getContext(), R.drawable.jcc_comp_placeholder);

        private final ImageView bg, icon;

        public ChequerHolder(@NonNull View itemView) {
            super(itemView);
            bg = itemView.findViewById(R.id.jcc_recognize_chequer_bg);
            icon = itemView.findViewById(R.id.jcc_recognize_chequer_icon);
        }

        private void bindBg(@NonNull Chequers.ChequerItem item) {
            if (bg == null) return;
            bg.setBackgroundResource(JccUtils.getHeroIconBg(item));
        }

        private void bindIcon(@NonNull final Chequers.ChequerItem item) {
            if (icon == null) return;
            icon.setOnClickListener(view -> {
                JccUtils.log("ChequerHolder click:" + item);
            });

            try {
                String url = getIconUrl(item);
                // Cached on disk with DiskCacheStrategy.ALL; any exception while starting the load
                // is swallowed and the cell keeps its current image.
                Glide.with(AppContextProvider.getContext()).load(url).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(PLACE_HOLDER).error(PLACE_HOLDER).into(icon);
            } catch (Exception ignore) {
            }
        }

        private String getIconUrl(@NonNull Chequers.ChequerItem item) {
            return JccUtils.getHeroIconUrl(item);
        }

        @Override
        public void bindUI(@Nullable Chequers.ChequerItem item) {
            if (item == null) return;
            bindBg(item);
            bindIcon(item);
        }
    }


    /**
     * Created in initRecyclerView; refreshTargetHeroes skips the grid update while it is null.
     */
    private Adapter adapter;

    /**
     * Grid adapter working in one of two modes. setData(Chequers) fills data and appends the
     * EDIT_HERO marker, which makes the last cell an edit button. setData(List) fills heroes with
     * no marker. Each setter clears both lists first, so only one list is in use at a time.
     */
    private class Adapter extends RecyclerView.Adapter<BaseHolder> {

        private static final int HOLDER_TYPE_CHEQUERS = 0;
        private static final int HOLDER_TYPE_EDIT_HEROES = 1;
        private static final int HOLDER_TYPE_EDIT = 2;

        @NonNull
        private final ArrayList<Chequers.ChequerItem> data = new ArrayList<>();

        @NonNull
        private final ArrayList<JccHero> heroes = new ArrayList<>();

        /**
         * Marker item at the end of data; its own values are never drawn, because the last
         * position is bound through bindEditUI.
         */
        private final Chequers.ChequerItem EDIT_HERO = new Chequers.ChequerItem("edit_hero", "", 0);

        private boolean isEditHero() {
            return !heroes.isEmpty();
        }

        @Override
        public int getItemCount() {
            // One of the two lists is always empty after a non-empty setData, so this is the size
            // of the list in use, or 0 before the first one.
            return Math.max(data.size(), heroes.size());
        }

        @Override
        public int getItemViewType(int position) {
            boolean isHasEdit = isEditHero();
            // Example: three chequers give four items. Positions 0 to 2 are chequer cells and
            // position 3 is the edit cell. With a non-empty hero list, every position is an edited
            // hero cell.
            return isHasEdit ? HOLDER_TYPE_EDIT_HEROES : position == getItemCount() - 1 ? HOLDER_TYPE_EDIT : HOLDER_TYPE_CHEQUERS;
        }

        @Override
        public void onBindViewHolder(@NonNull BaseHolder holder, int position) {
            int viewType = getItemViewType(position);
            if (viewType == HOLDER_TYPE_EDIT_HEROES) {
                holder.bindUI(heroes.get(position));
            } else if (viewType == HOLDER_TYPE_CHEQUERS) {
                holder.bindUI(data.get(position));
            } else if (viewType == HOLDER_TYPE_EDIT) {
                holder.bindEditUI();
            }
        }

        @NonNull
        @Override
        public BaseHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // The edit cell uses its own layout. Chequer and edited hero cells share the recognize
            // item layout and differ only in their holder.
            if (viewType == HOLDER_TYPE_EDIT) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_jcc_hero_edit_icon_item, parent, false);
                return new EditHolder(view);
            } else {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_jcc_recognize_item, parent, false);
                if (viewType == HOLDER_TYPE_EDIT_HEROES) {
                    return new EditHeroHolder(view);
                } else {
                    return new ChequerHolder(view);
                }
            }
        }

        /**
         * Null or empty input returns at once, leaving the previous items and their mode in place.
         */
        public void setData(@Nullable Chequers data) {
            if (data == null || data.isEmpty()) {
                return;
            }
            this.heroes.clear();
            this.data.clear();
            this.data.addAll(data.getChequers());
            this.data.add(EDIT_HERO);
            notifyDataSetChanged();
        }

        public void setData(@Nullable List<JccHero> data) {
            if (data == null || data.isEmpty()) {
                return;
            }
            this.data.clear();
            this.heroes.clear();
            this.heroes.addAll(data);
            notifyDataSetChanged();
        }
    }

    /**
     * Non-static so a tap can call the panel's onTargetHeroUnselectedInEditing, which removes the
     * hero from the edited list.
     */
    private class EditHeroHolder extends BaseHolder {
        private final Drawable PLACE_HOLDER = UiUtils.getDrawableById(AppContextProvider.getContext(), R.drawable.jcc_comp_placeholder);

        private final ImageView bg, icon;

        public EditHeroHolder(View itemView) {
            super(itemView);
            bg = itemView.findViewById(R.id.jcc_recognize_chequer_bg);
            icon = itemView.findViewById(R.id.jcc_recognize_chequer_icon);
        }

        private void bindBg(@NonNull JccHero item) {
            if (bg == null) return;
            // The background colour is taken from the hero's price through JccUtils.
            bg.setBackgroundResource(JccUtils.getBackgroundResId(item.getPrice()));
        }

        private void bindIcon(@NonNull final JccHero item) {
            if (icon == null) return;
            icon.setOnClickListener(view -> {
                onTargetHeroUnselectedInEditing(item);
            });

            try {
                String url = getIconUrl(item);
                Glide.with(AppContextProvider.getContext()).load(url).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(PLACE_HOLDER).error(PLACE_HOLDER).into(icon);
            } catch (Exception ignore) {
            }
        }

        private String getIconUrl(@NonNull JccHero item) {
            return JccUtils.getHeroIconUrl(item.getHeroId());
        }

        @Override
        public void bindUI(@Nullable JccHero jccHero) {
            if (jccHero == null) return;
            bindBg(jccHero);
            bindIcon(jccHero);
        }
    }

    /**
     * Edit button cell at the end of the chequer grid; tapping it enters edit mode the same way as
     * the header's edit entry.
     */
    private class EditHolder extends BaseHolder {

        private final ImageView icon;

        public EditHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.jcc_edit_icon);
        }

        private void bindIcon() {
            if (icon == null) return;
            icon.setOnClickListener(view -> {
                switchHeroEditPage(true);
                SensorsStatistic.trackEventWithProperty("app_lineup_float_click", "button_name", "edit");
            });
        }

        @Override
        public void bindEditUI() {
            bindIcon();
        }
    }

    /**
     * Connects lineup rows to the panel; a tapped lineup opens its detail page.
     */
    private class JccRecommendLineupListCallback implements JccRecommendLineupListAdapter.RecommendLineupClickCallback {

        @Override
        public void onItemClick(@NonNull JccLineup lineup) {
            showLineupDetail(lineup);
        }
    }
}
