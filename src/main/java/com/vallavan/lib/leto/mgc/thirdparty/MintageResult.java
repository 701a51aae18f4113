package com.vallavan.lib.leto.mgc.thirdparty;

/**
 * The host's answer to a MintageRequest: 0 or an error code and text, and the coins minted.
 */
public class MintageResult {

    private int errCode;
    private String errMsg;
    private int coin;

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

    public int getCoin() {
        return coin;
    }

    public void setCoin(int coin) {
        this.coin = coin;
    }
}
