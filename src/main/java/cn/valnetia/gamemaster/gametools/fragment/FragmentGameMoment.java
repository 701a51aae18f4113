/*
 * Shows the game-moment tool page: a switch button that opens or closes the game-moment float
 * window, and a two-tab pager listing recorded videos and cut clips. Opening the window goes
 * through ScreenRecordPermissionChain and only shows the window once every step succeeds. Each
 * list page is a RecordListFragment that reloads its folder from disk. A page reloads when it
 * starts and whenever GameMomentsEventHub notifies it, and it listens only between onStart and
 * onStop. onRefresh on this page goes through the same hub, so pulling to refresh reaches every
 * started list.
 */
package cn.valnetia.gamemaster.gametools.fragment;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.floatwindow.FloatWindowManager;
import cn.valnetia.gamemaster.gametools.data.ScreenRecordItem;
import cn.valnetia.gamemaster.gametools.plugin.gamemoments.GameMomentRecorder;
import cn.valnetia.gamemaster.gametools.plugin.gamemoments.GameMomentsEventHub;
import cn.valnetia.gamemaster.gametools.plugin.gamemoments.MomentObserverManager;
import cn.valnetia.gamemaster.gametools.plugin.gamemoments.ScreenRecordPermissionChain;
import cn.valnetia.gamemaster.gametools.plugin.gamemoments.adapter.GameMomentPagerAdapter;
import cn.valnetia.gamemaster.gametools.plugin.gamemoments.adapter.ScreenRecordListAdapter;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;

import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * "游戏时刻" 工具页面：开关录屏悬浮窗，列出录制的视频和剪出的片段
 */
public class FragmentGameMoment extends FragmentToolBase {

    /**
     * These indexes serve as keys in the page SparseArray, as tab positions, and as the values
     * selectTab expects.
     */
    private static final int TAB_RECORDS = 0;
    private static final int TAB_CLIPS = 1;

    private TextView switchButton;
    private ViewPager viewPager;

    @Override
    protected void onPreInit() {
    }

    @Override
    protected int getEmptyViewId() {
        return R.id.empty_view;
    }

    @Override
    protected int getTitleBarId() {
        return R.id.title_bar;
    }

    @Override
    protected String getToolKey() {
        return "game_time";
    }

    @Override
    protected View createView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container) {
        return inflater.inflate(R.layout.fragment_game_moment, container, false);
    }

    @Override
    protected void initViews() {
        bindTitleBar();
        bindEmptyView();
        switchButton = rootView.findViewById(R.id.game_moment_switch);
        switchButton.setOnClickListener(v -> onSwitchClick());
        viewPager = rootView.findViewById(R.id.game_moment_pager);
        // Both pages use the same fragment class; the boolean picks the folder, with false for
        // recorded videos and true for cut clips.
        SparseArray<Fragment> pages = new SparseArray<>();
        pages.put(TAB_RECORDS, RecordListFragment.newInstance(false));
        pages.put(TAB_CLIPS, RecordListFragment.newInstance(true));
        // With this behaviour flag only the visible page is resumed, and other attached pages are
        // held no higher than started.
        viewPager.setAdapter(new GameMomentPagerAdapter(getChildFragmentManager(), pages,
                FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT));
        TabLayout tabLayout = rootView.findViewById(R.id.game_moment_tabs);
        // setupWithViewPager rebuilds the tabs from the adapter, so the tab texts are set
        // afterwards. getTabAt returns null if fewer tabs were created, hence the checks.
        tabLayout.setupWithViewPager(viewPager);
        TabLayout.Tab recordsTab = tabLayout.getTabAt(TAB_RECORDS);
        if (recordsTab != null) {
            recordsTab.setText(R.string.game_moment_tab_records);
        }
        TabLayout.Tab clipsTab = tabLayout.getTabAt(TAB_CLIPS);
        if (clipsTab != null) {
            clipsTab.setText(R.string.game_moment_tab_clips);
        }
    }

    @Override
    protected void initDataAfterViews() {
        resolveToolEntrance();
        applyToolName();
        // The label must match the float window state before the user can press the button.
        updateSwitchButton();
    }

    @Override
    protected void onRefresh() {
        // Notifying the hub makes every registered, started list page reread its folder.
        setEmptyVisible(false);
        GameMomentsEventHub.getInstance().notifyObservers();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The float window state is read again on each resume, not carried over from the last
        // label set.
        updateSwitchButton();
    }

    public void selectTab(int index) {
        // Before initViews runs the pager is null, so a call made that early is ignored.
        if (viewPager != null) {
            viewPager.setCurrentItem(index);
        }
    }

    private void updateSwitchButton() {
        // Shows "close" while the window is showing and "open" otherwise. It needs switchButton,
        // so it must only run after initViews.
        switchButton.setText(FloatWindowManager.getInstance().isGameMomentShowing() ? R.string.close : R.string.open);
    }

    /**
     * Opening runs the permission chain (storage, memory, overlay, screen capture) first; closing
     * stops any recording and releases the capture.
     */
    private void onSwitchClick() {
        FragmentActivity activity = getActivity();
        // If the activity is finishing or detached, neither the window nor the permission flow is
        // touched.
        if (UiUtils.isActivityGone(activity)) {
            return;
        }
        FloatWindowManager manager = FloatWindowManager.getInstance();
        if (manager.isGameMomentShowing()) {
            // Closing removes the window, then resets the capture, marks the chain disabled, and
            // only then tells observers the feature is off.
            manager.dismissGameMomentView(activity);
            ScreenRecordPermissionChain.getInstance().resetScreenRecord();
            ScreenRecordPermissionChain.getInstance().setEnabled(false);
            MomentObserverManager.getInstance().notifyObservers(false);
            updateSwitchButton();
            return;
        }
        // The chain runs asynchronously and reports back through this callback; nothing is shown
        // until it reports success.
        ScreenRecordPermissionChain.getInstance().start(activity, (success, message) -> {
            // A failed step has already told the user (or sent them to the settings page).
            if (!success) {
                return;
            }
            // The window is added with the application context rather than the activity that
            // started the chain.
            manager.showGameMomentView(activity.getApplicationContext());
            ScreenRecordPermissionChain.getInstance().setEnabled(true);
            MomentObserverManager.getInstance().notifyObservers(true);
            updateSwitchButton();
        });
    }

    /**
     * One tab: the recorded videos, or the clips cut from them, newest first.
     */
    public static class RecordListFragment extends Fragment implements GameMomentsEventHub.GameMomentsListener {
        /**
         * Argument key for the clips flag; storing it in the arguments lets it survive when the
         * system recreates the fragment.
         */
        private static final String ARG_CLIPS = "clips";

        /**
         * The adapter is built over this list. Each reload hands refreshData a freshly built list.
         */
        private final List<ScreenRecordItem> items = new ArrayList<>();
        @Nullable
        private ScreenRecordListAdapter adapter;

        static RecordListFragment newInstance(boolean clips) {
            RecordListFragment fragment = new RecordListFragment();
            Bundle args = new Bundle();
            args.putBoolean(ARG_CLIPS, clips);
            fragment.setArguments(args);
            return fragment;
        }

        @Nullable
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            // The list view is built in code with a vertical layout. The adapter gets
            // onMomentsChanged as its callback so it can trigger a reload itself.
            RecyclerView recyclerView = new RecyclerView(inflater.getContext());
            recyclerView.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
            adapter = new ScreenRecordListAdapter(items, this::onMomentsChanged);
            recyclerView.setAdapter(adapter);
            return recyclerView;
        }

        @Override
        public void onStart() {
            super.onStart();
            // The page registers for hub events only while started, and reloads at once so it does
            // not show stale contents.
            GameMomentsEventHub.getInstance().registerObserver(this);
            onMomentsChanged();
        }

        @Override
        public void onStop() {
            super.onStop();
            GameMomentsEventHub.getInstance().unregisterObserver(this);
        }

        @Override
        public void onMomentsChanged() {
            // adapter is null until onCreateView runs, so events that arrive before the view
            // exists are ignored.
            if (adapter != null) {
                adapter.refreshData(loadItems());
            }
        }

        private List<ScreenRecordItem> loadItems() {
            // If the arguments are missing, the page falls back to the recorded-videos folder.
            boolean clips = getArguments() != null && getArguments().getBoolean(ARG_CLIPS);
            File dir = clips ? GameMomentRecorder.getCutVideoDir() : GameMomentRecorder.getRecordDir();
            List<ScreenRecordItem> result = new ArrayList<>();
            // Only files with the recorder's video suffix are listed. listFiles returns null when
            // the folder is missing or unreadable, which gives an empty list.
            File[] files = dir == null ? null : dir.listFiles((d, name) -> name.endsWith(GameMomentRecorder.VIDEO_SUFFIX));
            if (files == null) {
                return result;
            }
            List<File> sorted = new ArrayList<>(Arrays.asList(files));
            // Sorts newest first by comparing b to a; for example, files modified at 100 and 200
            // end up with 200 first.
            Collections.sort(sorted, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
            for (File file : sorted) {
                result.add(new ScreenRecordItem(file));
            }
            return result;
        }
    }
}
