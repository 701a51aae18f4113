/*
 * Signs a user in and out with a Huawei ID through the HMS sign-in client. signIn first tries a
 * silent sign-in. On success the account goes to handleSignInResult, and for some failure codes it
 * falls back to the interactive sign-in screen launched with startActivityForResult.
 * handleSignInResult accepts an account only when both its openId and ID token are non-empty, then
 * builds a SocialUser and hands it to SocialLoginManager. One shared instance is kept in a static
 * field and created on the first getInstance call.
 */
package cn.valnetia.gamemaster.ui.user;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.social.SOCIAL_MEDIA;
import cn.valnetia.gamemaster.social.SocialUser;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;

import com.huawei.hms.auth.api.signin.HuaweiIdSignIn;
import com.huawei.hms.auth.api.signin.HuaweiIdSignInClient;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.api.hwid.HuaweiIdSignInOptions;
import com.huawei.hms.support.api.hwid.SignInHuaweiId;
import com.dalvolin.common.DebugLog;

/**
 * 功能：华为平台登录操作
 */
public class HuaweiAuthenticator {

    //**************************************** 常   量 ******************************************
    private static final int CODE_REQUEST_AUTH = 1888;

    //**************************************** 变   量 ******************************************
    private static HuaweiAuthenticator instance;


    public static HuaweiAuthenticator getInstance() {
        if (instance == null) {
            instance = new HuaweiAuthenticator();
        }

        return instance;
    }

    /**
     * 执行华为账号登录
     */
    public void signIn(final Activity activity) {
        UiUtils.showToast(R.string.toast_huawei_loading);
        // A new client is built on every call, bound to the activity passed in.
        final HuaweiIdSignInClient client = HuaweiIdSignIn.getClient(activity,
                new HuaweiIdSignInOptions.Builder(HuaweiIdSignInOptions.DEFAULT_SIGN_IN)
                        .requestIdToken("")
                        .build());
        com.huawei.a.a.e<SignInHuaweiId> task = client.silentSignIn();
        task.a(new com.huawei.a.a.d<SignInHuaweiId>() {
            @Override
            public void onSuccess(SignInHuaweiId authHuaweiId) {
                handleSignInResult(authHuaweiId);
            }
        });
        // A failure that is not an ApiException, or that carries any status code other than those
        // listed, ends here with no toast and no further callback.
        task.a(new com.huawei.a.a.c() {
            @Override
            public void onFailure(Exception e) {
                if (e instanceof ApiException) {
                    int statusCode = ((ApiException) e).getStatusCode();
                    switch (statusCode) {
                        case 2001:
                        case 2002:
                        case 2004:
                            // For these three codes the silent attempt is replaced by the
                            // interactive sign-in screen; e.g. status 2002 starts
                            // client.getSignInIntent() with request code 1888.
                            Intent intent = client.getSignInIntent();
                            activity.startActivityForResult(intent, CODE_REQUEST_AUTH);
                            break;
                        case 2005:
                            UiUtils.showToast(R.string.toast_huawei_sign_in_timeout);
                            break;
                        default:
                            break;
                    }
                }
            }
        });
    }

    /**
     * @param activity 需要登出的界面，如果指定，则登出完成后，activity .finish()
     */
    public void signOut(final Activity activity) {
        HuaweiIdSignInClient client = HuaweiIdSignIn.getClient(activity,
                new HuaweiIdSignInOptions.Builder(HuaweiIdSignInOptions.DEFAULT_SIGN_IN)
                        .build());
        client.signOut()
                .a(new com.huawei.a.a.b_2<Void>() {
                    @Override
                    public void onComplete(com.huawei.a.a.e<Void> v) {
                        // The activity is finished on completion whether or not sign-out
                        // succeeded, and only if it is still alive; the success callback below
                        // only writes a log line.
                        if ((activity != null) && (!activity.isFinishing())) {
                            activity.finish();
                        }
                        DebugLog.d("DalvolinUser", "Huawei signout complete");
                    }
                })
                .a(new com.huawei.a.a.d<Void>() {
                    @Override
                    public void onSuccess(Void clV) {
                        DebugLog.d("DalvolinUser", "Huawei signout success");
                    }
                });
    }

    /**
     * 处理登录信息
     *
     * @param authAccount 华为账号登录信息
     */
    public void handleSignInResult(SignInHuaweiId authAccount) {
        if (null == authAccount) {
            DebugLog.d("DalvolinUser", "AuthenticatorHuaWei signIn error , result = null");
            return;
        }

        String huaweiId = authAccount.getOpenId();
        String token = authAccount.getIdToken();
        // 日志中不输出令牌本身
        String tokenForLog = TextUtils.isEmpty(token) ? "" : "***";
        DebugLog.d("DalvolinUser", String.format("AuthenticatorHuaWei signIn success , openId = %s, IdToken = %s", huaweiId, tokenForLog));
        DebugLog.d("DalvolinUser", String.format("AuthenticatorHuaWei signIn result , unionId = %s", authAccount.getUnionId()));
        // Both values must be present. If either is empty, no SocialUser is built and no login
        // result is sent; only a log line is written.
        if (!TextUtils.isEmpty(huaweiId) && !TextUtils.isEmpty(token)) {
            // 登录成功,通知客户端
            String iconUrl = authAccount.getPhotoUriString();
            String userName = authAccount.getDisplayName();
            SocialUser user = new SocialUser(SOCIAL_MEDIA.HUAWEI, huaweiId, userName, "huawei", iconUrl, "", "", token);
            SocialLoginManager.INSTANCE.notifyLoginResult(user, false);
        }
        else {
            DebugLog.d("DalvolinUser", String.format("AuthenticatorHuaWei signIn error , openId = %s, IdToken = %s", huaweiId, tokenForLog));
        }

    }
}
