package com.vallavan.lib.leto.listener;

import com.pelnefen.game.base.bean.SigninStatusBean;

/** The user's daily sign-in status, or why it could not be had. */
public interface ILetoSignInStatusListener {

    void onSuccess(SigninStatusBean status);

    void onFail(String errCode, String msg);
}
