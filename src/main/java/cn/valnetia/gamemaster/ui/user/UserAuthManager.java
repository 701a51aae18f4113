/*
 * Keeps the latest auth response from the VPN client in one static AccountInfo and derives many
 * static account checks from it: app status, scope expiry, VIP state, user group and type,
 * contract and translation counts. authenticate first checks the VPN service and then registers a
 * TokenResultObserver with DataEventDispatcher before it calls DalvolinVpnClient.requestAuth. The
 * flow ends when that observer gets onTokenResult or when its 10-second timeout fires.
 * handleAuthResult saves a successful response, resets the server-time offset, sends the code to
 * the AuthCallback, notifies AccountObservers and reports expired-points statistics. All account
 * state is static, so every caller reads and changes the same data.
 */
package cn.valnetia.gamemaster.ui.user;

import android.app.Activity;
import android.content.Context;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.MainThreadHandler;
import cn.valnetia.gamemaster.data.AccountManager;
import cn.valnetia.gamemaster.data.AppSettings;
import cn.valnetia.gamemaster.data.LocalUserInfo;
import cn.valnetia.gamemaster.data.UserSession;
import cn.valnetia.gamemaster.dialog.LoginIdentifyWaitDialog;
import cn.valnetia.gamemaster.event.DataEventDispatcher;
import cn.valnetia.gamemaster.event.DataEventObserver;
import cn.valnetia.gamemaster.manager.AccelModeManager;
import cn.valnetia.gamemaster.statistic.AppEventReporter;
import cn.valnetia.gamemaster.statistic.SensorsStatistic;
import cn.valnetia.gamemaster.statistic.StatisticEvents;
import cn.valnetia.gamemaster.statistic.UmengEventReporter;
import cn.valnetia.gamemaster.statistic.UmengStatistic;
import cn.valnetia.gamemaster.tools.AccountSyncManager;
import cn.valnetia.gamemaster.tools.DalvolinVpnClient;
import cn.valnetia.gamemaster.ui.discountCard.UserPortraitRequester;

import com.dalvolin.common.ObserverSupport;
import com.dalvolin.common.DalvolinLog;
import com.dalvolin.common.auth.JWTTokenResp;
import com.dalvolin.common.data.Constants;
import com.dalvolin.common.utils.AppContextProvider;
import com.dalvolin.common.utils.TimeUtils;

import java.util.List;

public class UserAuthManager {

    /**
     * Inserted as the "[%s]" prefix of this class's log messages.
     */
    private static final String MODULE_TAG = "Identify";

    private static final String SDK_LOG_TAG = "DalvolinAuth";

    /**
     * Sent to notifyAuthResponse when the VPN service is unavailable; it falls into the default
     * branch, so the callback gets onFailed(-100).
     */
    private static final int CODE_VPN_UNAVAILABLE = -100;

    /**
     * The only code that leads handleAuthResult to save a response, and only when that response is
     * non-null.
     */
    public static final int RESULT_SUCCESS = 201;

    /**
     * 86,400,000 ms; used for the new-user window and for whole-day counts.
     */
    private static final long  ONE_DAY_MILLIS = 24 * 60 * 60 * 1000L;

    private static final UserAuthManager INSTANCE = new UserAuthManager();

    /**
     * getUserId returns this for every logged-out user.
     */
    public static final String DEFAULT_DEVICE_ID = "46e5d797-33da-48869a77";

    /**
     * updateServerTimeOffset sets this to server time minus elapsedRealtime, and getServerTime
     * adds elapsedRealtime back. E.g. server time 1,000,000 at elapsed 400 gives an offset of
     * 999,600, and 100 ms later getServerTime returns 1,000,100. It starts at 0, so before any
     * update getServerTime returns only the time since boot.
     */
    private static long serverTimeOffset;       // 服务器时间与本地时间偏差

    /**
     * The single holder of the saved response. Because it is static, every instance and every
     * static getter reads the same state.
     */
    @NonNull
    private static final AccountInfo accountInfo = new AccountInfo();

    /**
     * The callback that authWithIdentify uses, and so the one behind refreshOnActivity, logout and
     * retryAuth; it records the outcome in identifyState.
     */
    @NonNull
    private static final IdentifyCallback identifyCallback = new IdentifyCallback();

    public enum IdentifyState {
        IDENTIFY_INIT,
        IDENTIFY_SUCCESS,
        IDENTIFY_FAILED,
        IDENTIFY_UNAUTHORIZED
    }

    /**
     * Only IdentifyCallback writes this. Auths run with other AuthCallbacks leave it unchanged, so
     * it stays IDENTIFY_INIT until an identify flow finishes.
     */
    public static IdentifyState identifyState = IdentifyState.IDENTIFY_INIT;

    /**
     * An instance field, but the private constructor allows only INSTANCE, so there is one list in
     * practice.
     */
    @NonNull
    private final AccountObserverList observers = new AccountObserverList();

    /**
     * The status getters here return only VIP_VALID or VIP_EXPIRED.
     */
    public enum VipStatus {
        VIP_NO_ACTIVATED,
        VIP_FREE,
        VIP_VALID,
        VIP_EXPIRED,
        USER_NOT_LOGIN
    }

    /**
     * Private, so getInstance is the only way to get an instance.
     */
    private UserAuthManager() {
    }

    public static UserAuthManager getInstance() {
        return INSTANCE;
    }

    //<editor-fold desc="Account Info">
    public static class AccountInfo {

        /**
         * Null until a successful response is saved, and null again after logout. Every getter
         * checks it and falls back to a default.
         */
        @Nullable
        private JWTTokenResp tokenResp = null;

        /**
         * @return 应用状态，未获取到鉴权结果时为 6
         */
        private int getAppStatus() {
            // 6 matches none of the values the isAppStatus* checks test (1 to 5), so all of them
            // are false before the first response.
            return hasTokenResp() ? tokenResp.appStatus : 6;
        }

        private boolean isUseContractDiscount() {
            return hasTokenResp() && tokenResp.useContractDiscount;
        }

        private boolean isXySvipOrderValid() {
            return hasTokenResp() && tokenResp.xySvipOrderValid;
        }

        /**
         * 查询加速黑名单状态
         */
        private int getAccelBlackStatus() {
            return hasTokenResp() ? tokenResp.accelBlackStatus : 0;
        }

        private boolean hasTokenResp() {
            return tokenResp != null;
        }

        /**
         * 是否在加速黑名单中
         */
        private boolean isInAccelBlackList() {
            return hasTokenResp() && tokenResp.isInAccelBlackList;
        }

        private long getDomesticExpireTime() {
            // Returns raw epoch ms, or 0 without scopes. The String variant also hides expiry
            // times that are already past.
            return hasScopes() ? tokenResp.scopes.domestic : 0L;
        }

        private String getDomesticExpireTimeString() {
            if (hasScopes()) {
                long expireTime = tokenResp.scopes.domestic;
                // Compared against the device clock, not getServerTime, so a wrong device time
                // moves the valid/expired boundary.
                if (expireTime > System.currentTimeMillis()) {
                    return TimeUtils.formatTime(expireTime, "yyyy-MM-dd HH:mm:ss");
                }
            }
            return "";
        }

        private long getPcInternationalExpireTime() {
            return hasScopes() ? tokenResp.scopes.pcInternational : 0L;
        }

        private String getPcInternationalExpireTimeString() {
            if (hasScopes()) {
                long expireTime = tokenResp.scopes.pcInternational;
                if (expireTime > System.currentTimeMillis()) {
                    return TimeUtils.formatTime(expireTime, "yyyy-MM-dd HH:mm:ss");
                }
            }
            return "";
        }

        /**
         * Returns a formatted string, or "" when the expiry is past or there are no scopes, like
         * the other *String getters.
         */
        private String getMtkExpireTime() {
            if (hasScopes()) {
                long expireTime = tokenResp.scopes.mtk;
                if (expireTime > System.currentTimeMillis()) {
                    return TimeUtils.formatTime(expireTime, "yyyy-MM-dd HH:mm:ss");
                }
            }
            return "";
        }

        /**
         * 部分游戏VIP到期时间
         */
        private long getPartialGameVipExpireTime() {
            return hasTokenResp() ? tokenResp.partialGameVipExpireTime : 0L;
        }

        private String getAccelExpiredTime() {
            return hasTokenResp() ? tokenResp.accelExpiredTime : "";
        }

        @Deprecated
        private int getPurchaseTimes() {
            // -1 tells "no response" apart from a real count of zero.
            return hasTokenResp() ? tokenResp.purchaseTimes : -1;
        }

        /**
         * @return 免费次数
         */
        private int getFreeTranslationTimes() {
            return hasTokenResp() ? tokenResp.freeTranslationTimes : 0;
        }

        /**
         * @return 购买次数
         */
        private int getPaidTranslationTimes() {
            return hasTokenResp() ? tokenResp.paidTranslationTimes : 0;
        }

        private int getAppPurchaseTimes() {
            return hasTokenResp() ? tokenResp.appPurchaseTimes : -1;
        }

        /**
         * @return 用户分组，未登录时为 4
         */
        private int getUserGroup() {
            // Three cases: -1 with no response, 4 when logged out, otherwise the server's group.
            // isUserGroupSpecial is false for the first two.
            return hasTokenResp() ?
                    (AccountManager.isLoggedIn() ? tokenResp.appUserGroup : 4) : -1;
        }

        private int getUserType() {
            // -1 with no response. A logged-out user gets the new-user flag from AppEventReporter
            // instead of the server type. Only a logged-in user gets appUserType.
            return hasTokenResp() ?
                    AccountManager.isLoggedIn() ?
                            tokenResp.appUserType : AppEventReporter.getNewUserFlag() : -1;
        }

        private int getContractStatus() {
            // The default of 1 keeps isContractStatusActive, which checks for 3, false until a
            // response arrives.
            return hasTokenResp() ? tokenResp.contractStatus : 1;
        }

        private int getContractPayType() {
            return hasTokenResp() ? tokenResp.contractPayType : 0;
        }

        /**
         * 注册时间
         */
        @Nullable
        private String getRegisterTime() {
            return hasTokenResp() ? tokenResp.registerTime : null;
        }

        /**
         * @return 用户状态
         */
        private int getUserStatus() {
            return hasTokenResp() ? tokenResp.userStatus : 6;
        }

        /**
         * @return server time
         */
        private long getCurrentTime() {
            // Falls back to local time, so updateServerTimeOffset run without a response anchors
            // the offset to the device clock.
            return hasTokenResp() ? tokenResp.currentTime : System.currentTimeMillis();
        }

        /**
         * @return 第一次登录时间
         */
        private long getFirstLoginTime() {
            // The fallback is local now. Before any response, getServerTime minus this is near
            // zero or negative, so isNewUser returns true.
            return hasTokenResp() ? tokenResp.firstLoginTime : System.currentTimeMillis();
        }

        private String getShortId() {
            return hasTokenResp() ? tokenResp.shortId : null;
        }

        @Nullable
        private String getAccelToken() {
            return hasTokenResp() ? tokenResp.accelToken : null;
        }

        /**
         * scopes can be null even when a response exists, so the scope getters check both.
         */
        private boolean hasScopes() {
            return tokenResp != null && tokenResp.scopes != null;
        }

        /**
         * Called only from saveTokenResult.
         */
        private void setTokenResp(JWTTokenResp tr) {
            tokenResp = tr;
        }

        private void clearTokenResp() {
            tokenResp = null;
        }
    }
    //</editor-fold>

    //<editor-fold desc="Event Callbacks">

    public static abstract class AuthCallback {

        /**
         * 获取JWTToken成功
         */
        public abstract void onSuccess(AccountInfo accountInfo);

        /**
         * 获取JWTToken失败
         */
        public abstract void onFailed(int responseCode);

        /**
         * Called by the observer's timeout when no result arrived within 10 seconds.
         */
        public abstract void dismissDialog();

        /**
         * notifyAuthResponse calls this only for response code -1.
         */
        public abstract void onError(int responseCode);

        /**
         * Called from TokenResultObserver.onReady; a no-op unless overridden.
         */
        public void onStart() {
        }
    }

    /**
     * A no-op callback for callers that need no notification.
     */
    public static class EmptyAuthCallback extends AuthCallback {

        @Override
        public void onSuccess(AccountInfo accountInfo) {

        }

        @Override
        public void onFailed(int responseCode) {

        }

        @Override
        public void dismissDialog() {

        }

        @Override
        public void onError(int responseCode) {

        }
    }

    /**
     * 监听登陆鉴权的Dialog的超时与消亡
     */
    private final class TokenResultObserver implements DataEventObserver {

        /**
         * Set when a result arrives, so the pending timeout returns without doing anything.
         */
        private boolean responded = false;

        @NonNull
        private final AuthCallback callback;

        /**
         * Posted to the main thread 10 s after construction. If no result has arrived by then, it
         * calls dismissDialog and unregisters the observer. It is not cancelled on success; it
         * just returns early.
         */
        private final Runnable timeoutTask = new Runnable() {
            @Override
            public void run() {
                if (responded) {
                    return;
                }
                callback.dismissDialog();
                DataEventDispatcher.getInstance().unregisterObserver(TokenResultObserver.this);
            }
        };

        TokenResultObserver(AuthCallback callback) {
            this.callback = callback;
            // The 10 s window starts here, and in authenticate that is just before the request is
            // sent.
            MainThreadHandler.getInstance().postDelayed(timeoutTask, 10000);
        }

        @Override
        public void onTokenResult(int accelType, int responseCode, @Nullable JWTTokenResp tokenResp) {
            DalvolinLog.debug(SDK_LOG_TAG, String.format("[%s] - onGetJWTTokenResult:%s", MODULE_TAG, tokenResp));
            responded = true;
            // Runs before handleAuthResult, so it compares the incoming status with the status
            // still saved from the previous response. A null response passes 0, which does not
            // count as restricted.
            handleAccelModeSwitch(tokenResp != null ? tokenResp.appStatus : 0);
            handleAuthResult(responseCode, tokenResp, callback);
            // One-shot: the observer leaves after its first result.
            DataEventDispatcher.getInstance().unregisterObserver(this);
            AccountSyncManager.sync();
            UserPortraitRequester.requestUserPortrait();
            UmengEventReporter.updateUserProfile();
            // 冷启动初始化上报一条应用数据
            AppEventReporter.getInstance().postEvent("app_cold_lunch");
            SensorsStatistic.reportIdentifyWhenReady();
            ReturningUserHelper.reportActiveOnly();
            // 更新加速token
            AppSettings.getInstance().setJwtToken(tokenResp != null ? tokenResp.accelToken : "");
        }

        @Override
        public void onReady() {
            // loginWithCallback calls notifyReady right after authenticate registers this
            // observer, which is how callback.onStart gets called.
            callback.onStart();
        }

        @Override
        public void onResult(String appName, int accelType, String ip, boolean isTcp, int port) {
        }

        @Override
        public void onStatus(String appName, int accelType, boolean isStarted) {
        }

        @Override
        public void onData(String appName, byte[] data, int accelType, int responseCode, boolean inputFilter, int port) {
        }

    }
    //</editor-fold>

    //<editor-fold desc="Public Methods">

    public static int getAccelBlackStatus() {
        return accountInfo.getAccelBlackStatus();
    }

    @Nullable
    public static String getAccelToken() {
        return accountInfo.getAccelToken();
    }

    public static String getAccelExpiredTime() {
        return accountInfo.getAccelExpiredTime();
    }

    public static long getDomesticExpireTime() {
        return accountInfo.getDomesticExpireTime();
    }

    public static String getDomesticExpireTimeString() {
        return accountInfo.getDomesticExpireTimeString();
    }

    /**
     * VIP_VALID only when the formatted expiry is non-empty. It is empty both without scopes and
     * when the expiry is past, so an expiry one second ago gives VIP_EXPIRED.
     */
    public static VipStatus getDomesticVipStatus() {
        String vip = getDomesticExpireTimeString();
        if (!TextUtils.isEmpty(vip) && !vip.equals("0")) {
            return VipStatus.VIP_VALID;
        } else {
            return VipStatus.VIP_EXPIRED;
        }
    }

    public static String getMtkExpireTime() {
        return accountInfo.getMtkExpireTime();
    }

    public static VipStatus getMtkVipStatus() {
        String vip = getMtkExpireTime();
        if (!TextUtils.isEmpty(vip) && !vip.equals("0")) {
            return VipStatus.VIP_VALID;
        } else {
            return VipStatus.VIP_EXPIRED;
        }
    }

    public static int getPaidTranslationTimes() {
        return accountInfo.getPaidTranslationTimes();
    }

    public static long getPartialGameVipExpireTime() {
        return accountInfo.getPartialGameVipExpireTime();
    }

    @Deprecated
    public static int getPurchaseTimes() {
        return accountInfo.getPurchaseTimes();
    }

    @Nullable
    public static String getRegisterTime() {
        return accountInfo.getRegisterTime();
    }

    /**
     * Returns the formatted string, unlike getDomesticExpireTime, which returns the raw long.
     */
    public static String getPcInternationalExpireTime() {
        return accountInfo.getPcInternationalExpireTimeString();
    }

    public static VipStatus getPcInternationalVipStatus() {
        String vip = getPcInternationalExpireTime();
        if (!TextUtils.isEmpty(vip) && !vip.equals("0")) {
            return VipStatus.VIP_VALID;
        } else {
            return VipStatus.VIP_EXPIRED;
        }
    }

    public static long getFirstLoginTime() {
        return accountInfo.getFirstLoginTime();
    }

    public static int getFreeTranslationTimes() {
        return accountInfo.getFreeTranslationTimes();
    }

    /**
     * Parses the accel-expired string, not the register time, and returns the whole days from then
     * until now, truncated. E.g. 36 hours ago gives 1, and a time in the future gives 0 or a
     * negative number.
     */
    public static long getDaysSinceRegister() {
        long registerTime = TimeUtils.parseTime(getAccelExpiredTime(), "yyyy-MM-dd HH:mm:ss");
        return (System.currentTimeMillis() - registerTime) / ONE_DAY_MILLIS;
    }

    public static int getTotalTranslationTimes() {
        return getFreeTranslationTimes() + getPaidTranslationTimes();
    }

    public static int getUserStatus() {
        return accountInfo.getUserStatus();
    }

    public static long getServerTime() {
        return serverTimeOffset + SystemClock.elapsedRealtime();
    }

    public static long getCurrentTime() {
        return accountInfo.getCurrentTime();
    }

    public static String getShortId() {
        return accountInfo.getShortId();
    }

    public static boolean isUseContractDiscount() {
        return accountInfo.isUseContractDiscount();
    }

    /**
     * Checks only the domestic scope.
     */
    public static boolean isVipValid() {
        return VipStatus.VIP_VALID == getDomesticVipStatus();
    }

    /**
     * 已登录且未实名认证（身份状态为 0）
     */
    public static boolean isRealNameRequired() {
        // A null local user info makes this false.
        LocalUserInfo userInfo = AccountManager.getInstance().getLocalUserInfo();
        return AccountManager.isLoggedIn() && userInfo != null && userInfo.getIdentityStatus() == 0;
    }

    public static boolean isMtkVipValid() {
        return VipStatus.VIP_VALID == getMtkVipStatus();
    }

    public static boolean isVipValidByPc() {
        return VipStatus.VIP_VALID == getPcInternationalVipStatus();
    }

    /**
     * Returns false after sending CODE_VPN_UNAVAILABLE through notifyAuthResponse, which reports
     * "failed(-100)" and calls onFailed; no observer is registered in that case.
     */
    private boolean checkVpnServiceReady(@NonNull AuthCallback callback) {
        if (DalvolinVpnClient.isServiceAvailable()) {
            return true;
        }
        DalvolinLog.debug("Dalvolin", String.format("[%s] - vpnGameService has problem , can not start accel!", MODULE_TAG));
        notifyAuthResponse(callback, CODE_VPN_UNAVAILABLE);
        return false;
    }

    public static boolean isAppStatusNormal() {
        return 1 == getAppStatus();
    }

    public static boolean isAppStatusBlocked() {
        return 4 == getAppStatus();
    }

    /**
     * Status 4 counts as both blocked and restricted.
     */
    public static boolean isAppStatusRestricted() {
        int appStatus = getAppStatus();
        return 2 == appStatus ||
                4 == appStatus;
    }

    /**
     * Status 3 and status 5 are also the two values reportExpiredIntegral reports on.
     */
    public static boolean isAppStatusLimited() {
        int appStatus = getAppStatus();
        return 3 == appStatus
                || 5 == appStatus;
    }

    /**
     * False whenever status is 4, even with a valid domestic VIP.
     */
    public static boolean isVipValidNotSpecial() {
        return !isAppStatusBlocked() && isVipValid();
    }

    public static boolean isUserGroupSpecial() {
        int userGroup = getUserGroup();
        return userGroup == 1 || userGroup == 3;
    }

    public static boolean isSpecialUserType() {
        int userType = getUserType();
        return userType == 2 || userType == 3;
    }

    public static boolean isInAccelBlackList() {
        return accountInfo.isInAccelBlackList();
    }

    /**
     * "Now" is the response's currentTime, or local time without a response. With no scopes the
     * expiry is 0, so remaining is negative and this returns false.
     */
    public static boolean hasLongRemainingAccelTime() {
        long remaining = accountInfo.getPcInternationalExpireTime() - getCurrentTime();
        // 20年
        final long _20YEARS_MILLIS = 20L * 365 * 24 * 3600 * 1000;
        return remaining > _20YEARS_MILLIS;
    }

    /**
     * 判断是新用户
     *
     * @return true表示是新用户
     */
    public static boolean isNewUser() {
        // True when under 24 h have passed since first login by server time. E.g. 23 h gives true
        // and 25 h gives false.
        return getServerTime() - getFirstLoginTime() < ONE_DAY_MILLIS;
    }

    public static boolean isContractStatusActive() {
        return 3 == getContractStatus();
    }

    /**
     * Checks only its argument, not the saved response.
     */
    public static boolean isInRange7To10(int appUserType) {
        return appUserType == 7 || appUserType == 8 || appUserType == 9 || appUserType == 10;
    }

    /**
     * Types 6 to 10 inclusive; isUserTypeSpecialHigh covers the 9 to 10 subset.
     */
    public static boolean isUserTypeAdvanced() {
        int userType = getUserType();
        return userType == 6 || userType == 7 || userType == 8 || userType == 9 || userType == 10;
    }

    public static boolean isUserTypeSpecialHigh() {
        int userType = getUserType();
        return userType == 9 || userType == 10;
    }

    public static boolean isXySvipOrderValid() {
        return accountInfo.isXySvipOrderValid();
    }

    public static int getAppStatus() {
        return accountInfo.getAppStatus();
    }

    public static int getAppPurchaseTimes() {
        return accountInfo.getAppPurchaseTimes();
    }

    public static int getUserGroup() {
        return accountInfo.getUserGroup();
    }

    public static int getUserType() {
        return accountInfo.getUserType();
    }

    public static int getContractPayType() {
        return accountInfo.getContractPayType();
    }

    public static int getContractStatus()  {
        return accountInfo.getContractStatus();
    }

    public static String getUserId() {
        if (AccountManager.isLoggedIn()) {
            return AccountManager.getInstance().getUserId();
        }
        return DEFAULT_DEVICE_ID;
    }

    public void addAccountObserver(AccountObserver observer) {
        observers.registerObserver(observer);
    }

    public void removeAccountObserver(AccountObserver observer) {
        observers.unregisterObserver(observer);
    }

    /**
     * The auth request goes out before the wait dialog is shown.
     */
    public void refreshOnActivity(Activity activity) {
        authWithIdentify();
        LoginIdentifyWaitDialog.show(activity);
    }

    /**
     * 退出登录
     */
    public void logout() {
        // Clearing first means observers see every getter at its default. The new auth then runs
        // as logged out, and the stored JWT token is blanked last. With nothing saved,
        // handleAccelModeSwitch will not switch mode on the next result.
        accountInfo.clearTokenResp();
        notifyAccountObservers();
        authWithIdentify();
        AppSettings.getInstance().setJwtToken("");
    }

    public void retryAuth() {
        authWithIdentify();
    }
    //</editor-fold>

    //<editor-fold desc="Assistant Methods">

    private void authWithIdentify() {
        authenticate(identifyCallback);
    }

    /**
     * 登录 或者 注册登录
     *
     * @param callback 请求结果回调
     */
    public void loginWithCallback(@NonNull AuthCallback callback) {
        // If the VPN check fails, authenticate registers no observer, but notifyReady is still
        // called.
        authenticate(callback);
        DataEventDispatcher.getInstance().notifyReady();
    }

    private void notifyAuthResponse(@NonNull AuthCallback callback, int responseCode) {
        DalvolinLog.debug(SDK_LOG_TAG, String.format("[%s] - responseCode = %d", MODULE_TAG, responseCode));
        // 201 goes to onSuccess and -1 to onError. Every other code, including 401 and -100, goes
        // to onFailed with the event value "failed(code)".
        switch (responseCode) {
            case RESULT_SUCCESS:
                reportAutoLoginEvent("succeed");
                callback.onSuccess(accountInfo);
                break;
            case -1:
                reportAutoLoginEvent("failed(web)");
                callback.onError(responseCode);
                break;
            default:
                reportAutoLoginEvent("failed(" + responseCode + ")");
                callback.onFailed(responseCode);
                break;
        }
    }

    private void reportAutoLoginEvent(String result) {
        Context context = AppContextProvider.getContext();
        UmengStatistic.sendEventByNameWithValue(context,
                UmengStatistic.StatisticEvent.ACCOUNT_AUTOLOGIN_AUTHENTICATION.getEventName(),
                result);
    }

    private void notifyAccountObservers() {
        observers.notifyObservers();
    }

    private void updateServerTimeOffset() {
        // Runs after a successful result, or after any result while no response is saved; without
        // a saved response it anchors to the local clock.
        serverTimeOffset = getCurrentTime() - SystemClock.elapsedRealtime();
    }

    /**
     * Order matters: the new response is saved before the callback and observers run, so they read
     * it. On failure the previous response stays, and appStatus remains 6, so
     * reportExpiredIntegral reports nothing.
     */
    private void handleAuthResult(int responseCode, @Nullable JWTTokenResp tokenResp, @NonNull AuthCallback callback) {
        int appStatus = 6;
        if (responseCode == RESULT_SUCCESS && tokenResp != null) {
            saveTokenResult(tokenResp);
            appStatus = tokenResp.appStatus;
        }
        // On failure the offset is reset only when nothing is saved, which keeps an earlier offset
        // that came from the server.
        if ((responseCode == RESULT_SUCCESS && tokenResp != null) || !accountInfo.hasTokenResp()) {
            updateServerTimeOffset();
        }
        notifyAuthResponse(callback, responseCode);
        notifyAccountObservers();
        reportExpiredIntegral(appStatus);
    }

    /**
     * The accessToken parameter gets authenticate's deviceId value. A RemoteException is logged
     * and not rethrown, so the callback hears nothing here, and the registered observer stays
     * until its timeout.
     */
    private void executeAuth(String userId, String accessToken) {
        DalvolinLog.debug(SDK_LOG_TAG, String.format("[%s] - auth execute", MODULE_TAG));
        try {
            DalvolinVpnClient.requestAuth(0, userId, accessToken);
        } catch (RemoteException e) {
            DalvolinLog.error("", "", e);
        }
    }

    /**
     * Switches to athletics mode only when the new status is 2 or 4, the saved status is neither,
     * a response is already saved, and the user is logged out. E.g. saved 1 and incoming 4 while
     * logged out switches; saved 4 and incoming 4 does not.
     */
    private static void handleAccelModeSwitch(int appStatus) {
        int currentAppStatus = accountInfo.getAppStatus();
        boolean newRestricted = appStatus == 4 || appStatus == 2;
        boolean currentRestricted = currentAppStatus == 4 || currentAppStatus == 2;
        // 未登录且状态刚变为受限时，切换到竞技加速模式
        if (newRestricted && !currentRestricted && accountInfo.hasTokenResp()
                && !AccountManager.isLoggedIn()) {
            AppSettings appSettings = AppSettings.getInstance();
            Constants.AccelMode accelMode = Constants.AccelMode.ACCEL_MODE_ATHLETICS;
            // Stores the enum ordinal, so the stored value depends on the order of AccelMode's
            // constants.
            appSettings.setLastSelectedAccMode(accelMode.ordinal());
            AppSettings.getInstance().setAccelModeSwitched(true);
            AccelModeManager.getInstance()
                    .applyToNative(accelMode);
        }
    }

    /**
     * setTokenResp must come first because getUserType reads the newly saved response.
     */
    private void saveTokenResult(@NonNull JWTTokenResp tokenResp) {
        accountInfo.setTokenResp(tokenResp);
        AccountManager accountManager = AccountManager.getInstance();
        accountManager.setAppStatus(tokenResp.appStatus);
        accountManager.setUserType(getUserType());
    }

    /**
     * 上报过期积分统计
     */
    private void reportExpiredIntegral(int appStatus) {
        // Points from 0 to 100 are reported exactly, above 100 as ">100", and negative values as
        // "". Status 3 reports trial expiry and status 5 purchase expiry, each only once per its
        // AppSettings flag.
        int totalCandy = 0;
        LocalUserInfo userInfo = AccountManager.getInstance().getLocalUserInfo();
        if (userInfo != null) {
            totalCandy = userInfo.getTotalPoints();
        }
        String totalCandyEventValue = "";
        if (totalCandy >= 0 && totalCandy <= 100) {
            totalCandyEventValue = String.format("%d", totalCandy);
        } else if (totalCandy > 100) {
            totalCandyEventValue = ">100";
        }

        Context context = AppContextProvider.getContext();
        AppSettings appSettings = AppSettings.getInstance();

        if (appStatus == 3 && !appSettings.isTryExpiredIntegralReported()) {
            UmengStatistic.sendEventByNameWithValue(context, UmengStatistic.StatisticEvent.EVENT_TRY_EXPIRED_INTEGRAL.getEventName(), totalCandyEventValue);
            appSettings.markTryExpiredIntegralReported();
        } else if (appStatus == 5 && !appSettings.isPurchaseExpiredIntegralReported()) {
            UmengStatistic.sendEventByNameWithValue(context, UmengStatistic.StatisticEvent.EVENT_PURCHASE_EXPIRED_INTEGRAL.getEventName(), totalCandyEventValue);
            appSettings.markPurchaseExpiredIntegralReported();
        }
    }

    /**
     * Walks the list from cloneAllObservers, skips a null list, and passes the shared AccountInfo
     * to each observer.
     */
    private static final class AccountObserverList extends ObserverSupport<AccountObserver> {

        public AccountObserverList() {
        }

        void notifyObservers() {
            List<AccountObserver> list = cloneAllObservers();
            if (list != null) {
                for (AccountObserver observer : list) {
                    observer.onAccountInfoChanged(getAccountInfo());

                }
            }
        }

    }

    static AccountInfo getAccountInfo() {
        return accountInfo;
    }

    private String generateRandomUuid() {
        return java.util.UUID.randomUUID().toString();
    }

    /**
     * Logged out, each call returns a new random UUID. Logged in, it returns the session access
     * token, or a random UUID when there is no session.
     */
    private String getDeviceId() {
        if (!AccountManager.isLoggedIn()) {
            return generateRandomUuid();
        }
        UserSession userSession = AccountManager.getInstance().getUserSession();
        return userSession == null ? generateRandomUuid() : userSession.getAccessToken();
    }

    /**
     * 注册获取 {@link JWTTokenResp} 结果的回调
     *
     * @param callback request callback
     */
    public void registerTokenCallback(@NonNull AuthCallback callback) {
        // Registers an observer without sending a request, so it takes the next dispatched token
        // result; its 10 s timeout starts here too.
        DataEventDispatcher.getInstance().registerObserver(new TokenResultObserver(callback));
    }

    /**
     * Order: VPN check, then the ids, then observer registration, then the request, so the
     * observer is registered before the request is sent.
     */
    public void authenticate(@NonNull AuthCallback callback) {
        if (!checkVpnServiceReady(callback)) {
            return;
        }
        String userId = getUserId();
        String deviceId = getDeviceId();
        DataEventDispatcher.getInstance().registerObserver(new TokenResultObserver(callback));
        executeAuth(userId, deviceId);
    }

    /**
     * Turns auth outcomes into identifyState values.
     */
    public static class IdentifyCallback extends AuthCallback {

        @Override
        public void onSuccess(AccountInfo accountInfo) {
            // Set before the logged-in-only reporting below.
            identifyState = IdentifyState.IDENTIFY_SUCCESS;
            if (accountInfo != null && AccountManager.isLoggedIn()) {
                UserInfoManager.UserInfoReporter.getInstance().report(AccountManager.getInstance().getUserId(),
                        getAccelExpiredTime(), getInstance().isAppStatusLimited());
                StatisticEvents.reportAutoLoginOnce();
            }
        }

        private void setIdentifyFailed() {
            identifyState = IdentifyState.IDENTIFY_FAILED;
        }

        @Override
        public void onFailed(int responseCode) {
            // 401 becomes IDENTIFY_UNAUTHORIZED; every other failure code becomes IDENTIFY_FAILED.
            if (responseCode == 401) {
                identifyState = IdentifyState.IDENTIFY_UNAUTHORIZED;
            } else {
                setIdentifyFailed();
            }
        }

        @Override
        public void dismissDialog() {
            // A timeout counts as a failed identify.
            setIdentifyFailed();
        }

        @Override
        public void onError(int responseCode) {
            setIdentifyFailed();
        }
    }

    /**
     * Notified after every handled auth result and after logout.
     */
    public interface AccountObserver {

        void onAccountInfoChanged(AccountInfo accountInfo);

    }
    //</editor-fold>

}
