/*
 * Copies game data between the model used to start a game and the list and game-center shapes,
 * reads a saved game list from local storage, and sends the search and search-word GET requests.
 * The converters copy fields one by one and rename a few of them along the way. Both request
 * methods follow the same steps. They serialize a request bean to JSON, turn it into a query
 * string with JsonUtil.getMapParams, and set up the caller's callback with its loading dialog off.
 * They then send the request uncached and tagged with the context. Any exception thrown before the
 * request is sent is reported to the callback as UNKNOW_EXCEPTION.
 */
package com.vallavan.lib.minigame.util;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.kymjs.rxvolley.RxVolley;
import com.vallavan.lib.leto.utils.JsonUtil;
import com.vallavan.lib.minigame.bean.SearchGameRequestBean;
import com.vallavan.lib.minigame.bean.VersionInfoBean;
import com.vallavan.lib.minigame.bean.GameInfo;
import com.vallavan.lib.minigame.bean.GameCenterBean;
import com.pelnefen.game.base.bean.GameModel;
import com.pelnefen.game.base.bean.LetoError;
import com.pelnefen.game.base.http.HttpCallbackDecode;
import com.pelnefen.game.base.http.SdkApi;
import com.pelnefen.game.base.util.GameUtil;
import com.pelnefen.game.base.util.MResource;
import com.pelnefen.game.cgc.bean.GameCenterData_Game;

import java.util.ArrayList;
import java.util.List;

public class GameDataUtil {

    /**
     * Returns null when nothing is stored under the key or the stored text is not valid JSON for
     * GameCenterBean.
     */
    public static GameCenterBean loadMoreGameList(Context context, int type) {
        GameCenterBean gameCenterBean = null;
        String json = GameUtil.loadStringFromFile(context, "MORE_MINI_GAME_LIST");
        // Type 0 keeps the base key, and any other type reads its own entry, so type 3 reads
        // "MORE_MINI_GAME_LIST_3".
        if (type != 0) {
            json = GameUtil.loadStringFromFile(context, "MORE_MINI_GAME_LIST" + "_" + type);
        }
        if(!TextUtils.isEmpty(json)) {
            try {
                // A JsonSyntaxException is printed and swallowed, leaving the result null.
                gameCenterBean = new Gson().fromJson(json, new TypeToken<GameCenterBean>() {
                }.getType());
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }
        return gameCenterBean;
    }

    /**
     * Copies the shared fields, mapping splash_pic to pic and game_reward_type to game_type.
     */
    public static GameInfo convertGameModel(GameModel game) {

        GameInfo game_ = new GameInfo();

        game_.setId(game.getId());
        game_.setName(game.getName());
        game_.setIcon(game.getIcon());
        game_.setVersion(game.getVersion());
        game_.setDeviceOrientation(game.getDeviceOrientation());
        // The play count comes in as a string, so a null or non-numeric value such as "1.2k"
        // throws NumberFormatException out of this method.
        game_.setPlay_num(Integer.parseInt(game.getPlay_num()));
        game_.setPic(game.getSplash_pic());
        game_.setPublicity(game.getPublicity());
        game_.setPackageurl(game.getPackageurl());
        game_.setClassify(game.getClassify());
        game_.setGame_type(game.getGame_reward_type());
        game_.setClassify_game_id(game.getClassify_game_id());

        return game_;
    }


    /** The reverse of the above: a listed game as the model a game is started with. */
    public static GameModel convertGameModel(GameInfo game) {
        GameModel model = new GameModel();
        model.setId(game.getId());
        model.setName(game.getName());
        model.setIcon(game.getIcon());
        model.setVersion(game.getVersion());
        model.setDeviceOrientation(game.getDeviceOrientation());
        // Turns the count back into text, so 120 becomes "120" and a round trip through both
        // converters keeps the value.
        model.setPlay_num(String.valueOf(game.getPlay_num()));
        model.setSplash_pic(game.getPic());
        model.setPublicity(game.getPublicity());
        model.setPackageurl(game.getPackageurl());
        model.setClassify(game.getClassify());
        model.setGame_reward_type(game.getGame_type());
        model.setClassify_game_id(game.getClassify_game_id());
        return model;
    }

    /**
     * A null input gives an empty list, never null, and the order is kept; one bad play count
     * aborts the whole conversion.
     */
    public static List<GameInfo> convertGameModels(List<GameModel> gameModels) {
        List<GameInfo> gameInfos = new ArrayList<GameInfo>();
        if (gameModels != null) {
            for (GameModel gameInfo : gameModels) {
                gameInfos.add(convertGameModel(gameInfo));
            }
        }
        return gameInfos;
    }

    /**
     * Adds background color and tags, which the other converters do not copy, and drops
     * classify_game_id.
     */
    public static GameCenterData_Game toGameCenterData(GameInfo gameModel) {

        GameCenterData_Game game = new GameCenterData_Game();

        game.setId(gameModel.getId());
        game.setName(gameModel.getName());
        game.setIcon(gameModel.getIcon());
        game.setVersion(gameModel.getVersion());
        game.setDeviceOrientation(gameModel.getDeviceOrientation());
        game.setPlay_num(gameModel.getPlay_num());
        game.setPic(gameModel.getPic());
        game.setPublicity(gameModel.getPublicity());
        game.setPackageurl(gameModel.getPackageurl());
        game.setClassify(gameModel.getClassify());
        game.setBackgroundcolor(gameModel.getBackgroundcolor());
        game.setTags(gameModel.getTags());
        // The game type is set to 2 whatever the source game's type is.
        game.setGame_type(2);

        return game;
    }


    /**
     * Fetches one page of search results; page_size is sent as the bean's limit.
     */
    public static void searchGame(Context context, String keyword, int page, int page_size, HttpCallbackDecode httpCallback) {
        try {

            SearchGameRequestBean bean = new SearchGameRequestBean();

            bean.setKey(keyword);
            bean.setPage(page);
            bean.setLimit(page_size);

            Gson gson = new Gson();
            String json = gson.toJson(bean);
            // The bean's JSON fields become the query string appended to the search endpoint.
            String url = SdkApi.searchGame() + "?" + JsonUtil.getMapParams(json);

            RxVolley.Builder rxVolley = new RxVolley.Builder();
            // These settings apply to the caller's callback object itself, so they stay in effect
            // if it is reused; the loading text is still set even though the dialog is off.
            httpCallback.setShowTs(false);
            httpCallback.setLoadingCancel(false);
            httpCallback.setShowLoading(false);//不显示加载框
            httpCallback.setLoadMsg(context.getResources().getString(MResource.getIdByName(context, "R.string.loading")));
            // The context is the request tag, and caching is off, so every call goes to the
            // network.
            rxVolley.url(url).callback(httpCallback).setTag(context)
                    .shouldCache(false).doTask();
        } catch (Exception e) {
            e.printStackTrace();
            if (httpCallback != null)
                httpCallback.onFailure(LetoError.UNKNOW_EXCEPTION, e.getLocalizedMessage());
        }
    }

    /**
     * Same request flow as searchGame, but the query holds whatever a new VersionInfoBean
     * serializes to.
     */
    public static void fetchSearchWord(Context context, HttpCallbackDecode httpCallbackDecode) {
        try {
            VersionInfoBean versionInfo = new VersionInfoBean();
            Gson gson = new Gson();
            String json = gson.toJson(versionInfo);
            String url = SdkApi.getSearchWord() + "?" + JsonUtil.getMapParams(json);

            RxVolley.Builder rxVolley = new RxVolley.Builder();
            httpCallbackDecode.setShowTs(false);
            httpCallbackDecode.setLoadingCancel(false);
            httpCallbackDecode.setShowLoading(false);//不显示加载框
            httpCallbackDecode.setLoadMsg(context.getResources().getString(MResource.getIdByName(context, "R.string.loading")));
            rxVolley.url(url).callback(httpCallbackDecode).setTag(context).shouldCache(false).doTask();
        } catch (Exception e) {
            e.printStackTrace();
            if( httpCallbackDecode != null)
                httpCallbackDecode.onFailure(LetoError.UNKNOW_EXCEPTION, e.getLocalizedMessage());
        }

    }

}
