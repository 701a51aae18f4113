/*
 * Holds one process-wide WX SDK handle and drives an app-pay request from a server order to its
 * result. init must run before getInstance, which otherwise returns null. The constructor
 * registers the app key with the SDK. pay stores the order and listener, checks that the WX app is
 * installed and that its support level is high enough, then builds a PayReq from the order plus
 * AppIdConfig values and sends it. The result arrives later through onPayResult, which reports to
 * the stored listener and then drops it, so one listener serves one payment.
 */
package cn.valnetia.gamemaster.pay.weixin;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.pay.PayResultListener;
import cn.valnetia.gamemaster.pay.model.WXPayOrdersResp;

import com.dalvolin.common.DalvolinLog;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import payconfig.AppIdConfig;

public class WXPayManager {

    private static final String TAG = "DalvolinPay";
    private static final int ERR_NO_ORDER = -2;
    private static final int ERR_PAY_FAILED = -3;

    /**
     * Set once by init; later init calls keep the first instance and ignore their context and key.
     */
    private static WXPayManager instance;

    @NonNull
    private final IWXAPI api;
    private WXPayOrdersResp order;
    private PayResultListener callback;

    public static WXPayManager getInstance() {
        return instance;
    }

    public static void init(Context context, String key) {
        if (instance == null) {
            instance = new WXPayManager(context, key);
        }
    }

    private WXPayManager(Context context, String key) {
        api = WXAPIFactory.createWXAPI(context, null);
        api.registerApp(key);
    }

    /**
     * True only when the WX app is installed and reports a support level at or above the fixed
     * threshold; pay refuses to send otherwise.
     */
    private boolean isWxPaySupported() {
        boolean supported = this.api.isWXAppInstalled() && this.api.getWXAppSupportAPI() >= 570425345;
        return supported;
    }

    public void pay(WXPayOrdersResp order, PayResultListener callback) {
        this.order = order;
        this.callback = callback;
        // On an unsupported device the listener receives -306 and nothing is sent, but the order
        // and listener stay stored.
        if (!isWxPaySupported()) {
            if (this.callback != null) {
                this.callback.onError(-306);
            }
            return;
        }
        PayReq req = buildPayReq();
        // Null means there was no order, and buildPayReq has already reported -2 to the listener.
        if (req == null) {
            return;
        }
        DalvolinLog.debug(TAG, String.format("WXPay do pay req, appid:%s, partnerId:%s, prepayId:%s, sign:%s, nonceStr:%s, timestamp:%s", req.appId, req.partnerId, req.prepayId, req.sign, req.nonceStr, req.timeStamp));
        this.api.sendReq(req);
    }

    /**
     * Combines the app-wide ids and package value from AppIdConfig with the per-order prepay id,
     * nonce, timestamp and signature; the signature is taken from the order, not computed here.
     */
    @Nullable
    private PayReq buildPayReq() {
        if (this.order == null) {
            if (this.callback != null) {
                this.callback.onError(-2);
            }
            return null;
        }
        PayReq req = new PayReq();
        req.appId = AppIdConfig.getAppId();
        req.partnerId = AppIdConfig.getPartnerId();
        req.prepayId = this.order.getPrepayid();
        req.packageValue = AppIdConfig.getPackageValue();
        req.nonceStr = this.order.getNoncestr();
        req.timeStamp = this.order.getTimestamp();
        req.sign = this.order.getSign();
        return req;
    }

    public IWXAPI getApi() {
        return this.api;
    }

    /**
     * Maps the SDK code: 0 calls onSuccess, -1 calls onError(-3), -2 calls onCancel, and any other
     * code calls nothing. The listener is cleared in every case, so a repeated result for the same
     * payment is ignored.
     */
    public void onPayResult(int errorCode) {
        if (this.callback == null) {
            return;
        }
        if (errorCode == 0) {
            this.callback.onSuccess();
        } else if (errorCode == -1) {
            this.callback.onError(ERR_PAY_FAILED);
        } else if (errorCode == -2) {
            this.callback.onCancel();
        }
        this.callback = null;
    }
}
