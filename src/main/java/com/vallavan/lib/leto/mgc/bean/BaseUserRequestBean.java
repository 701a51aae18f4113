package com.vallavan.lib.leto.mgc.bean;

import android.content.Context;

import com.pelnefen.game.base.bean.BaseRequestBean;
import com.pelnefen.game.base.util.BaseAppUtil;

/**
 * A request made for the signed-in user: the app id of this channel and the user's token.
 */
public class BaseUserRequestBean extends BaseRequestBean {

    private String user_token;

    public BaseUserRequestBean(Context context) {
        setApp_id(BaseAppUtil.getChannelID(context));
    }

    public void setUser_token(String user_token) {
        this.user_token = user_token;
    }
}
