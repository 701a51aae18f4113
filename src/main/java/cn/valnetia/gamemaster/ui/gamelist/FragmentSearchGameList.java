/*
 * Grid list for search results that wraps its GameAdapter in a SearchGameAdapter. It turns off the
 * base data listener, empty view, reload and refresh steps, so the base flow never rebuilds these
 * games from loadGames.
 */
package cn.valnetia.gamemaster.ui.gamelist;

import cn.valnetia.gamemaster.bean.DisplayGame;
import cn.valnetia.gamemaster.ui.adapter.gamelist.GameAdapter;
import cn.valnetia.gamemaster.ui.adapter.gamelist.SearchGameAdapter;

import java.util.List;

public class FragmentSearchGameList extends FragmentGridGameList {

    @Override
    protected void setupAdapter() {
        if (gameAdapter != null && recyclerView != null) {
            int lastPosition = getSavedScrollPosition();
            // Same saved-position load count as the base setupAdapter, e.g. position 7 with 2
            // columns gives 7 / 2 + 2 = 5.
            int targetLoadCount = lastPosition > 0 ? lastPosition / getColumnCount() + 2 : 1;
            adapterWrapper
                    = new SearchGameAdapter(gameAdapter, targetLoadCount);
            adapterWrapper.setHasStableIds(true);
            recyclerView.setAdapter(adapterWrapper);
        }
    }
    
    /**
     * Only re-notifies the wrapper; it does not change the wrapper's games.
     */
    public void onDataUpdated() {
        if (adapterWrapper != null) {
            adapterWrapper.notifyDataSetChanged();
        }
    }
    
    @Override
    protected int getLayoutType() {
        return -1;
    }
    
    @Override
    void bindGames(List<DisplayGame> newDiyGames) {
        gameAdapter = new GameAdapter(getActivity(), getClass().getSimpleName(), getColumnCount(), newDiyGames, getSpacing(), GameAdapter.GameListType
                .SEARCH_GAME_LIST);
    }
    
    @Override
    GameAdapter.GameListType getListType() {
        return GameAdapter.GameListType.SEARCH_GAME_LIST;
    }
    
    @Override
    List<DisplayGame> loadGames() {
        // Returns null, which onCreateView passes to bindGames and on into the GameAdapter.
        return null;
    }
    
    @Override
    protected void updateEmptyView() {
        // do nothing
    }
    
    @Override
    protected void registerDataListener() {
    }
    
    @Override
    protected void unregisterDataListener() {
    }
    
    @Override
    protected void reloadList() {
    }
    
    @Override
    protected void refreshList() {
    }
}
