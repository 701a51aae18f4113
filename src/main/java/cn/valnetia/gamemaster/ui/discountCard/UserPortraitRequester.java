/*
 * Fetches the user portrait through AccountApi.queryPortraits, stores the parsed result in
 * AccountManager and reports its name to SensorsStatistic. A static flag allows one request at a
 * time. requestUserPortrait clears the flag before sending, and only allowPortraitRequest sets it
 * again, so that method must be called before another request can go out. The error callbacks only
 * log and leave the flag cleared.
 */
package cn.valnetia.gamemaster.ui.discountCard;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.data.AccountManager;
import cn.valnetia.gamemaster.data.UserPortraitInfo;
import cn.valnetia.gamemaster.net.http.NetCallback;
import cn.valnetia.gamemaster.net.http.Response2;
import cn.valnetia.gamemaster.net.http.SimpleHttpHandler;
import cn.valnetia.gamemaster.service.AccountApi;
import cn.valnetia.gamemaster.statistic.SensorsStatistic;

import com.dalvolin.common.DalvolinLog;
import com.dalvolin.common.utils.GsonUtils;

/**
 * 用户画像请求类
 */
public class UserPortraitRequester {
    private static final String LOG_TAG = "DalvolinUser";

    /**
     * 请求标识
     */
    private static boolean canRequestPortrait = true;

    /**
     * @param listener 回调监听
     */
    public static void registerListener(NetCallback listener) {
        // Passes the callback straight to AccountApi.queryDiscountCardHistory, so calling this
        // sends that query.
        AccountApi.queryDiscountCardHistory(listener);
    }

    /**
     * 请求画像
     */
    public static void requestUserPortrait() {
        // 判断是否需要画像
        if (!AccountManager.needsPortrait() || !canRequestPortrait) return;
        // The flag is cleared before the asynchronous call, so a second call made while the first
        // is pending returns early. Success and failure both leave it false.
        canRequestPortrait = false;
        // 异步画像请求
        AccountApi.queryPortraits(new SimpleHttpHandler() {
            private static final String PORTRAIT_TAG = "UserPortrait";

            @Override
            protected void onSuccess3(@NonNull Response2 response) {
                DalvolinLog.info(LOG_TAG, String.format("[%s] - user portrait response code:[%s]", PORTRAIT_TAG, response.code));
                // Only a 200 response has its body parsed; any other code is just logged.
                if (200 == response.code) {
                    handlePortraitResponse(response.body);
                }
            }

            @Override
            protected void onEmptyResponse() {
                DalvolinLog.error(LOG_TAG, String.format("[%s] - request user portrait failed", PORTRAIT_TAG));
            }

            @Override
            public void onError(int code, String message) {
                DalvolinLog.error(LOG_TAG, String.format("[%s] - request user portrait failed:%s", PORTRAIT_TAG, message));
            }

            @Override
            public void onNetworkError() {
                DalvolinLog.error(LOG_TAG, String.format("[%s] - request user portrait failed invalid network", PORTRAIT_TAG));
            }

            /**
             * 处理网络响应结果
             *
             * @param bytes 响应的数据
             */
            private void handlePortraitResponse(@Nullable byte[] bytes) {
                if (bytes == null) {
                    return;
                }
                // A null parse result is still stored through setUserPortrait, and the tracked
                // portrait_id is then an empty string.
                UserPortraitInfo portraitInfo= GsonUtils.parseJson(new String(bytes), UserPortraitInfo.class);
                AccountManager.getInstance().setUserPortrait(portraitInfo);
                SensorsStatistic.trackEventWithParams("app_coupon_portrait_result", "portrait_id", portraitInfo == null ? "" : portraitInfo.getPortraitName());
            }
        });
    }

    /**
     * Re-arms the flag so the next requestUserPortrait call can send again, as long as
     * AccountManager.needsPortrait also returns true.
     */
    public static void allowPortraitRequest() {
        canRequestPortrait = true;
    }
}
