/*
 * Sets a password on a logged-in account that has none, sending the bound phone number, its
 * verification code and the new password gathered by the shared reset-password presenter.
 */
package cn.valnetia.gamemaster.ui.user;

import android.view.View;

import cn.valnetia.gamemaster.data.AccountManager;
import cn.valnetia.gamemaster.data.UserSession;
import cn.valnetia.gamemaster.service.AccountApi;
import cn.valnetia.gamemaster.ui.view.PhoneLoginView;

/**
 * 设置密码（账号还没有密码时）：用绑定的手机号和验证码给当前账号设置新密码
 */
class SetPasswordTask extends BaseResetPasswordPresenter {

    SetPasswordTask(View stepLayout, PhoneLoginView phoneView, FragmentUserResetPassword fragment,
                    FragmentUserAccount.AccountActionCallback actionCallback) {
        super(stepLayout, phoneView, fragment, actionCallback);
    }

    @Override
    protected void submit() {
        UserSession session = AccountManager.getInstance().getUserSession();
        // Nothing is sent without a session or when the input check fails; the session supplies
        // the id, user id and refresh token the update needs, and ResultCallback receives the
        // answer.
        if (session == null || !callback.checkInput()) {
            return;
        }
        AccountApi.updateUser(phoneView.getFullPhoneNumber(), callback.getNewPassword(), phoneView.getVerifyCode(),
                session.getSessionId(), session.getUserId(), session.getRefreshToken(), false, null,
                new ResultCallback(fragment.getActivity()));
    }
}
