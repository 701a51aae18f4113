/*
 * Builds each account request as a map, posts it as JSON and reads the reply. Every map starts
 * from user(), so all requests carry the channel id as app_id and the stored user token; account()
 * adds the sync fields on top. Every method except fetchAppUserInfo goes through post(). post()
 * reads the reply as a LoginResultBean, saves a non-null one through LoginManager and then tells
 * the listener, which may be null.
 */
package com.pelnefen.game.base.interact;

import android.content.Context;

import com.google.gson.Gson;
import com.kymjs.rxvolley.RxVolley;
import com.pelnefen.game.base.bean.LoginResultBean;
import com.pelnefen.game.base.bean.ThirdUser;
import com.pelnefen.game.base.http.HttpCallbackDecode;
import com.pelnefen.game.base.http.HttpParamsBuild;
import com.pelnefen.game.base.http.SdkApi;
import com.pelnefen.game.base.listener.GetAppUserInfoListener;
import com.pelnefen.game.base.listener.SyncUserInfoListener;
import com.pelnefen.game.base.login.LoginManager;
import com.pelnefen.game.base.util.BaseAppUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Account requests of the mini-game server: syncing the host's user into a mini-game account
 * (with or without its profile), changing the nickname or portrait, the user's account in a
 * third-party game, and the host user a token stands for. A synced or changed account is kept on
 * the device (LoginManager).
 */
public class UserInteract {

    public static void syncAccount(Context context, String guid, String mobile, String parentMobile, boolean isLogin,
                                   SyncUserInfoListener listener) {
        Map<String, Object> request = account(context, guid, mobile, parentMobile, isLogin);
        post(context, SdkApi.syncAccount(), request, listener);
    }

    public static void syncAccountWithProfile(Context context, String guid, String mobile, String parentMobile, String nickName,
                                              String portrait, int gender, boolean isLogin, SyncUserInfoListener listener) {
        Map<String, Object> request = account(context, guid, mobile, parentMobile, isLogin);
        request.put("nickname", nickName);
        request.put("portrait", portrait);
        // The map holds Objects, so gender and is_login go into the JSON as numbers while the
        // texts go in as strings.
        request.put("gender", gender);
        post(context, SdkApi.syncAccount(), request, listener);
    }

    public static void setUserNickName(Context context, String nickname, SyncUserInfoListener listener) {
        Map<String, Object> request = user(context);
        request.put("nickname", nickname);
        post(context, SdkApi.setUserInfo(), request, listener);
    }

    public static void setUserPortrait(Context context, String portrait, SyncUserInfoListener listener) {
        Map<String, Object> request = user(context);
        request.put("portrait", portrait);
        post(context, SdkApi.setUserInfo(), request, listener);
    }

    /**
     * Goes through post(), so its reply is read as a LoginResultBean and, when present, saved as
     * the login, just as an account sync is.
     */
    public static void getThirdGameAccount(Context context, String mobile, int gameType, SyncUserInfoListener listener) {
        Map<String, Object> request = user(context);
        request.put("mobile", mobile);
        request.put("game_type", gameType);
        post(context, SdkApi.getThirdGameAccount(), request, listener);
    }

    /** Stores the user's account in a third-party game (its info JSON) with the server. */
    public static void syncThirdGameAccount(Context context, String mobile, int gameType, String thirdInfo, SyncUserInfoListener listener) {
        Map<String, Object> request = user(context);
        request.put("mobile", mobile);
        request.put("game_type", gameType);
        request.put("third_info", thirdInfo);
        post(context, SdkApi.syncThirdGameAccount(), request, listener);
    }

    /**
     * Does not use post(): the reply is read as a ThirdUser, nothing is saved, and listener is
     * called without a null check, so it must be given.
     */
    public static void fetchAppUserInfo(Context context, String token, int type, final GetAppUserInfoListener listener) {
        Map<String, Object> request = user(context);
        request.put("token", token);
        request.put("type", type);
        HttpCallbackDecode<ThirdUser> callback = new HttpCallbackDecode<ThirdUser>(context, null) {
            @Override
            public void onDataSuccess(ThirdUser data) {
                listener.onSuccess(data);
            }

            @Override
            public void onFailure(String code, String msg) {
                listener.onFail(code, msg);
            }
        };
        callback.setShowTs(false);
        RxVolley.post(SdkApi.getAppUserInfo(), new HttpParamsBuild(new Gson().toJson(request)).getHttpParams(), callback);
    }

    private static Map<String, Object> user(Context context) {
        Map<String, Object> request = new HashMap<>();
        request.put("app_id", BaseAppUtil.getChannelID(context));
        // The token is read when the request is built, so each call carries the token of the login
        // current at that moment.
        request.put("user_token", LoginManager.getUserToken(context));
        return request;
    }

    private static Map<String, Object> account(Context context, String guid, String mobile, String parentMobile, boolean isLogin) {
        Map<String, Object> request = user(context);
        request.put("guid", guid);
        request.put("mobile", mobile);
        request.put("parent_mobile", parentMobile);
        // The flag is sent as 1 or 0; for example, isLogin true gives "is_login":1.
        request.put("is_login", isLogin ? 1 : 0);
        return request;
    }

    /**
     * Shared by every account call: both syncs, the profile changes and the third-party game
     * account calls.
     */
    private static void post(final Context context, String url, Map<String, Object> request, final SyncUserInfoListener listener) {
        HttpCallbackDecode<LoginResultBean> callback = new HttpCallbackDecode<LoginResultBean>(context, null) {
            @Override
            public void onDataSuccess(LoginResultBean data) {
                if (data != null) {
                    // Saving comes before the listener, so a listener that reads LoginManager sees
                    // the new account. A null data, from a reply without data, is not saved, but
                    // the listener is still called.
                    LoginManager.saveLoginInfo(context, data);
                }
                if (listener != null) {
                    listener.onSuccess(data);
                }
            }

            @Override
            public void onFailure(String code, String msg) {
                if (listener != null) {
                    listener.onFail(code, msg);
                }
            }
        };
        callback.setShowTs(false);
        // The body is the JSON map in the data parameter. A key put later would overwrite an
        // earlier one, but the keys added on top of user() all differ from it.
        RxVolley.post(url, new HttpParamsBuild(new Gson().toJson(request)).getHttpParams(), callback);
    }
}
