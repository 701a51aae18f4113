package com.pelnefen.game.base.login;

import com.pelnefen.game.base.bean.LoginErrorMsg;
import com.pelnefen.game.base.bean.LoginResultBean;

/** Result of the mini-game sign-in dialog. */
public interface MgcLoginListener {

    void loginSuccess(LoginResultBean bean);

    void loginError(LoginErrorMsg error);
}
