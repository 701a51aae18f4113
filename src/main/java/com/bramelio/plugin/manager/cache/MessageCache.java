/*
 * A process-wide singleton holding the state of the payment in progress: the plug-in page, the
 * started flag, the server's order number and the reserve sign. clearAll resets every field
 * together, and nothing here synchronizes access.
 */
package com.bramelio.plugin.manager.cache;

import android.app.Activity;

import com.bramelio.plugin.view.BramelioLoading;

/**
 * What one payment keeps between its steps: the order the server made and the page showing it.
 */
public class MessageCache {
    private static final MessageCache INSTANCE = new MessageCache();

    /** A loading view the merchant supplies; null uses the plug-in's own. */
    private BramelioLoading mhtLoading;
    private Activity pluginActivity;
    private boolean pluginStarted;
    private String nowPayOrderNo;
    private String orderSysReserveSign;

    public static MessageCache getInstance() {
        return INSTANCE;
    }

    /**
     * ExceptionHandler calls this after a failed setup, so the next payment starts empty. Dropping
     * the activity also makes later MerchantRouteManager calls deliver nothing.
     */
    public void clearAll() {
        mhtLoading = null;
        pluginActivity = null;
        pluginStarted = false;
        nowPayOrderNo = null;
        orderSysReserveSign = null;
    }

    public BramelioLoading getMhtLoading() {
        return mhtLoading;
    }

    public Activity getPluginActivity() {
        return pluginActivity;
    }

    public void setPluginActivity(Activity pluginActivity) {
        this.pluginActivity = pluginActivity;
    }

    public void setPluginStarted(boolean pluginStarted) {
        this.pluginStarted = pluginStarted;
    }

    public String getNowPayOrderNo() {
        return nowPayOrderNo;
    }

    /**
     * Both order setters return this, so the order number and sign can be stored in one chained
     * call.
     */
    public MessageCache setNowPayOrderNo(String nowPayOrderNo) {
        this.nowPayOrderNo = nowPayOrderNo;
        return this;
    }

    public String getOrderSysReserveSign() {
        return orderSysReserveSign;
    }

    public MessageCache setOrderSysReserveSign(String orderSysReserveSign) {
        this.orderSysReserveSign = orderSysReserveSign;
        return this;
    }

    @Override
    public String toString() {
        // Only the started flag and order number are printed; the reserve sign, activity and
        // loading view are left out.
        return "MessageCache{pluginStarted=" + pluginStarted + ", nowPayOrderNo=" + nowPayOrderNo + '}';
    }
}
