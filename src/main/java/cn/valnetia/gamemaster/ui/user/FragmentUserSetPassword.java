/*
 * Set-password variant of the reset flow: it keeps the parent's form and two-step handling but has
 * its own title and action code 10. It submits through SetPasswordTask instead of the base reset
 * presenter.
 */
package cn.valnetia.gamemaster.ui.user;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;

/**
 * 设置密码
 */
public class FragmentUserSetPassword extends FragmentUserResetPassword {

    @Override
    public CharSequence getTitle() {
        return UiUtils.getStringById(getActivity(), R.string.account_action_text_set_password);
    }

    @Override
    int getActionCode() {
        return 10;
    }

    @Override
    protected void submitReset() {
        final SetPasswordTask presenter = new SetPasswordTask(
                stepTwoLayout, passwordForm, this, new ResetPasswordCallback(getActivity()));
        presenter.start();
    }
}
