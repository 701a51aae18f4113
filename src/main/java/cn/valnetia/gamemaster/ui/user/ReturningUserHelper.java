/*
 * Runs the returning-user free-trial flow. It records a daily activity report per user, checks
 * whether the user has been away long enough and lacks a valid VIP, finds the coupon tagged for
 * returning users and exchanges it, then runs identity verification and queues the returning-user
 * dialog. Steps chain through HTTP handler subclasses, and each chain ends in one ResultCallback
 * call carrying either a local negative code or a server code passed through. The state shared
 * across calls is a JSON list of per-user report day and last active time, kept in AppSettings.
 */
package cn.valnetia.gamemaster.ui.user;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.MainThreadHandler;
import cn.valnetia.gamemaster.bean.AppCoupon;
import cn.valnetia.gamemaster.bean.AppCouponsResponse;
import cn.valnetia.gamemaster.data.AccountManager;
import cn.valnetia.gamemaster.data.AppSettings;
import cn.valnetia.gamemaster.data.PointsExchangeResult;
import cn.valnetia.gamemaster.dialog.PayWaitingHelper;
import cn.valnetia.gamemaster.dialog.PayWaitingHelper.PayActionMode;
import cn.valnetia.gamemaster.net.http.GoodsExchangeHandler;
import cn.valnetia.gamemaster.net.http.Response2;
import cn.valnetia.gamemaster.net.http.SimpleHttpHandler;
import cn.valnetia.gamemaster.service.AccountApi;
import cn.valnetia.gamemaster.statistic.PromotingStatusReporter;
import cn.valnetia.gamemaster.tools.LoginJobDispatcher;

import com.brisario.viewcommon.utils.TimeoutUtil;
import com.brisario.viewcommon.utils.ViewUtil;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.dalvolin.common.utils.GsonUtils;
import com.dalvolin.common.utils.StringUtils2;
import com.dalvolin.common.utils.TimeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import dalvolin.logging.SdkLog;

/**
 * 处理回流用户的主功能类
 */
@Keep
public class ReturningUserHelper {

    /**
     * Log tag is kept as spelled, so log filters must match "DalvolinTrail".
     */
    private static final String TAG = "DalvolinTrail";

    /**
     * Used as the days threshold for the coupon request; 30 days equals 30 * 24 * 60 * 60 * 1000 =
     * 2,592,000,000 ms in isReturningBeyond.
     */
    public static final int INTERVAL_DAYS = 30;

    /**
     * A coupon qualifies when its app client parameter map holds this key mapped to COUPON_VALUE.
     */
    public static final String COUPON_KEY = "flag";

    public static final String COUPON_VALUE = "returningUser";

    /**
     * Milliseconds allowed for the report-active branch of handleReturningTrail; the branch taken
     * when today is already reported runs without a timeout.
     */
    private static final long TIMEOUT = 5000;

    /**
     * Has no members or meta-annotations, so it marks ResultCallback's code parameter without
     * limiting which ints may be passed.
     */
    public @interface ResultCode {

    }

    /**
     * Only CODE_ONLY_ACTIVE_SUCCESS is zero; every other local code is negative, including
     * CODE_EXCHANGE_COUPON_IDENTIFY_SUCCESS. onError handlers pass codes through unchanged, so
     * callbacks can also receive codes outside this list.
     */
    public static final int CODE_INVALID_USER_ID = -1;

    public static final int CODE_ONLY_ACTIVE_SUCCESS = 0;

    public static final int CODE_ONLY_ACTIVE_TODAY_REPORTED = -2;

    public static final int CODE_TRAIL_INVALID_ACTIVITY = -3;

    public static final int CODE_ACTIVE_ERR = -4;

    public static final int CODE_ACTIVE_FAILED = -5;

    public static final int CODE_ACTIVE_RESPONSE_INVALID = -6;

    public static final int CODE_REQUEST_COUPONS_NOT_RETURNING_USER = -7;

    public static final int CODE_REQUEST_COUPONS_FAILED = -8;

    public static final int CODE_REQUEST_COUPONS_RESPONSE_INVALID = -9;

    public static final int CODE_REQUEST_COUPONS_PARSE_NULL = -10;

    public static final int CODE_REQUEST_COUPONS_PARSE_INVALID_CODE = -11;

    public static final int CODE_REQUEST_COUPONS_LIST_NULL = -12;

    public static final int CODE_REQUEST_COUPONS_NO_MATCH_RETURNING_COUPON = -13;

    public static final int CODE_EXCHANGE_COUPON_ID_NULL = -14;

    public static final int CODE_EXCHANGE_COUPON_400 = -15;

    public static final int CODE_EXCHANGE_COUPON_409 = -16;

    public static final int CODE_EXCHANGE_COUPON_410 = -17;

    public static final int CODE_EXCHANGE_COUPON_500 = -18;

    public static final int CODE_EXCHANGE_COUPON_DEFAULT_ERR = -19;

    public static final int CODE_EXCHANGE_COUPON_NO_NETWORK = -20;

    public static final int CODE_EXCHANGE_COUPON_FAILED = -21;

    public static final int CODE_EXCHANGE_COUPON_IDENTIFY_SUCCESS = -22;

    public static final int CODE_EXCHANGE_COUPON_IDENTIFY_FAILED = -23;

    public static final int CODE_EXCHANGE_COUPON_IDENTIFY_TIMEOUT = -24;

    public static final int CODE_EXCHANGE_COUPON_IDENTIFY_NETWORK_ERR = -25;
    /**
     * Delivered only by the timeout scheduled in handleReturningTrail.
     */
    public static final int CODE_TIMEOUT = -26;

    @Keep
    private static class ReportBeans {
        /**
         * One stored record per user; the SerializedName keys fix the JSON format, so renaming the
         * fields does not change what is already persisted.
         */
        @Keep
        public static class Bean {
            @SerializedName("userid")
            public String userid;
            /**
             * Holds a TimeUtils.getCurrentDay value; isReportedToday compares it for equality with
             * the current day.
             */
            @SerializedName("reportDay")
            public int reportDay;
            /**
             * A millisecond timestamp taken from the report response and compared against server
             * time in isReturningBeyond.
             */
            @SerializedName("lastActiveTime")
            public long lastActiveTime;

            public Bean(String userid, int reportDay, long lastActiveTime) {
                this.userid = userid;
                this.reportDay = reportDay;
                this.lastActiveTime = lastActiveTime;
            }

            @Override
            public boolean equals(Object other) {
                if (other == null) {
                    return false;
                }
                if (this == other) {
                    return true;
                }
                if (!(other instanceof Bean)) {
                    return false;
                }
                Bean o = (Bean) other;
                // Matches on userid alone, so setReportActiveDay finds a user's existing record
                // whatever its day and time; a bean with a null userid equals only itself.
                return this.userid != null && this.userid.equals(o.userid);
            }

            @Override
            @NonNull
            public String toString() {
                return "Bean[" + this.userid + ":" + this.reportDay + ":" + this.lastActiveTime + "]";
            }

        }

        /**
         * The whole persisted string is this object serialized, with the list at its root.
         */
        @SerializedName("userList")
        public List<Bean> userList;

        public String toJson() {
            return new Gson().toJson(this);
        }

        @Override
        @NonNull
        public String toString() {
            return "ReportBeans{" + "users=" + this.userList + "}";
        }

    }

    @Keep
    private static class ReportActiveResultBean {
        /**
         * The only field read from the report response; if the key is absent, Gson leaves it at 0.
         */
        @SerializedName("lastActiveTime")
        public long lastActiveTime;
    }

    /**
     * Records today's activity without requesting coupons; results go only to the log. It returns
     * early when the user id is empty or when today is already recorded, so at most one report
     * request per user goes out per day from this path.
     */
    public static void reportActiveOnly() {
        ResultCallback callback = (code, err) -> log("report active only done:[" + code + ":" + err + "]");
        String userId = AccountManager.getInstance().getUserId();
        if (StringUtils2.isEmpty(userId)) {
            callback.onResult(CODE_INVALID_USER_ID, "user id invalid");
            return;
        }
        log("report active only:" + userId);
        if (isReportedToday(userId)) {
            callback.onResult(CODE_ONLY_ACTIVE_TODAY_REPORTED, "today already reported");
            return;
        }
        // false makes a successful report end with CODE_ONLY_ACTIVE_SUCCESS instead of continuing
        // to the coupon request.
        AccountApi.reportDayActive(userId, new ReportActiveCallback(userId, callback, false));
    }

    /**
     * Called on every verification outcome in ExchangeIdentifyCallback, not only on success.
     */
    static void notifyTrailSuccess() {
        notifyShowReturningTrailSuccess();
    }

    /**
     * Read-modify-write of the whole stored list. For example, with [u1 day 100] stored, saving u2
     * appends a second record, while saving u1 again updates the existing record in place.
     */
    private static void setReportActiveDay(@NonNull String userId, long lastActiveTime) {
        ReportBeans.Bean bean = new ReportBeans.Bean(userId, TimeUtils.getCurrentDay(), lastActiveTime);
        String str = getPersistent("save active");
        ReportBeans beans = GsonUtils.parseJson(str, ReportBeans.class);
        // When nothing is stored, or parseJson yields null or no list, a fresh one-entry list
        // replaces whatever was there.
        if (beans == null || beans.userList == null) {
            beans = new ReportBeans();
            beans.userList = new ArrayList<>();
            beans.userList.add(bean);
            persistent(beans.toJson(), "no local data");
        } else {
            // Null entries are skipped, and the first record equal by userid is updated, saved and
            // ends the method.
            for (ReportBeans.Bean item: beans.userList) {
                if ((item != null) && item.equals(bean)) {
                    item.reportDay = bean.reportDay;
                    item.lastActiveTime = bean.lastActiveTime;
                    persistent(beans.toJson(), "find user");
                    return;
                }
            }
            beans.userList.add(bean);
            persistent(beans.toJson(), "not find user");
        }
    }

    /**
     * The auth task and its callbacks both use the main-thread handler, so
     * ExchangeIdentifyCallback runs on the main thread.
     */
    private static void identifyAfterExchangeCoupon(@NonNull ResultCallback callback) {
        AuthDialogHelper.postAuthTask(new ExchangeIdentifyCallback(callback, MainThreadHandler.getInstance()),
                MainThreadHandler.getInstance());
    }

    static void identifyAfterExchange(ResultCallback callback) {
        identifyAfterExchangeCoupon(callback);
    }

    private static void doExchange(String couponId, @NonNull ResultCallback callback) {
        log("handle returning trail:exchange returning coupon:" + couponId);
        // A null or empty id fails with CODE_EXCHANGE_COUPON_ID_NULL before any request is made.
        if (TextUtils.isEmpty(couponId)) {
            callback.onResult(CODE_EXCHANGE_COUPON_ID_NULL, "invalid coupon id");
            return;
        }
        AccountApi.exchangeCoupon(couponId, new CouponExchangeCallback(callback));
    }

    private static void requestReturningTrailCoupon(@NonNull String userId, @NonNull ResultCallback callback) {
        // The eligibility check is local and runs before any network call; users who have not been
        // away 30 days, or who hold a valid VIP, get CODE_REQUEST_COUPONS_NOT_RETURNING_USER.
        if (!isReturningNotVipUser(userId, ReturningUserHelper.INTERVAL_DAYS)) {
            callback.onResult(CODE_REQUEST_COUPONS_NOT_RETURNING_USER, "not returning user");
            return;
        }
        log("handle returning trail:request coupon list");
        AccountApi.queryCouponList(new CouponListCallback(COUPON_KEY, COUPON_VALUE, callback), false);
    }

    static void requestCoupon(String userId, ResultCallback callback) {
        requestReturningTrailCoupon(userId, callback);
    }

    static void exchangeCoupon(String couponId, ResultCallback callback) {
        doExchange(couponId, callback);
    }

    /**
     * A user with no stored record gets day 0, so they count as not reported unless getCurrentDay
     * itself returns 0.
     */
    private static boolean isReportedToday(@NonNull String userId) {
        int day = getReportDay(userId);
        int today = TimeUtils.getCurrentDay();
        boolean result = (day == today);
        log("is reported today:" + result + ", [" + day + ":" + today + "]");
        return result;
    }

    /**
     * Each of the four outcomes (success, failure, network error and dialog dismissal) reports its
     * own code and then runs the queued login jobs. The dialog job queued on a 202 response
     * therefore runs whatever the verification result.
     */
    private static class ExchangeIdentifyCallback extends AuthDialogHelper.AuthDialogHandler {
        @NonNull
        private final ResultCallback callback;

        ExchangeIdentifyCallback(@NonNull ResultCallback callback, Handler handler) {
            super(null, handler);
            this.callback = callback;
        }

        @Override
        protected void onBeforeRequest() {
            /* Noop */
        }

        @Override
        public void onSuccess(UserAuthManager.AccountInfo accountInfo) {
            this.callback.onResult(CODE_EXCHANGE_COUPON_IDENTIFY_SUCCESS, "identify success");

            //回流用户认证通过后,显示回流用户弹框
            notifyTrailSuccess();
        }

        @Override
        public void onFailed(int errorCode) {
            this.callback.onResult(CODE_EXCHANGE_COUPON_IDENTIFY_FAILED, "identify failed");

            notifyTrailSuccess();
        }

        @Override
        public void onError(int errorCode) {
            this.callback.onResult(CODE_EXCHANGE_COUPON_IDENTIFY_NETWORK_ERR, "identify network err");
            notifyTrailSuccess();
        }

        /**
         * A dismissal of the auth dialog is reported as a verification timeout.
         */
        @Override
        public void dismissDialog() {
            this.callback.onResult(CODE_EXCHANGE_COUPON_IDENTIFY_TIMEOUT, "identify timeout");

            notifyTrailSuccess();
        }
    }

    /**
     * Maps each HTTP outcome of the exchange to one callback code; the 202 response is the only
     * branch that continues the flow.
     */
    private static class CouponExchangeCallback extends GoodsExchangeHandler {

        @NonNull
        private final ResultCallback callback;

        protected CouponExchangeCallback(@NonNull ResultCallback callback) {
            super(null);
            this.callback = callback;
        }

        @Override
        protected void onEmptyResponse() {
            this.callback.onResult(CODE_EXCHANGE_COUPON_FAILED, "exchange coupon failed");
        }

        /**
         * Server codes pass through unchanged, so they may overlap the local codes.
         */
        @Override
        public void onError(int code, String desc) {
            this.callback.onResult(code, desc);
        }

        @Override
        public void onNetworkError() {
            this.callback.onResult(CODE_EXCHANGE_COUPON_NO_NETWORK, "exchange coupon:no network");
        }

        @Override
        protected void handleUnknownError(int code) {
            this.callback.onResult(CODE_EXCHANGE_COUPON_DEFAULT_ERR, "exchange coupon:default err:" + code);
        }

        @Override
        protected void handleError400(@NonNull Response2 response) {
            // The message has the form "exchange coupon:<resultCode>:<errorInfo>", using the
            // parsed body.
            PointsExchangeResult result = parseResponse(response.body);
            this.callback.onResult(CODE_EXCHANGE_COUPON_400, "exchange coupon:" + result.getResultCode() + ":" + result.getErrorInfo());
        }

        @Override
        protected void handleError409(@NonNull Response2 response) {
            PointsExchangeResult result = parseResponse(response.body);
            this.callback.onResult(CODE_EXCHANGE_COUPON_409, "exchange coupon:" + result.getResultCode() + ":" + result.getErrorInfo());
        }

        @Override
        protected void handleError410(@NonNull Response2 response) {
            PointsExchangeResult result = parseResponse(response.body);
            this.callback.onResult(CODE_EXCHANGE_COUPON_410, "exchange coupon:" + result.getResultCode() + ":" + result.getErrorInfo());
        }

        @Override
        protected void handleServiceError() {
            this.callback.onResult(CODE_EXCHANGE_COUPON_500, "exchange coupon:500 err");
        }

        @Override
        protected void handleCode202(@NonNull Response2 response) {
            //回流用户认证流程
            scheduleReturningDialog();
            identifyAfterExchange(this.callback);
        }
    }

    private static class CouponListCallback extends SimpleHttpHandler {

        private static final int DEFAULT_INDEX = 0;

        @NonNull
        private final String key;

        @NonNull
        private final String value;

        @NonNull
        private final ResultCallback callback;

        public CouponListCallback(@NonNull String key, @NonNull String value, @NonNull ResultCallback callback) {
            super(null);
            this.key = key;
            this.value = value;
            this.callback = callback;
        }

        @Override
        protected void onEmptyResponse() {
            this.callback.onResult(CODE_REQUEST_COUPONS_FAILED, "request coupon list failed");
        }

        @Override
        public void onError(int code, String desc) {
            this.callback.onResult(code, desc);
        }

        @Override
        protected void onSuccess3(@NonNull Response2 response) {
            final byte[] body = response.body;
            // Only exactly 200 with a body is parsed; any other status, including other 2xx codes,
            // yields CODE_REQUEST_COUPONS_RESPONSE_INVALID.
            if (response.code != 200 || body == null) {
                this.callback.onResult(CODE_REQUEST_COUPONS_RESPONSE_INVALID, "request coupon list invalid response");
                return;
            }
            parseCouponList(body, this.key, this.value);
        }

        private void parseCouponList(@NonNull byte[] body, String key, @NonNull String value) {
            // new String(body) decodes with the platform default charset, which is UTF-8 on
            // Android.
            AppCouponsResponse result = AppCouponsResponse.deSerialize(new String(body));
            if (result == null) {
                this.callback.onResult(CODE_REQUEST_COUPONS_PARSE_NULL, "parse coupon list null");
                return;
            }
            int code = result.getResultCode();
            // A nonzero result code ends the flow with the server's error text as the message.
            if (code != 0) {
                String desc = result.getErrorInfo();
                this.callback.onResult(CODE_REQUEST_COUPONS_PARSE_INVALID_CODE, desc);
                return;
            }
            List<AppCoupon> couponList = result.getCouponList();
            if (couponList == null || couponList.isEmpty()) {
                this.callback.onResult(CODE_REQUEST_COUPONS_LIST_NULL, "coupon list empty");
                return;
            }

            // The first coupon whose map holds key mapped to value wins. Null coupons and empty
            // maps are skipped, and a missing key gives null, which never equals value. For
            // example, [{flag:other}, {flag:returningUser, id C2}] exchanges C2.
            for (AppCoupon item: couponList) {
                if (item == null) {
                    continue;
                }
                HashMap<String, String> map = item.getAppClientParas();
                if (map == null || map.isEmpty()) {
                    continue;
                }

                String val = map.get(key);
                if (value.equals(val)) {
                    String couponId = item.getCouponId();
                    // The same callback is passed on, so the flow's final result comes from the
                    // exchange step.
                    exchangeCoupon(couponId, this.callback);
                    return;
                }
            }
            this.callback.onResult(CODE_REQUEST_COUPONS_NO_MATCH_RETURNING_COUPON, "no match returning coupon");
        }
    }

    private static class ReportActiveCallback extends SimpleHttpHandler {

        @NonNull
        private final String userId;

        @NonNull
        private final ResultCallback callback;

        /**
         * Both constructor calls in this file pass false; handleReturningTrail chains the coupon
         * request in its own callback instead.
         */
        private final boolean requestCouponAfter;

        public ReportActiveCallback(@NonNull String userId, @NonNull ResultCallback callback, boolean requestCouponAfter) {
            this.userId = userId;
            this.callback = callback;
            this.requestCouponAfter = requestCouponAfter;
        }

        @Override
        protected void onEmptyResponse() {
            this.callback.onResult(CODE_ACTIVE_FAILED, "report active failed");
        }

        @Override
        public void onError(int code, String desc) {
            this.callback.onResult(code, desc);
        }

        @Override
        protected void onSuccess3(@NonNull Response2 response) {
            int code = response.code;
            // Any 2xx status with a non-null body counts as success. If the body cannot be parsed,
            // success is still reported but nothing is stored, so the next call reports again the
            // same day.
            if (code >= 200 && code < 300) {
                final byte[] body = response.body;
                if (body != null) {
                    //fire success
                    ReportActiveResultBean responseBean = GsonUtils.parseJson(new String(body),
                            ReportActiveResultBean.class);
                    if (responseBean != null) {
                        setActiveDay(this.userId, responseBean.lastActiveTime);
                    }
                    // Runs after every successful report, whichever path started it.
                    PromotingStatusReporter.reportPromotingStatus();
                    if (this.requestCouponAfter) {
                        requestCoupon(this.userId, this.callback);
                    } else {
                        this.callback.onResult(CODE_ONLY_ACTIVE_SUCCESS, "report active success");
                    }
                    return;
                }
            }
            //fire error
            onError(CODE_ACTIVE_RESPONSE_INVALID, "report active invalid response");
        }
    }

    private static void setReturningDialogToShowJob() {
        // Posted to the main thread so the job is added on the same thread that later runs
        // handleTodoJobs.
        MainThreadHandler.getInstance().post(() -> LoginJobDispatcher.addTodoJob(1));
    }

    private static void log(String msg) {
        SdkLog.logDebug("[%s] %s", TAG, msg);
    }

    private static void notifyShowReturningTrailSuccess() {
        // The 500 ms delay runs the queued jobs after the current main-thread work, including the
        // auth result callback, has returned.
        MainThreadHandler.getInstance().postDelayed(LoginJobDispatcher::handleTodoJobs, 500);
    }

    public interface ResultCallback {
        void onResult(@ResultCode int code, String message);
    }

    /**
     * Returns Long.MAX_VALUE when the id is empty, nothing is stored, or no record matches. In
     * isReturningBeyond, a positive server time minus Long.MAX_VALUE is negative, so a user
     * without a record is never treated as returning.
     */
    public static long getLastActiveTimestamp(@Nullable String userId) {
        if (TextUtils.isEmpty(userId)) {
            return Long.MAX_VALUE;
        }
        String json = getPersistent("get last active time");
        if (TextUtils.isEmpty(json)) {
            return Long.MAX_VALUE;
        }
        ReportBeans beans = GsonUtils.parseJson(json, ReportBeans.class);
        if (beans != null && beans.userList != null && !beans.userList.isEmpty()) {
            for (ReportBeans.Bean item: beans.userList) {
                if (item == null) {
                    continue;
                }
                if (userId.equals(item.userid)) {
                    return item.lastActiveTime;
                }
            }
        }
        return Long.MAX_VALUE;
    }

    /**
     * A single AppSettings string holds the records for every user.
     */
    private static String getPersistent(String msg) {
        String json = AppSettings.getInstance().getReturningUserInfo();
        log("[" + msg + "] get persistent :" + json);
        return json;
    }

    /**
     * Returns 0 for an empty id, no stored data, or no matching record.
     */
    public static int getReportDay(@Nullable String userId) {
        if (TextUtils.isEmpty(userId)) {
            return 0;
        }
        String json = getPersistent("get last report day");
        if (TextUtils.isEmpty(json)) {
            return 0;
        }
        ReportBeans beans = GsonUtils.parseJson(json, ReportBeans.class);
        if (beans != null && beans.userList != null && !beans.userList.isEmpty()) {
            for (ReportBeans.Bean item: beans.userList) {
                if (item == null) {
                    continue;
                }
                if (userId.equals(item.userid)) {
                    return item.reportDay;
                }
            }
        }
        return 0;
    }

    /**
     * Overwrites the whole stored string; records for other users survive only because callers
     * write back the full list.
     */
    private static void persistent(String json, String msg) {
        log("persistent :" + json + ", from:" + msg);
        AppSettings.getInstance().setReturningUserInfo(json);
    }

    private static void showLoading(Activity activity) {
        PayWaitingHelper.showWaitingDialog(activity, PayActionMode.ACTION_MODE_FREE_TRAIL);
    }

    private static void dismissLoading() {
        PayWaitingHelper.dismissWaitingDialog();
    }

    static void scheduleReturningDialog() {
        setReturningDialogToShowJob();
    }

    static void setActiveDay(String userId, long lastActiveTime) {
        setReportActiveDay(userId, lastActiveTime);
    }

    public static void handleReturningTrail(Activity activity, @NonNull ResultCallback callback) {
        // Each result through this wrapper cancels the timeout and closes the waiting dialog
        // before reaching the caller, even on paths that never scheduled or showed them.
        ResultCallback resultCallback = (code, msg) -> {
            log("handle returning trail done:[" + code + ":" + msg + "]");
            TimeoutUtil.cancelTimeout(TimeoutUtil.KEY_RETURNING_USER);
            dismissLoading();
            callback.onResult(code, msg);
        };

        if (ViewUtil.isActivityDestroyed(activity)) {
            resultCallback.onResult(CODE_TRAIL_INVALID_ACTIVITY, "invalid activity");
            return;
        }
        String userId = AccountManager.getInstance().getUserId();
        if (StringUtils2.isEmpty(userId)) {
            callback.onResult(CODE_INVALID_USER_ID, "user id invalid");
            return;
        }
        log("handle returning trail:" + userId);
        // When today is already reported, the coupon request starts directly, with no waiting
        // dialog and no timeout.
        if (isReportedToday(userId)) {
            //当天已上报则请求优惠券
            requestReturningTrailCoupon(userId, resultCallback);
            return;
        }
        log("handle returning trail:report active");
        showLoading(activity);
        // If no result arrives within TIMEOUT (5000 ms), CODE_TIMEOUT is delivered through the
        // wrapper; a later result is then ignored and no coupon is requested.
        AtomicBoolean settled = new AtomicBoolean(false);
        ResultCallback onceCallback = (code, msg) -> {
            // compareAndSet lets exactly one of the timeout and the real result through.
            if (settled.compareAndSet(false, true)) {
                resultCallback.onResult(code, msg);
            }
        };
        TimeoutUtil.scheduleTimeout(TimeoutUtil.KEY_RETURNING_USER, TIMEOUT, v -> onceCallback.onResult(CODE_TIMEOUT, "timeout"));
        AccountApi.reportDayActive(userId, new ReportActiveCallback(userId, (code, msg) -> {
            if (settled.get()) {
                return;
            }
            // On success the coupon request runs under onceCallback, and the timeout stays
            // scheduled until the wrapper cancels it, so the 5000 ms covers the coupon list, the
            // exchange and verification too. For example, a 2 s report followed by a 4 s coupon
            // list produces CODE_TIMEOUT at 5 s.
            if (code == CODE_ONLY_ACTIVE_SUCCESS) {
                requestReturningTrailCoupon(userId, onceCallback);
            } else {
                onceCallback.onResult(code, msg);
            }
        }, false));
    }

    /**
     * Compares the stored show day with today; the show day is not written in this class.
     */
    public static boolean trialDialogShownToday() {
        return AppSettings.getInstance().getUserReturningTrailDialogShowDay() == TimeUtils.getCurrentDay();
    }

    public static boolean isReturningBeyond(@NonNull String userId, int days) {
        long currentTime = UserAuthManager.getServerTime();
        long lastActiveTime = getLastActiveTimestamp(userId);
        // 24L makes the product a long: 30 * 24 * 60 * 60 * 1000 = 2,592,000,000, which is above
        // the int maximum of 2,147,483,647. A last activity 31 days before server time gives true.
        boolean isReturningUser = ((currentTime - lastActiveTime) >= (days * 24L * 60 * 60 * 1000));
        log("handle returning trail:current time:" + TimeUtils.format(currentTime, "yyyy-MM-dd HH:mm:ss"));
        log("handle returning trail:last active time:" + TimeUtils.format(lastActiveTime, "yyyy-MM-dd HH:mm:ss"));
        log("handle returning trail:is returning user:" + isReturningUser);
        return isReturningUser;
    }

    public static boolean isReturningNotVipUser(@NonNull String userId, int days) {
        boolean beyond = isReturningBeyond(userId, days);
        // Both conditions are required: away at least the given number of days and no valid VIP.
        return beyond && !UserAuthManager.isVipValid();
    }

}
