/*
 * Wraps the SDK's account calls: storing an app token and the third-party user fetched with it,
 * keeping a package-name whitelist, syncing login and logout with the platform, updating the
 * nickname and portrait, daily sign-in, and third-party game accounts. Most methods check their
 * input and then hand off to UserInteract, MGCApiUtil or GameUtil, passing results back through
 * listener callbacks. Account syncs first make sure the coin config is loaded
 * (MGCSharedModel.initOK) and then derive the mobile to send from
 * MGCSharedModel.thirdLoginEnabled. The static whitelist is shared by every caller, and
 * whitelisted apps skip the remote user lookup.
 */
package com.vallavan.lib.leto;

import android.content.Context;
import android.support.annotation.Keep;
import android.text.TextUtils;

import com.vallavan.lib.leto.listener.ILetoSignInStatusListener;
import com.vallavan.lib.leto.mgc.bean.CoinConfigResultBean;
import com.vallavan.lib.leto.mgc.model.MGCSharedModel;
import com.vallavan.lib.leto.mgc.util.MGCApiUtil;
import com.vallavan.lib.leto.trace.LetoTrace;
import com.pelnefen.game.base.bean.LetoError;
import com.pelnefen.game.base.bean.LoginResultBean;
import com.pelnefen.game.base.bean.SigninStatusBean;
import com.pelnefen.game.base.bean.ThirdUser;
import com.pelnefen.game.base.http.HttpCallbackDecode;
import com.pelnefen.game.base.interact.UserInteract;
import com.pelnefen.game.base.listener.GetAppTokenListener;
import com.pelnefen.game.base.listener.GetAppUserInfoListener;
import com.pelnefen.game.base.listener.SyncUserInfoListener;
import com.pelnefen.game.base.login.LoginManager;
import com.pelnefen.game.base.util.GameUtil;
import com.pelnefen.game.base.util.LetoFileUtil;
import com.pelnefen.game.base.util.MD5;

import java.util.ArrayList;
import java.util.List;

/**
 * The lib group MGC account related api
 *
 */
@Keep
public class MgcAccountManager {

    /**
     * Package names that count as whitelisted. The list is static, so it is shared across all
     * callers, and it only grows, through the addPackageNameWhite overloads. Entries are matched
     * case-insensitively and duplicates are kept.
     */
    private static List<String> mWhiteList = new ArrayList<>();
    /**
     * Per-instance log tag, used only by the instance setters setUserNickName and setUserPortrait.
     */
    private final String TAG = MgcAccountManager.class.getSimpleName();

    /**
     * whether the current package name is in the white list (case-insensitive)
     */
    public static boolean isWhiteApp(Context context) {
        String pkName = context.getPackageName();
        boolean isWhite = false;
        // Linear scan that stops at the first case-insensitive match. An empty list returns false,
        // so no app is whitelisted until a name is added.
        for (int i = 0; i < mWhiteList.size(); i++) {
            if (context.getPackageName().equalsIgnoreCase(mWhiteList.get(i))) {
                isWhite = true;
                break;
            }
        }
        return isWhite;
    }

    /**
     * getAppToken
     */
    @Keep
    public static String getAppToken(Context context) {
        // Synchronous read of the stored third-party user. It returns that user's token, or an
        // empty string when no user has been stored yet, for example before setAppToken has
        // succeeded.
        ThirdUser thirdUser = com.pelnefen.game.base.util.GameUtil.getThirdUserInfo(context);
        String appToken = "";
        if (thirdUser != null) {
            appToken = thirdUser.getToken();
        }
        return appToken;
    }

    /**
     * getAppToken
     */
    @Keep
    public static void getAppToken(final Context context, final String token, final GetAppTokenListener callback) {
        // Only a whitelisted app takes this branch. Because getAppUserInfo reports success at once
        // for whitelisted apps, the type value 2 never reaches a remote lookup from here.
        if (MgcAccountManager.isWhiteApp(context)) {
            getAppUserInfo(context, token, 2,
                new SyncUserInfoListener() {
                    @Override
                    public void onSuccess(LoginResultBean resultBean) {
                        if (callback != null) {
                            // The callback gets back the same token the caller passed in, not a
                            // value from resultBean, which the whitelisted path delivers as null.
                            callback.onSuccess(token);
                        }
                    }

                    @Override
                    public void onFail(String code, String msg) {
                        if (callback != null) {
                            callback.onFail(code, msg);
                        }
                    }
                });
        }
    }

    /**
     * setAppToken
     */
    @Keep
    public void setAppToken(final Context context, final String token, final SyncUserInfoListener callback) {
        // Uses login type 1 as the default for the four-argument overload.
        setAppToken(context,token,1,callback);
    }

    /**
     * setAppToken
     */
    @Keep
    public void setAppToken(final Context context, final String token, final int loginType, final SyncUserInfoListener callback) {
        // Always fetches, with no whitelist check. On success the user is stored, so a later
        // getAppToken(Context) returns this token.
        UserInteract.fetchAppUserInfo(context, token, loginType,
            new GetAppUserInfoListener() {
                @Override
                public void onSuccess(ThirdUser thirdUser) {
                    // A null user still counts as success. Nothing is stored in that case, and any
                    // previously stored user is kept.
                    if (thirdUser != null) {
                        // The caller's token is written onto the fetched user before saving,
                        // replacing whatever token the fetched object carried.
                        thirdUser.setToken(token);
                        GameUtil.setThirdUserInfo(context, thirdUser);
                    }
                    // Success carries no LoginResultBean. Callers read the stored user through
                    // GameUtil.getThirdUserInfo instead.
                    if (callback != null) callback.onSuccess(null);
                }

                @Override
                public void onFail(String code, String msg) {
                    if (callback != null) callback.onFail(code, msg);
                }
            });
    }

    /**
     * get App user info
     */
    @Keep
    public static void getAppUserInfo(final Context context, final String token, final int type, final SyncUserInfoListener callback) {
        // white-listed apps skip the lookup
        if (MgcAccountManager.isWhiteApp(context)) {
            // Whitelisted apps succeed at once with a null result. No request is made and the
            // stored third-party user is left unchanged.
            if (callback != null) callback.onSuccess(null);
        } else {
            // For a non-whitelisted app this follows the same fetch, attach token, store, notify
            // sequence as setAppToken, with the caller's type passed through.
            UserInteract.fetchAppUserInfo(context, token, type,
                new GetAppUserInfoListener() {
                    @Override
                    public void onSuccess(ThirdUser thirdUser) {
                        if (thirdUser != null) {
                            thirdUser.setToken(token);
                            GameUtil.setThirdUserInfo(context, thirdUser);
                        }
                        if (callback != null) callback.onSuccess(null);
                    }

                    @Override
                    public void onFail(String code, String msg) {
                        if (callback != null) callback.onFail(code, msg);
                    }
                });
        }
    }

    @Keep
    public static void getAppUserInfo(final Context context, final String token, final int type, final String info, final String name, final String pwd, final String payPwd, final SyncUserInfoListener callback) {

        // Unlike the four-argument overload, this one skips the whitelist check and always
        // performs the remote lookup using only token and type.
        UserInteract.fetchAppUserInfo(context, token, type,
            new GetAppUserInfoListener() {
                @Override
                public void onSuccess(ThirdUser thirdUser) {
                    if (thirdUser != null) {
                        thirdUser.setToken(token);
                        GameUtil.setThirdUserInfo(context, thirdUser);
                    }
                    if (callback != null) callback.onSuccess(null);
                }

                @Override
                public void onFail(String code, String msg) {
                    if (callback != null) callback.onFail(code, msg);
                }
            });

    }

    /**
     * Set user nickname
     *
     * @param nickname user nickname
     */
    @Keep
    public void setUserNickName(Context context, String nickname, final SyncUserInfoListener listener) {
        // A null context is logged and the method returns without calling the listener.
        if (null == context) {
            LetoTrace.e("Leto", "context is null");
            return;
        }
        LetoTrace.i(TAG, "set nickname: " + nickname);
        // The update is handed to UserInteract, which reports back to the caller's listener.
        UserInteract.setUserNickName(context, nickname, listener);
    }

    /**
     * Set user portrait
     *
     * @param portrait Headportrait
     */
    @Keep
    public void setUserPortrait(Context context, String portrait, final SyncUserInfoListener listener) {
        // Same null-context guard as setUserNickName. The listener is not notified on this path.
        if (null == context) {
            LetoTrace.e("Leto", "context is null");
            return;
        }
        LetoTrace.i(TAG, "set portrait: " + portrait);
        UserInteract.setUserPortrait(context, portrait, listener);
    }


    /**
     * exit current a account
     *
     * @param context  application contexts
     * @param listener synchronize account callback
     */
    @Keep
    public static void exitAccount(Context context, final SyncUserInfoListener listener) {
        // Calls doSyncAccount directly, so it skips the coin-config check in syncAccount. With
        // isLogin false the guid check is skipped, and the mobile comes from
        // generateMgcMobile(context).
        doSyncAccount(context, "", "", false, listener);
    }

    /**
     * After logging in on the SDK side, the user information is synchronized to the group control platform through this interface
     *
     * @param context  application contexts
     * @param guid     A unique identifier for a developer's own user
     * @param mobile   user phone number
     * @param isLogin  true login or  false exit account
     * @param listener synchronize account callback
     */
    @Keep
    public static void syncAccount(final Context context,
                                   final String guid,
                                   final String mobile,
                                   final boolean isLogin,
                                   final SyncUserInfoListener listener) {
        // Unlike the setters, a null context here is reported to the listener as CONTEXT_NULL.
        if (context == null) {
            LetoTrace.e("Leto", "context is null");
            if (listener != null) {
                listener.onFail(LetoError.CONTEXT_NULL, "context is null");
            }
            return;
        }
        // Once initOK is set the sync runs at once. Otherwise the coin config is requested first,
        // and the sync only happens after that request returns data.
        if (MGCSharedModel.initOK) {
            doSyncAccount(context, guid, mobile, isLogin, listener);
        } else {
            MGCApiUtil.getCoinConfig(context, new HttpCallbackDecode<CoinConfigResultBean>(context, null) {
                @Override
                public void onDataSuccess(CoinConfigResultBean configResultBean) {
                    onCoinConfigLoaded(configResultBean);
                }

                // The loaded config is not read here. Its arrival is just the signal to continue
                // with the sync.
                private void onCoinConfigLoaded(CoinConfigResultBean coinResultBean) {
                    doSyncAccount(context, guid, mobile, isLogin, listener);
                }

                @Override
                public void onFailure(String code, String msg) {
                    // Puts a fallback into the shared coinRmbRatio and reports
                    // GET_APP_CONFIG_ERROR. The account is not synced on this path.
                    MGCSharedModel.coinRmbRatio = 10000;
                    if (listener != null) {
                        listener.onFail(LetoError.GET_APP_CONFIG_ERROR, "get app config error");
                    }
                }
            });
        }
    }

    @Keep
    public static void doSyncAccount(final Context context, final String guid,
                                     final String mobile, final boolean isLogin,
                                     final SyncUserInfoListener listener) {
        // Repeats the null check because doSyncAccount is public and exitAccount calls it
        // directly.
        if (context == null) {
            LetoTrace.e("Leto", "context is null");
            if (listener != null) {
                listener.onFail(LetoError.CONTEXT_NULL, "context is null");
            }
            return;
        }

        // A guid is required only when third-party login is enabled and this is a login. A null or
        // empty guid then fails with SYNC_ACCOUNT_GUID_NULL before any request is made; in every
        // other case an empty guid passes through.
        if (MGCSharedModel.thirdLoginEnabled && isLogin) {
            // check guid not null when login
            if ((TextUtils.isEmpty(guid)) && TextUtils.isEmpty(guid)) {
                LetoTrace.e("syncAccount", "guid is null");
                if (listener != null) {
                    listener.onFail(LetoError.SYNC_ACCOUNT_GUID_NULL, "guid is null");
                }
                return;
            }
        }

        // The mobile that gets synced is derived from the flags; see getSyncMgcMobile.
        String syncMgcMobile = getSyncMgcMobile(context, guid, mobile, isLogin);
        LoginResultBean accountInfo = LetoFileUtil.loadUserInfo(context);
        String parentMobile = "";
        // A mobile saved from an earlier login takes priority as the parent. With nothing saved,
        // for example on a first login, the parent equals the synced mobile.
        if (accountInfo != null && !TextUtils.isEmpty(accountInfo.getMobile())) {
            parentMobile = accountInfo.getMobile();
        } else {
            parentMobile = syncMgcMobile;
        }
        UserInteract.syncAccount(context, guid, syncMgcMobile, parentMobile, isLogin, listener);
    }

    /**
     * Picks the mobile to sync. Logouts always use generateMgcMobile(context). Logins with
     * third-party login enabled use "mgcFormal_" followed by the MD5 of guid. Otherwise a login
     * uses the given mobile, or generateMgcMobile(context, guid) when that mobile is empty. For
     * example, with the flag off, isLogin true and mobile "m", the result is "m".
     */
    public static String getSyncMgcMobile(Context context, String guid, String mobile, boolean isLogin) {
        String result;

        if (MGCSharedModel.thirdLoginEnabled) {
            if (isLogin) {
                // Hashes guid even if it is empty. doSyncAccount rejects that case beforehand, but
                // a direct caller does not get that check.
                result = "mgcFormal_" + MD5.md5(guid);
            } else {
                result = LoginManager.generateMgcMobile(context);
            }
        } else {
            if (isLogin) {
                if (TextUtils.isEmpty(mobile)) {
                    // Fallback for a login with no mobile: the value is generated from the guid.
                    result = LoginManager.generateMgcMobile(context, guid);
                } else {
                    result = mobile;
                }
            } else {
                result = LoginManager.generateMgcMobile(context);
            }
        }

        return result;
    }

    @Keep
    public static void syncAccount(final Context context,
                                   final String guid,
                                   final String mobile,
                                   final String nickName,
                                   final String portrait,
                                   final boolean isLogin, final SyncUserInfoListener listener) {
        // Passes gender 0 to the full overload.
        syncAccount(context, guid, mobile, nickName, portrait, 0, isLogin, listener);
    }

    /**
     * After logging in on the SDK side, the user information is synchronized to the group control platform through this interface
     *
     * @param context  application contexts
     * @param guid     A unique identifier for a developer's own user
     * @param mobile   user phone number
     * @param nickName user nickName
     * @param portrait user portrait url
     * @param isLogin  true login or  false exit account
     * @param listener synchronize account callback
     */
    @Keep
    public static void syncAccount(final Context context,
                                   final String guid,
                                   final String mobile,
                                   final String nickName,
                                   final String portrait,
                                   final int gender,
                                   final boolean isLogin, final SyncUserInfoListener listener) {
        // Same null-context handling and the same config-first ordering as the five-argument
        // syncAccount, but it ends in the profile-carrying doSyncAccount.
        if (context == null) {
            LetoTrace.e("Leto", "context is null");
            if (listener != null) {
                listener.onFail(LetoError.CONTEXT_NULL, "context is null");
            }
            return;
        }
        if (MGCSharedModel.initOK) {
            doSyncAccount(context, guid, mobile, nickName, portrait, gender, isLogin, listener);
        } else {
            MGCApiUtil.getCoinConfig(context, new HttpCallbackDecode<CoinConfigResultBean>(context, null) {
                @Override
                public void onDataSuccess(CoinConfigResultBean configResultBean) {
                    onCoinConfigLoaded(configResultBean);
                }

                private void onCoinConfigLoaded(CoinConfigResultBean coinResultBean) {
                    doSyncAccount(context, guid, mobile, nickName, portrait, gender, isLogin, listener);
                }

                @Override
                public void onFailure(String code, String msg) {
                    // Same fallback as the shorter overload. The profile fields are dropped when
                    // the config request fails.
                    MGCSharedModel.coinRmbRatio = 10000;
                    if (listener != null) {
                        listener.onFail(LetoError.GET_APP_CONFIG_ERROR, "get app config error");
                    }
                }
            });
        }
    }

    @Keep
    public static void doSyncAccount(final Context context,
                                     final String guid,
                                     final String mobile,
                                     final String nickName,
                                     final String portrait,
                                     final int gender,
                                     final boolean isLogin, final SyncUserInfoListener listener) {
        // Logs the guid, mobile, nickname and portrait at debug level before any validation, so
        // even rejected calls appear in the trace.
        LetoTrace.d("syncAccount", "third guid:" + guid + "======mobile:" + mobile +
                "=======nickname:" + nickName + "=======portrait:" + portrait + "=======isLogin:" + isLogin);
        if (context == null) {
            LetoTrace.e("Leto", "context is null");
            if (listener != null) {
                listener.onFail(LetoError.CONTEXT_NULL, "context is null");
            }
            return;
        }

        // Same guid rule as the shorter doSyncAccount: only third-party logins need a non-empty
        // guid.
        if (MGCSharedModel.thirdLoginEnabled && isLogin) {
            // check guid not null when login
            if ((TextUtils.isEmpty(guid)) && TextUtils.isEmpty(guid)) {
                LetoTrace.e("syncAccount", "guid is null");
                if (listener != null) {
                    listener.onFail(LetoError.SYNC_ACCOUNT_GUID_NULL, "guid is null");
                }
                return;
            }
        }

        String syncMgcMobile = getSyncMgcMobile(context, guid, mobile, isLogin);
        LoginResultBean accountInfo = LetoFileUtil.loadUserInfo(context);
        String parentMobile = "";
        // Parent mobile selection is identical to the shorter overload: a stored mobile first,
        // otherwise the derived one.
        if (accountInfo != null && !TextUtils.isEmpty(accountInfo.getMobile())) {
            parentMobile = accountInfo.getMobile();
        } else {
            parentMobile = syncMgcMobile;
        }
        // Differs from the shorter path only in also sending the nickname, portrait and gender
        // with the sync.
        UserInteract.syncAccountWithProfile(context, guid, syncMgcMobile, parentMobile, nickName, portrait, gender, isLogin, listener);
    }

    /**
     * application white package name list
     *
     * @param packageName application package name
     */
    @Keep
    public static void addPackageNameWhite(String packageName) {
        // Recreates the list if it has been cleared to null, so adding always works. The name is
        // appended without a duplicate check.
        if (mWhiteList == null) mWhiteList = new ArrayList<>();
        mWhiteList.add(packageName);
    }

    /**
     * application white package name list
     *
     * @param packageNames application package names
     */
    @Keep
    public static void addPackageNameWhite(ArrayList<String> packageNames) {
        if (mWhiteList == null) mWhiteList = new ArrayList<>();
        // Appends all names in order. ArrayList.addAll throws NullPointerException if packageNames
        // is null.
        mWhiteList.addAll(packageNames);
    }

    @Keep
    public static void signin(Context context, final ILetoSignInStatusListener callback) {
        // Exceptions thrown while starting the request are printed here and are not passed to the
        // callback.
        try {
            MGCApiUtil.signin(context, new HttpCallbackDecode<Object>(context, null) {
                @Override
                public void onDataSuccess(Object data) {
                    // Any non-null payload counts as signed in. Its content is ignored and the
                    // callback gets a new SigninStatusBean built with 1.
                    if (data != null) {
                        if (callback != null) {
                            callback.onSuccess(new SigninStatusBean(1));
                        }
                    } else {
                        if (callback != null) {
                            // A successful response with no data is reported as NO_DATA instead of
                            // success.
                            callback.onFail(LetoError.NO_DATA, "No data");
                        }
                    }
                }

                @Override
                public void onFailure(String code, String msg) {
                    if (callback != null) {
                        callback.onFail(code, msg);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Keep
    public static void getTodaySignInStatus(Context context, final ILetoSignInStatusListener callback) {
        try {
            // Unlike signin, the server's status bean is passed through unchanged. Request-setup
            // exceptions are caught and printed the same way.
            MGCApiUtil.getTodaySigninStatus(context, new HttpCallbackDecode<SigninStatusBean>(context, null) {
                @Override
                public void onDataSuccess(SigninStatusBean signinStatusBean) {
                    onSigninStatusLoaded(signinStatusBean);
                }

                private void onSigninStatusLoaded(SigninStatusBean signinStatusBean) {
                    // A null bean in a successful response becomes NO_DATA, so onSuccess never
                    // receives null.
                    if (signinStatusBean != null) {
                        if (callback != null) {
                            callback.onSuccess(signinStatusBean);
                        }
                    } else {
                        if (callback != null) {
                            callback.onFail(LetoError.NO_DATA, "No data");
                        }
                    }
                }

                @Override
                public void onFailure(String code, String msg) {
                    if (callback != null) {
                        callback.onFail(code, msg);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * After logging in on the SDK side, the user information is synchronized to the group control platform through this interface
     */
    @Keep
    public static void doSyncThirdGameAccount(final Context context,
                                              final String mobile,
                                              final int gameType,
                                              final String thirdinfo,
                                              final SyncUserInfoListener listener) {
        // Logs the type, mobile and third-party info at debug level before the context check.
        LetoTrace.d("SyncThirdGameAccount", "third type:" + gameType + "======mobile:" + mobile + "=======thirdInfo:" + thirdinfo);
        if (context == null) {
            LetoTrace.e("Leto", "context is null");
            if (listener != null) {
                listener.onFail(LetoError.CONTEXT_NULL, "context is null");
            }
            return;
        }

        // No whitelist, init or guid checks are made here; only the null context is guarded before
        // handing off to UserInteract.
        UserInteract.syncThirdGameAccount(context, mobile, gameType, thirdinfo, listener);
    }


    @Keep
    public static void getThirdGameAccount(final Context context,
                                           final String mobile,
                                           final int gameType,
                                           final SyncUserInfoListener listener) {
        // Logs the lookup before validating the context, as doSyncThirdGameAccount does.
        LetoTrace.d("getThirdGameAccount", "third type:" + gameType + "======mobile:" + mobile);
        if (context == null) {
            LetoTrace.e("Leto", "context is null");
            if (listener != null) {
                listener.onFail(LetoError.CONTEXT_NULL, "context is null");
            }
            return;
        }

        // The result and any failure reach the caller through UserInteract via the same listener.
        UserInteract.getThirdGameAccount(context, mobile, gameType, listener);
    }
}
