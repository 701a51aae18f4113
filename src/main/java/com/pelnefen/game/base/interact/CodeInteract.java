/*
 * Posts the game id and the stored user token to the user-code address, and hands the reply's data
 * string, or any failure, to a listener.
 */
package com.pelnefen.game.base.interact;

import android.content.Context;

import com.google.gson.Gson;
import com.kymjs.rxvolley.RxVolley;
import com.pelnefen.game.base.http.HttpCallbackDecode;
import com.pelnefen.game.base.http.HttpParamsBuild;
import com.pelnefen.game.base.http.SdkApi;
import com.pelnefen.game.base.login.LoginManager;

import java.util.HashMap;
import java.util.Map;

/** Asks the server for a one-time code a game uses to sign the user in on its own server. */
public class CodeInteract {

    public interface CodeListener {
        void onSuccess(String code);

        void onFail(String errCode, String msg);
    }

    /**
     * listener is called without a null check, so it must not be null.
     */
    public static void requestCode(Context context, String appId, final CodeListener listener) {
        Map<String, String> request = new HashMap<>();
        request.put("app_id", appId);
        request.put("user_token", LoginManager.getUserToken(context));
        // The anonymous subclass has String as its type argument, so the base constructor reads
        // String from the generic superclass as the data type. Network errors, non-200 codes and
        // parse errors all reach this onFailure, which shows no toast.
        HttpCallbackDecode<String> callback = new HttpCallbackDecode<String>(context, null) {
            @Override
            public void onDataSuccess(String data) {
                listener.onSuccess(data);
            }

            @Override
            public void onFailure(String code, String msg) {
                listener.onFail(code, msg);
            }
        };
        callback.setShowTs(false);
        RxVolley.post(SdkApi.getUserCode(), new HttpParamsBuild(new Gson().toJson(request)).getHttpParams(), callback);
    }
}
