/*
 * Fetches recommended games for one game id with a GET request, and reports the list, or the
 * failure code and message, to a listener.
 */
package com.pelnefen.game.base.interact;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.kymjs.rxvolley.RxVolley;
import com.pelnefen.game.base.bean.GameModel;
import com.pelnefen.game.base.http.HttpCallbackDecode;
import com.pelnefen.game.base.http.SdkApi;

import java.util.Collections;
import java.util.List;

/** Asks the server which games to recommend to the players of a game ("guess you like"). */
public class GuessYouLikeInteract {

    public interface GuessYouLikeListener {
        void onSuccess(List<GameModel> games);

        void onFail(String code, String msg);
    }

    public static void getGuessYouLikeGames(Context context, String appId, final GuessYouLikeListener listener) {
        // The TypeToken supplies the full List<GameModel> type, which the base constructor uses as
        // given instead of reading the superclass.
        HttpCallbackDecode<List<GameModel>> callback = new HttpCallbackDecode<List<GameModel>>(context, null,
                new TypeToken<List<GameModel>>() {
                }.getType()) {
            @Override
            public void onDataSuccess(List<GameModel> data) {
                listener.onSuccess(data);
            }

            @Override
            public void onFailure(String code, String msg) {
                listener.onFail(code, msg);
            }
        };
        callback.setShowTs(false);
        // The query carries the JSON {"app_id": appId}, built from a one-entry map, and caching is
        // off so each call reaches the server.
        new RxVolley.Builder().url(SdkApi.getGuessYouLike() + "?data=" + new Gson().toJson(Collections.singletonMap("app_id", appId)))
                .shouldCache(false).callback(callback).doTask();
    }
}
