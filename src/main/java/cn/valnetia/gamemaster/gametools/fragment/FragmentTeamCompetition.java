/*
 * Hosts the tool page that sends the user toward a team game, and wires it into the base
 * fragment's lifecycle. On creation it binds the title bar, scroll view, go button and empty view,
 * then finds its tool entrance, sets the title and loads a background from the entrance's image
 * URL. Pressing the go button checks whether the team game is installed and records the result as
 * an analytics event. Tapping refresh on the empty view registers a one-shot state observer and
 * restarts the entrance repository. When the state changes, the observer repeats the entrance,
 * title and background steps.
 */
package cn.valnetia.gamemaster.gametools.fragment;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;

import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.gametools.AccelStateManager;
import cn.valnetia.gamemaster.gametools.data.ToolEntranceRepository;
import cn.valnetia.gamemaster.statistic.UmengStatistic;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.brisario.viewcommon.utils.ToastUtil;
import com.dalvolin.common.utils.RegionUtils;

import java.util.HashMap;

/**
 * 跳转到组队竞技的Fragment
 */
public class FragmentTeamCompetition extends FragmentToolBase {

    /**
     * One fixed instance, so the same object that onRefresh registers can later be unregistered by
     * the observer itself and by onDestroyView.
     */
    @NonNull
    private final TeamStateObserver observer = new TeamStateObserver();

    /**
     * Bound in bindScrollListener and used as the Glide target in loadBackground.
     */
    private ImageView backgroundView;

    private class TeamGoClickListener implements View.OnClickListener {
        @SuppressLint("NonConstantResourceId")
        @Override
        public void onClick(View v) {
            // A click can arrive while the activity is finishing, so nothing is reported then.
            if (UiUtils.isActivityGone(getActivity())) {
                return;
            }
            if (v.getId() == R.id.team_go_button) {
                // Only checks installation and reports it; a missing game also shows a toast.
                if (RegionUtils.isTeamGameInstalled(AppMain.getContext())) {
                    reportLeaveStatistic("success");
                } else {
                    reportLeaveStatistic("fail");
                    ToastUtil.showStringResToast(R.string.tools_team_game_uninstall_toast);
                }
            }
        }
    }

    /**
     * 状态改变的观察者
     */
    private class TeamStateObserver implements AccelStateManager.AccelStateListener {

        /**
         * Runs after a refresh has started ToolEntranceRepository, so the entrance list may have
         * changed.
         */
        @Override
        public void onStateChanged() {
            // Unregisters first, so each refresh leads to at most one reload per registration.
            AccelStateManager.getInstance().unregisterObserver(observer);
            resolveToolEntrance();
            applyToolName();
            // refresh
            loadBackground();
        }
    }

    /**
     * Shows the empty view instead of loading when the activity is gone, when there is no network,
     * or when no entrance matched this tool's key.
     */
    private void loadBackground() {
        if (isActivityInvalid()) {
            return;
        }
        if (isNetworkUnavailable()) {
            return;
        }
        if (this.toolEntrance != null) {
            // Skips the memory and disk caches, so every call fetches the image again from its
            // URL.
            Glide.with(this.hostActivity)
                    .asBitmap()
                    .load(this.toolEntrance.getBackgroundImageUrl())
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .listener(new RequestListener<Bitmap>() {
                @Override
                public boolean onResourceReady(@NonNull Bitmap resource,
                        @NonNull Object model,
                        @NonNull Target<Bitmap> target,
                        @NonNull DataSource dataSource,
                        boolean isFirstResource) {
                    // Returning false lets Glide place the bitmap into backgroundView as usual.
                    return false;
                }

                @Override
                public boolean onLoadFailed(@Nullable GlideException e,
                        @NonNull Object model,
                        @NonNull Target<Bitmap> target,
                        boolean isFirstResource) {
                    // A failed download shows the empty view, whose refresh button leads back
                    // through onRefresh. Returning false still lets Glide handle the target.
                    setEmptyVisible(true);
                    return false;
                }
            }).into(backgroundView);
            return;
        }
        setEmptyVisible(true);
    }

    /**
     * Sends the go-button click with its result, "success" or "fail", under the shared
     * next-level-page click event.
     */
    private void reportLeaveStatistic(String status) {
        HashMap<String, String> map = new HashMap<>();
        map.put("next_level_page_type", "team");
        // Before an entrance is resolved, the name is sent as an empty string, not null.
        String toolName = toolEntrance == null ? "" : toolEntrance.getName();
        map.put("enter_name", toolName);
        map.put("button_name", "leave_for");
        map.put("team_result", status);
        UmengStatistic.sendEventWithMap(UiUtils.getSafeContext(getContext()), "tool_center_next_level_page_click", map);
    }

    /**
     * Sends the page-in event once per view creation, after initDataAfterViews has tried to
     * resolve the entrance, so enter_name holds its name when one was found.
     */
    private void reportPageIn() {
        HashMap<String, String> map = new HashMap<>();
        map.put("next_level_page_type", "team");
        String toolName = toolEntrance == null ? "" : toolEntrance.getName();
        map.put("enter_name", toolName);
        UmengStatistic.sendEventWithMap(UiUtils.getSafeContext(getContext()), "tool_center_next_level_page_page_in", map);
    }

    private void bindScrollListener() {
        // Also binds backgroundView, so this must run in initViews before initDataAfterViews loads the
        // image.
        backgroundView = rootView.findViewById(R.id.team_bg);
        // onScrolled reads titleBar, so bindTitleBar must run before any scrolling can happen.
        NestedScrollView scrollView = this.rootView.findViewById(R.id.team_bg_container);
        scrollView.setOnScrollChangeListener(this::onScrolled);
    }

    /**
     * 滑动监听
     */
    private void onScrolled(@NonNull NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // change titleBar background
        this.titleBar.setBackGround(scrollY > 0);
    }

    /**
     * Runs once from the base onCreateView, after initViews has bound titleBar and backgroundView.
     */
    @Override
    protected void initDataAfterViews() {
        resolveToolEntrance();
        applyToolName();

        // load team background image
        loadBackground();

        // report
        reportPageIn();
    }

    /**
     * This page needs no setup before its views are bound.
     */
    @Override
    protected void onPreInit() {

    }

    @Override
    @IdRes
    protected int getEmptyViewId() {
        return R.id.empty_view;
    }

    @Override
    @IdRes
    protected int getTitleBarId() {
        return R.id.title_bar;
    }

    @Override
    protected String getToolKey() {
        // Matched against each entrance's key in resolveToolEntrance.
        return "team_competition";
    }

    @Override
    protected View createView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container) {
        return inflater.inflate(R.layout.fragment_team_competition, container, false);
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // Delegates without change, so the base class sets hostActivity and runs the init steps.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // Drops the observer when the view goes, so a late state change cannot touch views that
        // are gone.
        AccelStateManager.getInstance().unregisterObserver(this.observer);
        super.onDestroyView();
    }

    @Override
    protected void initViews() {
        // The title bar is bound first because the scroll callback and applyToolName use it.
        bindTitleBar();
        bindScrollListener();
        View button = this.rootView.findViewById(R.id.team_go_button);
        button.setOnClickListener(new TeamGoClickListener());
        // Until this binds emptyView, setEmptyVisible does nothing.
        bindEmptyView();
    }

    @Override
    protected void onRefresh() {
        // Hides the empty view up front; either check below shows it again if it fails.
        setEmptyVisible(false);
        if (isActivityInvalid()) {
            return;
        }
        if (isNetworkUnavailable()) {
            return;
        }
        // The observer is registered before the repository starts, so it is already listening when
        // the repository begins.
        AccelStateManager.getInstance().registerObserver(this.observer);
        ToolEntranceRepository.start(this.hostActivity);
    }
}
