/*
 * Supplies the grid list page for domestic games. It loads the manager's games with the foreign
 * flag false and builds a GameAdapter tagged DOMESTIC_GAME_LIST.
 */
package cn.valnetia.gamemaster.ui.gamelist;

import cn.valnetia.gamemaster.bean.DisplayGame;
import cn.valnetia.gamemaster.data.DisplayGameListManager;
import cn.valnetia.gamemaster.ui.adapter.gamelist.GameAdapter;

import java.util.List;

public class FragmentDomesticGameList extends FragmentGridGameList {
    @Override
    void createAdapter(List<DisplayGame> games) {
        // The adapter gets this class's simple name, the list view and the base class's item
        // listener.
        adapter = new GameAdapter(getActivity(), getClass().getSimpleName(), getListView(), games, getItemListener(), GameAdapter.GameListType.DOMESTIC_GAME_LIST);
    }

    @Override
    public List<DisplayGame> loadGames() {
        return DisplayGameListManager.getInstance().getGamesByForeign(false);
    }

    @Override
    GameAdapter.GameListType getListType() {
        return GameAdapter.GameListType.DOMESTIC_GAME_LIST;
    }

    @Override
    protected int getColumnCount() {
        return 0;
    }
}
