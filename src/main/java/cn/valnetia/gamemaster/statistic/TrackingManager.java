/*
 * Wraps the Tracking SDK in a process-wide singleton whose initialized flag lets SDK setup run at
 * most once. init, or initIfPermitted, which first requires READ_PHONE_STATE, is meant to come
 * before pause, which calls exitSdk only after setup. The track methods forward straight to the
 * SDK without checking the flag. getPayChannel maps payment channel codes to channel names.
 */
package cn.valnetia.gamemaster.statistic;

import android.Manifest;
import android.content.Context;
import android.support.annotation.NonNull;

import cn.valnetia.gamemaster.permission.PermissionsManager;

import com.reyun.tracking.sdk.Tracking;

public class TrackingManager {
    public static String CURRENCY = "CNY";

    private static final TrackingManager INSTANCE = new TrackingManager();

    private boolean initialized;

    private TrackingManager() {
    }

    public static TrackingManager getInstance() {
        return INSTANCE;
    }

    public void init(@NonNull Context context) {
        try {
            if (!initialized) {
                // The flag is set before the SDK call, so if that call throws, the exception is
                // caught and printed, and later init calls do not try again.
                initialized = true;
                Tracking.initWithKeyAndChannelId(context.getApplicationContext(),
                        "YOUR_TRACKING_APP_KEY", "_default_");
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /**
     * The flag is not cleared here, so a later init does not set the SDK up again.
     */
    public void pause() {
        if (initialized) {
            Tracking.exitSdk();
        }
    }

    /**
     * 如果权限允许，就进行初始化。
     */
    public void initIfPermitted(@NonNull Context context) {
        try {
            if (PermissionsManager.hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
                init(context);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    public void trackEvent(String eventId) {
        Tracking.setEvent(eventId);
    }

    /**
     * Page names go through the same setEvent call as trackEvent, so pages are recorded as
     * ordinary events.
     */
    public void trackPage(String pageName) {
        Tracking.setEvent(pageName);
    }

    public void trackRegister(String accountId) {
        Tracking.setRegisterWithAccountID(accountId);
    }

    public void trackLogin(String accountId) {
        Tracking.setLoginSuccessBusiness(accountId);
    }

    public void trackPurchase(String orderId, String accountId, String title, float amount) {
        Tracking.setPayment(orderId, accountId, title, amount);
    }

    /**
     * Codes 1, 4 and 13 map to "alipay", "weixinpay" and "huaweipay"; any other code returns null.
     */
    public static String getPayChannel(int paidChannel) {
        switch (paidChannel) {
            case 1:
                return "alipay";
            case 4:
                return "weixinpay";
            case 13:
                return "huaweipay";
        }
        return null;
    }
}
