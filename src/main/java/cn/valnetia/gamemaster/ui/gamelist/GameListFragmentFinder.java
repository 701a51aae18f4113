package cn.valnetia.gamemaster.ui.gamelist;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.ui.tabgame.AllGameListPresenter;
import cn.valnetia.gamemaster.ui.tabgame.FragmentAllGameList;
import cn.valnetia.gamemaster.ui.tabgame.FragmentGameList;

/**
 * Finds the games tab's fragments through AllGameListPresenter, which holds the attached tab page
 * and the list pages by type.
 */
public class GameListFragmentFinder {

    /**
     * The games tab page, or null while none is attached.
     */
    @Nullable
    public static FragmentAllGameList findAllGameList() {
        Object view = AllGameListPresenter.getInstance().getView();
        return view instanceof FragmentAllGameList ? (FragmentAllGameList) view : null;
    }

    /**
     * The list page of the given type (AllGameListPresenter.TYPE_DOMESTIC / TYPE_OVERSEA).
     */
    @NonNull
    public static FragmentGameList findGameList(int type) {
        return AllGameListPresenter.getInstance().getGameList(type);
    }
}
