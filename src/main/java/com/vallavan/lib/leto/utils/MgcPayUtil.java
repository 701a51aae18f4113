/*
 * Sets the caller's callback to decode a QueryOrderResultBean and to show or hide loading. It then
 * sends the order id, as a one-key JSON object, in the data query parameter.
 */
package com.vallavan.lib.leto.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.kymjs.rxvolley.RxVolley;
import com.pelnefen.game.base.http.HttpCallbackDecode;
import com.pelnefen.game.base.http.SdkApi;
import com.vallavan.lib.leto.api.bean.QueryOrderResultBean;

import java.util.Collections;

/** Pay helpers of the game pages: asks the server for an order's status. */
public class MgcPayUtil {

    public static void queryOrder(Context context, boolean showLoading, String orderId, HttpCallbackDecode callback) {
        callback.setDefaultType(QueryOrderResultBean.class);
        callback.setShowLoading(showLoading);
        // Caching is off, so each query reads the order's current status from the server.
        new RxVolley.Builder().url(SdkApi.queryOrder() + "?data=" + new Gson().toJson(Collections.singletonMap("order_id", orderId)))
                .shouldCache(false).callback(callback).doTask();
    }
}
