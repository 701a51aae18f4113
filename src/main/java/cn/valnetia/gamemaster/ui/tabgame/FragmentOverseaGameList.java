/*
 * Grid game list tagged OVERSEA_GAME_LIST, whose data is the region lookup called with true.
 */
package cn.valnetia.gamemaster.ui.tabgame;

import cn.valnetia.gamemaster.bean.DisplayGame;
import cn.valnetia.gamemaster.data.DisplayGameListManager;

import java.util.List;

public class FragmentOverseaGameList extends FragmentGridGameList {

    @Override
    void createAdapter(List<DisplayGame> list) {
        // The class simple name is the adapter's source name, the same string the base uses to
        // clean up download tasks.
        gameAdapter = new GameAdapter(getActivity(), getClass().getSimpleName(), getItemsPerPage(), list, getItemLayoutRes(), GameAdapter.ListType.OVERSEA_GAME_LIST);
    }

    @Override
    public List<DisplayGame> loadGames() {
        return DisplayGameListManager.getInstance().getGamesByRegion(true);
    }

    @Override
    GameAdapter.ListType getListType() {
        return GameAdapter.ListType.OVERSEA_GAME_LIST;
    }
}
