/*
 * Drives HMS account sign-in for the login screen. silentSignIn tries to sign in without UI, and
 * on success passes the account to signInWithAccount, which hands openId, idToken and profile
 * fields to LoginManager as a LoginResult. An interactive sign-in intent is launched under
 * REQUEST_CODE_SIGN_IN in two cases: the silent attempt fails with one of the listed ApiException
 * codes, or the account lacks an openId or idToken. signOut ends the HMS session and can finish
 * the calling activity afterwards. The class is a lazily created singleton with no per-instance
 * state.
 */
package cn.valnetia.gamemaster.ui.user;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;

import com.brisario.viewcommon.utils.ToastUtil;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.account.AccountAuthManager;
import com.huawei.hms.support.account.request.AccountAuthParams;
import com.huawei.hms.support.account.request.AccountAuthParamsHelper;
import com.huawei.hms.support.account.result.AuthAccount;
import com.huawei.hms.support.account.service.AccountAuthService;
import com.dalvolin.common.DalvolinLog;

import login.LoginPlatform;
import login.LoginResult;

/**
 * 华为登录认证
 */
public class HuaweiAccountAuthenticator {

    private static final String AUTHENTICATOR_NAME = "AuthenticatorHuaWei";

    private static final String LOG_TAG = "DalvolinUser";

    /**
     * The interactive sign-in result comes back to the launching activity's onActivityResult
     * tagged with this request code, so the two must match.
     */
    public static final int REQUEST_CODE_SIGN_IN = 1888;

    /**
     * volatile lets the unsynchronized first check in getInstance see a fully built object.
     */
    private static volatile HuaweiAccountAuthenticator instance = null;

    /**
     * Adds an ID token request to the default parameters, because signInWithAccount only completes
     * a login when the account carries a non-empty idToken.
     */
    private static AccountAuthService buildAuthService(@NonNull final Activity activity) {
        AccountAuthParams authParams = new AccountAuthParamsHelper(AccountAuthParams.DEFAULT_AUTH_REQUEST_PARAM)
                .setIdToken().createParams();
        return AccountAuthManager.getService(activity, authParams);
    }

    /**
     * The second null check inside the lock stops two threads that both passed the first check
     * from each creating an instance.
     */
    public static HuaweiAccountAuthenticator getInstance() {
        if (instance == null) {
            synchronized (HuaweiAccountAuthenticator.class) {
                if (instance == null) {
                    instance = new HuaweiAccountAuthenticator();
                }
            }
        }
        return instance;
    }

    private HuaweiAccountAuthenticator() {
    }

    private void onSilentSignInSuccess(Activity activity, AuthAccount authAccount) {
        signInWithAccount(activity, authAccount);
    }

    private static void handleSignInError(Activity activity, AccountAuthService authService, Exception e) {
        // Failures that are not ApiException show nothing and start no interactive sign-in.
        if (!(e instanceof ApiException)) return;

        ApiException apiException = (ApiException) e;
        // Only these listed status codes fall back to the interactive sign-in page, and 2005 only
        // shows the timeout toast; any other code is ignored without feedback.
        switch (apiException.getStatusCode()) {
            case 2001:
            case 2002:
            case 2004:
                activity.startActivityForResult(authService.getSignInIntent(), REQUEST_CODE_SIGN_IN);
                break;
            case 2005:
                ToastUtil.showStringResToast(R.string.toast_huawei_sign_in_timeout);
                break;
        }
    }

    public void silentSignIn(Activity activity) {
        ToastUtil.showStringResToast(R.string.toast_huawei_loading);
        // The same service object is captured by the failure listener, so a fallback sign-in
        // intent comes from the service that just failed.
        AccountAuthService authService = buildAuthService(activity);
        authService.silentSignIn()
                .addOnSuccessListener(authAccount -> {
                    onSilentSignInSuccess(activity, authAccount);
                })
                .addOnFailureListener(e -> {
                    // 华为静默登录失败了
                    handleSignInError(activity, authService, e);
                });
    }

    /**
     * 华为登出
     *
     * @param needFinish 为 true 时在登出完成后结束 activity
     */
    public void signOut(Activity activity, boolean needFinish) {
        AccountAuthParams authParams = new AccountAuthParamsHelper(AccountAuthParams.DEFAULT_AUTH_REQUEST_PARAM)
                .setIdToken().createParams();
        // The complete listener finishes the activity whether sign-out succeeded or failed; the
        // success and failure listeners only log.
        AccountAuthManager.getService(activity, authParams).signOut()
                .addOnCompleteListener(task -> onSignOutComplete(needFinish, activity, task))
                .addOnSuccessListener(aVoid -> onSignOutSuccess(aVoid))
                .addOnFailureListener(e ->  onSignOutFailure(e));
    }

    private static void onSignOutComplete(boolean needFinish, Activity activity, Task<Void> task) {
        DalvolinLog.info(LOG_TAG, String.format("[%s] - sign out complete, need finish:%s", AUTHENTICATOR_NAME, needFinish));
        // Finishes only when the caller asked for it and UiUtils.isActivityGone reports the
        // activity still present.
        if (needFinish && !UiUtils.isActivityGone(activity)) {
            activity.finish();
        }
    }

    private static void onSignOutSuccess(Void aVoid) {
        DalvolinLog.info(LOG_TAG, String.format("[%s] - sign out success", AUTHENTICATOR_NAME));
    }

    private static void onSignOutFailure(Exception e) {
        DalvolinLog.warn(LOG_TAG, String.format("[%s] - sign out failure:%s", AUTHENTICATOR_NAME, (e != null ? e.getMessage() : "null")));
    }

    public void signInWithAccount(Activity activity, AuthAccount result) {
        // A null account, for example from a failed result, is reported with the same timeout
        // toast used for silent sign-in errors.
        if ((activity == null) || (result == null)) {
            DalvolinLog.info(LOG_TAG, String.format("[%s] - signIn error:result = null", AUTHENTICATOR_NAME));
            ToastUtil.showStringResToast(R.string.toast_huawei_sign_in_timeout);
            return;
        }

        final String openId = result.getOpenId();
        final String idToken = result.getIdToken();
        // 不把 idToken 原文写入日志
        DalvolinLog.info(LOG_TAG, String.format("[%s] - signIn result, openId=%s, IdToken=%s, unionId:%s",
                AUTHENTICATOR_NAME, openId, (TextUtils.isEmpty(idToken) ? idToken : "***"), result.getUnionId()));

        // Both identifiers are required; if either is null or empty, the user is sent to the
        // interactive sign-in page instead of receiving an error.
        if (!TextUtils.isEmpty(openId) && !TextUtils.isEmpty(idToken)) {
            LoginResult loginResult = new LoginResult(LoginPlatform.HUAWEI, openId, result.getDisplayName(),
                    "huawei", result.getAvatarUriString(), "", "", idToken);
            LoginManager.instance.handleLoginResult(loginResult, false);
        } else {
            Intent signInIntent = buildAuthService(activity).getSignInIntent();
            activity.startActivityForResult(signInIntent, REQUEST_CODE_SIGN_IN);
        }
    }
}
