/*
 * Builds a JSON object holding channel and city_id and sends it in the data query parameter to the
 * blacklist address. The decoded answer becomes a yes or no for the listener, and a failure goes
 * to onFail.
 */
package com.vallavan.lib.leto.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.kymjs.rxvolley.RxVolley;
import com.pelnefen.game.base.http.HttpCallbackDecode;
import com.pelnefen.game.base.http.SdkApi;
import com.vallavan.lib.leto.listener.IBlackListListener;

import java.util.HashMap;
import java.util.Map;

/** Asks the server whether a channel (in a city) is kept from showing "more games". */
public class BlackListChecker {

    public static void check(Context context, String channelName, String cityId, final IBlackListListener listener) {
        Map<String, String> request = new HashMap<>();
        request.put("channel", channelName);
        request.put("city_id", cityId);
        HttpCallbackDecode<Boolean> callback = new HttpCallbackDecode<Boolean>(context, null) {
            @Override
            public void onDataSuccess(Boolean data) {
                // Only Boolean.TRUE counts as blacklisted, so a null answer and a false answer
                // both report false.
                listener.inBlackList(Boolean.TRUE.equals(data));
            }

            @Override
            public void onFailure(String code, String msg) {
                listener.onFail(code, msg);
            }
        };
        callback.setShowTs(false);
        // shouldCache(false) sends each check to the server instead of reusing an earlier answer.
        new RxVolley.Builder().url(SdkApi.checkBlackList() + "?data=" + new Gson().toJson(request))
                .shouldCache(false).callback(callback).doTask();
    }
}
