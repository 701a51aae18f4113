package cn.valnetia.gamemaster.gametools.paywall.data;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.gametools.paywall.PaywallHelper;

import com.dalvolin.common.utils.StringUtils2;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the last parsed config in a static field. Each parse() replaces it whole.
 */
public class PaywallDataManager {

    @Nullable
    private static PayWall payWall;

    @NonNull
    public static String getBgUrl(@Nullable @FuncType.Portal.FuncTypePortal String type) {
        if (TextUtils.isEmpty(type)) {
            PaywallHelper.logDebug("[" + type + "] get bg url null: no func");
            return "";
        }
        // The static field is read once into a local, so a concurrent parse() cannot swap it
        // between the null check and its use.
        PayWall payWall = PaywallDataManager.payWall;
        if (payWall == null) {
            PaywallHelper.logDebug("[" + type + "] get bg url null: no pay wall config");
            return "";
        }
        List<PayWall.PaywallItem> list = payWall.getToolPayConfigList();
        if (list == null || list.isEmpty()) {
            PaywallHelper.logDebug("[" + type + "] get bg url null: pay wall list null");
            return "";
        }
        // Iterates a copy, so changes to the parsed list during the loop do not affect it.
        List<PayWall.PaywallItem> safeList = new ArrayList<>(list);
        for (PayWall.PaywallItem item : safeList) {
            if (item == null) continue;
            // With duplicate toolType entries, the first one wins.
            if (StringUtils2.isEqual(type, item.getToolType())) {
                return item.getImageUrl();
            }
        }
        return "";
    }

    /**
     * Empty type, no config, an empty list or no matching entry all count as free (false).
     */
    public static boolean isPaid(@Nullable @FuncType.Portal.FuncTypePortal String type) {
        if (TextUtils.isEmpty(type)) {
            PaywallHelper.logDebug("[" + type + "] is free: no func");
            return false;
        }
        PayWall payWall = PaywallDataManager.payWall;
        if (payWall == null) {
            PaywallHelper.logDebug("[" + type + "] is free: no pay wall config");
            return false;
        }
        List<PayWall.PaywallItem> list = payWall.getToolPayConfigList();
        if (list == null || list.isEmpty()) {
            PaywallHelper.logDebug("[" + type + "] is free: pay wall list null");
            return false;
        }
        List<PayWall.PaywallItem> safeList = new ArrayList<>(list);
        for (PayWall.PaywallItem item : safeList) {
            if (item == null) continue;
            if (StringUtils2.isEqual(type, item.getToolType())) {
                return item.isPaid();
            }
        }
        return false;
    }

    public static void parse(String jsonData) {
        // The assignment is unconditional: a null parse result clears any earlier config, making
        // every tool free.
        payWall = PayWall.parse(jsonData);
        PaywallHelper.logDebug("parse pay wall:" + payWall);
    }

}
