/*
 * Starts the dual Wi-Fi service through Huawei's wireless kit and reports the outcome.
 * requestDualWifi checks that the activity is still alive and that the device, the environment and
 * the model all qualify, then asks WirelessClient for the service intent asynchronously. If the
 * intent arrives, it is passed to DalvolinVpnClient to start the service. If no intent comes back,
 * or an ApiException is raised, an error code is sent to Umeng through reportErrorCode and the
 * support statistic is reported. Other exception types are ignored.
 */
package cn.valnetia.gamemaster.tools;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.statistic.StatisticEvents;
import cn.valnetia.gamemaster.statistic.UmengStatistic;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;

import com.huawei.hms.common.ApiException;
import com.huawei.hms.wireless.WirelessClient;
import com.huawei.hms.wireless.WirelessResult;
import com.dalvolin.common.DalvolinLog;
import com.dalvolin.common.utils.DeviceCheck;
import com.dalvolin.common.utils.StringUtils2;
import com.dalvolin.common.utils.DalvolinEnvUtils;

import java.util.HashMap;

/**
 * 对华为双WIFI的支持 -- 检查和初始化
 */
public class ParallelWifiHelper {

    private static final String TAG = "DalvolinParallel";

    /**
     * All three checks must pass, and the first one that fails short-circuits the rest.
     */
    private static boolean isSupported() {
        if (!DeviceCheck.isSupported()) {
            return false;
        }
        if (!DalvolinEnvUtils.isAvailable()) {
            return false;
        }
        return isModelSupported();
    }

    /**
     * Works as a deny-list: any model string other than the four listed counts as supported, so
     * adding a model here turns the feature off on it.
     */
    public static boolean isModelSupported() {
        String model = Build.MODEL;
        return !StringUtils2.isEqual("JAD-AL00", model)
                && !StringUtils2.isEqual("DCO-AL00", model)
                && !StringUtils2.isEqual("BNE-AL00", model)
                && !StringUtils2.isEqual("CET-AL00", model);
    }

    //通过连接管理拉起IDualWiFiService
    public static void requestDualWifi(Activity activity) {
        if (UiUtils.isActivityGone(activity)) {
            return;
        }
        // Nothing is reported when the device is unsupported. Results arrive later through the
        // listeners, not before this method returns.
        if (isSupported()) {
            // The two fixed codes passed on are the values that get reported: the first when no
            // intent comes back, the second when the service is started.
            WirelessClient.getDualWifiClient(activity).getDualWifiServiceIntent()
                    .addOnSuccessListener(result -> handleIntentResult(-20, -21, result))
                    .addOnFailureListener(exception -> handleError(exception));
        }
    }

    //处理获取IDualWiFiService Intent的结果
    private static void handleIntentResult(int errorCode1, int errorCode2, WirelessResult result) {
        Intent intent = result.getIntent();
        // A successful call can still return no intent, and that case is treated as a failure.
        if (intent == null) {
            DalvolinLog.warn(TAG, "getDualWifiServiceIntent failed， can not use IDualWifiService");
            reportErrorCode(errorCode1);
            StatisticEvents.reportIfSupported("key_dual_wifi_support_app_init", DeviceCheck::isSupported);
        } else {
            DalvolinVpnClient.startDualWifiService(intent);
            DalvolinLog.debug(TAG, "getDualWifiServiceIntent succeed， now start to use IDualWifiService");
            reportErrorCode(errorCode2);
        }
    }

    //处理IDualWiFiService拉起失败异常
    private static void handleError(Exception exception) {
        // Only an ApiException carries a status code. Any other failure is dropped without being
        // logged or reported.
        if (exception instanceof ApiException) {
            int errCode = ((ApiException) exception).getStatusCode();
            switch (errCode) {
                case 1: //参数错误
                    DalvolinLog.debug(TAG, String.format("getDualWifiServiceIntent failed errCode %s, %s",
                            errCode, "params err"));
                    break;
                case 2: //使用双WiFi场景条件不满足
                    DalvolinLog.debug(TAG, String.format("getDualWifiServiceIntent failed errCode %s, %s",
                            errCode, "condition invalid"));
                    break;
                case 100: //内部错误
                    DalvolinLog.debug(TAG, String.format("getDualWifiServiceIntent failed errCode %s, %s",
                            errCode, "inner error"));
                    break;
                case 101: //繁忙
                    DalvolinLog.debug(TAG, String.format("getDualWifiServiceIntent failed errCode %s, %s",
                            errCode, "busy"));
                    break;
                default:
                    DalvolinLog.debug(TAG, String.format("getDualWifiServiceIntent failed errCode %s, %s",
                            errCode, "unknown error"));
            }
            // The raw status code is reported whichever branch logged it, so unknown codes are
            // still recorded.
            reportErrorCode(errCode);
            StatisticEvents.reportIfSupported("key_dual_wifi_support_app_init", DeviceCheck::isSupported);
        }
    }

    //上报错误码
    private static void reportErrorCode(int errCode) {
        // Each event carries the shared base parameters plus the error code as a string.
        HashMap<String, String> map = UmengStatistic.getBaseParams(AppMain.getContext());
        map.put("errCode", String.valueOf(errCode));
        UmengStatistic.sendEventWithMap(AppMain.getContext(),
                "key_hw_dual_wifi_intent", map);
    }

}
