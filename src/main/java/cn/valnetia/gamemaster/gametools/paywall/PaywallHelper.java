package cn.valnetia.gamemaster.gametools.paywall;

import android.app.Activity;

import androidx.annotation.NonNull;

import cn.valnetia.gamemaster.gametools.paywall.data.FuncType;
import cn.valnetia.gamemaster.gametools.paywall.data.PaywallDataManager;
import cn.valnetia.gamemaster.ui.user.UserAuthManager;

import com.brisario.viewcommon.utils.ViewUtil;
import com.dalvolin.common.Callback;
import dalvolin.logging.SdkLog;

/**
 * Decides whether a game tool is gated behind the paywall and reports the outcome through a
 * callback.
 */
public class PaywallHelper {

    private static final String TAG = "DalvolinPaywall";

    private static boolean isPortalPaid(@FuncType.Android.FuncTypeAndroid int type) {
        return PaywallDataManager.isPaid(FuncType.FUNC_PORTAL_MAP.get(type));
    }

    public static String getPortalBgUrl(@FuncType.Android.FuncTypeAndroid int type) {
        return PaywallDataManager.getBgUrl(FuncType.FUNC_PORTAL_MAP.get(type));
    }

    /**
     * VIP users never see the paywall. For others it shows only when the config marks the tool's
     * portal key as paid. An id missing from FUNC_PORTAL_MAP maps to null and counts as free.
     */
    private static boolean shouldShowPaywall(@FuncType.Android.FuncTypeAndroid int type) {
        if (UserAuthManager.isVipValid()) {
            logDebug("[" + FuncType.FUNC_NAME_MAP.get(type) + "] try show pay wall dialog:vip");
            return false;
        }
        return isPortalPaid(type);
    }

    /**
     * defaultAction is called once, synchronously: true means the caller may open the tool, false
     * means it is blocked.
     */
    public static void showPaywallIfNeeded(Activity activity, @FuncType.Android.FuncTypeAndroid int type,
                                           @NonNull Callback<Boolean> defaultAction) {
        final boolean isPaid = shouldShowPaywall(type);
        if (isPaid) {
            // Even when no dialog can be shown, the tool stays blocked.
            if (ViewUtil.isActivityDestroyed(activity)) {
                logDebug("[" + FuncType.FUNC_NAME_MAP.get(type) + "] try show pay wall dialog:activity null");
                defaultAction.call(false);
                return;
            }
            logDebug("[" + FuncType.FUNC_NAME_MAP.get(type) + "] show pay wall dialog");
            new PaywallDialog(activity, type).show();
            defaultAction.call(false);
        } else {
            logDebug("[" + FuncType.FUNC_NAME_MAP.get(type) + "] not show pay wall dialog");
            defaultAction.call(true);
        }
    }

    public static void logDebug(String logMsg) {
        SdkLog.logDebug("[%s] %s", TAG, logMsg);
    }

}
