package com.vallavan.lib.leto.mgc.thirdparty;

/**
 * The host's answer to a SpendRequest: 0 or an error code and text.
 */
public class SpendResult {

    private int errCode;
    private String errMsg;

    public int getErrCode() {
        return errCode;
    }

    public void setErrCode(int errCode) {
        this.errCode = errCode;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }
}
