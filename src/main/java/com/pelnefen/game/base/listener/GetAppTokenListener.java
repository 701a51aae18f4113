package com.pelnefen.game.base.listener;

/** Result of checking the host's user token: the token back, or why it failed. */
public interface GetAppTokenListener {

    void onSuccess(String token);

    void onFail(String errCode, String msg);
}
