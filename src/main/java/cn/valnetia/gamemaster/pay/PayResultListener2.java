package cn.valnetia.gamemaster.pay;

/**
 * 支付结果的回调
 */
public interface PayResultListener2 {
    // 支付成功
    void onSuccess();
    // 支付错误
    void onError(int errType);

}
