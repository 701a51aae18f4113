/*
 * Runs the change-phone screen: an upper panel locked to the signed-in user's current number that
 * takes a verification code, and a lower panel for the new number and its code. onCreateView
 * builds both PhoneLoginView panels, carries over any countdown, password, number and code from
 * panels built by an earlier call, and then wires the submit button. Starting either panel's
 * countdown registers the fragment with FragmentUserAccountRegistry, and the entry is removed once
 * both countdowns have run out. Submitting validates both panels, sends the change through
 * AccountApi, and lets ChangePhoneCallback turn the server reply into closing the screen, a toast
 * or ChangePhoneFailedDialog.
 */
package cn.valnetia.gamemaster.ui.user;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.data.AccountManager;
import cn.valnetia.gamemaster.data.LocalUserInfo;
import cn.valnetia.gamemaster.data.UserLoginResult;
import cn.valnetia.gamemaster.net.http.NetCallback;
import cn.valnetia.gamemaster.net.http.Response2;
import cn.valnetia.gamemaster.service.AccountApi;
import cn.valnetia.gamemaster.statistic.UmengStatistic;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;
import cn.valnetia.gamemaster.ui.view.PhoneLoginView;
import com.brisario.viewcommon.dialog.BaseDialog;
import com.brisario.viewcommon.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Relies on FragmentUserAccount for getTitle, getActionCode, showWaiting and
 * handleUserLoginResult.
 */
public class FragmentChangePhone extends FragmentUserAccount {

    /**
     * One listener instance for the submit button; it ignores clicks from any view id other than
     * text_button.
     */
    private final SubmitClickListener submitListener = new SubmitClickListener();

    /**
     * Current-number panel; it stays null until the first onCreateView, which is why the getters
     * and submitPhoneChange check for null.
     */
    private PhoneLoginView firstPanel;
    private PhoneLoginView secondPanel;
    /**
     * Clear button of secondPanel; it is assigned before phoneTextWatcher is attached, because
     * afterTextChanged dereferences it.
     */
    private ImageView clearIcon;

    /**
     * Starting either panel's countdown registers this fragment under getActionCode().
     */
    private final PhoneLoginView.VerifyCountdownListener firstPanelListener = new PhoneLoginView.VerifyCountdownListener() {
        @Override
        public void onCountdownStarted() {
            sendVerifyCode();
        }

        @Override
        public void onCountdownFinished() {
            // Drops the registry entry only when the other panel has no time left as well, so the
            // fragment stays registered while either countdown still runs.
            if (secondPanel.getCountdownSeconds() <= 0) {
                cancelVerifyTimer();
            }
        }
    };

    private final PhoneLoginView.VerifyCountdownListener secondPanelListener = new PhoneLoginView.VerifyCountdownListener() {
        @Override
        public void onCountdownStarted() {
            sendVerifyCode();
        }

        @Override
        public void onCountdownFinished() {
            // Mirrors the first panel's check; for example, if firstPanel still shows 20 seconds,
            // the entry stays.
            if (firstPanel.getCountdownSeconds() <= 0) {
                cancelVerifyTimer();
            }
        }
    };

    @Override
    public CharSequence getTitle() {
        return UiUtils.getStringById(getActivity(), R.string.account_action_title_change_phone_number);
    }

    @Override
    int getActionCode() {
        // Keys this fragment's entry in FragmentUserAccountRegistry for both sendVerifyCode and
        // cancelVerifyTimer.
        return 6;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_change_phone, container, false);

        // Reads the old panel state before the fields are replaced; on the first call both panels
        // are null, so the getters give 0 and null and fillPanel restores nothing.
        int oldRemaingSeconds = getPanelRemaining(firstPanel);
        String oldPwd = getPanelAccount(firstPanel);
        String oldCode = getPanelPassword(firstPanel);
        firstPanel = new PhoneLoginView(rootView.findViewById(R.id.phone_and_password_login), firstPanelListener);
        // Locks the number only when a local user exists; otherwise the phone field keeps whatever
        // the PhoneLoginView constructor set.
        if (AccountManager.getInstance().getLocalUserInfo() != null) {
            firstPanel.setPhoneNumberLocked(AccountManager.getInstance().getLocalUserInfo().getPhoneNumber());
        }
        // 隐藏密码项
        firstPanel.setPasswordLayoutVisibility(View.GONE);
        firstPanel.setVerifyCodeVisibility(View.VISIBLE);
        // Passes a null phone because this panel's number comes from the lock rather than from
        // saved state.
        fillPanel(firstPanel, null, oldPwd, oldCode, oldRemaingSeconds);

        oldRemaingSeconds = getPanelRemaining(secondPanel);
        // getPanelCode returns the full phone number and getPanelPassword returns the verify code,
        // so these restore the new number and its code.
        String oldPhone = getPanelCode(secondPanel);
        String oldVerifyCode = getPanelPassword(secondPanel);
        secondPanel = new PhoneLoginView(rootView.findViewById(R.id.phone_and_password_step_02), secondPanelListener);
        secondPanel.setPasswordLayoutVisibility(View.GONE);
        clearIcon = secondPanel.getClearButton();
        secondPanel.getPhoneEditText().addTextChangedListener(phoneTextWatcher);
        fillPanel(secondPanel, oldPhone, null, oldVerifyCode, oldRemaingSeconds);

        TextView submitButton = rootView.findViewById(R.id.text_button);
        submitButton.setText(R.string.account_action_result_completed);
        Drawable btnBg = UiUtils.getDrawableById(getActivity(), R.drawable.shape_00d176_void_25);
        submitButton.setBackground(btnBg);
        submitButton.setOnClickListener(submitListener);

        return rootView;
    }


    TextWatcher phoneTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            int len = s.length();
            // For example, one typed digit shows the clear button, and deleting the last digit
            // hides it and frees its space.
            clearIcon.setVisibility(len >= 1 ? View.VISIBLE : View.GONE);
        }
    };

    private final class SubmitClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.text_button:
                    submitPhoneChange();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Returns the panel's password, or null when the panel was never built.
     */
    private String getPanelAccount(PhoneLoginView panel) {
        return panel == null ? null : panel.getPassword();
    }

    private String getPanelCode(PhoneLoginView panel) {
        return panel == null ? null : panel.getFullPhoneNumber();
    }

    private int getPanelRemaining(PhoneLoginView panel) {
        return panel == null ? 0 : panel.getCountdownSeconds();
    }

    private String getPanelPassword(PhoneLoginView panel) {
        return panel == null ? null : panel.getVerifyCode();
    }

    /**
     * Restores saved state into a new panel, skipping null or empty strings and non-positive
     * seconds; for example, a remainingSeconds of 35 restarts the countdown at 35, while 0 leaves
     * it idle.
     */
    private void fillPanel(PhoneLoginView panel, String phone, String pwd, String verifyCode, int remainingSeconds) {
        if (panel == null) {
            return;
        }
        if (remainingSeconds > 0) {
            panel.startCountdown(remainingSeconds);
        }
        if (!TextUtils.isEmpty(phone)) {
            panel.setPhoneNumber(phone);
        }
        if (!TextUtils.isEmpty(pwd)) {
            panel.setPassword(pwd);
        }
        if (!TextUtils.isEmpty(verifyCode)) {
            panel.setVerifyCode(verifyCode);
        }
    }

    private void cancelVerifyTimer() {
        // Removes the entry that sendVerifyCode registered under the same action code.
        FragmentUserAccountRegistry.removeAccount(getActionCode());
    }

    private void sendVerifyCode() {
        FragmentUserAccountRegistry.registerAccount(getActionCode(), FragmentChangePhone.this);
    }

    /**
     * 点击完成，提交手机号修改
     */
    private void submitPhoneChange() {
        // Ignores a click that arrives before onCreateView has built the panels.
        if (firstPanel == null) {
            return;
        }
        // Checks run in this order: current number, new number, current code, new code; the first
        // failing check ends the submit without sending a request.
        if (!firstPanel.isPhoneValid()) {
            return;
        }
        if (!secondPanel.isPhoneValid()) {
            return;
        }
        if (!firstPanel.isVerifyCodeValid()) {
            return;
        }
        if (!secondPanel.isVerifyCodeValid()) {
            return;
        }
        // Sends the new number from the lower panel, the password and code from the upper panel,
        // and the lower panel's code.
        AccountApi.changePhoneNumber(secondPanel.getFullPhoneNumber(),
                firstPanel.getPassword(), firstPanel.getVerifyCode(),
                secondPanel.getVerifyCode(),
                new ChangePhoneCallback(getActivity()));
        showWaiting();
    }

    /**
     * The result constants are compared with UserLoginResult.getResultCode() read from the reply
     * body.
     */
    private class ChangePhoneCallback extends NetCallback {
        private final int resultOk = 0;
        final int resultVerifyCodeError = 131;
        final int resultAlreadyChanged = 132;
        final int resultConflict = 144;

        private ChangePhoneCallback(Activity activity) {
            super(activity);
        }

        /**
         * onFailure is empty, so the success toast and the closing of the activity happen only
         * when handleUserLoginResult reports success; it also receives whether the user has a
         * third-party nickname.
         */
        private void handleChangeSuccess(UserLoginResult userLoginResult) {
            AccountActionCallback callback = new AccountActionCallback(getActivity(), FragmentChangePhone.this) {
                @Override
                protected void onFailure() {

                }

                @Override
                protected void onSuccess() {
                    showSucceedAndFinish();
                }
            };
            LocalUserInfo user = AccountManager.getInstance().getLocalUserInfo();
            handleUserLoginResult(getActivity(), userLoginResult, user != null && user.hasThirdPartNickName(), callback);
        }

        private void showSucceedAndFinish() {
            ToastUtil.showStringResToast(R.string.account_action_result_change_phone_succeed);
            // getActivity() is null once the fragment is detached, in which case finishing is
            // skipped.
            Activity activity = getActivity();
            if (null != activity) {
                activity.finish();
            }
        }

        private void showChangeFailed() {
            ToastUtil.showStringResToast(R.string.account_action_result_change_phone_failed);
        }

        /**
         * Sends one analytics event per call, with the code as a string under
         * phone_change_failed_reason; nothing is sent while detached.
         */
        private void reportFailReason(int reasonCode) {
            Activity activity = getActivity();
            if (null != activity) {
                Map<String, String> map = new HashMap<>();
                map.put("phone_change_failed_reason", String.valueOf(reasonCode));
                UmengStatistic.sendEventWithMap(activity,
                        UmengStatistic.StatisticEvent.ACCOUNT_PHONE_CHANGE_FAILED.getEventName(),
                        map);
            }
        }

        @Override
        protected void onSuccess3(@NonNull Response2 response) {
            // 202 is the only status whose body is read for a success result; a 202 with no body
            // counts as a generic failure.
            if (202 == response.code) {
                if (null != response.body) {
                    UserLoginResult userLoginResult = new UserLoginResult(response.body);
                    int resultCode = userLoginResult.getResultCode();
                    if (resultOk == resultCode) {
                        handleChangeSuccess(userLoginResult);
                        LocalUserInfo user = AccountManager.getInstance().getLocalUserInfo();
                        // When the user has no third-party nickname, the display name becomes the
                        // masked new number taken from the server's user info.
                        if (user != null && !user.hasThirdPartNickName()) {
                            LocalUserInfo.setOverrideDisplayName(UiUtils.maskPhoneNumber(userLoginResult.getUserInfo().phoneNumber));
                        }
                        Activity actiity = getActivity();
                        if (null != actiity) {
                            UmengStatistic.sendEventByName(actiity, UmengStatistic.StatisticEvent.ACCOUNT_PHONE_CHANGE_SUCCEED.getEventName());
                        }
                    } else if (resultVerifyCodeError == resultCode) {
                        reportFailReason(resultCode);
                        ToastUtil.showStringResToast(R.string.account_message_verify_code_error);
                    } else {
                        showChangeFailed();
                    }
                } else {
                    showChangeFailed();
                }
            } else if (400 == response.code) {
                // A 400 is reported with the HTTP status itself, not with a body result code.
                reportFailReason(response.code);
                ToastUtil.showStringResToast(R.string.account_message_code_error);
            } else if (409 == response.code) {
                // Every 409 is reported with its status, and results 132 or 144 add a second
                // event; for example, a 409 with result 144 sends "409", then "144", and shows the
                // server's error text, or the generic failure text if that text is empty.
                reportFailReason(response.code);
                byte[] b = response.body;
                if (null != b) {
                    UserLoginResult userLoginResult = new UserLoginResult(b);
                    int retCode = userLoginResult.getResultCode();
                    if (resultAlreadyChanged == retCode) {
                        reportFailReason(retCode);
                        // 您的手机号已更换过
                        ChangePhoneFailedDialog.showFailedDialog(getActivity(),
                                UiUtils.getStringById(null, R.string.account_action_result_change_phone_failed_have_changed));
                    } else if (resultConflict == retCode) {
                        reportFailReason(retCode);
                        ChangePhoneFailedDialog.showFailedDialog(getActivity(), userLoginResult.getErrorInfo());
                    } else {
                        // Any other result under a 409 is shown as the number already being
                        // registered.
                        ChangePhoneFailedDialog.showFailedDialog(getActivity(),
                                UiUtils.getStringById(null, R.string.account_message_already_register));
                    }
                }
            } else {
                // Any other status, for example 500, is reported with that status and gets the
                // generic failure toast.
                reportFailReason(response.code);
                showChangeFailed();
            }
        }
    }

    /**
     * Failure dialog with a single confirm button that only dismisses it.
     */
    private static class ChangePhoneFailedDialog extends BaseDialog {
        public ChangePhoneFailedDialog(@NonNull Activity context, @Nullable String content) {
            super(context, R.style.DialogTransparentTheme);
            View mView = LayoutInflater.from(context).inflate(R.layout.change_phone_failed, null);
            setContentView(mView);
            setWindow(context);
            bindContent(content, mView);
            // Touching outside does not close the dialog, so the user must press confirm.
            setCanceledOnTouchOutside(false);
        }

        private void bindContent(@Nullable String content, @NonNull View root) {
            // Empty or null content falls back to the generic change-failed message.
            root.findViewById(R.id.confirm).setOnClickListener(v -> onConfirmClick(v));
            ((TextView) root.findViewById(R.id.content)).setText(TextUtils.isEmpty(content) ? UiUtils.getStringById(null, R.string.account_action_result_change_phone_failed) : content);
        }

        private void onConfirmClick(View view) {
            dismiss();
        }

        public static void showFailedDialog(Activity activity, @Nullable String content) {
            // Returns without creating a dialog when UiUtils.isActivityGone is true for the host.
            if (UiUtils.isActivityGone(activity)) {
                return;
            }
            ChangePhoneFailedDialog dialog = new ChangePhoneFailedDialog(activity, content);
            dialog.show();
        }
    }

}
