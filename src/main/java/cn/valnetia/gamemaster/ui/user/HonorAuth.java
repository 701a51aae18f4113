/*
 * Connects an Honor account to the app's user account and reports each outcome to an H5 page.
 * requestUserInfo first tries a silent Honor sign-in. On success, the authorization code goes to
 * the server through fetchUserInfo. For some failure codes it opens the interactive sign-in page
 * instead, and onAuthorizationResult parses that page's result. bindHonorUserInfo fills in missing
 * IDs from the local user and asks the server to bind them. bindHonorInBackground sends a bind on
 * a worker thread. The static h5Url is shared state: each H5 entry point overwrites it, and every
 * later report, including those from callbacks still pending, goes to the latest URL.
 */
package cn.valnetia.gamemaster.ui.user;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.data.AccountManager;
import cn.valnetia.gamemaster.data.LocalUserInfo;
import cn.valnetia.gamemaster.net.http.NetCallback;
import cn.valnetia.gamemaster.net.http.Response2;
import cn.valnetia.gamemaster.net.http.SimpleHttpHandler;
import cn.valnetia.gamemaster.ad.AdJumper;
import cn.valnetia.gamemaster.service.AccountApi;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;
import cn.valnetia.gamemaster.ui.view.EventDispatcher;

import com.hihonor.cloudservice.common.ApiException;
import com.hihonor.cloudservice.support.account.HonorIdSignInManager;
import com.hihonor.cloudservice.support.account.request.SignInOptionBuilder;
import com.hihonor.cloudservice.support.account.request.SignInOptions;
import com.hihonor.cloudservice.support.account.result.SignInAccountInfo;
import com.hihonor.cloudservice.tasks.Task;
import com.dalvolin.common.AppCacheDir;
import com.dalvolin.common.thread.ThreadHelper;
import com.dalvolin.common.utils.StringUtils2;

import dalvolin.logging.SdkLog;

public class HonorAuth {

    private static final String LOG_TAG = "[HonorAuth]";
    private static final String HONOR_APP_ID = "YOUR_HONOR_APP_ID";
    private static final String HONOR_APP_ID_ALT = "YOUR_HONOR_APP_ID_ALT";

    /**
     * Read once when the class loads; it gates both debug lines and exception logging for the
     * whole class.
     */
    private static final boolean logEnabled = SdkLog.isLoggable("DalvolinAuth");
    /**
     * Empty until requestUserInfo or bindHonorUserInfo stores the calling page's URL; every
     * EventDispatcher call passes the value held at the moment it reports.
     */
    private static String h5Url = "";

    /**
     * These package-level wrappers forward unchanged: the notifyCode pair reaches
     * EventDispatcher.notifyFailure (the bind flow), and the notifyError pair reaches
     * notifyStatusChanged (the sign-in flow).
     */
    static void logArgs(Object[] args) {
        logDebug(args);
    }

    static void notifyCode(int code) {
        reportCode(code);
    }

    static void notifyCodeWithMessage(int code, String message) {
        reportCodeWithMessage(code, message);
    }

    static void notifyErrorWithMessage(int code, String message) {
        reportErrorWithMessage(code, message);
    }

    static void notifyError(int code) {
        reportError(code);
    }

    /**
     * Response handler for submitBind. Every response is logged, but only a 200 status refreshes
     * the ad bind state; any other status ends here silently.
     */
    private static class HonorBindStatusCallback extends SimpleHttpHandler {

        @Override
        protected void onSuccess3(@NonNull Response2 response) {
            logArgs(new Object[]{"HonorBindStatusCallback response=" + response});
            if (response.code == 200) {
                refreshAdBindState();
            }
        }

        /**
         * Reads the local user when the response arrives, not when the bind was submitted.
         */
        private void refreshAdBindState() {
            AdJumper.refreshBindState(AccountManager.getInstance().getLocalUserInfo());
        }
    }

    /**
     * Each early exit reports a negative code on the failure channel: -6 when honorOpenId is null,
     * -3 when there is no local user or no user ID, and -4 when there is no Huawei ID. IDs given
     * by H5 take priority. For example, huaweiOpenIdFromH5 null with a local Huawei uid of "abc"
     * binds with "abc".
     */
    public static void bindHonorUserInfo(@Nullable String honorOpenId, @Nullable String huaweiOpenIdFromH5,
                                         @Nullable String userIdFromH5, @NonNull String h5Url) {

        logDebug("H5 call bindHonorUserInfo for honor honorOpenId:", honorOpenId);
        logDebug("H5 call bindHonorUserInfo for honor huaweiOpenIdFromH5:", huaweiOpenIdFromH5);
        logDebug("H5 call bindHonorUserInfo for honor userIdFromH5:", userIdFromH5);

        // Stored before any check so that even the early failures below report to this page.
        HonorAuth.h5Url = h5Url;

        if (honorOpenId == null) {
            notifyCode(-6);
            return;
        }

        LocalUserInfo localUserInfo = AccountManager.getInstance().getLocalUserInfo();
        if (localUserInfo == null) {
            notifyCode(-3);
            return;
        }

        if (StringUtils2.isEmpty(huaweiOpenIdFromH5)) {
            huaweiOpenIdFromH5 = localUserInfo.getHuaweiUid();
        }
        if (StringUtils2.isEmpty(huaweiOpenIdFromH5)) {
            notifyCode(-4);
            return;
        }

        if (StringUtils2.isEmpty(userIdFromH5)) {
            userIdFromH5 = localUserInfo.getUserId();
        }
        if (StringUtils2.isEmpty(userIdFromH5)) {
            notifyCode(-3);
            return;
        }

        // Every server outcome goes through notifyFailure: -1 for an empty response, -2 for a
        // network error, and otherwise the HTTP status plus body text, so the H5 page tells
        // success from failure by the code.
        AccountApi.bindHuaweiAccountWithUser(huaweiOpenIdFromH5, userIdFromH5, honorOpenId, new NetCallback(null) {
            @Override
            protected void onEmptyResponse() {
                notifyCode(-1);
            }

            @Override
            public void onNetworkError() {
                notifyCode(-2);
            }

            @Override
            protected void onSuccess3(@NonNull Response2 response) {
                byte[] body = response.body;
                // The body is decoded with the platform default charset; a null body becomes an
                // empty message.
                String responseString = body == null ? "" : new String(body);
                notifyCodeWithMessage(response.code, responseString);
            }
        });
    }

    /**
     * Picks HONOR_APP_ID when AppCacheDir has no directory and HONOR_APP_ID_ALT otherwise; it is
     * evaluated on each sign-in, so the choice follows the state at that moment.
     */
    private static String chooseAppId() {
        String appId;
        if (AppCacheDir.getDir() == null) {
            appId = HONOR_APP_ID;
        } else {
            appId = HONOR_APP_ID_ALT;
        }
        logDebug("honor chose appId:", appId);
        return appId;
    }

    /**
     * Sends the Honor authorization code to the server and reports on the status channel: -1 for
     * an empty response, -2 for a network error, else the HTTP status with the body text. The log
     * line masks the code.
     */
    private static void fetchUserInfo(String authorizationCode) {
        logDebug("Honor start to getUserInfo, input authorizationCode:", "***", " end");
        AccountApi.verifyHonorThirdPart(authorizationCode, new NetCallback(null) {

            @Override
            protected void onEmptyResponse() {
                notifyError(-1);
            }

            @Override
            public void onNetworkError() {
                notifyError(-2);
            }

            @Override
            protected void onSuccess3(@NonNull Response2 response) {
                byte[] body = response.body;
                String responseString = body == null ? "" : new String(body);
                notifyErrorWithMessage(response.code, responseString);
            }
        });
    }

    /**
     * Builds a fresh client with the same options as requestUserInfo and launches the interactive
     * sign-in page with request code 10001. A null intent is reported as -3 on the status channel
     * and nothing is launched.
     */
    private static void jumpAuthorization(Activity activity) {
        logDebug("jumpAuthorization");
        Intent intent = HonorIdSignInManager.getClient(activity,
                new SignInOptionBuilder(SignInOptions.DEFAULT_AUTH_REQUEST_PARAM)
                        .setClientId(chooseAppId()).createParams()).getSignInIntent();
        if (intent == null) {
            logDebug("Honor auth fail, get honor signInIntent is null");
            reportError(-3);
        } else {
            UiUtils.startActivityForResultSafely(activity, intent, 10001);
        }
    }

    /**
     * Sends only the stored Huawei uid; the answer is handled by HonorBindStatusCallback.
     */
    private static void submitBind(String huaweiUid) {
        AccountApi.bindHuaweiAccount(huaweiUid, new HonorBindStatusCallback());
    }

    /**
     * Success listener of the silent sign-in: the account's authorization code continues into
     * server verification.
     */
    private static void onSignInAccount(SignInAccountInfo signInAccount) {
        fetchUserInfo(signInAccount.getAuthorizationCode());
    }

    /**
     * A failure that is no ApiException carries no status code and is reported as -4, as a page
     * failure is. These four status codes fall back to the interactive sign-in page. Any other code
     * is reported to H5 unchanged.
     */
    private static void onSilentSignInFailed(Activity activity, Exception e) {
        int errorCode = (e instanceof ApiException) ? ((ApiException) e).getStatusCode() : -4;
        switch (errorCode) {
            case 55:
            case 31:
            case 30:
            case 2004:
                jumpAuthorization(activity);
                break;
            default:
                reportError(errorCode);
                if (logEnabled) {
                    logDebug("requestUserInfo for honor fail, honor sdk return statusCode:", errorCode);
                    SdkLog.logException(e, LOG_TAG);
                }
        }
    }

    /**
     * All output goes to the "DalvolinAuth" logger with LOG_TAG as prefix and is dropped when
     * logEnabled is false.
     */
    private static void logDebug(Object... args) {
        SdkLog.logDebug("DalvolinAuth", logEnabled, LOG_TAG, args);
    }

    private static void reportCode(int code) {
        reportCodeWithMessage(code, "");
    }

    private static void reportCodeWithMessage(int code, String message) {
        EventDispatcher.notifyFailure(code, message, h5Url);
    }

    private static void reportErrorWithMessage(int code, String message) {
        EventDispatcher.notifyStatusChanged(code, message, h5Url);
    }

    private static void reportError(int code) {
        reportErrorWithMessage(code, "");
    }

    /**
     * Any failed task is reported as -4 whatever its status code; the ApiException code and the
     * exception are only logged.
     */
    public static void onAuthorizationResult(int resultCode, @Nullable Intent data) {
        logDebug("receive callback from honor authorization page");
        Task<SignInAccountInfo> signInAccountInfoTask = HonorIdSignInManager.parseAuthResultFromIntent(resultCode, data);
        if (signInAccountInfoTask.isSuccessful()) {
            fetchUserInfo(signInAccountInfoTask.getResult().getAuthorizationCode());
        } else {
            Exception e = signInAccountInfoTask.getException();
            if (e instanceof ApiException) {
                logDebug("honor sign in failed :", ((ApiException) e).getStatusCode());
            }
            if (logEnabled) {
                SdkLog.logInfo("", "", e);
            }
            reportError(-4);
        }
    }

    /**
     * Returns without reporting anything when there is no local user or no Huawei uid, and leaves
     * h5Url untouched. The uid is read on the calling thread and captured by the task.
     */
    public static void bindHonorInBackground() {
        LocalUserInfo localUserInfo = AccountManager.getInstance().getLocalUserInfo();
        if (localUserInfo == null) {
            return;
        }
        String hUid = localUserInfo.getHuaweiUid();
        if (StringUtils2.isEmpty(hUid)) {
            return;
        }
        ThreadHelper.execute("honor-bind", () -> submitBind(hUid));
    }

    /**
     * A null activity is reported as -1 on the status channel after the URL is stored. The
     * activity is captured by the failure listener so that the fallback sign-in page can be
     * started from it.
     */
    public static void requestUserInfo(@Nullable Activity activity, @NonNull String h5Url) {
        logDebug("H5 call requestUserInfo for honor, h5 url is", h5Url);
        HonorAuth.h5Url = h5Url;
        if (activity == null) {
            reportError(-1);
            return;
        }
        HonorIdSignInManager.getClient(activity,
                new SignInOptionBuilder(SignInOptions.DEFAULT_AUTH_REQUEST_PARAM)
                        .setClientId(chooseAppId()).createParams())
                .silentSignIn().addOnSuccessListener(HonorAuth::onSignInAccount)
                .addOnFailureListener(e -> onSilentSignInFailed(activity, e));
    }
}
