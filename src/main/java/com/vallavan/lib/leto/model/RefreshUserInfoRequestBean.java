/*
 * Request bean carrying agent and user tokens plus a numeric type for a user-info refresh.
 */
package com.vallavan.lib.leto.model;

import android.support.annotation.Keep;

import com.pelnefen.game.base.bean.BaseRequestBean;

@Keep
public class RefreshUserInfoRequestBean extends BaseRequestBean {
    private String agent_token;
    private String user_token;
    /**
     * Defaults to 0 when setType is never called.
     */
    private int type;

    public String getAgent_token() {
        return agent_token;
    }

    public void setAgent_token(String agent_token) {
        this.agent_token = agent_token;
    }

    /**
     * Overrides the base accessors so the user token lives in this class's own field.
     */
    @Override
    public String getUser_token() {
        return user_token;
    }

    @Override
    public void setUser_token(String user_token) {
        this.user_token = user_token;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
