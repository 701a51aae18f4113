package com.vallavan.lib.leto.api.payment;

import android.support.annotation.Keep;

@Keep
public interface IPayListener {
    /**
     * 支付成功
     * @param orderId
     * @param feeAmount
     */
    void paySuccess(String orderId, float feeAmount);

    /**
     *
     * @param orderId
     * @param feeAmount
     * @param userNotified true=已经展示UI并取消掉所有支付相关操作， false=支付失败并等待操作
     */
    void payFail(String orderId, float feeAmount, boolean userNotified, String msg);


    void downloadApk(String apkUrl);
}
