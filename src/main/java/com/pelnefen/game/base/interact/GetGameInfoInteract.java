/*
 * Sends the channel id and game id as a JSON request and reads the reply data as a GameModel. The
 * model is stored through GameUtil and then passed to the listener.
 */
package com.pelnefen.game.base.interact;

import android.content.Context;
import android.net.Uri;

import com.google.gson.Gson;
import com.kymjs.rxvolley.RxVolley;
import com.pelnefen.game.base.bean.GameModel;
import com.pelnefen.game.base.bean.MiniGameInfoRequestBean;
import com.pelnefen.game.base.http.HttpCallbackDecode;
import com.pelnefen.game.base.http.SdkApi;
import com.pelnefen.game.base.util.BaseAppUtil;
import com.pelnefen.game.base.util.GameUtil;

/** Looks up one game on the server by its id; the details are also kept on the device. */
public class GetGameInfoInteract {

    public interface GetGameInfoListener {

        void onSuccess(GameModel gameModel);

        void onFail(String code, String message);
    }

    public static void getGameInfo(final Context context, String gameId, final GetGameInfoListener listener) {
        MiniGameInfoRequestBean bean = new MiniGameInfoRequestBean();
        bean.setApp_id(BaseAppUtil.getChannelID(context));
        bean.setGame_id(gameId);
        HttpCallbackDecode<GameModel> callback = new HttpCallbackDecode<GameModel>(context, null) {
            @Override
            public void onDataSuccess(GameModel data) {
                // The model is saved before the listener runs. data is null when the reply's data
                // field is missing or JSON null, and is passed on as it is.
                GameUtil.saveGameDetail(context, data);
                listener.onSuccess(data);
            }

            @Override
            public void onFailure(String code, String msg) {
                listener.onFail(code, msg);
            }
        };
        callback.setShowTs(false);
        // A GET: the request JSON is URL-encoded into the data query parameter, and
        // shouldCache(false) sends every call to the server.
        new RxVolley.Builder().url(SdkApi.getGameInfo() + "?data=" + Uri.encode(new Gson().toJson(bean)))
                .shouldCache(false).callback(callback).doTask();
    }
}
