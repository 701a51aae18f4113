/*
 * Posts the given user id and token to the user-info address, and hands the reply, read as a
 * LoginResultBean, or the failure to the listener.
 */
package com.pelnefen.game.base.interact;

import android.content.Context;

import com.google.gson.Gson;
import com.kymjs.rxvolley.RxVolley;
import com.pelnefen.game.base.bean.LoginResultBean;
import com.pelnefen.game.base.http.HttpCallbackDecode;
import com.pelnefen.game.base.http.HttpParamsBuild;
import com.pelnefen.game.base.http.SdkApi;
import com.pelnefen.game.base.listener.SyncUserInfoListener;

import java.util.HashMap;
import java.util.Map;

/** Fetches the user's current record from the server (after a game page changed it). */
public class SyncUserInfoInteract {

    public static void sync(Context context, String userId, String token, final SyncUserInfoListener listener) {
        Map<String, String> request = new HashMap<>();
        request.put("mem_id", userId);
        // The caller supplies both values; nothing here reads the stored login.
        request.put("user_token", token);
        HttpCallbackDecode<LoginResultBean> callback = new HttpCallbackDecode<LoginResultBean>(context, null) {
            @Override
            public void onDataSuccess(LoginResultBean data) {
                // Only forwards the data: unlike UserInteract.post, nothing is saved here, and the
                // listener must not be null.
                listener.onSuccess(data);
            }

            @Override
            public void onFailure(String code, String msg) {
                listener.onFail(code, msg);
            }
        };
        // Failures show no toast and reach the listener only.
        callback.setShowTs(false);
        RxVolley.post(SdkApi.syncUserInfo(), new HttpParamsBuild(new Gson().toJson(request)).getHttpParams(), callback);
    }
}
