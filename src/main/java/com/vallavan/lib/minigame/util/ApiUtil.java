/*
 * Builds and sends the game centre's HTTP requests through RxVolley. Each public method starts
 * from params(), directly or through page(), which puts the channel id, mobile and user token
 * first in an insertion-ordered map. The method then adds its own keys and hands the map to get().
 * get() sets the callback's default decode type, serializes the map with Gson and sends it
 * URL-encoded as the single data query parameter. spendCoin is the exception: it posts the JSON as
 * a form body to its own endpoint. Every request is tagged with the context and skips the response
 * cache.
 */
package com.vallavan.lib.minigame.util;

import android.content.Context;
import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.kymjs.rxvolley.RxVolley;
import com.pelnefen.game.base.http.HttpCallbackDecode;
import com.pelnefen.game.base.http.HttpParamsBuild;
import com.pelnefen.game.base.http.SdkApi;
import com.pelnefen.game.base.login.LoginManager;
import com.pelnefen.game.base.util.BaseAppUtil;
import com.vallavan.lib.leto.mgc.bean.GameTask;
import com.vallavan.lib.minigame.bean.EmptyBean;
import com.vallavan.lib.minigame.bean.GameCenterBean;
import com.vallavan.lib.minigame.bean.GameInfo;
import com.vallavan.lib.minigame.bean.LadderRankPlayer;
import com.vallavan.lib.minigame.bean.SeasonInfoBean;
import com.vallavan.lib.minigame.bean.SeasonListBean;
import com.vallavan.lib.minigame.bean.TabConfigResultBean;

import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Requests of the game centre to the mini-game server: its tabs and sections, a category's games, the challenge,
 * ladder and training lists, ladder seasons and ranks, game reward tasks, and coin spending. Each
 * carries the channel and user with its own values as the "data" JSON; the reply is read as the
 * type named here when the callback names none.
 */
public class ApiUtil {

    public static void getTabConfig(Context context, HttpCallbackDecode callback) {
        get(context, "gamecenter/tabs", params(context), TabConfigResultBean.class, callback);
    }

    /** The sections of one game-centre page (its id) with at most pageSize games each (0: all). */
    public static void getGameCenterData(Context context, int gameCenterId, int pageSize, HttpCallbackDecode callback) {
        // The method's own keys go in after the shared ones, so the data JSON reads like
        // {"app_id":…,"mobile":…,"user_token":…,"gc_id":3,"page_size":6}.
        Map<String, Object> params = params(context);
        params.put("gc_id", gameCenterId);
        params.put("page_size", pageSize);
        get(context, "gamecenter/data", params, GameCenterBean.class, callback);
    }

    public static void getCategoryGames(Context context, int categoryId, int page, int pageSize, HttpCallbackDecode callback) {
        // page() has already added page and offset, so category_id lands after them in the JSON.
        Map<String, Object> params = page(context, page, pageSize);
        params.put("category_id", categoryId);
        get(context, "game/category", params, new TypeToken<List<GameInfo>>() {
        }.getType(), callback);
    }

    public static void getChallengeGame(Context context, int page, int pageSize, HttpCallbackDecode callback) {
        get(context, "challenge/games", page(context, page, pageSize), new TypeToken<List<GameInfo>>() {
        }.getType(), callback);
    }

    public static void getTrainingGame(Context context, int page, int pageSize, HttpCallbackDecode callback) {
        get(context, "training/games", page(context, page, pageSize), new TypeToken<List<GameInfo>>() {
        }.getType(), callback);
    }

    public static void getLadderAwardList(Context context, HttpCallbackDecode callback) {
        get(context, "ladder/awards", params(context), SeasonListBean.class, callback);
    }

    public static void getLadderSeasonInfo(Context context, String gameId, HttpCallbackDecode callback) {
        Map<String, Object> params = params(context);
        params.put("game_id", gameId);
        get(context, "ladder/season", params, SeasonInfoBean.class, callback);
    }

    /** The user's own ladder rank in a game ("0": in every ladder game). */
    public static void getMyLadderRank(Context context, String gameId, HttpCallbackDecode callback) {
        Map<String, Object> params = params(context);
        params.put("game_id", gameId);
        get(context, "ladder/rank/mine", params, new TypeToken<List<LadderRankPlayer>>() {
        }.getType(), callback);
    }

    public static void getSeasonLadderRank(Context context, String gameId, int page, HttpCallbackDecode callback) {
        // The rank list's page size is fixed at 20 players; only the page number varies, e.g. page
        // 2 sends page=2, offset=20.
        Map<String, Object> params = page(context, page, 20);
        params.put("game_id", gameId);
        get(context, "ladder/rank", params, new TypeToken<List<LadderRankPlayer>>() {
        }.getType(), callback);
    }

    public static void rewardTaskList(Context context, int gameId, HttpCallbackDecode callback) {
        // gameId is an int here, so Gson writes it unquoted ("game_id":5), while the ladder and
        // coin calls send it quoted ("game_id":"5").
        Map<String, Object> params = params(context);
        params.put("game_id", gameId);
        get(context, "task/list", params, new TypeToken<List<GameTask>>() {
        }.getType(), callback);
    }

    public static void getUserTaskStatus(Context context, int gameId, String mobile, HttpCallbackDecode callback) {
        // get() is passed no type for this call, so the callback decodes with whatever default
        // type it already carries.
        Map<String, Object> params = params(context);
        params.put("game_id", gameId);
        // This overwrites the logged-in mobile that params() stored. A LinkedHashMap keeps a key's
        // first position, so the JSON still lists mobile second, but with this value.
        params.put("mobile", mobile);
        get(context, "task/status", params, null, callback);
    }

    /** Spends coins on the server for a game (type 12: a ladder ticket). */
    public static void spendCoin(Context context, String gameId, int type, int coin, HttpCallbackDecode callback) {
        Map<String, Object> params = params(context);
        params.put("game_id", gameId);
        params.put("type", type);
        params.put("coins", coin);
        // Unlike in get(), the default type is set unconditionally, so a success is always decoded
        // as EmptyBean.
        callback.setDefaultType(EmptyBean.class);
        // The JSON goes in the POST body through HttpParamsBuild rather than the query string, and
        // to SdkApi.spendCoin() instead of a gameCenter path.
        new RxVolley.Builder().url(SdkApi.spendCoin())
                .params(new HttpParamsBuild(new Gson().toJson(params)).getHttpParams())
                .httpMethod(RxVolley.Method.POST).callback(callback).setTag(context).shouldCache(false).doTask();
    }

    /**
     * Starts every request's map. The LinkedHashMap keeps insertion order, so the serialized JSON
     * lists these three keys first. The values are read from LoginManager at call time, so a call
     * made while logged out sends whatever it returns then.
     */
    private static Map<String, Object> params(Context context) {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("app_id", BaseAppUtil.getChannelID(context));
        params.put("mobile", LoginManager.getMobile(context));
        params.put("user_token", LoginManager.getUserToken(context));
        return params;
    }

    private static Map<String, Object> page(Context context, int page, int pageSize) {
        Map<String, Object> params = params(context);
        params.put("page", page);
        // The page size goes under the key offset, not a row offset: page 3 with pageSize 10 sends
        // "page":3,"offset":10.
        params.put("offset", pageSize);
        return params;
    }

    /**
     * A null type leaves the callback's existing default type untouched. Uri.encode escapes the
     * whole JSON so braces and quotes survive in the query string, e.g. {"page":1} becomes
     * %7B%22page%22%3A1%7D.
     */
    private static void get(Context context, String path, Map<String, Object> params, Type type, HttpCallbackDecode callback) {
        if (type != null) {
            callback.setDefaultType(type);
        }
        new RxVolley.Builder().url(SdkApi.gameCenter(path) + "?data=" + Uri.encode(new Gson().toJson(params)))
                .callback(callback).setTag(context).shouldCache(false).doTask();
    }
}
