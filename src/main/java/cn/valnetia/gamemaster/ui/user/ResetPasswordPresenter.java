/*
 * Handles the submit step of the change-password screen. After checking the input, it sends the
 * password from the phone view, the new password, the user id and the phone number to
 * AccountApi.updatePassword. The response handler treats 400 as a wrong-password case, any code
 * other than 200 and 202 as a failure, and a parsed result code of 0 as success. On success it
 * logs the user out, finishes the activity with RESULT_OK and clears the pending account action.
 */
package cn.valnetia.gamemaster.ui.user;

import android.app.Activity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.data.AccountManager;
import cn.valnetia.gamemaster.data.UserLoginResult;
import cn.valnetia.gamemaster.data.UserSession;
import cn.valnetia.gamemaster.net.http.NetCallback;
import cn.valnetia.gamemaster.net.http.Response2;
import cn.valnetia.gamemaster.service.AccountApi;
import cn.valnetia.gamemaster.ui.ActivityUserAccount;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;
import cn.valnetia.gamemaster.ui.view.PhoneLoginView;

import com.brisario.viewcommon.utils.ToastUtil;

/**
 * 重置密码的presenter
 */
class ResetPasswordPresenter extends BaseResetPasswordPresenter {

    ResetPasswordPresenter(View btnCommit, PhoneLoginView phoneLoginView, FragmentUserResetPassword fragment,
                           FragmentUserAccount.AccountActionCallback callback) {
        super(btnCommit, phoneLoginView, fragment, callback);
    }

    @Override
    protected void submit() {
        // Without the phone view there is no password or phone number to send, so a retry toast is
        // shown instead.
        if (phoneView == null) {
            ToastUtil.showStringResToast(R.string.account_message_code_invalid_retry);
            return;
        }
        // Validation is left to the callback; a false result stops here with no message from this
        // method.
        if (!callback.checkInput()) {
            return;
        }
        final UserSession curSession = AccountManager.getInstance().getUserSession();
        final FragmentActivity activity = fragment.getActivity();
        // With no session but an activity, the login dialog is shown instead; with neither, the
        // request still goes out with a null user id.
        if ((curSession == null) && (activity != null)) {
            UiUtils.showLoginDialog(activity);
            return;
        }
        String userId = curSession == null ? null : curSession.getUserId();
        AccountApi.updatePassword(
                phoneView.getPassword(), callback.getNewPassword(), userId,
                phoneView.getFullPhoneNumber(), new PasswordModifyCallback(activity));
    }

    @Override
    protected void initViews() {
        super.initViews();
        // The shared view is reused here, so its password hint is changed to ask for the new
        // password.
        callback.setPasswordHint(UiUtils.getStringById(null, R.string.account_text_input_new_password));
    }

    private final class PasswordModifyCallback extends NetCallback {

        PasswordModifyCallback(Activity activity) {
            // Adds a LoginExpiredCallback for the same activity.
            super(activity, new NetCallback.LoginExpiredCallback(activity));
        }

        private void showModifyFailed() {
            ToastUtil.showStringResToast(R.string.account_message_password_modify_failed);
        }

        @Override
        protected void onSuccess3(@NonNull Response2 response) {
            // Read when the response arrives, not when the request is sent, so it is null if the
            // fragment has been detached.
            final Activity activity = fragment.getActivity();
            // 400 gets its own message and is checked before the general success-code test.
            if (400 == response.code) {
                ToastUtil.showStringResToast(R.string.account_message_password_written_error);
                return;
            }
            // Only 200 and 202 go on; for example, 500 shows the generic failure toast.
            if (202 != response.code
                    && 200 != response.code) {
                showModifyFailed();
                return;
            }
            final byte[] body = response.body;
            if (body != null) {
                // The body is parsed as a login result, and only result code 0 counts as success.
                final UserLoginResult loginResult = new UserLoginResult(body);
                if (loginResult.getResultCode() == 0) {
                    ToastUtil.showStringResToast(R.string.account_message_password_modify_succeed);
                    // The password change is followed by a logout with OTHER_REASON, even when
                    // there is no activity left to finish.
                    AccountManager.logout(AccountManager.LogoutReason.OTHER_REASON);
                    if (activity != null) {
                        // RESULT_OK tells the starting activity that the change succeeded before
                        // this one closes.
                        activity.setResult(Activity.RESULT_OK);
                        activity.finish();
                        // 修改密码结束后，将之前待执行的动作置空
                        ActivityUserAccount.clearPendingAction(null);
                    }
                    return;
                }
            }
            // Reached when the body is null or the result code is not 0.
            showModifyFailed();
        }
    }
}
