/*
 * Keeps a logged-in session's tokens fresh. refreshToken copies last-login details and, through a
 * lazily created single instance, checks whether the token is within one day of expiry: if so,
 * update sends the refresh request at once; otherwise the same check is posted on the main-thread
 * handler to run again in 30 minutes. cancelScheduledUpdate removes that pending check and drops
 * the instance, so a later refreshToken starts a fresh cycle. TokenUpdateCallback handles the
 * server reply: a 200 or 202 whose JSON resultCode is 0 stores the new session and starts
 * authentication, while empty, failed or unparsable replies log out and record a code in
 * lastErrorCode. SessionChangeListener starts the cycle on login and stops it on logout.
 */
package cn.valnetia.gamemaster.net.http;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.MainThreadHandler;
import cn.valnetia.gamemaster.bean.DalvolinUserSession;
import cn.valnetia.gamemaster.data.AccountManager;
import cn.valnetia.gamemaster.data.AppSettings;
import cn.valnetia.gamemaster.data.LocalUserInfo;
import cn.valnetia.gamemaster.data.UserSession;
import cn.valnetia.gamemaster.service.AccountApi;
import cn.valnetia.gamemaster.ui.user.FragmentUserAccount;
import cn.valnetia.gamemaster.ui.user.ThirdPartyLoginHandler;
import cn.valnetia.gamemaster.ui.user.UserAuthManager;
import cn.valnetia.gamemaster.ui.user.UserLoginBase;

import com.dalvolin.common.DalvolinLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 管理令牌刷新
 */
public class TokenRefresher {

    /**
     * Starts at -10 and is overwritten with TOKEN_NULL_CODE (-6), SERVICE_ERROR_CODE (-5) or the
     * HTTP status of a rejected refresh.
     */
    public static int lastErrorCode = -10;
    private static final String TAG = "DalvolinUser";
    /**
     * 令牌相关异常
     */
    private static final int SERVICE_ERROR_CODE = -5;
    /**
     * refresh_token和id_token存在空的情况
     */
    private static final int TOKEN_NULL_CODE = -6;
    /**
     * 检查更新令牌的间隔
     */
    private static final int RETRY_DELAY_MS = 30 * 60 * 1000;
    /**
     * 距离过期前的开始更新令牌时间(1天)
     */
    private static final long TOKEN_EXPIRE_WINDOW_MS = 24 * 60 * 60 * 1000;
    /**
     * Non-null while a check cycle is active; cancelScheduledUpdate sets it back to null.
     */
    private static TokenRefresher instance;
    private final Runnable updateRunnable;
    private TokenRefresher() {
        // One Runnable object is kept so that removeCallbacks can match exactly the object that
        // was posted.
        updateRunnable = this::updateIfNeeded;
    }

    /**
     * 登录状态下，在可以更新的时刻进行更新；在更新时间未到，启动定时器进行重试。
     *
     * @return 在可以进行更新的时刻，返回true；否则返回false，表示需要重试。
     */
    private boolean updateIfNeeded() {
        if (isTokenExpiring()) {
            // 可以更新，无需重试
            update(/* callback= */null);
            return true;
        }
        DalvolinLog.debug(TAG, "Non need update token");
        // Also catches the case where isTokenExpiring found no session: that call already
        // cancelled and nulled instance, so this check returns without reposting.
        if (instance != this) {
            // The scheduled check was cancelled, so nothing is posted.
            return false;
        }
        // Only the not-yet-expiring path reposts; once update is called no further check is
        // scheduled by this instance.
        MainThreadHandler.getInstance().postDelayed(updateRunnable, RETRY_DELAY_MS);
        return false;
    }

    /**
     * 检查当前的会话/订阅信息是否需要更新令牌。
     * <p>
     * 令牌还剩 {@link #TOKEN_EXPIRE_WINDOW_MS} 时长就会过期，则其需要更新。
     *
     * @return 如果本地令牌即将过期，则返回true；否则返回false。
     */
    public static boolean isTokenExpiring() {
        UserSession session = AccountManager.getInstance().getUserSession();
        if (session == null) {
            // Side effect: a missing session ends any pending check cycle.
            cancelScheduledUpdate();
            DalvolinLog.debug(TAG, "Check need update token(false), sessionInfo is null.");
            return false;
        }

        // getExpiresIn is treated as seconds, and multiplying by 1000L keeps the product in long
        // arithmetic. Example: expires in 604800 s (604,800,000 ms) with 561,600,000 ms elapsed
        // leaves 43,200,000 ms, which is below the 86,400,000 ms window, so the result is true.
        long elapsed = System.currentTimeMillis() - session.getUpdateTokenTimeMillis();
        DalvolinLog.debug(TAG, "Check need update token, token expires time : "
                + session.getExpiresIn() * 1000L + "(ms), token delta time : " + elapsed + "(ms)");
        return (session.getExpiresIn() * 1000L - elapsed) < TOKEN_EXPIRE_WINDOW_MS;
    }

    /**
     * A non-null third-party code reports a third-party login with the phone number; otherwise the
     * phone-login report gets the whole user info. A null userInfo reports nothing.
     */
    static void routeAfterUpdate(Context context, LocalUserInfo userInfo) {
        if (userInfo == null) {
            return;
        }

        if (userInfo.getThirdPartCode() != null) {
            ThirdPartyLoginHandler.reportThirdPartyLoginSuccess(context, userInfo.getPhoneNumber());
        } else {
            UserLoginBase.reportLoginSuccessPhone(context, userInfo);
        }
    }

    /**
     * 登录状态下，在需要更新令牌时进行令牌更新。
     *
     * @return 如果调用前判为需要更新，且立即更新，则返回true；否则返回false。
     */
    public static boolean refreshToken() {
        if (!AccountManager.isLoggedIn()) {
            return false;
        }

        // These copies run on every call while logged in, even when no update follows.
        LocalUserInfo.setLastLoginType(AppSettings.getInstance().getLoginWay());
        LocalUserInfo.setLastLoginAccount(AppSettings.getInstance().getUserLoginName());
        LocalUserInfo.setLastLoginTime(AppSettings.getInstance().getLastLoginTime());

        // Created on first use and reused until cancelScheduledUpdate clears it.
        if (instance == null) {
            instance = new TokenRefresher();
        }
        return instance.updateIfNeeded();
    }

    /**
     * 取消本次的定时更新请求
     */
    public static void cancelScheduledUpdate() {
        if (instance != null) {
            MainThreadHandler.getInstance().removeCallbacks(instance.updateRunnable);
            instance = null;
        }
    }

    /**
     * 本地令牌即将过期，调用本方法以实际进行令牌更新。
     */
    public static void update(TokenUpdateCallback callback) {
        DalvolinLog.debug(TAG, "Start update token...");
        UserSession session = AccountManager.getInstance().getUserSession();
        String idToken = session != null ? session.getSessionId() : null;
        String refreshToken = session != null ? session.getRefreshToken() : null;

        // With no session, or an empty id or refresh token, no request is sent: the code is set to
        // -6, the account is logged out and the check cycle is cancelled.
        if (TextUtils.isEmpty(refreshToken) || TextUtils.isEmpty(idToken)) {
            lastErrorCode = TOKEN_NULL_CODE;
            AccountManager.logout(AccountManager.LogoutReason.BEFORE_UPDATE_TOKEN_NULL); // session不存在 或 token 为空的时候需要登出
            cancelScheduledUpdate();
            return;
        }
        DalvolinLog.debug(TAG, "Has started update token.");

        // A null callback, as passed from updateIfNeeded, gets the default TokenUpdateCallback.
        AccountApi.refreshToken(refreshToken, idToken, callback != null ? callback : new TokenUpdateCallback());
    }

    /**
     * 仅在账户登出时取消定时检查令牌的请求；
     * 而账户登入时，总是立即检查更新令牌（如果有必要就更新，没必要就登记一个定时检查更新）
     */
    public static final class SessionChangeListener extends AccountManager.AccountListener {

        @Override
        public void onSessionChanged(UserSession userSession) {
            if (userSession == null) {
                cancelScheduledUpdate();
            } else {
                refreshToken();
            }
        }
    }

    /**
     * 刷新令牌操作的回调
     */
    public static class TokenUpdateCallback extends SimpleHttpHandler {

        public TokenUpdateCallback() {
            // The listener passed to the parent logs out with LOGIN_ON_OTHER_DEVICE whenever it is
            // invoked.
            super(new NetCallback.OtherDeviceLoginListener());
        }

        /**
         * Only onSuccess marks identification as succeeded; an error, a dismissed dialog and a
         * failure all mark it as failed.
         */
        private static void listenIdentifyResult() {
            UserAuthManager.getInstance().authenticate(new UserAuthManager.AuthCallback() {
                private void setIdentifyFailed() {
                    UserAuthManager.identifyState = UserAuthManager.IdentifyState.IDENTIFY_FAILED;
                }

                @Override
                public void onError(int errorCode) {
                    setIdentifyFailed();
                }

                @Override
                public void dismissDialog() {
                    setIdentifyFailed();
                }

                @Override
                public void onSuccess(UserAuthManager.AccountInfo info) {
                    UserAuthManager.identifyState = UserAuthManager.IdentifyState.IDENTIFY_SUCCESS;
                }

                @Override
                public void onFailed(int responseCode) {
                    setIdentifyFailed();
                }
            });
        }

        private void parseTokenResponse(byte[] body) {
            if (body == null) {
                DalvolinLog.info(TAG, "Update token fail, parse data body is null.");
                onUpdateFailed();
                return;
            }

            int resultCode;
            try {
                // The body is decoded here to read resultCode and decoded again below for
                // deSerialer; a missing or non-integer resultCode throws, becomes -1 and is
                // treated as a failure.
                JSONObject json = new JSONObject(new String(body));
                resultCode = json.getInt("resultCode");
            } catch (JSONException ex) {
                DalvolinLog.error("", "", ex);
                resultCode = -1;
            }
            DalvolinLog.info(TAG, "Update token result, resultCode=" + resultCode);
            if (resultCode != 0) {
                onUpdateFailed();
                return;
            }
            DalvolinUserSession session = DalvolinUserSession.deSerialer(new String(body));
            if (session == null) {
                DalvolinLog.info(TAG, "Update token fail, session is null.");
                onUpdateFailed();
                return;
            }
            DalvolinLog.debug(TAG, "After update token success, begin auth.");

            // The login report reads the local user info before the new session is stored. The
            // account's current user id is then copied into the parsed session before it is
            // converted and saved.
            routeAfterUpdate(AppMain.getContext(), AccountManager.getInstance().getLocalUserInfo());
            session.userId = AccountManager.getInstance().getUserId();
            AccountManager.getInstance().updateSession(FragmentUserAccount.toUserSession(session));

            listenIdentifyResult();
        }

        private void handleErrorCode(int respCode) {
            // Records the code first so that it is already set when the logout runs.
            lastErrorCode = respCode;
            AccountManager.logout(AccountManager.LogoutReason.SERVICE_ERROR);
        }

        @Override
        protected void onEmptyResponse() {
            onUpdateFailed();
        }

        @Override
        public void onNetworkError() {
            super.onNetworkError();
            onAfterNetworkError();
        }

        @Override
        protected void onSuccess3(@NonNull Response2 response) {
            int code = response.code;
            // Only 200 and 202 are parsed. Any other status, for example 500, is stored and logs
            // out, and then refreshToken runs, which returns early once AccountManager no longer
            // reports a login.
            if (202 == code || 200 == code) {
                parseTokenResponse(response.body);
            } else {
                handleErrorCode(code);
                TokenRefresher.refreshToken();
            }
        }

        /**
         * Runs after the network-error toast; by default a network error does not log out.
         */
        protected void onAfterNetworkError() {
        }

        /**
         * Default failure handling logs out with -5; a subclass that overrides this without
         * calling super skips the logout.
         */
        protected void onUpdateFailed() {
            handleErrorCode(SERVICE_ERROR_CODE);
        }

        protected void onUpdateSucceeded() {
        }
    }
}
