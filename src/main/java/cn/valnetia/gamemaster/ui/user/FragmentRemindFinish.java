/*
 * Shows the result screen after a register or phone-binding step, where the user can set a
 * password or skip it. The message and title depend on actionType. The confirm button checks the
 * password length and then sends a password update built from the current session and local user
 * info. PasswordSetCallback reads the response code: only a 202 reply whose body holds result code
 * 0 goes on to the shared login handling, which on success shows a toast and opens the account
 * activity. The skip button opens that activity straight away.
 */
package cn.valnetia.gamemaster.ui.user;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.data.AccountManager;
import cn.valnetia.gamemaster.data.LocalUserInfo;
import cn.valnetia.gamemaster.data.UserLoginResult;
import cn.valnetia.gamemaster.data.UserSession;
import cn.valnetia.gamemaster.net.http.NetCallback;
import cn.valnetia.gamemaster.net.http.Response2;
import cn.valnetia.gamemaster.service.AccountApi;
import cn.valnetia.gamemaster.ui.ActivityUserAccount;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;
import cn.valnetia.gamemaster.ui.view.PhoneLoginView;

/**
 * 注册或绑定手机完成后设置密码
 */
public class FragmentRemindFinish extends FragmentUserAccount {

    /**
     * Created in onCreateView. The click listener and submitPassword read it for the password and
     * its length check.
     */
    private PhoneLoginView.PasswordInputHelper passwordToggle;

    private final FinishClickListener finishClickListener = new FinishClickListener();

    /**
     * Defaults to REGISTER. Only BIND_PHONE changes the title and the success message.
     */
    private ActionType actionType = ActionType.REGISTER;

    public enum ActionType {
        BIND_PHONE,
        REGISTER;

        @Override
        public String toString() {
            switch (this) {
                case BIND_PHONE:
                    return UiUtils.getString(null, R.string.account_button_title_bind);
                default:
                    return UiUtils.getString(null, R.string.account_action_title_login);
            }
        }
    }

    @Override
    public CharSequence getTitle() {
        // Any type other than BIND_PHONE gets the register title.
        if (ActionType.BIND_PHONE.equals(actionType)) {
            return getActivity().getString(R.string.account_action_title_bind_phone);
        } else {
            return getActivity().getString(R.string.account_action_title_register);
        }
    }

    /**
     * Call this before the view is created, because onCreateView sets the message text only once
     * from this value.
     */
    public void setActionType(ActionType actionType) {
        this.actionType = actionType;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_register_bind_finish, container, false);

        TextView textView = (TextView) root.findViewById(R.id.text_finish);
        // The success message is formatted with the action word from ActionType.toString, for
        // example the bind title when actionType is BIND_PHONE.
        textView.setText(String.format(getActivity().getString(R.string.account_message_succeed_result), actionType.toString()));

        EditText passwordEditText = (EditText) root.findViewById(R.id.edit_password);
        ImageView passwordEyeImage = (ImageView) root.findViewById(R.id.img_eye);
        passwordToggle = new PhoneLoginView.PasswordInputHelper(passwordEditText, passwordEyeImage);
        // The password field starts out visible.
        passwordToggle.setPasswordVisible(true);

        setupConfirmButton(root, getActivity().getString(R.string.account_action_result_completed));
        // Both buttons share one listener, which tells them apart by view id.
        root.findViewById(R.id.text_button).setOnClickListener(finishClickListener);

        root.findViewById(R.id.button_next_time).setOnClickListener(finishClickListener);
        return root;
    }

    private void submitPassword() {
        UserSession session = AccountManager.getInstance().getUserSession();
        LocalUserInfo userInfo = AccountManager.getInstance().getLocalUserInfo();
        // If the session or the local user info is missing, no request is sent and no message is
        // shown.
        if (session != null && userInfo != null) {

            final PasswordSetCallback callback = new PasswordSetCallback(getActivity());
            // The old password is sent empty. User id and phone number come from the current
            // session.
            AccountApi.updatePassword("",
                    passwordToggle.getPassword(),
                    session.getUserId(),
                    userInfo.getPhoneNumber(), callback);
        }
    }

    /**
     * Passes a LoginExpiredCallback to NetCallback along with the activity.
     */
    private final class PasswordSetCallback extends NetCallback {

        PasswordSetCallback(Activity activity) {
            super(activity, new NetCallback.LoginExpiredCallback(activity));
        }

        @Override
        protected void onSuccess3(@NonNull Response2 responseData) {
            // A 400 is checked first and gets its own toast. Any other code except 202, for
            // example 500, falls to the generic failure toast.
            if (400 == responseData.code) {
                UiUtils.showToast(R.string.account_message_password_written_error);
                return;
            }
            if (202 != responseData.code) {
                onSetPasswordFailed();
                return;
            }
            // A 202 with a null body, or with a body whose result code is not 0, also ends in the
            // failure toast.
            if (null != responseData.body) {
                UserLoginResult loginResponse = new UserLoginResult(responseData.body);
                if (0 == loginResponse.getResultCode()) {
                    handlePasswordResult(loginResponse);
                    return;
                }
            }
            onSetPasswordFailed();
        }

        private void handlePasswordResult(final UserLoginResult loginResponse) {
            // onFailure is empty, so if the login handling fails this code shows no further
            // message and the user stays on this screen.
            AccountActionCallback enterCallback = new AccountActionCallback(getActivity(), FragmentRemindFinish.this) {
                @Override
                protected void onSuccess() {
                    onSetPasswordSucceeded();
                }

                @Override
                protected void onFailure() {
                    // nothing
                }
            };

            LocalUserInfo userInfo = AccountManager.getInstance().getLocalUserInfo();
            // Identification is required only when the session user has a third-party nickname.
            boolean needIdentify = userInfo != null && userInfo.hasThirdPartNickName();
            handleUserLoginResult(getActivity(), loginResponse, needIdentify, enterCallback);
        }

        private void onSetPasswordSucceeded() {
            UiUtils.showToast(R.string.account_message_password_setting_succeed);
            ActivityUserAccount.launch(getActivity());
        }

        private void onSetPasswordFailed() {
            UiUtils.showToast(R.string.account_message_password_setting_failed);
        }
    }

    private final class FinishClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.text_button:
                    // A password that fails the length check is ignored here, and no request is
                    // made.
                    if (passwordToggle.isPasswordLengthValid()) {
                        submitPassword();
                    }
                    return;
                case R.id.button_next_time:
                    // Skipping leaves the password unset and opens the account activity directly.
                    ActivityUserAccount.launch(getActivity());
                    return;
            }

        }
    }

    /**
     * Reports the fixed action code 8 to FragmentUserAccount.
     */
    @Override
    int getActionCode() {
        return 8;
    }
}
