/*
 * Sends the mobile number and the texted code as a JSON body to the server's SMS-login address. On
 * success it first stores the returned record through LoginManager and saves the number as the
 * username in UserInfoStore, and only then calls the callback. On failure only the callback is
 * told, so nothing stored from an earlier sign-in changes.
 */
package com.pelnefen.game.base.login;

import android.content.Context;

import com.google.gson.Gson;
import com.kymjs.rxvolley.RxVolley;
import com.pelnefen.game.base.bean.LoginResultBean;
import com.pelnefen.game.base.bean.UserInfo;
import com.pelnefen.game.base.db.user.UserInfoStore;
import com.pelnefen.game.base.http.HttpCallbackDecode;
import com.pelnefen.game.base.http.HttpParamsBuild;
import com.pelnefen.game.base.http.SdkApi;

import java.util.HashMap;
import java.util.Map;

/** Signs in to the mini-game account with a mobile number and the code texted to it. */
public class LoginHelper {

    public interface LoginCallback {
        void onLoginSuccess(LoginResultBean loginResultBean);

        void onLoginFailure(String errorNo, String strMsg);
    }

    /** On success the user's record is kept (LoginManager) and the number stored for next time. */
    public static void loginBySmsCode(final Context context, final String phone, String code, final LoginCallback callback) {
        Map<String, String> request = new HashMap<>();
        request.put("mobile", phone);
        request.put("code", code);
        HttpCallbackDecode<LoginResultBean> decode = new HttpCallbackDecode<LoginResultBean>(context, null) {
            @Override
            public void onDataSuccess(LoginResultBean data) {
                // Saved before the callback runs, so code reached from onLoginSuccess already
                // reads the new member id and token through LoginManager.
                LoginManager.saveLoginInfo(context, data);
                UserInfo info = new UserInfo();
                // The stored username is the number as typed, not a value taken from the server's
                // record.
                info.username = phone;
                UserInfoStore.getInstance(context).saveUserInfo(info);
                callback.onLoginSuccess(data);
            }

            @Override
            public void onFailure(String code, String msg) {
                callback.onLoginFailure(code, msg);
            }
        };
        decode.setShowTs(false);
        RxVolley.post(SdkApi.getSmsLogin(), new HttpParamsBuild(new Gson().toJson(request)).getHttpParams(), decode);
    }
}
