/*
 * Shows one category's games in a vertical list that grows a page at a time. The first page is
 * requested when the view is created and later pages when the endless scroll listener asks; each
 * page is appended to the shared games list, which the adapter reads directly. A loading flag lets
 * only one request run at a time. Taps come back through the switch-listener methods, which start
 * the tapped game under the source app id from the arguments.
 */
package com.vallavan.lib.minigame;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelnefen.game.base.bean.GameExtendInfo;
import com.pelnefen.game.base.http.HttpCallbackDecode;
import com.pelnefen.game.base.view.recycleview.EndlessRecyclerViewScrollListener;
import com.vallavan.lib.leto.Leto;
import com.vallavan.lib.leto.LetoScene;
import com.vallavan.lib.minigame.bean.GameInfo;
import com.vallavan.lib.minigame.util.ApiUtil;

import java.util.ArrayList;
import java.util.List;

/** The games of one category (of a category group), a page at a time; a tap starts a game. */
public class CustomGameListFragment extends Fragment implements IGameSwitchListener {

    /**
     * Owned by the fragment and handed by reference to the adapter, so appending here and then
     * notifying is how new rows appear.
     */
    private final List<GameInfo> games = new ArrayList<>();
    private GameListAdapter adapter;
    private boolean loading;

    /**
     * Only type, category id, source app id and page size go into the arguments; these are the
     * keys read back in onCreateView, load and onJump.
     */
    public static CustomGameListFragment newInstance(int type, int groupId, int categoryId, String title, String orientation,
                                                     String srcAppId, String srcAppPath, int pageSize, int compact) {
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putInt("category_id", categoryId);
        args.putString("src_app_id", srcAppId);
        args.putInt("page_size", pageSize);
        CustomGameListFragment fragment = new CustomGameListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView list = new RecyclerView(getContext());
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        list.setLayoutManager(layoutManager);
        adapter = new GameListAdapter(getContext(), games, getArguments().getInt("type"), this);
        list.setAdapter(adapter);
        list.addOnScrollListener(new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                load(page);
            }
        });
        // Page 0 is asked for at once so the list has rows before any scrolling.
        load(0);
        return list;
    }

    private void load(int page) {
        // A call made while a request is in flight returns at once, so two requests never overlap.
        if (loading) {
            return;
        }
        loading = true;
        ApiUtil.getCategoryGames(getContext(), getArguments().getInt("category_id"), page, getArguments().getInt("page_size"),
                new HttpCallbackDecode<List<GameInfo>>(getContext(), null) {
                    @Override
                    public void onDataSuccess(List<GameInfo> data) {
                        // A null page adds nothing; the loading flag is still cleared in onFinish.
                        if (data != null) {
                            games.addAll(data);
                            adapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        loading = false;
                    }
                });
    }

    /**
     * Passes the extend info, such as a tapped item's position, along with the jump.
     */
    @Override
    public void onJump(GameInfo gameInfo, GameExtendInfo extendInfo) {
        Leto.getInstance().jumpMiniGameWithAppId(getContext(), getArguments().getString("src_app_id"), String.valueOf(gameInfo.getId()),
                LetoScene.CATEGORY_LIST, extendInfo);
    }

    /**
     * This long form jumps by game id alone; none of the other fields reach the call.
     */
    @Override
    public void onJump(String logo, String name, int id, String url, String appId, String path, int playNum, String desc, int grade,
                       int redirectType, String orientation, String imagesUrl, String categoriesName, String originId,
                       int minAppVersion, String extra) {
        Leto.getInstance().jumpMiniGameWithAppId(getContext(), getArguments().getString("src_app_id"), String.valueOf(id),
                LetoScene.CATEGORY_LIST);
    }
}
