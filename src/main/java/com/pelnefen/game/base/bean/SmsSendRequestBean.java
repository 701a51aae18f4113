package com.pelnefen.game.base.bean;

/**
 * Asks the server to text a sign-in code to a mobile number (smstype 2: sign-in).
 */
public class SmsSendRequestBean extends BaseRequestBean {

    private String mobile;
    private String smstype;

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getSmstype() {
        return smstype;
    }

    public void setSmstype(String smstype) {
        this.smstype = smstype;
    }
}
