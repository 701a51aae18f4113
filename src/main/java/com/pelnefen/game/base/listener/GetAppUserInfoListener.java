package com.pelnefen.game.base.listener;

import com.pelnefen.game.base.bean.ThirdUser;

/** The host's user the server found for a token, or why it could not. */
public interface GetAppUserInfoListener {

    void onSuccess(ThirdUser thirdUser);

    void onFail(String errCode, String msg);
}
