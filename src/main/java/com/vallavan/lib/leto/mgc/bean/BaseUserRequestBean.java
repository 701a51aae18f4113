package com.vallavan.lib.leto.mgc.bean;

import android.content.Context;

import com.pelnefen.game.base.bean.BaseRequestBean;
import com.pelnefen.game.base.util.BaseAppUtil;

/**
 * A request made for the signed-in user: the app id of this channel.
 */
public class BaseUserRequestBean extends BaseRequestBean {

    public BaseUserRequestBean(Context context) {
        setApp_id(BaseAppUtil.getChannelID(context));
    }
}
