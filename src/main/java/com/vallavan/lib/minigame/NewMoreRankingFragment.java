/*
 * Shows a ranking of games: the first three entries passed in the arguments fill three podium
 * views, and the rest feed a vertical list through GameListAdapter. newInstance packs the
 * arguments, and onCreateView inflates the views and then runs bindArguments. bindArguments needs
 * the views to exist, because it fills the podium and the list and then notifies the optional
 * RankListReadyListener. The fragment acts as the switch and index listener for the podium views
 * and the adapter, and it starts games through Leto when asked to jump. A callback must be set
 * through setCallback before onCreateView runs, or it is not notified.
 */
package com.vallavan.lib.minigame;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.vallavan.lib.leto.Leto;
import com.vallavan.lib.leto.LetoScene;
import com.vallavan.lib.minigame.bean.GameInfo;
import com.vallavan.lib.minigame.view.RankListReadyListener;
import com.vallavan.lib.minigame.view.RankTopGame;
import com.vallavan.lib.minigame.view.dialog.CustomDialog;
import com.vallavan.lib.minigame.view.holder.IndexListener;
import com.pelnefen.game.base.bean.GameExtendInfo;
import com.pelnefen.game.base.bean.GameModel;
import com.pelnefen.game.base.listener.IJumpListener;
import com.pelnefen.game.base.listener.JumpError;
import com.pelnefen.game.base.login.LoginManager;
import com.pelnefen.game.base.util.BaseAppUtil;
import com.pelnefen.game.base.util.DensityUtil;
import com.pelnefen.game.base.util.GameUtil;
import com.pelnefen.game.base.util.MResource;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NewMoreRankingFragment extends Fragment implements IGameSwitchListener, IndexListener {
    RecyclerView recyclerView;
    View rootView;
    RankTopGame topOneView;
    RankTopGame topTwoView;
    RankTopGame topThreeView;
    GameExtendInfo gameExtendInfo;
    RankListReadyListener callback;
    // -3 是最近玩过 -12 是排行榜
    private int type = -12;
    /**
     * Read from the arguments in bindArguments, then used as the source app when jumping to a
     * game.
     */
    private String srcAppId, srcAppPath, appOrientation;
    private boolean fixed;
    private int offset = 0, pageSize = 10;
    private boolean canLoadMore = true;
    private boolean isLoading = false;
    // 总排行榜
    private List<GameInfo> games = new ArrayList<>();
    private GameListAdapter adapter;
    /**
     * Stay at -1 unless the arguments carry "tid" and "lid".
     */
    private int topicId = -1, listId = -1;

    /**
     * The class_type value is stored under "type", but bindArguments sets type to -12 whatever the
     * argument holds. newInstance does not put the source app keys, so bindArguments reads them as
     * null unless other code adds them.
     */
    public static NewMoreRankingFragment newInstance(int class_type, int t_id, int l_id, boolean iFixed,
                                                     GameExtendInfo gameExtendInfo, ArrayList<GameInfo> model) {
        NewMoreRankingFragment fragment = new NewMoreRankingFragment();
        Bundle args = new Bundle();
        args.putInt("type", class_type);
        args.putInt("tid", t_id);
        args.putInt("lid", l_id);
        args.putSerializable("game_extend_info", gameExtendInfo);
        if (model != null) {
            args.putSerializable("model", model);
        }
        args.putBoolean("isFixed", iFixed);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(MResource.getIdByName(getActivity(), "R.layout.leto_mgc_new_more_rank_fragment"), container, false);
        recyclerView = rootView.findViewById(MResource.getIdByName(getActivity(), "R.id.recyclerView"));
        topOneView = rootView.findViewById(MResource.getIdByName(getActivity(), "R.id.top_1"));
        topTwoView = rootView.findViewById(MResource.getIdByName(getActivity(), "R.id.top_2"));
        topThreeView = rootView.findViewById(MResource.getIdByName(getActivity(), "R.id.top_3"));
        // Must run after the podium views and recyclerView are found, because it calls setGame on
        // them and attaches the adapter.
        bindArguments();
        // The podium slots take the ranking positions 0, 1 and 2.
        topOneView.setPosition(0);
        topTwoView.setPosition(1);
        topThreeView.setPosition(2);
        topOneView.setGameExtendInfo(gameExtendInfo);
        topTwoView.setGameExtendInfo(gameExtendInfo);
        topThreeView.setGameExtendInfo(gameExtendInfo);
        topOneView.setGameSwitchListener(this);
        topTwoView.setGameSwitchListener(this);
        topThreeView.setGameSwitchListener(this);
        return rootView;
    }


    private void bindArguments() {
        Bundle args = getArguments();
        if (args != null) {
            // The ranking mode is forced here and does not come from the "type" argument.
            type = -12;
            gameExtendInfo = (GameExtendInfo) args.getSerializable("game_extend_info");
            Serializable model = args.getSerializable("model");
            if (model != null) {
                games.clear();
                List<GameInfo> gameInfos = (List<GameInfo>) model;
                // With three or more games, the first three go on the podium and the rest from
                // index 3 go into the list, so 10 games give 3 podium entries and 7 rows. Two or
                // one games leave the unused podium slots as null, and an empty list leaves the
                // podium untouched.
                if (gameInfos.size()>=3){
                   topOneView.setGame(gameInfos.get(0));
                   topTwoView.setGame(gameInfos.get(1));
                   topThreeView.setGame(gameInfos.get(2));
                   if (gameInfos.size()>3){
                       // subList is a view onto gameInfos; addAll copies its elements into games.
                       List<GameInfo> showGame =  gameInfos.subList(3, gameInfos.size());
                       games.addAll(showGame);
                   }
                   // Only in the three-or-more case is the root width set to the device width
                   // minus 10dp; the layout params exist only if the inflater was given a parent.
                   ViewGroup.LayoutParams layoutParams = rootView.getLayoutParams();
                    if (layoutParams != null) {
                        int width = BaseAppUtil.getDeviceWidth(getActivity()) - DensityUtil.dip2px(getActivity(), 10);
                        layoutParams.width = width;
                        rootView.setLayoutParams(layoutParams);
                    }
                }else if (gameInfos.size()==2){
                    topOneView.setGame(gameInfos.get(0));
                    topTwoView.setGame(gameInfos.get(1));
                    topThreeView.setGame(null);
                }else if (gameInfos.size()==1){
                    topOneView.setGame(gameInfos.get(0));
                    topTwoView.setGame(null);
                    topThreeView.setGame(null);
                }
            }
            topicId = args.getInt("tid", -1);
            listId = args.getInt("lid", -1);
            srcAppId = args.getString("src_app_id");
            srcAppPath = args.getString("src_app_path");
            appOrientation = args.getString("app_orientation");
            fixed = args.getBoolean("isFixed");

        }
        // The adapter holds the same games list, so later removals in onIndexChanged show up after
        // notifyDataSetChanged.
        adapter = new GameListAdapter(getActivity(),this.games,type, this);
        adapter.setIndexListener(this);
        recyclerView.setAdapter(adapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.requestLayout();
        // Only a callback already set through setCallback at this point is notified.
        if (callback != null) {
            callback.onRankListReady();
        }
    }


    @Override
    public void onJump(String appId, String appPath, int displayType, String gameApiUrl, String apkName,
                       String appTitle, int is_cps, String splash_pic, int is_kp_ad, int showIndex, String appIcon,
                       String gameDesc, String cpsId, String ext, int isRecommend, String landscape) {
        LetoScene letoScene = type == -3 ? LetoScene.PLAYED_LIST : LetoScene.FAVORITE;
        GameModel m = new GameModel();
        m.setId(Integer.parseInt(appId));
        m.setIs_collect(displayType);
        m.setApkpackagename(apkName);
        m.setPackageurl(gameApiUrl);
        m.setName(appTitle);
        m.setIs_cps(is_cps);
        m.setSplash_pic(splash_pic);
        m.setIs_kp_ad(is_kp_ad);
        m.setIs_more(showIndex);
        m.setIcon(appIcon);
        m.setShare_msg(cpsId);
        m.setShare_url(gameDesc);
        m.setClassify(isRecommend);
        m.setDeviceOrientation(landscape);

        // The download, launch and error callbacks are left empty, so this fragment does not react
        // to the result of the jump.
        Leto.getInstance().jumpGameWithGameInfo(getActivity(), srcAppId, srcAppPath, m, letoScene, new IJumpListener() {
            @Override
            public void onDownloaded(String appId) {

            }

            @Override
            public void onLaunched() {

            }

            @Override
            public void onError(JumpError error, String desc) {

            }
        });
    }


    @Override
    public void onJump(GameInfo gameInfo, GameExtendInfo gameExtendInfo) {
        Leto.getInstance().jumpMiniGameWithAppId(getActivity(), srcAppId, String.valueOf
                (gameInfo.getId()), LetoScene.GAMECENTER, gameExtendInfo);
    }

    @Override
    public void onIndexChanged(int index) {
        if (type == -2) {
            new CustomDialog().showUnFavoriteDialog(getActivity(), new CustomDialog.UnfavoriteCallback() {
                @Override
                public void onConfirm() {
                    if (games != null && games.size() > 0 && index < games.size()) {
                        games.remove(index);
                        adapter.notifyDataSetChanged();
                        String userId = LoginManager.getUserId(getContext());
                        GameUtil.saveGameList(getContext(), userId, type, new Gson().toJson(games));
                    }
                }

                @Override
                public void onCancel() {
                }
            });
        }
    }

    /**
     * Has to be called before onCreateView, because bindArguments checks the callback only once.
     */
    public void setCallback(RankListReadyListener c) {
        callback = c;
    }

}
