/*
 * Builds and sends the weekly-challenge requests. Each public method starts from params(), which
 * fills in the signed-in user's mobile and token, then adds its own ids and passes the map with a
 * result class to get(). get() tells the callback which class to parse the answer into and sends
 * the whole map as one JSON query value, so all four requests carry the sign-in fields.
 */
package com.pelnefen.game.cgc.util;

import android.content.Context;
import android.net.Uri;

import com.google.gson.Gson;
import com.kymjs.rxvolley.RxVolley;
import com.pelnefen.game.base.http.SdkApi;
import com.pelnefen.game.base.http.YikeHttpCallback;
import com.pelnefen.game.base.login.LoginManager;
import com.pelnefen.game.cgc.bean.YikeGetChallengeAwardListResultBean;
import com.pelnefen.game.cgc.bean.YikeTodayCouponResultBean;
import com.pelnefen.game.cgc.bean.YikeVideoCouponResultBean;
import com.pelnefen.game.cgc.bean.YikeWalletPoolResultBean;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/** Requests of the weekly challenge: coupons (today's, one more for a video), prize pools, awards. */
public class YikeApiUtil {

    public static void requestTodayCoupon(Context context, String gameId, YikeHttpCallback callback) {
        Map<String, Object> params = params(context);
        params.put("game_id", gameId);
        get(context, "challenge/coupons", params, YikeTodayCouponResultBean.class, callback);
    }

    /**
     * The coupon id goes along with the game id, and the answer is parsed as
     * YikeVideoCouponResultBean, which has the same shape as today's coupons.
     */
    public static void requestVideoCoupon(Context context, String gameId, String couponId, YikeHttpCallback callback) {
        Map<String, Object> params = params(context);
        params.put("game_id", gameId);
        params.put("coupon_id", couponId);
        get(context, "challenge/coupons/video", params, YikeVideoCouponResultBean.class, callback);
    }

    /**
     * The request names no game, so one answer holds the pools of all games; getPoolById on the
     * result picks out one of them.
     */
    public static void requestWalletPool(Context context, YikeHttpCallback callback) {
        get(context, "challenge/pools", params(context), YikeWalletPoolResultBean.class, callback);
    }

    public static void getChallengeAwardList(Context context, YikeHttpCallback callback) {
        get(context, "challenge/awards", params(context), YikeGetChallengeAwardListResultBean.class, callback);
    }

    private static Map<String, Object> params(Context context) {
        Map<String, Object> params = new HashMap<>();
        params.put("mobile", LoginManager.getMobile(context));
        params.put("user_token", LoginManager.getUserToken(context));
        return params;
    }

    private static void get(Context context, String path, Map<String, Object> params, Type type, YikeHttpCallback callback) {
        // The type is stored on the callback itself, so it is set here, before the request goes
        // out, and the last type set is the one the answer is parsed with.
        callback.setDefaultType(type);
        // Uri.encode escapes the JSON's braces, quotes and colons so the map fits into the single
        // data value. shouldCache(false) keeps each answer from coming out of the HTTP cache, so
        // coupons and pools are fetched anew every time.
        new RxVolley.Builder().url(SdkApi.gameCenter(path) + "?data=" + Uri.encode(new Gson().toJson(params)))
                .callback(callback).setTag(context).shouldCache(false).doTask();
    }
}
