/*
 * Password-change variant of the reset flow: it hides the verification-code field and relabels the
 * password field as the old password. Step two is then gated on password validity instead of a
 * code, and the request goes through ResetPasswordPresenter with action code 5.
 */
package cn.valnetia.gamemaster.ui.user;

import android.view.View;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;

/**
 * 修改密码的Fragment
 */
public class FragmentUserUpdatePassword extends FragmentUserResetPassword {

    @Override
    public CharSequence getTitle() {
        return UiUtils.getStringById(getActivity(), R.string.account_action_text_modify_password);
    }

    @Override
    int getActionCode() {
        return 5;
    }

    @Override
    protected boolean canSubmit() {
        // Replaces the code check; the phone check in onNextClick still runs first.
        return passwordForm.isPasswordValid();
    }

    @Override
    protected void prepareForm() {
        passwordForm.setVerifyCodeVisibility(View.GONE);
        passwordForm.setPasswordHint(UiUtils.getStringById(getActivity(), R.string.account_text_input_old_password));
    }

    @Override
    protected void submitReset() {
        final ResetPasswordPresenter presenter = new ResetPasswordPresenter(
                stepTwoLayout, passwordForm, this, new ResetPasswordCallback(getActivity()));
        presenter.start();
    }
}
