/*
 * Grid list for search results that skips the base class's data handling: it has no observers,
 * loadGames returns null, and the refresh, page and empty-view hooks are empty, so results arrive
 * only through update(). It also uses HasTailAdapterWrapper in place of the load-more wrapper.
 */
package cn.valnetia.gamemaster.ui.tabgame;

import cn.valnetia.gamemaster.bean.DisplayGame;

import java.util.List;

public class FragmentSearchGameList extends FragmentGridGameList {

    @Override
    protected void registerObservers() {
    }

    /**
     * Same page-count formula as the base, but the adapter is wrapped in HasTailAdapterWrapper.
     */
    @Override
    protected void setupAdapter() {
        if (gameAdapter == null || recyclerView == null) {
            return;
        }
        int totalPages = 1;
        int pageSize = getPageSize();
        if (pageSize > 0) {
            totalPages = pageSize / getItemsPerPage() + 2;
        }
        adapterWrapper = new HasTailAdapterWrapper(gameAdapter, totalPages);
        adapterWrapper.setHasStableIds(true);
        recyclerView.setAdapter(adapterWrapper);
    }

    @Override
    void createAdapter(List<DisplayGame> gameList) {
        gameAdapter = new GameAdapter(getActivity(), getClass().getSimpleName(), getItemsPerPage(), gameList, getItemLayoutRes(), GameAdapter.ListType.SEARCH_GAME_LIST);
    }

    @Override
    List<DisplayGame> loadGames() {
        // Starts with a null list, which GameAdapter accepts.
        return null;
    }

    @Override
    GameAdapter.ListType getListType() {
        return GameAdapter.ListType.SEARCH_GAME_LIST;
    }

    @Override
    protected void unregisterObservers() {
    }

    @Override
    protected void refreshAdapterData() {
    }

    @Override
    protected void updateAdapterPage() {
    }

    /**
     * Empty, so the no-game panel never replaces the search list.
     */
    @Override
    protected void updateEmptyView() {
    }
}
