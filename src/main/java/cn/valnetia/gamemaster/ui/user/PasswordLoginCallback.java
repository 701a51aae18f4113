/*
 * Turns the responses of a password login request into outcomes, in one of two modes. When a
 * LoginListener or AccountResultCallback is supplied, results go to it through notifyResult and
 * toasts are skipped. Without either, the class shows toasts, reports result statistics and may
 * finish the one-click pre-login screen. A 202 or 0 reply is parsed, checked for error codes and
 * session validity, and then passed to startAccountFragment, whose authentication callback reports
 * the final success or failure.
 */
package cn.valnetia.gamemaster.ui.user;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.data.AccountManager;
import cn.valnetia.gamemaster.data.LocalUserInfo;
import cn.valnetia.gamemaster.data.UserLoginResult;
import cn.valnetia.gamemaster.data.UserSession;
import cn.valnetia.gamemaster.net.http.Response2;
import cn.valnetia.gamemaster.statistic.StatisticEvents;
import cn.valnetia.gamemaster.tools.AccountSyncManager;
import cn.valnetia.gamemaster.ui.ActivityOneClickPreLogin;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;
import cn.valnetia.gamemaster.ui.view.PhoneLoginView;
import cn.valnetia.gamemaster.ui.view.WebUrls;
import cn.valnetia.gamemaster.utils.AutoBuyChecker;

import com.brisario.viewcommon.utils.ToastUtil;
import com.dalvolin.common.DalvolinLog;

public class PasswordLoginCallback extends UserLoginBase {
    private static final String TAG = "PasswordLoginCallBack";
    /**
     * These negative codes are passed to reportFailed as the toast resource. Android resource ids
     * are positive, so onLoginError falls back to the generic login-failed text for them.
     * errorCode covers a failed parsed reply, and an empty response in listener mode. cancelCode
     * covers an empty response without a listener, and a network error in listener mode.
     */
    private final int errorCode = -1;
    private final int cancelCode = -2;
    /**
     * Used only by reportResult; the login status sent to listeners comes from the server result
     * instead.
     */
    private final int loginType;
    /**
     * Masked to form the display name, parsed for the country code in reportResult, and passed
     * with the auth statistic.
     */
    private final String source;

    /**
     * Application context from the base class, used for statistics and the auto-buy check.
     */
    protected final Context context;
    @Nullable
    private final FragmentLogin.LoginListener loginListener;

    @Nullable
    private final FragmentLogin.AccountResultCallback webListener;

    public PasswordLoginCallback(@Nullable Activity activity, int loginType, String source) {
        this(activity, loginType, source, null, null);
    }

    public PasswordLoginCallback(@Nullable Activity activity, int loginType, String source, @Nullable FragmentLogin.LoginListener listener, @Nullable FragmentLogin.AccountResultCallback webListener) {
        super(activity);
        this.loginType = loginType;
        this.source = source;
        this.context = getAppContext();
        this.loginListener = listener;
        this.webListener = webListener;
    }

    /**
     * Compares the server's status number with each enum's value; anything other than LOGIN or
     * REGISTER becomes UNKNOWN.
     */
    private FragmentLogin.LoginStatus toLoginStatus(int loginType) {
        if (loginType == FragmentLogin.LoginStatus.LOGIN.getLoginStatus())
            return FragmentLogin.LoginStatus.LOGIN;
        if (loginType == FragmentLogin.LoginStatus.REGISTER.getLoginStatus())
            return FragmentLogin.LoginStatus.REGISTER;
        return FragmentLogin.LoginStatus.UNKNOWN;
    }

    private boolean hasWebListener() {

        return this.webListener != null;
    }

    private boolean hasLoginListener() {

        return this.loginListener != null;
    }

    private boolean hasAnyListener() {

        return hasLoginListener() || hasWebListener();
    }

    /**
     * On the one-click pre-login screen, a failure marks that flow failed and finishes the screen
     * instead of showing a toast. A desResId of 0 or less, such as the codes -1 to -4, shows the
     * generic login-failed text.
     */
    private void onLoginError(int desResId) {
        Activity activity = getActivity();
        if (isOneClickActivity(activity)) {
            ActivityOneClickPreLogin.markOneClickFailed();
            ActivityOneClickPreLogin preLoginActivity = (ActivityOneClickPreLogin) activity;
            preLoginActivity.finishWithResult();
        } else {
            ToastUtil.showStringResToast(desResId > 0 ? desResId : R.string.account_action_result_login_failed);
        }
    }

    /**
     * The web callback takes precedence when both listeners are set. It receives the status, the
     * body as a string (null when absent) and the accel token only on success. The login listener
     * gets onLoginSuccess with the local user info, the session access token (or "" when there is
     * no session) and the accel token. On failure it gets onLoginStart with the status.
     */
    private void notifyResult(boolean result, int status, byte[] data, FragmentLogin.LoginStatus login) {
        Object[] objArr = new Object[3];
        objArr[0] = getLogTag();
        objArr[1] = Boolean.valueOf(result);
        objArr[2] = login;
        DalvolinLog.debug("DalvolinUser", String.format("[%s] - notify web login result:%s, type:%s", objArr));
        if (hasWebListener()) {
            this.webListener.onResult(status, data != null ? new String(data) : null, result ? UserAuthManager.getAccelToken() : null);
        } else if (hasLoginListener()) {
            if (result) {
                AccountManager instance = AccountManager.getInstance();
                LocalUserInfo userInfo = instance.getLocalUserInfo();
                UserSession userSession = instance.getUserSession();
                String token = userSession == null ? "" : userSession.getAccessToken();
                this.loginListener.onLoginSuccess(status, userInfo, token, UserAuthManager.getAccelToken(), login);
                return;
            }
            this.loginListener.onLoginStart(status);
        }
    }

    private void verifyAccount(@NonNull final Response2 response, @NonNull final UserLoginResult result) {
        // Both flags are read from this reply up front, so both callback paths use the same
        // values.
        final boolean isRegister = FragmentLogin.isRegisterStatus(result);
        final boolean isReactivation = result.isReactivation();
        AuthDialogHelper.AuthCallback callback = new AuthDialogHelper.AuthCallback() {
            @Override
            public void onSuccess() {
                // Runs the post-login steps in both modes first: level refresh, the auto-buy check
                // and the name overrides. A null avatar or nickname leaves the previous override
                // in place.
                LevelAccountingManager.getInstance().refreshLevel();
                AutoBuyChecker.checkAutoBuy(context);

                LocalUserInfo.setOverrideDisplayName(UiUtils.maskPhoneNumber(source));
                if (result.getUserInfo().avatar != null) {
                    LocalUserInfo.setOverrideUserName(result.getUserInfo().avatar);
                }
                if (result.getUserInfo().appNickName != null) {
                    LocalUserInfo.setOverrideNickName(result.getUserInfo().appNickName);
                }
                if (hasAnyListener()) {
                    setLoginFlag(isReactivation);
                    // The status sent is the parsed result code when a LoginListener exists and
                    // the HTTP code otherwise, so a web-only caller gets 202 while a login
                    // listener gets the server's result code.
                    notifyResult(true, hasLoginListener() ? result.getResultCode() : response.code, response.body, toLoginStatus(result.getLoginStatus()));
                    return;
                }
                // Without listeners, showErrorToast does show the welcome message, and success
                // statistics plus the coupon check follow.
                showErrorToast(R.string.account_message_welcome_back);
                reportLoginResult(getActivity(), AccountManager.getInstance().getLocalUserInfo(), true, isRegister);
                reportAuthResult(true);
                checkExchangeCoupon(getActivity(), isReactivation);
            }

            @Override
            public void onAuthResult(int resultCode) {
                // A non-success verification result becomes -4 in standalone mode. That ends in
                // the generic toast, or in finishing the one-click screen.
                if (hasAnyListener()) {
                    setLoginFlag(isReactivation);
                    notifyResult(false, resultCode, response.body, FragmentLogin.LoginStatus.UNKNOWN);
                    return;
                }
                reportFailed(-4, isReactivation);
            }

            @Override
            public boolean shouldRetry() {
                return false;
            }

            @Override
            public boolean shouldCancel() {
                // Cancel is offered only when no listener is waiting for a result.
                return !hasAnyListener();
            }
        };
        startAccountFragment(getActivity(), result, false, callback);
    }

    private void handleSocialResponse(@NonNull Response2 response) {
        String status = null;
        // The body is parsed even for the success codes, and the result code inside it decides the
        // outcome. handleErrorCode's second argument is true only without listeners. A code it
        // flags, say 1001, becomes the status failed(1001).
        UserLoginResult loginResult = new UserLoginResult(response.body);
        DalvolinLog.debug("DalvolinUser", String.format("[%s] - user social:%s", getLogTag(), loginResult));
        int resultCode = loginResult.getResultCode();
        if (handleErrorCode(resultCode, !hasAnyListener())) {
            status = String.format("failed(%d)", resultCode);
            reportAuthResult(false);
        } else if (isSessionInvalid(loginResult.getUserInfo(), loginResult.getSessionInfo())) {
            reportAuthResult(false);
            status = "failed(UserAuthInfo is not Normal)";
        }
        if (!TextUtils.isEmpty(status)) {
            if (hasAnyListener()) {
                notifyResult(false, resultCode, response.body, FragmentLogin.LoginStatus.UNKNOWN);
                return;
            }
            reportResult(status);
            reportFailed(errorCode, false);
            return;
        }
        if (FragmentLogin.isRegisterStatus(loginResult)) {
            AccountSyncManager.getInstance().markNewUser(loginResult.getUserInfo().userId);
        }
        // succeed is recorded before verification. Standalone statistics therefore count the reply
        // as a success even if verification later fails with -4.
        if (!hasAnyListener()) {
            reportResult("succeed");
        }
        verifyAccount(response, loginResult);
    }

    /**
     * Every failure is logged, but it reaches onLoginError only in standalone mode. err also
     * serves as a toast resource id: positive ids from onSuccess3 show their own message, while
     * negative codes fall back to the generic one.
     */
    private void reportFailed(int err, boolean isReactivate) {
        Object[] objArr = new Object[3];
        objArr[0] = getLogTag();
        objArr[1] = Integer.valueOf(err);
        objArr[2] = Boolean.valueOf(isReactivate);
        DalvolinLog.warn("DalvolinUser", String.format("[%s] - login failed:%s, is reactivation:%s", objArr));
        if (hasAnyListener()) {
            return;
        }
        onLoginError(err);
    }

    public static void setLoginFlag(boolean isReactivation) {
        // verifyAccount calls this before notifyResult, so WebUrls holds the reactivation flag
        // before any listener hears the result.
        WebUrls.setReactivation(isReactivation);
    }

    private void reportResult(@NonNull String result) {
        FragmentUserAccount.reportAccountEvent(this.context, this.loginType, "login_result", result, PhoneLoginView.extractCountryCode(this.source));
    }

    /**
     * Also used for the welcome message. It stays silent whenever a listener is set.
     */
    private void showErrorToast(int desResId) {
        if (hasAnyListener()) {
            return;
        }
        ToastUtil.showStringResToast(desResId);
    }

    protected boolean isOneClickActivity(Activity activity) {
        return !UiUtils.isActivityGone(activity)
                && activity instanceof ActivityOneClickPreLogin;
    }

    protected void reportAuthResult(boolean isAuthNormal) {
        StatisticEvents.reportLoginSuccess(context, "password", isAuthNormal ? "yes" : "no", source);
    }

    public String getLogTag() {
        return TAG;
    }

    /**
     * Listener mode reports errorCode (-1). Standalone mode reports cancelCode (-2), which shows
     * the generic failure toast.
     */
    @Override
    protected void onEmptyResponse() {
        super.onEmptyResponse();
        if (hasAnyListener()) {
            notifyResult(false, errorCode, null, FragmentLogin.LoginStatus.UNKNOWN);
        } else {
            reportFailed(cancelCode, false);
        }
    }

    @Override
    public void onNetworkError() {
        super.onNetworkError();
        if (hasAnyListener()) {
            notifyResult(false, cancelCode, null, FragmentLogin.LoginStatus.UNKNOWN);
            return;
        }
        reportResult("failed(web)");
        reportAuthResult(false);
        reportFailed(-3, false);
    }

    @Override
    protected void onSuccess3(@NonNull final Response2 response) {
        int resultCode = response.code;
        if (202 == resultCode || 0 == resultCode) {
            handleSocialResponse(response);
            return;
        }
        String status = String.format("failed(%d)", resultCode);
        reportAuthResult(false);
        int desResId = R.string.account_action_result_login_failed;
        if (response.code == 401) {
            desResId = R.string.account_message_account_password_error;
        } else if (response.code == 403) {
            desResId = R.string.account_message_be_frozen;
        }
        if (hasAnyListener()) {
            notifyResult(false, response.code, response.body, FragmentLogin.LoginStatus.UNKNOWN);
            return;
        }
        reportResult(status);
        reportFailed(desResId, false);
    }
}
