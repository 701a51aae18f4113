package com.pelnefen.game.base.listener;

import com.pelnefen.game.base.bean.LoginResultBean;

/** Result of syncing the mini-game account with the server. */
public interface SyncUserInfoListener {

    void onSuccess(LoginResultBean bean);

    void onFail(String errCode, String msg);
}
