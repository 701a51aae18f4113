/*
 * Grid list of the games DisplayGameListManager returns for getGamesByForeign(true), shown through
 * a plain GameAdapter tagged OVERSEA_GAME_LIST.
 */
package cn.valnetia.gamemaster.ui.gamelist;

import cn.valnetia.gamemaster.bean.DisplayGame;
import cn.valnetia.gamemaster.data.DisplayGameListManager;
import cn.valnetia.gamemaster.ui.adapter.gamelist.GameAdapter;

import java.util.List;

public class FragmentOverseaGameList extends FragmentGridGameList {
    
    @Override
    void bindGames(List<DisplayGame> newDiyGames) {
        gameAdapter = new GameAdapter(getActivity(), getClass().getSimpleName(), getColumnCount(), newDiyGames, getSpacing(), GameAdapter.GameListType
                .OVERSEA_GAME_LIST);
    }
    
    @Override
    public List<DisplayGame> loadGames() {
        return DisplayGameListManager.getInstance().getGamesByForeign(true);
    }
    
    @Override
    GameAdapter.GameListType getListType() {
        return GameAdapter.GameListType.OVERSEA_GAME_LIST;
    }
    
    @Override
    protected int getLayoutType() {
        // Layout type reported to GameListHelper when the fragment is destroyed.
        return 1;
    }
}
