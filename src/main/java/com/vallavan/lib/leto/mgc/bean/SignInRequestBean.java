package com.vallavan.lib.leto.mgc.bean;

import com.pelnefen.game.base.bean.BaseRequestBean;

/**
 * The daily sign-in of the user (and its status queries).
 */
public class SignInRequestBean extends BaseRequestBean {

    private String mobile;

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
}
