/*
 * Shows the user's own games in a linear list. The list is backed directly by MyGameAdapter rather
 * than the base paging wrapper, so getCurrentGames, refreshList and the add and remove hooks all
 * work on that adapter, and no scroll paging is installed. A manage button toggles an edit mode
 * that the adapter reads through its listener, and the manage bar's background follows whether any
 * games are listed. Visibility changes are passed on to the all-games fragment and may show a
 * positioned tip dialog or clear the download-failed notification flag.
 */
package cn.valnetia.gamemaster.ui.gamelist;

import android.app.Activity;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.bean.DisplayGame;
import cn.valnetia.gamemaster.data.ConfigManager;
import cn.valnetia.gamemaster.data.DisplayGameListManager;
import cn.valnetia.gamemaster.dialog.TipDialogHelper;
import cn.valnetia.gamemaster.ui.adapter.gamelist.GameAdapter;
import cn.valnetia.gamemaster.ui.adapter.gamelist.MyGameAdapter;
import cn.valnetia.gamemaster.ui.uiutils.ScreenUtils;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;
import cn.valnetia.gamemaster.ui.view.GameItemDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的游戏列表
 */
public class FragmentMyGameList extends FragmentLinearGameList {
    
    /**
     * Created in bindGames and attached directly in setupAdapter.
     */
    private MyGameAdapter myAdapter;
    private View manageLayout;
    private TextView manageButton;
    /**
     * Read by the adapter through isEditModeEnabled; changed only through setEditMode.
     */
    private boolean editMode;
    
    @Override
    void bindGames(List<DisplayGame> newDiyGames) {
        myAdapter = new MyGameAdapter(getActivity(), getClass().getSimpleName(), newDiyGames, getSpacing());
        myAdapter.setListener(new MyGameAdapter.AdapterListener() {
            @Override
            public void onUpdateBackground() {
                updateBackground();
            }
            
            @Override
            public boolean isEditModeEnabled() {
                return isEditMode();
            }
        });
    }
    
    @Override
    protected void setupAdapter() {
        // Attaches the adapter with no wrapper and no saved-position load count.
        recyclerView.setAdapter(myAdapter);
    }
    
    @Override
    public List<DisplayGame> loadGames() {
        List<DisplayGame> rawList = DisplayGameListManager.getInstance().getDisplayList();
        // Copied into a new list, so the adapter does not hold the manager's list object.
        return new ArrayList<>(rawList);
    }
    
    @Override
    protected void onViewReady(View rootView) {
        manageLayout = rootView.findViewById(R.id.my_game_manage_layout);
        manageLayout.setVisibility(View.VISIBLE);
        manageButton = (TextView) rootView.findViewById(R.id.my_game_manage_button);
        manageButton.setOnClickListener(new ManageButtonClickListener());
        // Relies on myAdapter, which bindGames creates during initViews before this hook runs.
        updateBackground();
    }
    
    @Override
    public void onFragmentShown() {
        // Showing the fragment leaves edit mode.
        setEditMode(false);
    }
    
    @Override
    GameAdapter.GameListType getListType() {
        return GameAdapter.GameListType.MY_GAME_LIST;
    }
    
    @Override
    protected List<DisplayGame> getCurrentGames() {
        if (myAdapter == null) {
            return new ArrayList<>();
        } else {
            return myAdapter.getGames();
        }
    }
    
    @Override
    protected void reloadList() {
        // Reloading and refreshing do the same thing here: load a fresh copy of the display list.
        refreshList();
    }
    
    @Override
    protected void refreshList() {
        if (myAdapter != null) {
            myAdapter.setGames(loadGames());
            updateBackground();
        }
        updateEmptyView();
    }
    
    @Override
    public void onGameAdded(DisplayGame game) {
        if (myAdapter != null) {
            myAdapter.addGame(game);
            updateEmptyView();
        }
    }
    
    private void updateBackground() {
        if (!isAdded()) {
            return;
        }
        FragmentActivity context = getActivity();
        Resources resources = getResources();
        if (context == null || resources == null) {
            return;
        }
        // The background colour depends on whether the adapter holds zero games.
        int bgRes = myAdapter.getGameCount() == 0 ? R.color.game_list_download_bg : R.color.games_fragment_bg;
        manageLayout.setBackgroundColor(ContextCompat.getColor(context, bgRes));
    }
    
    public void refreshEmptyView() {
        updateEmptyView();
    }
    
    @Override
    public void onGameRemoved(DisplayGame game) {
        if (myAdapter != null) {
            myAdapter.removeGame(game);
            updateEmptyView();
        }
    }
    
    @Override
    void addDecoration(@NonNull RecyclerView recyclerView) {
        // Item type and the last-item test come from myAdapter; isLastPosition is true when
        // position + 1 equals the item count, e.g. position 4 of 5 items.
        recyclerView.addItemDecoration(new GameItemDecoration(getActivity(), 0, 3, getResources()
                .getColor(R.color.user_div),
                0.24f,
                new GameItemDecoration.DecorationCallback() {
                    @Override
                    public int getItemType(int position) {
                        return myAdapter.getItemViewType(position);
                    }
                    
                    @Override
                    public boolean isLastPosition(int position) {
                        return myAdapter.getItemCount() == position + 1;
                    }
                }));
    }
    
    /**
     * No scroll paging here; the adapter is given the whole list at once.
     */
    @Override
    protected void setupScrollListener() {
    }
    
    private void setEditMode(boolean value) {
        // Returns when detached, since getString needs a context, or when the mode is unchanged.
        // notifyDataSetChanged makes the items rebind and read the new mode.
        if (!isAdded() || editMode == value) {
            return;
        }
        String buttonText = value ? getString(R.string.text_my_game_complete) : getString
                (R.string.text_my_game_manage);
        editMode = value;
        manageButton.setText(buttonText);
        myAdapter.notifyDataSetChanged();
    }
    
    public void refreshAdapter() {
        if (myAdapter != null) {
            myAdapter.notifyDataSetChanged();
        }
    }
    
    public void toggleEditMode() {
        setEditMode(!editMode);
    }
    
    private boolean isEditMode() {
        return editMode;
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Tells the all-games fragment on each resume whether this page is user-visible.
        notifyListVisibility(isUserVisible());
    }
    
    @Override
    public void setUserVisibleHint(boolean menuVisible) {
        super.setUserVisibleHint(menuVisible);
        notifyListVisibility(menuVisible);
        showTip();
        checkTipDismissed(menuVisible);
    }
    
    private void checkTipDismissed(boolean menuVisible) {
        // Clears the download-failed notification flag only when this page becomes visible and
        // GameListHelper reports the my-games list active.
        boolean isConditionSatisfied = menuVisible && GameListHelper.isMyGameListActive();
        if (!isConditionSatisfied) {
            return;
        }
        ConfigManager.getInstance().setHasDownloadFailedNotification(false);
    }
    
    public void showTip() {
        if (!canShowTip()) {
            return;
        }
        final Activity activity = getActivity();
        if (UiUtils.isActivityUnavailable(activity)) {
            return;
        }
        // Posted so the position is read after layout, and canShowTip is checked again because
        // things may change before the runnable runs. The tip's offset is the bar's window y minus
        // the status bar height, e.g. 300 - 75 = 225.
        manageLayout.post(new Runnable() {
            @Override
            public void run() {
                if (!canShowTip()) {
                    return;
                }
                int[] locations = new int[2];
                manageLayout.getLocationInWindow(locations);
                int y = locations[1];
                int statusBarHeight = ScreenUtils.getStatusBarHeight(activity.getApplicationContext());
                TipDialogHelper.show(activity, y - statusBarHeight);
            }
        });
    }
    
    private boolean canShowTip() {
        // All must hold: the config bit is not set, the my-games list is active, this page is
        // user-visible, and the manage bar exists and is visible.
        boolean isConditionSatisfied = !ConfigManager.getInstance().isBit47Set()
                && GameListHelper.isMyGameListActive()
                && isUserVisible();
        if (!isConditionSatisfied || manageLayout == null) {
            return false;
        }
        return manageLayout.getVisibility() == View.VISIBLE;
    }
    
    private void notifyListVisibility(boolean visible) {
        FragmentAllGameList fragmentAllGameList = GameListHelper.getAllGameListFragment();
        if (fragmentAllGameList == null) {
            return;
        }
        fragmentAllGameList.handleUserVisibility(visible);
    }
    
    public boolean isUserVisible() {
        return getUserVisibleHint();
    }
    
    public void scrollToTop() {
        if (recyclerView != null) {
            recyclerView.smoothScrollToPosition(0);
        }
    }
    
    @Override
    protected int getLayoutType() {
        // Passed to GameListHelper.onFragmentDestroyed by the base onDestroy.
        return 2;
    }
    
    /**
     * Each tap flips edit mode.
     */
    private class ManageButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            toggleEditMode();
        }
    }
}
