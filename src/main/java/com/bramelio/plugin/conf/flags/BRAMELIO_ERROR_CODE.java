package com.bramelio.plugin.conf.flags;

/**
 * Errors the plug-in reports to the merchant itself (server errors pass through with their own
 * code).
 */
public enum BRAMELIO_ERROR_CODE {
    PE002("网络连接超时"),
    PE004("支付失败"),
    PE011("没有可用的支付渠道");

    private final String errorMsg;

    BRAMELIO_ERROR_CODE(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
