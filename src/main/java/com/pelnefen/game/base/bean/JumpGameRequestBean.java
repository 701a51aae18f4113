/*
 * Request bean for a jump from one app to another, adding source and target app ids, a member id,
 * a mobile number and a click type to what it inherits from BaseRequestBean; each accessor only
 * stores or returns its value.
 */
package com.pelnefen.game.base.bean;

import android.support.annotation.Keep;

@Keep
public class JumpGameRequestBean extends BaseRequestBean {
    private String app_from;
    private String mem_id;
    private String app_to;
    private String mobile;
    /**
     * Primitive, so it reads 0 when never set.
     */
    private int click_type;

    public String getApp_from() {
        return app_from;
    }

    public void setApp_from(String app_from) {
        this.app_from = app_from;
    }

    public String getMem_id() {
        return mem_id;
    }

    public void setMem_id(String mem_id) {
        this.mem_id = mem_id;
    }

    public String getApp_to() {
        return app_to;
    }

    public void setApp_to(String app_to) {
        this.app_to = app_to;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public int getClick_type() {
        return click_type;
    }

    public void setClick_type(int click_type) {
        this.click_type = click_type;
    }
}
