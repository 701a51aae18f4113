/*
 * Builds and sends the app's account, session, task, coupon, privilege, identity and upload
 * requests to a configurable API server, passing each result to the caller's NetCallback. Most
 * methods follow one path: check isRequestAllowed, read the user id or session from the
 * AccountManager singleton, and compose a path that buildVersionedUrl prefixes with
 * "/api/<version>/android/". They then serialize a JSONObject body, pick a header set and hand the
 * request to HttpRequestSender. The static config field, replaced through setConfig and read by
 * resolveUrl, decides scheme, host and port for these URLs, while product queries go to the pay
 * host through buildPayUrl. Passwords leave the device as Base64 SHA-1 digests from sha1Base64, in
 * some requests salted with the nonce that the signed headers also receive.
 */
package cn.valnetia.gamemaster.service;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.abtest.ABTestManager;
import cn.valnetia.gamemaster.data.AccountManager;
import cn.valnetia.gamemaster.data.AppSettings;
import cn.valnetia.gamemaster.data.LocalUserInfo;
import cn.valnetia.gamemaster.data.UserSession;
import cn.valnetia.gamemaster.net.http.HttpHeader;
import cn.valnetia.gamemaster.net.http.HttpRequestSender;
import cn.valnetia.gamemaster.net.http.NetCallback;
import cn.valnetia.gamemaster.pay.PayApi;
import cn.valnetia.gamemaster.space.SpaceDialogHelper;
import cn.valnetia.gamemaster.statistic.UmengStatistic;
import cn.valnetia.gamemaster.ui.uiutils.CipherUtils;
import cn.valnetia.gamemaster.ui.user.UserAuthManager;

import com.dalvolin.common.data.ServerAddress;
import com.dalvolin.common.data.SdkConfig;
import com.dalvolin.common.DalvolinLog;
import com.dalvolin.common.utils.AppContextProvider;
import com.dalvolin.common.utils.DeviceUtils;
import com.dalvolin.common.utils.ExceptionUtils;
import com.dalvolin.common.utils.RegionUtils;
import com.dalvolin.common.utils.StringUtils2;

import login.LoginPlatform;
import login.LoginResult;

import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账号登录/注册等相关接口
 */
public class AccountApi {

    /**
     * Wait in milliseconds (10 000) that the GET and POST helpers below pass to sendWithTimeout;
     * the three login calls use their own 30 000 ms values instead.
     */
    protected static final long TIMEOUT_MS = 10000;

    /**
     * Resolved once, when the class loads, from the SDK's HR server type; setConfig falls back to
     * this value when it is given null.
     */
    private static final ServerAddress DEFAULT_CONFIG = SdkConfig.getServerAddress(SdkConfig.ServerType.HR);

    /**
     * Server address read by buildApiUrl and resolveUrl each time a URL is built, so replacing it
     * through setConfig moves every later request to the new host, while URL objects already built
     * keep the old one.
     */
    private static ServerAddress config = DEFAULT_CONFIG;

    /**
     * Strings sent in the "vendor" JSON field; vendorName maps LoginPlatform values onto them for
     * third-party login.
     */
    static final String VENDOR_HUAWEI = "huawei";
    static final String VENDOR_WEIXIN = "weixin";
    static final String VENDOR_QQ = "qq";
    static final String VENDOR_WEIBO = "weibo";

    /*
     * User
     */

    /**
     * 获取短信验证码
     *
     * @param phNum    手机号
     * @param userId   用户id
     * @param callback 回调
     * @return 请求不被允许时返回false，否则返回真
     */
    public static boolean requestVerificationCode(String phNum, String userId, NetCallback callback) {
        // Every request method opens with this gate; here a refusal shows up as a false return and
        // the callback is never called.
        if (!isRequestAllowed(callback)) {
            return false;
        }
        // The body below is ciphertext from CipherUtils rather than readable JSON, so it is
        // labelled as plain text instead of application/json.
        String headerContentType = "text/plain;charset=UTF-8";
        try {
            // Version v3 of the verification-code endpoint; requestVerificationCodeWithCaptcha
            // sends the same body plus captcha fields to v4.
            URL url = buildVersionedUrl("v3",
                    "verification_codes");
            /*
             * 使用自定义的算法加密post内容
             */
            JSONObject jsonObject = new JSONObject();
            // An empty phone number or user id leaves its key out, so the server only sees the
            // identifiers the caller actually supplied, and a call with both empty sends "{}"
            // before encryption.
            if (!TextUtils.isEmpty(phNum)) {
                jsonObject.put("phoneNumber", phNum);
            }
            if (!TextUtils.isEmpty(userId)) {
                jsonObject.put("userId", userId);
            }
            // The JSON text is encrypted with the key returned by CipherUtils.getToken, so the PUT
            // body is opaque bytes rather than the JSON string.
            byte[] buffer = CipherUtils.encryptWithKey(CipherUtils.getToken(), jsonObject.toString());
            List<HttpHeader> headers = HttpRequestSender.HeaderFactory.emptyHeaders();
            headers.add(new HttpHeader("Content-Type", headerContentType));
            // Sent as a PUT that carries only the Content-Type header, with no signed or session
            // headers.
            HttpRequestSender.put(headers, callback,
                    url, buffer);
        } catch (MalformedURLException | JSONException e) {
            // A URL or JSON failure is logged and reported through onNetworkError, yet the method
            // still returns true below, because the return value only reflects the gate.
            DalvolinLog.error("", "", e);
            if (callback != null) {
                callback.onNetworkError();
            }
        }
        // True means the gate let the request through, not that the server accepted it or that
        // anything was sent.
        return true;
    }

    /**
     * Same flow as requestVerificationCode, but against v4 and also carrying a captcha ticket and
     * random string; each of the four fields is omitted when empty.
     */
    public static boolean requestVerificationCodeWithCaptcha(String phNum, String userId, String ticket, String randstr, NetCallback callback) {
        if (!isRequestAllowed(callback)) {
            return false;
        }
        String headerContentType = "text/plain;charset=UTF-8";
        try {
            URL url = buildVersionedUrl("v4",
                    "verification_codes");
            /*
             * 使用自定义的算法加密post内容
             */
            JSONObject jsonObject = new JSONObject();
            if (!TextUtils.isEmpty(phNum)) {
                jsonObject.put("phoneNumber", phNum);
            }
            if (!TextUtils.isEmpty(userId)) {
                jsonObject.put("userId", userId);
            }
            // The ticket goes out under the "captcha" key and randstr under "randStr"; both are
            // optional and skipped when empty, exactly like the phone and user id.
            if (!TextUtils.isEmpty(ticket)) {
                jsonObject.put("captcha", ticket);
            }
            if (!TextUtils.isEmpty(randstr)) {
                jsonObject.put("randStr", randstr);
            }
            byte[] buffer = CipherUtils.encryptWithKey(CipherUtils.getToken(), jsonObject.toString());
            List<HttpHeader> headers = HttpRequestSender.HeaderFactory.emptyHeaders();
            headers.add(new HttpHeader("Content-Type", headerContentType));
            HttpRequestSender.put(headers, callback,
                    url, buffer);
        } catch (MalformedURLException | JSONException e) {
            DalvolinLog.error("", "", e);
            if (callback != null) {
                callback.onNetworkError();
            }
        }
        return true;
    }

    /**
     * 注册用户
     *
     * @param phoneNumber      手机号
     * @param password         密码
     * @param verificationCode 验证码
     */
    public static void registerUser(String phoneNumber, String password,
                                    String verificationCode, NetCallback callback) {
        // Registration returns silently when the gate refuses; unlike the verification-code calls,
        // this method has no return value to tell the caller.
        if (!isRequestAllowed(callback)) {
            return;
        }
        try {
            // The app version goes into the query string; when getVersionName returns "" a fixed
            // fallback version string is used, so the query never ends in a bare "version=".
            String version = RegionUtils.getVersionName(AppMain.getContext());
            if (version.equals("")) {
                version = "5.3.6";
            }
            URL url = buildVersionedUrl("v2",
                    String.format("users?version=%s", version));
            /*
             * 以Json的形式给出形参
             */
            JSONObject jsonObject = new JSONObject();
            // The nonce is drawn here only so it can be handed to signedHeaders; this body itself
            // does not mix it into any digest.
            String nonce = HttpRequestSender.HeaderFactory.newNonce();
            jsonObject.put("phoneNumber", phoneNumber);
            // Registration sends the unsalted digest: a password becomes Base64 of its 20-byte
            // SHA-1, which is always 28 characters, and an empty password sends "".
            jsonObject.put("passwordSha1",
                    TextUtils.isEmpty(password) ? "" : sha1Base64(password));
            jsonObject.put("verificationCode", verificationCode);
            jsonObject.put("dalvolinId", "");
            // String.getBytes() uses the platform default charset, which on Android is UTF-8, so
            // non-ASCII field values are sent as UTF-8.
            byte[] buffer = jsonObject.toString().getBytes();
            // Signed headers with flags (true, false); changePhoneNumber, updatePassword and
            // refreshToken pass (true, true) instead.
            HttpRequestSender.put(HttpRequestSender.HeaderFactory.signedHeaders(nonce, true, false),
                    callback, url, buffer);
        } catch (MalformedURLException e) {
            DalvolinLog.error("", "", e);
            if (callback != null) {
                callback.onNetworkError();
            }
        } catch (JSONException e) {
            DalvolinLog.error("", "", e);
        }
    }

    /**
     * 更新用户信息
     *
     * @param phoneNumber 手机号
     * @param password    密码
     * @param sessionId   会话ID
     * @param userId      用户ID
     * @param token       刷新口令
     */
    public static void updateUser(String phoneNumber, String password,
                                  String verificationCode, String sessionId,
                                  String userId, String token,
                                  boolean doTask, String vendor,
                                  NetCallback callback) {
        // Updates the user at users/<userId>, sending default headers rather than signed ones; a
        // null userId is formatted into the path as "users/null".
        if (!isRequestAllowed(callback)) {
            return;
        }
        try {
            // Empty version names fall back to the same fixed string as registerUser.
            String version = RegionUtils.getVersionName(AppMain.getContext());
            if (version.equals("")) {
                version = "5.3.6";
            }
            URL url = buildVersionedUrl("v2",
                    String.format("users/%s?version=%s", userId, version));
            /*
             * 以Json的形式给出形参
             */
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("phoneNumber", phoneNumber);
            jsonObject.put("passwordSha1", TextUtils.isEmpty(password) ? "" : sha1Base64(password));
            jsonObject.put("verificationCode", verificationCode);
            jsonObject.put("sessionId", sessionId);
            jsonObject.put("refreashToken", token);
            jsonObject.put("dalvolinId", "");
            // isDoTask is written as a JSON boolean; any null argument such as vendor or token
            // makes org.json's put drop that key instead of writing null.
            jsonObject.put("isDoTask", doTask);
            jsonObject.put("vendor", vendor);
            byte[] buffer = jsonObject.toString().getBytes();
            // Unlike registration and password reset, this update goes with defaultHeaders(true),
            // so no nonce is generated for it.
            List<HttpHeader> headers = HttpRequestSender.HeaderFactory.defaultHeaders(true);
            HttpRequestSender.put(headers, callback, url, buffer);
        } catch (MalformedURLException e) {
            DalvolinLog.error("", "", e);
            if (callback != null) {
                callback.onNetworkError();
            }
        } catch (JSONException e) {
            DalvolinLog.error("", "", e);
        }
    }

    /**
     * 重置密码
     *
     * @param phoneNumber      手机号
     * @param password         密码
     * @param verificationCode 验证码
     * @param userId           用户ID
     */
    public static void resetPassword(String phoneNumber, String password,
                                     String verificationCode,
                                     String userId,
                                     NetCallback callback) {
        // Reset of a forgotten password; the user may be identified by phone number, user id or
        // both.
        if (!isRequestAllowed(callback)) {
            return;
        }
        try {
            String version = RegionUtils.getVersionName(AppMain.getContext());
            if (version.equals("")) {
                version = "5.3.6";
            }
            URL url = buildVersionedUrl("v2",
                    String.format("users/password?version=%s", version));
            /*
             * 以Json的形式给出形参
             */
            JSONObject jsonObject = new JSONObject();
            String nonce = HttpRequestSender.HeaderFactory.newNonce();
            // Phone number and user id are normalized to "" so both keys are always present,
            // whereas registerUser passes the phone as is and a null phone drops the key.
            jsonObject.put("phoneNumber", (TextUtils.isEmpty(phoneNumber) ? "" : phoneNumber));
            jsonObject.put("userId", (TextUtils.isEmpty(userId) ? "" : userId));
            // Same unsalted digest as registerUser, so the new password is stored in the same form
            // as at registration.
            jsonObject.put("passwordSha1", TextUtils.isEmpty(password) ? "" : sha1Base64(password));
            jsonObject.put("verificationCode", verificationCode);
            jsonObject.put("dalvolinId", "");
            byte[] buffer = jsonObject.toString().getBytes();
            HttpRequestSender.put(HttpRequestSender.HeaderFactory.signedHeaders(nonce, true, false),
                    callback, url, buffer);
        } catch (MalformedURLException e) {
            DalvolinLog.error("", "", e);
            if (callback != null) {
                callback.onNetworkError();
            }
        } catch (JSONException e) {
            DalvolinLog.error("", "", e);
        }
    }

    /**
     * 更换手机号
     *
     * @param phoneNumber            手机号
     * @param password               密码
     * @param originVerificationCode 原 验证码
     * @param verificationCode       验证码
     */
    public static void changePhoneNumber(String phoneNumber, String password,
                                         String originVerificationCode,
                                         String verificationCode,
                                         NetCallback callback) {
        // Gate check first; a refusal returns before any account state is read.
        if (!isRequestAllowed(callback)) {
            return;
        }
        // Needs a logged-in user id; with none the method returns without calling the callback at
        // all.
        String userId = AccountManager.getInstance().getUserId();
        // 如果当前Id为空，直接返回
        if (TextUtils.isEmpty(userId)){
            return;
        }
        // The old phone number comes from the cached LocalUserInfo and becomes "" when no local
        // info is held.
        LocalUserInfo localUserInfo = AccountManager.getInstance().getLocalUserInfo();
        String phoneNum = localUserInfo == null ? "" : localUserInfo.getPhoneNumber();
        try {
            String version = RegionUtils.getVersionName(AppMain.getContext());
            URL url = buildVersionedUrl("v2",
                    String.format("users/%s/phoneNum?version=%s", userId, version.equals("") ? "5.3.6" : version));
            /*
             * 以Json的形式给出形参
             */
            JSONObject jsonObject = new JSONObject();
            String nonce = HttpRequestSender.HeaderFactory.newNonce();
            jsonObject.put("phoneNumber", phoneNumber);
            jsonObject.put("userId", userId);
            // The old number and old code are only sent when the caller supplied an original code;
            // otherwise both go out as "", for example when the change is confirmed by password
            // instead.
            jsonObject.put("oldPhoneNumber", TextUtils.isEmpty(originVerificationCode) ? "" : phoneNum);
            jsonObject.put("oldVerificationCode", TextUtils.isEmpty(originVerificationCode) ? "": originVerificationCode);
            jsonObject.put("passwordSha1", TextUtils.isEmpty(password) ? "" : sha1Base64(password));
            jsonObject.put("verificationCode", verificationCode);
            jsonObject.put("dalvolinId", "");
            byte[] buffer = jsonObject.toString().getBytes();
            // Signed with flags (true, true), matching updatePassword and refreshToken rather than
            // the (true, false) used by registration.
            HttpRequestSender.put(HttpRequestSender.HeaderFactory.signedHeaders(
                    nonce, true, true),
                    callback, url, buffer);
        } catch (MalformedURLException e) {
            DalvolinLog.error("", "", e);
            if (callback != null) {
                callback.onNetworkError();
            }
        } catch (JSONException e) {
            DalvolinLog.error("", "", e);
        }
    }

    /**
     * 修改密码
     *
     * @param oldPWd   旧的密码
     * @param newPWd   密码
     * @param userId   用户ID
     * @param newPhNum 手机号
     */
    public static void updatePassword(String oldPWd, String newPWd,
                                      String userId,
                                      String newPhNum,
                                      NetCallback callback) {
        // Changes the password at users/<userId> on v2, the same path that updateUser writes to,
        // but with a different body and signed headers.
        if (!isRequestAllowed(callback)) {
            return;
        }
        try {
            String version = RegionUtils.getVersionName(AppMain.getContext());
            URL url = buildV2Url(
                    String.format("users/%s?version=%s", userId, version.equals("") ? "5.3.6" : version));
            /*
             * 以Json的形式给出形参
             */
            JSONObject jsonObject = new JSONObject();
            String nonce = HttpRequestSender.HeaderFactory.newNonce();
            // The old password is proved with a salted digest, sha1Base64(sha1Base64(old) +
            // nonce), so the value differs on every request because the nonce does; an empty old
            // password sends "".
            jsonObject.put("oldPasswordSha1",
                    TextUtils.isEmpty(oldPWd) ? "" : sha1Base64(sha1Base64(oldPWd) + nonce));
            // The new password is sent twice: unsalted, the form stored at registration, and
            // salted with the same nonce the headers carry, the double hash createSession uses for
            // password login; the new password is not checked for emptiness here.
            jsonObject.put("passwordSha1", sha1Base64(newPWd));
            jsonObject.put("passwordLoginSha1", sha1Base64(sha1Base64(newPWd) + nonce));
            jsonObject.put("phoneNum", newPhNum);
            byte[] buffer = jsonObject.toString().getBytes();
            HttpRequestSender.put(HttpRequestSender.HeaderFactory.signedHeaders(
                    nonce, true, true),
                    callback, url, buffer);
        } catch (MalformedURLException e) {
            DalvolinLog.error("", "", e);
            if (callback != null) {
                callback.onNetworkError();
            }
        } catch (JSONException e) {
            DalvolinLog.error("", "", e);
        }
    }

    /**
     * 删除用户信息
     */
    public static void deregisterUser(NetCallback callback) {
        // Deregisters the logged-in user with a body-less PUT; the user id is not checked, so an
        // empty id yields the path "users//deregistration".
        if (!isRequestAllowed(callback)) {
            return;
        }
        try {
            URL url = buildVersionedUrl("v1",
                    String.format("users/%s/deregistration",
                            AccountManager.getInstance().getUserId()));
            HttpRequestSender.put(HttpRequestSender.HeaderFactory.defaultHeaders(true),
                    callback,
                    url, null);
        } catch (MalformedURLException e) {
            DalvolinLog.error("", "", e);
            if (callback != null) {
                callback.onNetworkError();
            }
        }
    }

    /**
     * 通过userID，查询、刷新用户的各种信息
     *
     * @param userId   用户ID
     * @param callback 回调函数
     * @return 如果请求参数存在错误，将立即返回false；和请求成功才返回为真
     */
    public static boolean queryUser(String userId, NetCallback callback) {
        // Returns false when the gate refuses or the URL cannot be built; in the latter case the
        // callback is not notified. True once the GET has been handed off.
        if (isRequestAllowed(callback)) {
            URL url;
            try {
                url = buildV2Url("users/" + userId);
            } catch (MalformedURLException e) {
                DalvolinLog.error("", "", e);
                return false;
            }
            List<HttpHeader> headers = HttpRequestSender.HeaderFactory.defaultHeaders(true);
            HttpRequestSender.get(headers, callback, url, true);
            return true;
        }
        return false;
    }

    /*
     * Session
     */

    /**
     * 创建一个新Session
     *
     * @param phoneNumber 手机号
     * @param password    密码
     * @param callback    回调函数
     */
    public static void createSession(String phoneNumber, String password, String verificationCode,
                                     @Nullable String entranceType, @Nullable String[] couponIdList,
                                     NetCallback callback) {
        // Password or SMS-code login; the grant type placed in the query is chosen from which
        // credential the caller supplied.
        if (!isRequestAllowed(callback)) {
            return;
        }
        try {

            // The OAID string is reported as a statistics event on each login attempt, before the
            // request is built.
            String oaid = AppSettings.getInstance().getOaidStr();
            UmengStatistic.sendEventWithFormattedValue(AppMain.getContext(), "report_oa_id_string", "oa_id", oaid);

            String version = RegionUtils.getVersionName(AppMain.getContext());
            // Grant type: a verification code wins over a password. Both supplied gives
            // "&grant_type=short_message"; only a password gives "&grant_type=password"; neither
            // adds no grant_type at all.
            String path = String.format("sessions?version=%s", version.equals("") ? "5.3.6" : version);
            if (!TextUtils.isEmpty(verificationCode)) {
                path = String.format("%s&grant_type=short_message", path);
            } else if (!TextUtils.isEmpty(password)) {
                path = String.format("%s&grant_type=password", path);
            }
            URL url = buildV2Url(path);
            /*
             * 以Json的形式给出形参
             */
            JSONObject jsonObject = new JSONObject();
            String nonce = HttpRequestSender.HeaderFactory.newNonce();
            jsonObject.put("phoneNumber", phoneNumber);
            // The password is salted with this request's nonce, the same nonce passed to
            // signedHeaders below, so digest and headers carry one nonce value.
            jsonObject.put("passwordSha1", TextUtils.isEmpty(password) ? "" : sha1Base64(sha1Base64(password) + nonce));
            jsonObject.put("dalvolinId", "");
            jsonObject.put("code", TextUtils.isEmpty(verificationCode) ? "" : verificationCode);
            if (!TextUtils.isEmpty(entranceType)) {
                jsonObject.put("entranceType", entranceType);
            }
            // Coupon ids are attached as a JSON array only when the array is non-null and
            // non-empty.
            if (couponIdList != null && couponIdList.length > 0) {
                JSONArray couponArr = new JSONArray();
                for (String couponId : couponIdList) {
                    couponArr.put(couponId);
                }
                jsonObject.put("couponList", couponArr);
            }
            // A stored OAID digest equal to "none" is sent as "", and the same substitution
            // appears in the other two login calls.
            String oaidMd5 = AppSettings.getInstance().getOaidMd5();
            jsonObject.put("oaidMd5", StringUtils2.isEqual("none", oaidMd5) ? "" : oaidMd5);
            /*
             * 当前使用环境的渠道号
             */
            jsonObject.put("appChannel",
                    DeviceUtils.getAppChannel(AppContextProvider.getContext()));

            byte[] buffer = jsonObject.toString().getBytes();
            // Login uses two 30 000 ms values in buildPostWithTimeouts and a 30 000 ms wait in
            // sendWithTimeout, three times TIMEOUT_MS.
            HttpRequestSender.sendWithTimeout(HttpRequestSender.buildPostWithTimeouts(HttpRequestSender.HeaderFactory.signedHeaders(
                    nonce, true, false),
                    callback, url, buffer,30*1000,30*1000), 30*1000L);
        } catch (MalformedURLException | JSONException e) {
            DalvolinLog.error("", "", e);
            if (callback != null) {
                callback.onNetworkError();
            }
        }
    }

    /**
     * 通过session ID删除一个Session。
     *
     * @param sessionId     session ID
     * @param callback      回调函数
     */
    public static void deleteSession(String sessionId, @NonNull NetCallback callback) {
        // The callback is declared non-null, so the URL failure below calls it without the null
        // check the other methods make.
        if (!isRequestAllowed(callback)) {
            return;
        }
        URL url;
        try {
            url = buildV2Url("sessions/" + sessionId);
        } catch (MalformedURLException e) {
            DalvolinLog.error("", "", e);
            callback.onNetworkError();
            return;
        }
        List<HttpHeader> headers = HttpRequestSender.HeaderFactory.defaultHeaders(true);
        // "connection: close" asks, per HTTP, that the connection not be kept alive after this
        // reply.
        headers.add(new HttpHeader("connection", "close"));
        // Sent as DELETE with default headers; there is no body.
        HttpRequestSender.delete(headers, callback, url, false);
    }

    /**
     * 一键登录接口 post 加密
     * @param accessToken 一键登录返回的 token
     * @param callback 回调函数
     */
    public static void createSessionOneClick(@Nullable String accessToken,  NetCallback callback) {
        // One-tap login: the token returned by the one-tap SDK is exchanged for a session on the
        // v3 sessions endpoint.
        if (!isRequestAllowed(callback)) {
            return;
        }
        String headerContentType = "text/plain;charset=UTF-8";
        try {
            String oaid = AppSettings.getInstance().getOaidStr();
            UmengStatistic.sendEventWithFormattedValue(AppMain.getContext(), "report_oa_id_string", "oa_id", oaid);

            String version = RegionUtils.getVersionName(AppMain.getContext());
            String path = String.format("sessions?version=%s", version.equals("") ? "5.3.6" : version);

            // The one_click_v3 grant type is added only when a token is present; without one the
            // request goes to the bare sessions path and the body lacks "oneClickToken".
            path = TextUtils.isEmpty(accessToken) ? path : String.format("%s&grant_type=one_click_v3", path);
            URL url = buildVersionedUrl("v3", path);
            JSONObject jsonObject = new JSONObject();
            if (!TextUtils.isEmpty(accessToken)) {
                jsonObject.put("oneClickToken", accessToken);
            }
            String oaidMd5 = AppSettings.getInstance().getOaidMd5();
            jsonObject.put("oaidMd5", StringUtils2.isEqual("none", oaidMd5) ? "" : oaidMd5);
            jsonObject.put("appChannel",
                    DeviceUtils.getAppChannel(AppContextProvider.getContext()));

            // As with the verification codes, the JSON is encrypted with the CipherUtils key; the
            // text/plain Content-Type is added below only when a token is present.
            byte[] buffer = CipherUtils.encryptWithKey(CipherUtils.getToken(), jsonObject.toString());
            // A fresh nonce is generated inline, since this body holds no password digest that
            // would need to share it.
            List<HttpHeader> headers = HttpRequestSender.HeaderFactory.signedHeaders(
                    HttpRequestSender.HeaderFactory.newNonce(), true, false);
            if (!TextUtils.isEmpty(accessToken)) {
                headers.add(new HttpHeader("Content-Type", headerContentType));
            }
            HttpRequestSender.sendWithTimeout(HttpRequestSender.buildPostWithTimeouts(headers,
                    callback, url, buffer,30*1000,30*1000), 30*1000L);
        } catch (MalformedURLException e) {
            DalvolinLog.error("", "", e);
            if (callback != null) {
                callback.onNetworkError();
            }
        } catch (JSONException e) {
            // JSON failures are only logged here; the callback hears nothing in that case.
            DalvolinLog.error("", "", e);
        }
    }

    /**
     * 通过第三方账号登录。
     *
     * @param loginResult 第三方登录结果
     * @param callback    回调函数
     */
    public static void loginThirdPart(LoginResult loginResult, NetCallback callback) {
        // Third-party login: the LoginResult returned by the vendor SDK is forwarded to the v3
        // thirdpart_sessions endpoint.
        if (!isRequestAllowed(callback)) {
            return;
        }
        try {
            String oaid = AppSettings.getInstance().getOaidStr();
            UmengStatistic.sendEventWithFormattedValue(AppMain.getContext(), "report_oa_id_string", "oa_id", oaid);

            String version = RegionUtils.getVersionName(AppMain.getContext());
            URL url =
                    buildVersionedUrl("v3", String.format(
                            "thirdpart_sessions?version=%s",
                            version.equals("") ? "5.3.6" : version));
            /*
             * 以Json的形式给出形参
             */
            JSONObject jsonObject = new JSONObject();
            // Every LoginResult field is copied; fields that are null are dropped from the body by
            // org.json rather than sent as null.
            jsonObject.put("thirdPartUid", loginResult.thirdPartUid);
            // vendorName turns the LoginPlatform enum into the server's vendor string.
            jsonObject.put("vendor", vendorName(loginResult.platform));
            jsonObject.put("nickName", loginResult.nickName);
            jsonObject.put("refreashToken", loginResult.refreshToken);
            jsonObject.put("accessToken", loginResult.accessToken);
            jsonObject.put("anotherThirdPartUid", loginResult.anotherThirdPartUid);
            jsonObject.put("dalvolinId", "");
            jsonObject.put("idToken", loginResult.idToken);
            String oaidMd5 = AppSettings.getInstance().getOaidMd5();
            jsonObject.put("oaidMd5", StringUtils2.isEqual("none", oaidMd5) ? "" : oaidMd5);
            /*
             * 当前使用环境的渠道号
             */
            jsonObject.put("appChannel",
                    DeviceUtils.getAppChannel(AppContextProvider.getContext()));

            byte[] buffer = jsonObject.toString().getBytes();
            // Same 30 000 ms timeout values as password login, with a nonce used only by the
            // signed headers.
            HttpRequestSender.sendWithTimeout(
                    HttpRequestSender.buildPostWithTimeouts(
                            HttpRequestSender.HeaderFactory.signedHeaders(
                                    HttpRequestSender.HeaderFactory.newNonce(), true, false),
                            callback, url, buffer,30*1000,30*1000), 30*1000L);
        } catch (MalformedURLException e) {
            DalvolinLog.error("", "", e);
            if (callback != null) {
                callback.onNetworkError();
            }
        } catch (JSONException e) {
            DalvolinLog.error("", "", e);
        }
    }


    /**
     * QQ, WEIBO and HUAWEI map to their own constants and every other platform, WEIXIN included,
     * falls to VENDOR_WEIXIN; a null platform throws NullPointerException, as any Java switch on a
     * null enum does.
     */
    static String vendorName(LoginPlatform loginPlatform) {
        switch (loginPlatform) {
            case QQ:
                return VENDOR_QQ;
            case WEIBO:
                return VENDOR_WEIBO;
            case HUAWEI:
                return VENDOR_HUAWEI;
            default:
                return VENDOR_WEIXIN;
        }
    }

    /**
     * 刷新Token
     *
     * @param sessionId session ID
     * @param callback  回调函数
     */
    public static void refreshToken(String token, String sessionId, NetCallback callback) {
        // The debug log is written before any check, so it appears even for calls that return
        // early.
        DalvolinLog.debug("DalvolinNet", "Request update token");
        // An empty token returns before the gate and without calling the callback.
        if (TextUtils.isEmpty(token)) {
            return;
        }
        if (!isRequestAllowed(callback)) {
            return;
        }
        try {
            String version = RegionUtils.getVersionName(AppMain.getContext());
            // The session id travels in the query string next to grant_type=refresh_token, while
            // the refresh token itself goes in the JSON body.
            URL url =
                    buildV2Url(String.format(
                            "sessions?grant_type=refresh_token&sessionId=%s&version=%s",
                            sessionId,
                            version.equals("") ? "5.3.6" : version));
            /*
             * 以Json的形式给出形参
             */
            JSONObject jsonObject = new JSONObject();
            String nonce = HttpRequestSender.HeaderFactory.newNonce();
            jsonObject.put("refreashToken", token);
            jsonObject.put("dalvolinId", "");
            byte[] buffer = jsonObject.toString().getBytes();
            // Signed with (true, true) and, as in deleteSession, a close-connection header.
            List<HttpHeader> headers = HttpRequestSender.HeaderFactory.signedHeaders(
                    nonce, true, true);
            headers.add(new HttpHeader("Connection",
                    "close"));
            HttpRequestSender.put(headers,
                    callback, url, buffer);

        } catch (MalformedURLException e) {
            DalvolinLog.error("", "", e);
            if (callback != null) {
                callback.onNetworkError();
            }
        } catch (JSONException e) {
            DalvolinLog.error("", "", e);
        }
    }

    /**
     * 绑定或解绑指定厂商
     */
    public static void bindOrUnbindVendor(boolean isBind, String uid, String anotherUid, String userId,
                                          String vendor, NetCallback callback) {
        // Binds or unbinds one vendor account for the given user on v2.
        if (!isRequestAllowed(callback)) {
            return;
        }
        try {
            String version = RegionUtils.getVersionName(AppMain.getContext());
            // Bind and unbind share a base path; for userId "42", isBind false and version "1.0"
            // the path is "users/42/unbinding?version=1.0" under /api/v2/android/, and with isBind
            // true it is "users/42?version=1.0".
            URL url = buildVersionedUrl("v2",
                    String.format("users/%s%s?version=%s", userId, isBind ? "" : "/unbinding", version.equals("") ? "5.3.6" : version));
            /*
             * 以Json的形式给出形参
             */
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("uid", uid);
            // anotherUid is left out only when null; an empty string is still sent.
            if (anotherUid != null) {
                jsonObject.put("anotherUid", anotherUid);
            }
            jsonObject.put("vendor", vendor);
            jsonObject.put("dalvolinId", "");
            byte[] buffer = jsonObject.toString().getBytes();
            HttpRequestSender.put(HttpRequestSender.HeaderFactory.defaultHeaders(true),
                    callback,
                    url,
                    buffer);
        } catch (MalformedURLException e) {
            DalvolinLog.error("", "", e);
            if (callback != null) {
                callback.onNetworkError();
            }
        } catch (JSONException e) {
            DalvolinLog.error("", "", e);
        }
    }

    /**
     * 更新portrait头像
     *
     * @param avatar 图像的URL
     * @param timeoutMs 超时时间，单位毫秒
     * @param callback 回调接口
     */
    public static void updateAvatar(String avatar, int timeoutMs, NetCallback callback) {
        // Avatar update on v3 for the logged-in user, with a timeout chosen by the caller.
        if (!isRequestAllowed(callback)) {
            return;
        }
        String userId = AccountManager.getInstance().getUserId();
        // Without a user id the call is reported as a network error and nothing is sent.
        if (StringUtils2.isEmpty(userId)) {
            if (callback != null) {
                callback.onNetworkError();
            }
            return;
        }
        try {
            URL url = buildVersionedUrl("v3",
                    String.format("users/%s/avatar", userId));
            JSONObject jsonObject = new JSONObject();
            // An empty avatar leaves the key out, so the POST body is "{}".
            if (!TextUtils.isEmpty(avatar))
                jsonObject.put("avatar", avatar);
            byte[] buffer = jsonObject.toString().getBytes();
            HttpRequestSender.sendWithTimeout(HttpRequestSender.buildPost(
                    HttpRequestSender.HeaderFactory.defaultHeaders(true),
                    callback, url, buffer
            ), timeoutMs);
        } catch (MalformedURLException | JSONException e) {
            DalvolinLog.error("", "", e);
            if (callback != null) {
                callback.onNetworkError();
            }
        }
    }

    /**
     * app本地昵称
     *
     * @param appNickName 应用内昵称
     * @param timeoutMs 超时时间，单位毫秒
     * @param callback 回调接口
     */
    public static void updateAppNickName(String appNickName, int timeoutMs, NetCallback callback) {
        // App nickname update on v2, following the same steps as updateAvatar.
        if (!isRequestAllowed(callback)) {
            return;
        }
        String userId = AccountManager.getInstance().getUserId();
        if (StringUtils2.isEmpty(userId)) {
            if (callback != null) {
                callback.onNetworkError();
            }
            return;
        }
        try {
            URL url = buildVersionedUrl("v2",
                    String.format("users/%s/app_nick_name", userId));
            JSONObject jsonObject = new JSONObject();
            // An empty nickname is omitted, so the POST body becomes "{}".
            if (!TextUtils.isEmpty(appNickName))
                jsonObject.put("appNickName", appNickName);
            byte[] buffer = jsonObject.toString().getBytes();
            HttpRequestSender.sendWithTimeout(HttpRequestSender.buildPost(
                    HttpRequestSender.HeaderFactory.defaultHeaders(true),
                    callback, url, buffer
            ), timeoutMs);
        } catch (MalformedURLException | JSONException e) {
            DalvolinLog.error("", "", e);
            if (callback != null) {
                callback.onNetworkError();
            }
        }
    }

    /**
     * 合并账号
     *
     * @param userId 用户ID（保留哪个）
     */
    public static void consolidateAccounts(String userId, String appType, String userIdSecret,
                                           NetCallback callback) {
        // Merges another account into userId, the one that is kept, using the accel token for
        // authorization instead of the default headers.
        if (!isRequestAllowed(callback)) {
            return;
        }
        try {
            URL url = buildVersionedUrl("v1", String.format("accounts/%s/consolidation", userId));
            // Only an Authorization header built by PayApi.buildAuthorization from the accel
            // token.
            List<HttpHeader> headers = buildAuthHeader(UserAuthManager.getAccelToken());
            // Body shape: {"subUserIds":[{"userIdSecret":...,"appType":...}]}, always a single
            // entry.
            JSONObject data = new JSONObject();
            JSONArray ids = new JSONArray();
            JSONObject id = new JSONObject();
            id.put("userIdSecret", userIdSecret);
            id.put("appType", appType);
            ids.put(id);
            data.put("subUserIds", ids);
            HttpRequestSender.put(headers, callback, url, data.toString().getBytes());

        } catch (MalformedURLException | JSONException e) {
            DalvolinLog.error("", "", e);
            if (callback != null) {
                callback.onNetworkError();
            }
        }
    }

    /**
     * Authorization from the accel token plus an accessToken header holding the session's access
     * token; used by the portrait, growth and privilege-package queries and by exchangeCoupon.
     */
    static List<HttpHeader> buildAuthHeaders(String accelToken, String accessToken) {
        List<HttpHeader> headers = new ArrayList<>(2);
        headers.add(new HttpHeader("Authorization", PayApi.buildAuthorization(accelToken)));
        headers.add(new HttpHeader("accessToken", accessToken));
        return headers;
    }

    /**
     * Authorization header only; each call returns a new mutable list, so callers may append more
     * headers.
     */
    public static List<HttpHeader> buildAuthHeader(String accelToken) {
        List<HttpHeader> headers = new ArrayList<>(4);
        headers.add(new HttpHeader("Authorization", PayApi.buildAuthorization(accelToken)));
        return headers;
    }

    /**
     * Uses the configured scheme, host and port; the path must begin with "/" because java.net.URL
     * appends the file part directly after the authority.
     */
    @NonNull
    private static URL buildApiUrl(@NonNull String path) throws MalformedURLException {
        return resolveUrl(config.scheme, path);
    }

    /**
     * Example: userId "7" and path "abc" give "/api/v2/android/users/7/tasks/abc" on the
     * configured server.
     */
    @NonNull
    static URL buildTaskUrl(@NonNull String path, @NonNull String userId) throws MalformedURLException {
        return buildApiUrl(String.format("/api/v2/android/users/%s/tasks/%s", userId, path));
    }

    /**
     * Reads config.host and config.port at call time, so a setConfig call between two requests
     * changes the second one's target.
     */
    @NonNull
    private static URL resolveUrl(@NonNull String scheme, @NonNull String path) throws MalformedURLException {
        return new URL(scheme, config.host, config.port, path);
    }

    /**
     * Pay endpoints live on a separate host returned by PayApi.resolveHost with an "https"
     * default; apiPath is concatenated to that string without adding a separator.
     */
    private static URL buildPayUrl(String apiPath) throws MalformedURLException {
        return new URL(PayApi.resolveHost(PayApi.getBaseUrl(), "https") + apiPath);
    }

    /**
     * Shorthand for buildVersionedUrl with "v2", the version most account calls use.
     */
    static URL buildV2Url(String path) throws MalformedURLException {
        return buildVersionedUrl("v2", path);
    }

    /**
     * Example: ("v3", "coupons") becomes "/api/v3/android/coupons"; the path may carry a query
     * string, which URL keeps as part of its file.
     */
    static URL buildVersionedUrl(@NonNull String version, @NonNull String path) throws MalformedURLException {
        return buildApiUrl(String.format("/api/%s/android/%s", version, path));
    }

    /**
     * Returns true for every callback, so the early-return branches that follow each call to it in
     * this class are not taken.
     */
    public static boolean isRequestAllowed(NetCallback callback) {
        return true;
    }

    public static ServerAddress getConfig() {
        return config;
    }

    /**
     * A null argument restores DEFAULT_CONFIG rather than leaving config null.
     */
    public static void setConfig(ServerAddress newBaseUrl) {
        if (null == newBaseUrl) {
            newBaseUrl = DEFAULT_CONFIG;
        }
        config = newBaseUrl;
    }

    /**
     * Null or empty input is returned unchanged; otherwise the result is Base64 of the 20-byte
     * SHA-1 without line breaks, 28 characters. For example "abc" always maps to the same
     * 28-character string, so the server can compare digests.
     */
    public static String sha1Base64(String passwordMd5) {
        if (TextUtils.isEmpty(passwordMd5)) {
            return passwordMd5;
        }
        try {
            MessageDigest md = MessageDigest.getInstance("SHA1");
            // getBytes uses the platform default charset, UTF-8 on Android, so digests of
            // non-ASCII passwords depend on that encoding.
            byte[] digest = md.digest(passwordMd5.getBytes());
            return Base64.encodeToString(digest, Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException ex) {
            DalvolinLog.error("", "", ex);
            return passwordMd5;
        }
    }

    /**
     * Binds a vendor open id to an app user with a PUT; bindHuaweiAccount sends a GET to the same
     * path with no body.
     */
    public static void bindHuaweiAccountWithUser(String huaweiOpenId, String dalvolinId, String appAuthToken, NetCallback callback) {
        if (!isRequestAllowed(callback)) {
            return;
        }
        // Headers are built before the try block, so this part runs even if the URL later turns
        // out to be malformed.
        List<HttpHeader> headers = buildAuthHeader(UserAuthManager.getAccelToken());
        try {
            URL url = buildVersionedUrl("v1", String.format("accounts/huawei/%s/bind", huaweiOpenId));
            JSONObject data = new JSONObject();
            data.put("userId", dalvolinId);
            // The appAuthToken argument is sent under the "appHonorOpenId" key.
            data.put("appHonorOpenId", appAuthToken);
            HttpRequestSender.put(headers, callback, url, data.toString().getBytes());
        } catch (MalformedURLException e) {
            DalvolinLog.error("", "", e);
            if (callback != null) {
                callback.onNetworkError();
            }
        } catch (JSONException e) {
            DalvolinLog.error("", "", e);
        }
    }

    /**
     * GET to the same bind path as bindHuaweiAccountWithUser, waiting at most TIMEOUT_MS.
     */
    public static void bindHuaweiAccount(String openId, NetCallback callback) {
        if (!isRequestAllowed(callback)) {
            return;
        }
        List<HttpHeader> headers = buildAuthHeader(UserAuthManager.getAccelToken());
        try {
            URL url = buildVersionedUrl("v1", String.format("accounts/huawei/%s/bind", openId));
            HttpRequestSender.sendWithTimeout(HttpRequestSender.buildGet(headers, callback, url), TIMEOUT_MS);
        } catch (MalformedURLException e) {
            DalvolinLog.error("", "", e);
            if (callback != null) {
                callback.onNetworkError();
            }
        }
    }

    /**
     * Sends an authorization code to a fixed v1 path built with buildApiUrl directly, bypassing
     * the "/android/" prefix of buildVersionedUrl.
     */
    public static void verifyHonorThirdPart(String authCode, NetCallback callback) {
        if (!isRequestAllowed(callback)) {
            return;
        }
        List<HttpHeader> headers = buildAuthHeader(UserAuthManager.getAccelToken());
        try {
            URL url = buildApiUrl("/api/v1/honor/users/third_part");
            JSONObject data = new JSONObject().put("authorizationCode", authCode);
            HttpRequestSender.put(headers, callback, url, data.toString().getBytes());
        } catch (MalformedURLException e) {
            DalvolinLog.error("", "", e);
            if (callback != null) {
                callback.onNetworkError();
            }
        } catch (JSONException e) {
            DalvolinLog.error("", "", e);
        }
    }

    /**
     * 提交身份证数据
     *
     * @param username User-Name
     * @param idCard   ID-Card
     * @param couponId 优惠券ID
     */
    public static void submitConfirmation(String username, String idCard, String couponId, NetCallback callback) {
        // Submits name and ID-card number for the logged-in user, POSTed with a signature from
        // buildSignedCouponBody and a TIMEOUT_MS limit.
        if (!isRequestAllowed(callback)) {
            return;
        }
        String userId = AccountManager.getInstance().getUserId();
        if (StringUtils2.isEmpty(userId)) {
            if (callback != null) {
                callback.onNetworkError();
            }
            return;
        }
        try {
            URL url = buildVersionedUrl("v1", String.format("users/%s/identity/confirmation", userId));
            JSONObject body = buildSignedCouponBody(username, idCard, couponId);
            byte[] buffer = body.toString().getBytes();
            HttpRequestSender.sendWithTimeout(HttpRequestSender.buildPost(
                    HttpRequestSender.HeaderFactory.defaultHeaders(true),
                    callback, url, buffer
            ), TIMEOUT_MS);

        } catch (MalformedURLException | JSONException e) {
            DalvolinLog.error("", "", e);
            if (callback != null) {
                callback.onNetworkError();
            }
        }
    }

    /**
     * 提交刷脸密钥
     *
     * @param bytes    人脸图片二进制
     */
    public static void submitFaceRecognition(String username, String idCard, String couponId, byte[] bytes, NetCallback callback) {
        // Same identity body as submitConfirmation plus the face image bytes as unwrapped Base64,
        // posted to the face_recognition path.
        if (!isRequestAllowed(callback)) {
            return;
        }
        String userId = AccountManager.getInstance().getUserId();
        if (StringUtils2.isEmpty(userId)) {
            if (callback != null) {
                callback.onNetworkError();
            }
            return;
        }
        try {
            URL url = buildVersionedUrl("v1", String.format("users/%s/identity/face_recognition", userId));
            JSONObject body = buildSignedCouponBody(username, idCard, couponId);
            // NO_WRAP keeps the Base64 text on one line, so the JSON string holds no embedded
            // newlines.
            body.put("base64Str", Base64.encodeToString(bytes, Base64.NO_WRAP));
            byte[] buffer = body.toString().getBytes();
            HttpRequestSender.sendWithTimeout(HttpRequestSender.buildPost(
                    HttpRequestSender.HeaderFactory.defaultHeaders(true),
                    callback, url, buffer
            ), TIMEOUT_MS);

        } catch (MalformedURLException | JSONException e) {
            DalvolinLog.error("", "", e);
            if (callback != null) {
                callback.onNetworkError();
            }
        }
    }

    /**
     * 生成防伪修改的数据Body
     *
     * @param username User-Name
     * @param idCard   ID-Card
     * @param couponId 优惠券ID
     */
    @NonNull
    private static JSONObject buildSignedCouponBody(final String username, final String idCard, final String couponId) throws JSONException {
        // Signing key appended to the signed string below.
        final String key = "YOUR_SIGN_KEY";
        // Fields appear in alphabetical order of their names; e.g. idCard "X", couponId "C1",
        // username "N" give "cardNumber=X&couponId=C1&name=N&key=" followed by the key, and a null
        // argument is formatted as "null".
        String sign = String.format("cardNumber=%1$s&couponId=%2$s&name=%3$s&key=%4$s", idCard, couponId, username, key);
        // The signature is the lowercase hex MD5 of that string and travels next to the plain
        // values, so a changed value no longer matches the signature.
        sign = StringUtils2.md5Hex(sign).toLowerCase();
        JSONObject result = new JSONObject();
        result.put("cardNumber", idCard);
        result.put("name", username);
        result.put("couponId", couponId);
        result.put("sign", sign);
        return result;
    }

    /**
     * 查询用户的各种Portrait
     *
     * @param callback 回调
     */
    public static void queryPortraits(NetCallback callback) {
        // Needs both a user id and a session; missing either is reported through onError with code
        // 0, not as a network error.
        if (!isRequestAllowed(callback)) {
            return;
        }
        String userId = AccountManager.getInstance().getUserId();
        UserSession session = AccountManager.getInstance().getUserSession();
        if (StringUtils2.isEmpty(userId) || session == null) {
            if (callback != null) {
                callback.onError(0, "userId or session null");
            }
            return;
        }
        try {
            // The query carries the user group and the selected A/B scheme upper-cased, e.g.
            // scheme "b" is sent as "abTest=B".
            URL url = buildVersionedUrl("v1", String.format("accounts/%s/app/portraits?userGroup=%s&abTest=%s",
                    userId, UserAuthManager.getUserGroup(), ABTestManager.getSelectedScheme().toUpperCase()));
            // Sends both the accel-token Authorization and the session access token.
            HttpRequestSender.sendWithTimeout(HttpRequestSender.buildGet(
                    buildAuthHeaders(UserAuthManager.getAccelToken(), session.getAccessToken()),
                    callback, url
            ), TIMEOUT_MS);
        } catch (MalformedURLException e) {
            DalvolinLog.error("", "", e);
            if (callback != null) {
                callback.onNetworkError();
            }
        }
    }

    /**
     * 查询订阅合约消息
     *
     * @param callback 回调
     */
    public static void querySubscribeContractMessage(NetCallback callback) {
        // Same preconditions, error code and headers as queryPortraits, for the
        // subscribe-contract-message path.
        if (!isRequestAllowed(callback)) {
            return;
        }
        String userId = AccountManager.getInstance().getUserId();
        UserSession session = AccountManager.getInstance().getUserSession();
        if (StringUtils2.isEmpty(userId) || session == null) {
            if (callback != null) {
                callback.onError(0, "userId or session null");
            }
            return;
        }
        try {
            URL url = buildVersionedUrl("v1", String.format("accounts/%s/subscribe_contract_message", userId));
            HttpRequestSender.sendWithTimeout(HttpRequestSender.buildGet(
                    buildAuthHeaders(UserAuthManager.getAccelToken(), session.getAccessToken()),
                    callback, url
            ), TIMEOUT_MS);
        } catch (MalformedURLException e) {
            DalvolinLog.error("", "", e);
            if (callback != null) {
                callback.onNetworkError();
            }
        }
    }

    /**
     * 请求任务列表
     */
    public static boolean queryTasks(NetCallback callback, String version) {
        // Task list on v2: for version "2.1", channel "c" and userId "7" the path is
        // "users/7/tasks?client_version=2.1&channel=c"; without a user id it is just
        // "tasks?client_version=2.1&channel=c".
        if (isRequestAllowed(callback)) {
            String userId = AccountManager.getInstance().getUserId();
            String placeHolder = "tasks?client_version=%s&channel=%s";
            Context context = AppMain.getContext();
            placeHolder = String.format(placeHolder, version, DeviceUtils.getAppChannel(context));
            if (!TextUtils.isEmpty(userId)) {
                placeHolder = String.format("users/%s/" + placeHolder, userId);
            }
            URL url;
            try {
                url = buildV2Url(placeHolder);
            } catch (MalformedURLException e) {
                DalvolinLog.error("", "", e);
                // A URL failure returns false without calling the callback.
                return false;
            }
            List<HttpHeader> headers = HttpRequestSender.HeaderFactory.defaultHeaders(true);
            HttpRequestSender.get(headers, callback, url, true);
            return true;
        }
        return false;
    }

    /**
     * Convenience form of postTask that sends the PUT with no body.
     */
    public static boolean postTaskWithoutBody(String token, NetCallback callback) {
        return postTask(token, null, callback);
    }

    public static boolean postTask(String token, byte[] buffer, NetCallback callback) {
        if (!isRequestAllowed(callback)) {
            return false;
        }
        UserSession session = AccountManager.getInstance().getUserSession();
        // Unlike most methods here, a null callback is also refused; any missing piece returns
        // false and nothing is called.
        if (token == null || callback == null || session == null) {
            return false;
        }
        List<HttpHeader> headers = HttpRequestSender.HeaderFactory.defaultHeaders(true);
        try {

            // The user id comes from the session, not from AccountManager.getUserId; e.g. token
            // "abc" targets "users/<sessionUserId>/tasks/abc" on v2.
            URL url = buildTaskUrl(token, session.getUserId());
            HttpRequestSender.put(headers, callback, url, buffer);
            return true;
        } catch (MalformedURLException e) {
            DalvolinLog.error("", "", e);
            return false;
        }
    }

    /**
     * 绑定微信路径api
     */
    public static void requestMiniProgramLaunch(NetCallback callback) {
        // Requests the mini-program launch data for the logged-in user.
        if (!isRequestAllowed(callback)) {
            return;
        }
        String userId = AccountManager.getInstance().getUserId();
        // A missing user id is reported as error -1; any exception while building or sending, not
        // only a malformed URL, is caught and reported as -2.
        if (StringUtils2.isEmpty(userId)) {
            if (callback != null) {
                callback.onError(-1, "userid null");
            }
            return;
        }
        try {
            URL url = buildVersionedUrl("v1", String.format("users/%s/livelink/mini_program_launch", userId));
            HttpRequestSender.sendWithTimeout(
                    HttpRequestSender.buildGet(
                            HttpRequestSender.HeaderFactory.defaultHeaders(true),
                            callback, url
                    ), TIMEOUT_MS
            );
        } catch (Exception e) {
            ExceptionUtils.logException("", "request wx bind path error", e);
            if (callback != null) {
                callback.onError(-2, "request live link path error");
            }
        }
    }

    /**
     * 上报核心事件
     *
     * @param eventType  事件类型
     * @param actionName 行为名称
     */
    public static void reportCoreEvent(NetCallback callback, int eventType, String actionName, @NonNull String oaidMd5) {
        // Reports a core event with device and channel data; the body is POSTed with a TIMEOUT_MS
        // limit.
        if (!isRequestAllowed(callback)) {
            return;
        }
        String userId = AccountManager.getInstance().getUserId();
        // Without a logged-in user the literal "none" goes into the path, so the event is still
        // reported rather than skipped.
        if (StringUtils2.isEmpty(userId)) {
            userId = "none";
        }
        try {
            URL url = buildVersionedUrl("v1", String.format("users/%s/action_callback", userId));
            List<HttpHeader> headers = HttpRequestSender.HeaderFactory.defaultHeaders(true);
            /*
             * 以Json的形式给出形参
             */
            JSONObject jsonObject = new JSONObject()
                    .put("eventType", eventType);
            // actionName is optional and left out when empty.
            if (!StringUtils2.isEmpty(actionName)) {
                jsonObject.put("actionName", actionName);
            }
            // The caller supplies the OAID digest here, unlike the login calls, which read it from
            // AppSettings; imeiMd5 is always sent as "".
            jsonObject.put("oaidMd5", oaidMd5);
            jsonObject.put("imeiMd5", "");
            jsonObject.put("appChannel",
                    DeviceUtils.getAppChannel(AppContextProvider.getContext()));
            jsonObject.put("version", RegionUtils.getVersionName(AppContextProvider.getContext()));

            byte[] buffer = jsonObject.toString().getBytes();
            // The debug log includes the full URL and JSON body.
            DalvolinLog.debug("DalvolinData", "reportCoreEventThirdPart  eventType=" + eventType +
                    " actionName " + actionName + "  url " + url + "  jsonBody " + jsonObject);
            HttpRequestSender.sendWithTimeout(
                    HttpRequestSender.buildPost(headers, callback, url, buffer), TIMEOUT_MS);
        } catch (MalformedURLException | JSONException e) {
            DalvolinLog.error("", "", e);
            if (callback != null) {
                callback.onNetworkError();
            }
        }

    }

    /**
     * 更新日活
     */
    public static void reportDayActive(@NonNull String userId, @NonNull NetCallback callback) {
        // No gate check; the callback is non-null and hears error -4 if the URL cannot be built.
        try {
            URL url = buildVersionedUrl("v1", String.format("users/%s/day_active", userId));
            HttpRequestSender.sendWithTimeout(
                    HttpRequestSender.buildGet(HttpRequestSender.HeaderFactory.defaultHeaders(true), callback, url), TIMEOUT_MS);
        } catch (MalformedURLException e) {
            DalvolinLog.error("", "", e);
            callback.onError(-4, "request err");
        }
    }

    /**
     * 请求上传图片标识
     */
    public static void requestPictureUploadKey(int imageType, NetCallback callback) {
        // Asks for an upload key for a picture of the given type; the response is read by the
        // caller.
        if (!isRequestAllowed(callback)) {
            return;
        }
        String userId = AccountManager.getInstance().getUserId();
        if (StringUtils2.isEmpty(userId)) {
            if (callback != null) {
                callback.onNetworkError();
            }
            DalvolinLog.debug("DalvolinNet", "requestTemporaryKeyForPicture but userId is empty, return");
            return;
        }
        URL url;
        try {
            // Example: imageType 2 and userId "7" give
            // "users/7/upload_obj/keys?fileType=2&imageType=jpeg"; the image format in the query
            // is fixed to jpeg.
            url = buildVersionedUrl("v1",
                    String.format("users/%s/upload_obj/keys?fileType=%d&imageType=jpeg", userId, imageType));
            HttpRequestSender.sendWithTimeout(HttpRequestSender
                            .buildGet(buildAuthHeader(UserAuthManager.getAccelToken()),
                                    callback, url),
                    TIMEOUT_MS);
        } catch (MalformedURLException e) {
            DalvolinLog.error("", "", e);
            if (callback != null) {
                callback.onNetworkError();
            }
        }
    }

    /**
     * Uploads raw JPEG bytes to an absolute object-storage URL supplied by the caller, not to the
     * configured API host.
     */
    public static void uploadImageToCos(@NonNull String url, @NonNull byte[] imageBytes, NetCallback callback) {
        if (!isRequestAllowed(callback)) {
            return;
        }
        URL objUrl;
        try {
            objUrl = new URL(url);
            List<HttpHeader> headers = new ArrayList<>();
            // Storage headers mark the object publicly readable and typed as image/jpeg; no app
            // authorization header is added.
            headers.add(new HttpHeader("x-cos-acl", "public-read"));
            headers.add(new HttpHeader("Content-Type", "image/jpeg"));
            HttpRequestSender.sendWithTimeout(HttpRequestSender.buildRaw(headers, callback, objUrl, imageBytes, true), TIMEOUT_MS);
        } catch (MalformedURLException e) {
            DalvolinLog.error("", "", e);
            if (callback != null) {
                callback.onNetworkError();
            }
        }
    }

    /**
     * 请求查询图片校验接口
     */
    public static void queryPictureCheckResult(String objectId, NetCallback callback) {
        // Looks up the check result for an uploaded object.
        if (!isRequestAllowed(callback)) {
            return;
        }
        String userId = AccountManager.getInstance().getUserId();
        if (StringUtils2.isEmpty(userId)) {
            if (callback != null) {
                callback.onNetworkError();
            }
            DalvolinLog.debug("DalvolinNet", "requestPictureCheckResult but userId is empty, return");
            return;
        }
        URL url;
        try {
            // objectId is formatted into the query without URL-encoding, so characters such as "&"
            // in it would split the query.
            url = buildVersionedUrl("v1",
                    String.format("users/%s/upload_obj/relations?fileName=%s", userId, objectId));
            HttpRequestSender.sendWithTimeout(HttpRequestSender
                            .buildGet(buildAuthHeader(UserAuthManager.getAccelToken()),
                                    callback, url),
                    TIMEOUT_MS);
        } catch (MalformedURLException e) {
            DalvolinLog.error("", "", e);
            if (callback != null) {
                callback.onNetworkError();
            }
        }
    }

    /**
     * 请求优惠券列表
     */
    public static boolean queryCouponList(NetCallback callback, boolean fromH5) {
        // fromH5 selects the v2 endpoint with entranceType=android_h5; otherwise v3 "coupons". A
        // URL failure gives onError(-1001) and false.
        if (isRequestAllowed(callback)) {
            URL url;
            try {
                url = fromH5 ? AccountApi.buildV2Url(
                        "coupons?entranceType=android_h5")
                        : buildVersionedUrl("v3", "coupons");
            } catch (MalformedURLException me) {
                if (callback != null) {
                    callback.onError(-1001, "request coupon list fatal err");
                }
                return false;
            }
            // fetch receives no header list from this method, unlike the get calls elsewhere.
            HttpRequestSender.fetch(callback, url, true);
            return true;
        }
        return false;
    }

    /**
     * Coupon history filtered by couponType, read from the v2 history path.
     */
    public static void queryCouponHistory(NetCallback callback, int couponType) {
        if (!isRequestAllowed(callback)) {
            return;
        }
        UserSession session = AccountManager.getInstance().getUserSession();
        // Without a session the callback is finished directly through onFinish instead of getting
        // an error.
        if (session == null) {
            callback.onFinish();
            return;
        }
        String param = String.format(
                "users/%s/history/coupons?couponType=%d",
                session.getUserId(), couponType);
        List<HttpHeader> headers = HttpRequestSender.HeaderFactory.defaultHeaders(true);
        URL url;
        try {
            url = buildV2Url(param);
            HttpRequestSender.get(headers, callback, url, true);
        } catch (MalformedURLException e) {
            // URL failures are only logged and the callback is never called.
            DalvolinLog.error("", "", e);
        }
    }

    /**
     * 兑换优惠券
     *
     * @param couponId 优惠券ID
     */
    public static void exchangeCoupon(String couponId, NetCallback callback) {
        // Exchanges a coupon for the logged-in user with a v2 PUT.
        if (!isRequestAllowed(callback)) {
            return;
        }
        LocalUserInfo localUserInfo = AccountManager.getInstance().getLocalUserInfo();
        UserSession session = AccountManager.getInstance().getUserSession();
        // Needs both cached user info and a session; missing either gives onError(-1000).
        if (localUserInfo == null || session == null) {
            if (callback != null) {
                callback.onError(-1000, "exchange coupon invalid user");
            }
            return;
        }
        // The user id is read from LocalUserInfo here, not from AccountManager.getUserId.
        String userId = localUserInfo.getUserId();
        try {
            JSONObject jsonObject = new JSONObject();
            String version = RegionUtils.getVersionName(AppMain.getContext());
            URL url = buildVersionedUrl("v2",
                    String.format("users/%s/coupons/%s?version=%s", userId, couponId, version.equals("") ? "5.3.6" : version));
            jsonObject.put("userId", userId);
            // The access token is sent twice, in the body as "token" and in the accessToken header
            // from buildAuthHeaders.
            jsonObject.put("token", session.getAccessToken());
            byte[] buffer = jsonObject.toString().getBytes();
            HttpRequestSender.put(buildAuthHeaders(UserAuthManager.getAccelToken(), session.getAccessToken()),
                    callback, url, buffer);
        } catch (MalformedURLException | JSONException e) {
            DalvolinLog.error("", "", e);
            if (callback != null) {
                // Build failures are reported as -1001, matching queryCouponList's code.
                callback.onError(-1001, "exchange coupon fatal err");
            }
        }
    }

    /**
     * 查询成长值
     */
    public static void queryPrivilegeGrowth(NetCallback callback) {
        // Growth-value query; requires a user id and a session, else onNetworkError.
        if (!isRequestAllowed(callback)) {
            return;
        }
        String userId = AccountManager.getInstance().getUserId();
        UserSession session = AccountManager.getInstance().getUserSession();
        if (StringUtils2.isEmpty(userId) || session == null) {
            if (callback != null) {
                callback.onNetworkError();
            }
            return;
        }
        try {
            URL url = buildVersionedUrl("v1", String.format("users/%s/privilege/growth", userId));
            HttpRequestSender.sendWithTimeout(HttpRequestSender.buildGet(
                    buildAuthHeaders(UserAuthManager.getAccelToken(), session.getAccessToken()),
                    callback, url
            ), TIMEOUT_MS);
        } catch (MalformedURLException e) {
            DalvolinLog.error("", "", e);
            if (callback != null) {
                callback.onNetworkError();
            }
        }
    }

    /**
     * 历史成长值记录
     */
    public static boolean queryGrowthHistory(long skip, int limit, NetCallback callback) {
        // Paged growth history: skip 20 and limit 10 for session user "7" give
        // "users/7/privilege/growth/history?skip=20&limit=10" on v1.
        if (isRequestAllowed(callback)) {
            UserSession session = AccountManager.getInstance().getUserSession();
            if (session == null) {
                // No session returns false without calling the callback.
                return false;
            }
            String apiUrl =
                    String.format("users/%s/privilege/growth/history?skip=%d&limit=%d",
                            session.getUserId(), skip, limit);
            URL url;
            try {
                url = buildVersionedUrl("v1", apiUrl);
            } catch (MalformedURLException e) {
                DalvolinLog.error("", "", e);
                return false;
            }
            HttpRequestSender.get(HttpRequestSender.HeaderFactory.defaultHeaders(true),
                    callback, url, true);
            return true;
        }
        return false;
    }

    /**
     * Privilege catalogue for this channel and version; there is no fallback version here, so an
     * empty name sends "client_version=".
     */
    public static boolean queryPrivileges(NetCallback callback) {
        if (!isRequestAllowed(callback)) {
            return false;
        }
        Context context = AppMain.getContext();
        String version = RegionUtils.getVersionName(context);
        String apiUrl =
                String.format("privileges?channel=%s&client_version=%s",
                        DeviceUtils.getAppChannel(context),
                        version);
        URL url;
        try {
            url = buildVersionedUrl("v1", apiUrl);
        } catch (MalformedURLException e) {
            DalvolinLog.error("", "", e);
            return false;
        }
        HttpRequestSender.get(HttpRequestSender.HeaderFactory.defaultHeaders(true), callback, url, true);
        return true;
    }

    /**
     * 查询商品列表
     *
     * @param channel 渠道
     */
    public static void queryProducts(@Nullable String channel, NetCallback callback) {
        // Product list from the pay host with simpleHeaders(false); URL failures are only logged.
        if (isRequestAllowed(callback)) {
            List<HttpHeader> headers = HttpRequestSender.HeaderFactory.simpleHeaders(false);
            try {
                HttpRequestSender.get(headers, callback, buildPayUrl(buildProductsPath(channel)), true);
            } catch (MalformedURLException e) {
                DalvolinLog.error("", "", e);
            }
        }
    }

    /**
     * 查询翻译服务商品
     */
    public static void queryTranslationProducts(NetCallback callback) {
        // Translation-service products; the channel and service are fixed in the query.
        if (isRequestAllowed(callback)) {
            List<HttpHeader> headers = HttpRequestSender.HeaderFactory.simpleHeaders(false);
            try {
                HttpRequestSender.get(headers, callback,
                        buildPayUrl("exploration/products?channel=android&service=translation"), true);
            } catch (MalformedURLException e) {
                DalvolinLog.error("", "", e);
            }
        }
    }

    /**
     * 查询大玩家账号服务商品
     */
    public static void queryBigPlayAccountProducts(NetCallback callback) {
        // Same request as queryTranslationProducts with service=big_play_account.
        if (isRequestAllowed(callback)) {
            List<HttpHeader> headers = HttpRequestSender.HeaderFactory.simpleHeaders(false);
            try {
                HttpRequestSender.get(headers, callback,
                        buildPayUrl("exploration/products?channel=android&service=big_play_account"), true);
            } catch (MalformedURLException e) {
                DalvolinLog.error("", "", e);
            }
        }
    }

    /**
     * 生成商品列表请求路径：非华为渠道只带渠道，华为渠道额外带版本号
     */
    /** A platform name as a path part: the channel's platform, "android" when it has none (as buildProductsPath). */
    public static String formatPlatform(@Nullable String platformName) {
        return StringUtils2.isEmpty(platformName) ? "android" : platformName;
    }

    /**
     * When RegionUtils.isVersionOmitted() is true the version is "", which changes the last two
     * branches below.
     */
    public static String buildProductsPath(@Nullable String channel) {
        String version;
        if (RegionUtils.isVersionOmitted()) {
            version = "";
        } else {
            version = RegionUtils.getVersionName(AppMain.getContext());
        }
        boolean hasChannel = !StringUtils2.isEmpty(channel);
        // A channel other than the VENDOR_HUAWEI string gives "products?channel=x"; that string
        // gives "products?channel=huawei&client_version=<v>", even when v is ""; no channel with
        // version "3.0" gives "products?channel=android&client_version=3.0"; no channel and no
        // version gives "products".
        return hasChannel && !StringUtils2.isEqual(channel, "huawei") ? String.format("products?channel=%s", channel)
                : hasChannel ? String.format("products?channel=%s&client_version=%s", channel, version)
                : !StringUtils2.isEmpty(version) ? "products?channel=android&client_version=" + version : "products";
    }

    /**
     * 查询QQ UnionId
     *
     * @param callback 回调
     */
    public static void queryQqUnionId(String token, NetCallback callback) {
        // Queries the external OAuth "me" endpoint for a union id, outside the configured server.
        if (!isRequestAllowed(callback)) {
            return;
        }
        try {
            // The token goes into the query unencoded, with unionid=1 asking for the union id.
            String urlAddress = String.format("https://graph.qq.com/oauth2.0/me?access_token=%s&unionid=1", token);
            URL url = new URL(urlAddress);
            // The final false flag differs from the true used by the account GETs.
            HttpRequestSender.get(
                    HttpRequestSender.HeaderFactory.defaultHeaders(true), callback, url, false);
        } catch (MalformedURLException e) {
            DalvolinLog.error("", "", e);
            if (callback != null) {
                callback.onNetworkError();
            }
        }
    }

    /**
     * 查询会员购买接口
     */
    public static void queryPrivilegePackage(NetCallback callback) {
        // Privilege package query; same preconditions and headers as queryPrivilegeGrowth.
        if (!isRequestAllowed(callback)) {
            return;
        }
        String userId = AccountManager.getInstance().getUserId();
        UserSession session = AccountManager.getInstance().getUserSession();
        if (StringUtils2.isEmpty(userId) || session == null) {
            if (callback != null) {
                callback.onNetworkError();
            }
            return;
        }
        try {
            URL url = buildVersionedUrl("v1", String.format("users/%s/privilege/package", userId));
            HttpRequestSender.sendWithTimeout(HttpRequestSender.buildGet(
                    buildAuthHeaders(UserAuthManager.getAccelToken(), session.getAccessToken()),
                    callback, url
            ), TIMEOUT_MS);
        } catch (MalformedURLException e) {
            DalvolinLog.error("", "", e);
            if (callback != null) {
                callback.onNetworkError();
            }
        }
    }

    /**
     * 上报未翻译的素材
     *
     * @param packetName 应用包名
     * @param originText 原文
     */
    public static void uploadMissedDict(@Nullable String packetName, @Nullable String[] originText, NetCallback callback) {
        // Uploads untranslated game text; each failed precondition has its own code: -3 no package
        // name, -4 no text, -2 no user id, and -5 for any Throwable after that.
        if (!isRequestAllowed(callback)) {
            return;
        }
        if (TextUtils.isEmpty(packetName)) {
            if (callback != null) {
                callback.onError(-3, "package name null");
            }
            return;
        }
        if (originText == null || originText.length == 0) {
            if (callback != null) {
                callback.onError(-4, "dict null");
            }
            return;
        }
        String userId = AccountManager.getInstance().getUserId();
        if (TextUtils.isEmpty(userId)) {
            if (callback != null) {
                callback.onError(-2, "user id null");
            }
            return;
        }
        try {
            String version = RegionUtils.getVersionName(AppMain.getContext());
            // Fallback version here is a different fixed string from the one the account calls
            // use.
            if (version.equals("")) {
                version = "5.6.4";
            }
            URL url = buildVersionedUrl("v1",
                    String.format("users/%s/game_translation?version=%s",
                            userId, version));
            /*
             * 以Json的形式给出形参
             */
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("packageName", packetName);
            JSONArray jsonArray = new JSONArray();
            // Texts are copied in order; null entries become JSON nulls in the array.
            for (int i = 0; i < originText.length; i++) {
                jsonArray.put(originText[i]);
            }
            jsonObject.put("text", jsonArray);
            // Logging is gated by the false flag passed to logInfoIf.
            SpaceDialogHelper.logInfoIf(String.format("upload missed dict:%s", jsonObject), false);
            byte[] buffer = jsonObject.toString().getBytes();
            // Authorization comes from the JWT stored in AppSettings rather than the accel token.
            List<HttpHeader> headers = buildAuthHeader(AppSettings.getInstance().getJwtToken());
            HttpRequestSender.put(headers,
                    callback, url, buffer);
        } catch (Throwable e) {
            if (callback != null) {
                callback.onError(-5, "error");
            }
        }
    }


    /**
     * 请求账号关联信息
     *
     * @param userIdSecret 用户密钥
     */
    public static void queryReference(String userId, String appType, String userIdSecret, NetCallback callback) {
        // Looks up account references; the user secret travels in the query string.
        if (!isRequestAllowed(callback)) {
            return;
        }
        List<HttpHeader> headers = buildAuthHeader(UserAuthManager.getAccelToken());
        try {
            // Positional specifiers fix the order: userId, then userIdSecret, then appType,
            // matching the path's placeholders.
            URL url = buildVersionedUrl("v1", String.format("accounts/%1$s/reference?service=accel&userIdSecret=%2$s&appType=%3$s", userId, userIdSecret, appType));
            HttpRequestSender.get(headers, callback, url, true);
        } catch (MalformedURLException e) {
            DalvolinLog.error("", "", e);
            if (callback != null) {
                callback.onNetworkError();
            }
        }
    }

    /**
     * 查询加速游戏权限
     */
    public static void queryAccelPermission(NetCallback callback) {
        // Accel-game permission for the logged-in user; a missing id is reported as a network
        // error.
        if (!isRequestAllowed(callback)) {
            return;
        }
        String userId = AccountManager.getInstance().getUserId();
        if (StringUtils2.isEmpty(userId)) {
            if (callback != null) {
                callback.onNetworkError();
            }
            return;
        }
        try {
            URL url = buildVersionedUrl("v1", String.format("users/%s/accel_game/permission", userId));
            HttpRequestSender.sendWithTimeout(HttpRequestSender.buildGet(HttpRequestSender.HeaderFactory.defaultHeaders(true), callback, url), TIMEOUT_MS);
        } catch (MalformedURLException e) {
            DalvolinLog.error("", "", e);
            if (callback != null) {
                callback.onNetworkError();
            }
        }
    }

    /**
     * 拉取加速黑名单
     */
    public static void queryAccelBlackList(NetCallback callback) {
        // No gate check; a missing user id or session gives onError(-1), and the URL-failure
        // branch calls the callback without a null check.
        String userId = AccountManager.getInstance().getUserId();
        UserSession session = AccountManager.getInstance().getUserSession();
        if (StringUtils2.isEmpty(userId) || session == null) {
            if (callback != null) {
                callback.onError(-1, "userId or session null");
            }
            return;
        }
        try {
            URL url = buildVersionedUrl("v1",
                    String.format("accounts/%s/accel_black_list", userId));
            // Sent through buildRaw with a null body, TIMEOUT_MS limit and only the accel
            // Authorization header.
            HttpRequestSender.sendWithTimeout(
                    HttpRequestSender.buildRaw(buildAuthHeader(UserAuthManager.getAccelToken()), callback, url, null, true), TIMEOUT_MS);
        } catch (MalformedURLException e) {
            DalvolinLog.error("", "", e);
            callback.onError(-1, "malformed url exception");
        }
    }

    /**
     * Discount-card history with a fixed status=1; a session is required although only the accel
     * token is sent.
     */
    public static void queryDiscountCardHistory(NetCallback callback) {
        if (!isRequestAllowed(callback)) {
            return;
        }
        String userId = AccountManager.getInstance().getUserId();
        UserSession session = AccountManager.getInstance().getUserSession();
        if (StringUtils2.isEmpty(userId) || session == null) {
            if (callback != null) {
                callback.onError(0, "userId or session null");
            }
            return;
        }
        try {
            URL url = buildVersionedUrl("v1", String.format("discount_card/%s/history?status=%s", userId, 1));
            HttpRequestSender.sendWithTimeout(HttpRequestSender.buildGet(
                    buildAuthHeader(UserAuthManager.getAccelToken()),
                    callback, url
            ), TIMEOUT_MS);
        } catch (MalformedURLException e) {
            DalvolinLog.error("", "", e);
            if (callback != null) {
                callback.onNetworkError();
            }
        }
    }

    /**
     * 查询积分历史
     */
    public static boolean queryPointsHistory(long before, int n, NetCallback callback) {
        // Paged points history: before 1000 and n 20 give
        // "users/<id>/history/points?before=1000&n=20" on v2.
        if (isRequestAllowed(callback)) {
            UserSession session = AccountManager.getInstance().getUserSession();
            if (session == null) {
                return false;
            }
            String param = String.format("users/%s/history/points?before=%d&n=%d", session.getUserId(), before, n);
            URL url;
            try {
                url = buildV2Url(param);
            } catch (MalformedURLException e) {
                DalvolinLog.error("", "", e);
                return false;
            }
            HttpRequestSender.get(HttpRequestSender.HeaderFactory.defaultHeaders(true), callback, url, true);
            return true;
        }
        return false;
    }

    /**
     * Same path as queryCouponHistory, but paged by before and n instead of filtered by
     * couponType.
     */
    public static boolean queryCouponHistoryPage(long before, int n, NetCallback callback) {
        if (isRequestAllowed(callback)) {
            UserSession session = AccountManager.getInstance().getUserSession();
            if (session == null) {
                return false;
            }
            String param = String.format("users/%s/history/coupons?before=%d&n=%d", session.getUserId(), before, n);
            URL url;
            try {
                url = buildV2Url(param);
            } catch (MalformedURLException e) {
                DalvolinLog.error("", "", e);
                return false;
            }
            HttpRequestSender.get(HttpRequestSender.HeaderFactory.defaultHeaders(true), callback, url, true);
            return true;
        }
        return false;
    }

    /**
     * 查询积分记录
     */
    public static void queryPrivilegePoints(NetCallback callback) {
        // Points record for the logged-in user, sent as a POST with a null body and a TIMEOUT_MS
        // limit.
        if (!isRequestAllowed(callback)) {
            return;
        }
        String userId = AccountManager.getInstance().getUserId();
        UserSession session = AccountManager.getInstance().getUserSession();
        if (StringUtils2.isEmpty(userId) || session == null) {
            if (callback != null) {
                callback.onNetworkError();
            }
            return;
        }
        try {
            URL url = buildVersionedUrl("v1", String.format("users/%s/privilege/points", userId));
            HttpRequestSender.sendWithTimeout(HttpRequestSender.buildPost(
                    HttpRequestSender.HeaderFactory.defaultHeaders(true),
                    callback, url, null
            ), TIMEOUT_MS);
        } catch (MalformedURLException e) {
            DalvolinLog.error("", "", e);
            if (callback != null) {
                callback.onNetworkError();
            }
        }
    }
}
