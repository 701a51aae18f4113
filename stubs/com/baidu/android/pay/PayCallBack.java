// Stand-in for the Baidu Wallet pay SDK: the payment result callback (no payment is ever made here).
package com.baidu.android.pay;

public interface PayCallBack {
    void onPayResult(int resultCode, String resultContent);

    boolean isHideLoadingDialog();
}
