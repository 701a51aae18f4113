/*
 * Grid game list limited to domestic games: loadGames asks DisplayGameListManager for games with
 * the region flag false, and createAdapter wraps them in a DOMESTIC_GAME_LIST GameAdapter keyed by
 * this class's simple name, using the parent's page size and item layout.
 */
package cn.valnetia.gamemaster.ui.tabgame;

import cn.valnetia.gamemaster.bean.DisplayGame;
import cn.valnetia.gamemaster.data.DisplayGameListManager;

import java.util.List;

/**
 * 显示国内游戏的列表（某页）
 */
public class FragmentDomesticGameList extends FragmentGridGameList {

    @Override
    void createAdapter(List<DisplayGame> allGames) {
        gameAdapter = new GameAdapter(
                getActivity(), this.getClass().getSimpleName(), getItemsPerPage(),
                allGames, getItemLayoutRes(), GameAdapter.ListType.DOMESTIC_GAME_LIST
        );
    }

    @Override
    public List<DisplayGame> loadGames() {
        return DisplayGameListManager.getInstance().getGamesByRegion(false);
    }

    @Override
    GameAdapter.ListType getListType() {
        return GameAdapter.ListType.DOMESTIC_GAME_LIST;
    }
}
