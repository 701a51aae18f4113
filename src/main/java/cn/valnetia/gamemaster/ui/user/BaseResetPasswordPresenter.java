/*
 * Runs the second step of a password reset. start builds the new-password input on the step
 * layout, labels the confirm button with the fragment's title and wires the button to submit.
 * submit checks the new password's length, then sends it to AccountApi.resetPassword together with
 * the phone number and code taken from the first step's form. ResultCallback reads the reply and
 * ends every path in actionCallback.onSuccess or onFailure, saving any updated user info on
 * success. submit reads callback, so start has to have run first.
 */
package cn.valnetia.gamemaster.ui.user;

import android.app.Activity;
import android.view.View;

import androidx.annotation.NonNull;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.data.AccountManager;
import cn.valnetia.gamemaster.data.UserLoginResult;
import cn.valnetia.gamemaster.net.http.NetCallback;
import cn.valnetia.gamemaster.net.http.Response2;
import cn.valnetia.gamemaster.service.AccountApi;
import cn.valnetia.gamemaster.ui.view.PhoneLoginView;

import com.brisario.viewcommon.utils.ToastUtil;

/**
 * 找回密码的第二步：在第一步的手机号和验证码之后输入新密码并提交。子类换掉提交的请求（修改密码、设置密码）。
 */
class BaseResetPasswordPresenter {

    /** 第一步的表单：手机号、验证码（修改密码时为旧密码） */
    protected final PhoneLoginView phoneView;

    protected final FragmentUserResetPassword fragment;

    /** 第二步的新密码输入 */
    protected NewPasswordInput callback;

    /** 提交的结果 */
    protected final FragmentUserAccount.AccountActionCallback actionCallback;

    private final View stepLayout;

    /**
     * Only stores its arguments; the views are not touched until start.
     */
    BaseResetPasswordPresenter(View stepLayout, PhoneLoginView phoneView, FragmentUserResetPassword fragment,
                               FragmentUserAccount.AccountActionCallback actionCallback) {
        this.stepLayout = stepLayout;
        this.phoneView = phoneView;
        this.fragment = fragment;
        this.actionCallback = actionCallback;
    }

    void start() {
        initViews();
    }

    protected void initViews() {
        // submit uses this field, so it is null until initViews has run.
        callback = new NewPasswordInput(stepLayout);
        fragment.setupConfirmButton(stepLayout, String.valueOf(fragment.getTitle()));
        stepLayout.findViewById(R.id.text_button).setOnClickListener(v -> submit());
    }

    /**
     * 用第一步的手机号和验证码重置密码
     */
    protected void submit() {
        // A password of bad length ends here and no request is sent.
        if (!callback.checkInput()) {
            return;
        }
        // The callback is bound to the fragment's current activity, which is null while the
        // fragment is detached.
        AccountApi.resetPassword(phoneView.getFullPhoneNumber(), callback.getNewPassword(), phoneView.getVerifyCode(),
                null, new ResultCallback(fragment.getActivity()));
    }

    /**
     * 新密码的输入框（第二步布局里的 edit_password 和显示密码的 img_eye）
     */
    static final class NewPasswordInput {

        private final PhoneLoginView.PasswordInputHelper passwordHelper;

        NewPasswordInput(View stepLayout) {
            passwordHelper = new PhoneLoginView.PasswordInputHelper(stepLayout.findViewById(R.id.edit_password),
                    stepLayout.findViewById(R.id.img_eye));
        }

        /**
         * @return 新密码长度合格（不合格时已提示）
         */
        boolean checkInput() {
            return passwordHelper.isPasswordLengthValid();
        }

        String getNewPassword() {
            return passwordHelper.getPassword();
        }

        void setPasswordHint(String hint) {
            passwordHelper.setPasswordHint(hint);
        }
    }

    /**
     * 重置（或设置）密码的回答：结果码为 0 时成功
     */
    final class ResultCallback extends NetCallback {

        ResultCallback(Activity activity) {
            super(activity);
        }

        @Override
        protected void onSuccess3(@NonNull Response2 response) {
            // Checked before the body is parsed, so a 400 reply always counts as a wrong code,
            // whatever its body says.
            if (400 == response.code) {
                ToastUtil.showStringResToast(R.string.account_message_verify_code_error);
                actionCallback.onFailure();
                return;
            }
            UserLoginResult result = response.body == null ? null : new UserLoginResult(response.body);
            // For example, status 201 with result code 0 succeeds; status 200 with result code 3
            // fails; a null body fails whatever the status is.
            boolean succeed = result != null && (200 == response.code || 201 == response.code || 202 == response.code)
                    && result.getResultCode() == 0;
            if (succeed) {
                // 设置密码的回答带着更新后的用户信息
                if (result.getUserInfo() != null) {
                    AccountManager.getInstance().updateUserInfo(result.getUserInfo());
                }
                actionCallback.onSuccess();
            } else {
                ToastUtil.showStringResToast(R.string.account_message_password_setting_failed);
                actionCallback.onFailure();
            }
        }
    }
}
