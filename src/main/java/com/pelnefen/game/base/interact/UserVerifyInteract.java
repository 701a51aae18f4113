/*
 * Posts the given token to the server's check-user-status address and hands the result to the
 * VerifyListener, either the decoded LoginResultBean or the failure code and message. The token
 * goes as the JSON body {"user_token": token}, built by HttpParamsBuild. Nothing is stored here,
 * so the caller decides what to keep from the returned record.
 */
package com.pelnefen.game.base.interact;

import android.content.Context;

import com.google.gson.Gson;
import com.kymjs.rxvolley.RxVolley;
import com.pelnefen.game.base.bean.LoginResultBean;
import com.pelnefen.game.base.http.HttpCallbackDecode;
import com.pelnefen.game.base.http.HttpParamsBuild;
import com.pelnefen.game.base.http.SdkApi;

import java.util.Collections;

/** Checks a user token with the server; a valid one gives the user's record. */
public class UserVerifyInteract {

    public interface VerifyListener {
        void onSuccess(LoginResultBean bean);

        void onFail(String errCode, String msg);
    }

    public static void verify(Context context, String token, final VerifyListener listener) {
        HttpCallbackDecode<LoginResultBean> callback = new HttpCallbackDecode<LoginResultBean>(context, null) {
            @Override
            public void onDataSuccess(LoginResultBean data) {
                listener.onSuccess(data);
            }

            @Override
            public void onFailure(String code, String msg) {
                listener.onFail(code, msg);
            }
        };
        callback.setShowTs(false);
        // The body is a one-entry map serialised by Gson, so the key name here is the only field
        // the server receives.
        RxVolley.post(SdkApi.checkUserStatus(),
                new HttpParamsBuild(new Gson().toJson(Collections.singletonMap("user_token", token))).getHttpParams(), callback);
    }
}
