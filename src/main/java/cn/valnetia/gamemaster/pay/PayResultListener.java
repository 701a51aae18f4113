package cn.valnetia.gamemaster.pay;

/**
 * <p><b>支付回调，通知支付方式最后支付结果</b></p>
 */
public interface PayResultListener {

    /**
     * 支付成功
     */
    void onSuccess();

    /**
     * 支付取消
     */
    void onCancel();

    /**
     * 支付失败
     *
     * @param errorReason 错误码
     */
    void onError(int errorReason);

}
