/*
 * Fetches a live binding path from the server and opens it as a WeChat mini program. start shows a
 * loading dialog, registers a WeChat API instance and sends the request with a LiveLinkCallback.
 * The callback checks the HTTP code and body, parses the path, checks that WeChat is installed and
 * recent enough, and sends a launch request. Each failure goes through onError, which logs it,
 * shows a toast only when WeChat is unavailable, and releases the loading dialog.
 */
package cn.valnetia.gamemaster.livelink;

import android.app.Activity;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.dialog.LoadingDialog;
import cn.valnetia.gamemaster.net.http.Response2;
import cn.valnetia.gamemaster.net.http.SimpleHttpHandler;
import cn.valnetia.gamemaster.service.AccountApi;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;

import com.brisario.viewcommon.utils.ToastUtil;
import com.dalvolin.common.DalvolinLog;
import com.dalvolin.common.utils.ExceptionUtils;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import payconfig.AppIdConfig;

/**
 * 请求直播绑定路径，并通过微信小程序打开
 */
public class LiveLinkLauncher {

    /**
     * 定义错误码
     */
    public interface ErrorCode {
        /**
         * Negative codes passed to onError. Only ERROR_WX_UNAVAILABLE shows a toast; every code
         * releases the loading dialog.
         */
        int ERROR_FAILED = -1;
        int ERROR_ABORTED = -2;
        int ERROR_BAD_RESPONSE_CODE = -3;
        int ERROR_EMPTY_BODY = -4;
        int ERROR_REQUEST_NULL = -5;
        int ERROR_PARSE = -6;
        int ERROR_OPEN_FAILED = -7;
        int ERROR_WX_UNAVAILABLE = -8;

        int ERROR_NETWORK = -9;

    }

    /**
     * Sent as req.userName to name the mini program that WeChat opens.
     */
    private static final String APP_ID = "YOUR_MINI_PROGRAM_ID";

    /**
     * Returns without showing anything when the activity is gone; otherwise the loading dialog
     * stays up until the callback releases it.
     */
    public static void start(Activity activity) {
        if (UiUtils.isActivityGone(activity)) {
            log("activity error");
            return;
        }
        LoadingDialog.showLoading(activity);

        // Kept in the static api field; openMiniProgram builds its own instance from the
        // application context instead of reading this one.
        api = WXAPIFactory.createWXAPI(activity, null);
        api.registerApp(AppIdConfig.getAppId());

        AccountApi.requestMiniProgramLaunch(new LiveLinkLauncher.LiveLinkCallback());
    }

    public static void logMessage(String message) {
        log(message);
    }

    public static void log(String message) {
        DalvolinLog.info("Accel", String.format("[livelink] - %s", message));
    }

    private static class LiveLinkCallback extends SimpleHttpHandler {

        /**
         * False when the API is null, when WeChat is not installed, or when its reported support
         * level is below the fixed minimum.
         */
        private boolean isWxAvailable(@Nullable IWXAPI api) {
            return api != null && api.isWXAppInstalled() && (api.getWXAppSupportAPI() >= 620757000);
        }

        private void parseAndOpen(@NonNull byte[] body) {
            // Decoded with the platform default charset, which is UTF-8 on Android.
            String bodyDecode = new String(body);
            LiveLinkBean info = LiveLinkBean.parse(bodyDecode);
            openMiniProgram(info);
        }

        private void openMiniProgram(@Nullable LiveLinkBean info) {
            log(String.format("openWXLiveLink info: %s", info));
            // A null bean and an empty path both end as ERROR_PARSE.
            if (info == null || TextUtils.isEmpty(info.getPath())) {
                onError(ErrorCode.ERROR_PARSE, "parse error");
                return;
            }

            try {
                // Any exception from creating the API or sending the request is caught below and
                // reported as ERROR_OPEN_FAILED.
                IWXAPI api = WXAPIFactory.createWXAPI(AppMain.getContext(), AppIdConfig.getAppId(), true);
                if (!isWxAvailable(api)) {
                    onError(ErrorCode.ERROR_WX_UNAVAILABLE, "no wx or version error");
                    return;
                }
                WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                req.userName = APP_ID;
                req.path = info.getPath();
                req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 正式版
                api.sendReq(req);
            } catch (Exception e) {
                onError(ErrorCode.ERROR_OPEN_FAILED, "open wx mini program error");
                ExceptionUtils.logException("", "wx live bind error", e);
            }
        }


        @Override
        protected void onEmptyResponse() {
            onError(ErrorCode.ERROR_REQUEST_NULL, "request resp null");
        }

        @Override
        public void onError(int errorCode, String messageData) {
            log(String.format("get live link bind path fail, code: %d, msg: %s", errorCode, messageData));

            // Only this code tells the user anything; other failures just log and close the
            // loading dialog.
            if (ErrorCode.ERROR_WX_UNAVAILABLE == errorCode) {
                ToastUtil.showStringResToast(R.string.live_link_error_string);
            }

            LoadingDialog.release();
        }


        @Override
        public void onNetworkError() {
            onError(ErrorCode.ERROR_NETWORK, "net error");
        }

        @Override
        protected void onSuccess3(@NonNull Response2 response) {
            final int responseCode = response.code;
            // Only 200, 201 and 202 count as success; for example, 204 goes to
            // ERROR_BAD_RESPONSE_CODE even when a body is present.
            if (java.net.HttpURLConnection.HTTP_OK != responseCode
                    && java.net.HttpURLConnection.HTTP_CREATED != responseCode
                    && java.net.HttpURLConnection.HTTP_ACCEPTED != responseCode) {
                onError(ErrorCode.ERROR_BAD_RESPONSE_CODE, String.format("error resp code:%s", responseCode));
            } else {
                final byte[] body = response.body;
                if (body != null) {
                    parseAndOpen(body);
                } else {
                    onError(ErrorCode.ERROR_EMPTY_BODY, "body null");
                }
            }

            // Runs on every branch, including ones where onError already released.
            LoadingDialog.release();
        }

    }

    private static IWXAPI api;
}
