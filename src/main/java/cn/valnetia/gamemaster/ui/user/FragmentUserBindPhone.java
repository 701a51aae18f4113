/*
 * Binds a phone number to the account that is already logged in. The form hides the password row,
 * and on submit it sends the full number, the verify code and the current session to
 * AccountApi.updateUser. BindPhoneResponseHandler sorts the reply by HTTP status. For 200 or 202
 * with result code 0, it reports a task, opens the account fragment, and on proceed shows the
 * points dialog and finishes with code 9. The static requestBindPhone sends the same update with
 * no UI and reports every outcome through EventDispatcher.notifyDataUpdate, with the caller's
 * message passed back unchanged.
 */
package cn.valnetia.gamemaster.ui.user;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.bean.DalvolinUserInfo;
import cn.valnetia.gamemaster.data.AccountManager;
import cn.valnetia.gamemaster.data.LocalUserInfo;
import cn.valnetia.gamemaster.data.UserLoginResult;
import cn.valnetia.gamemaster.data.UserSession;
import cn.valnetia.gamemaster.dialog.transparentdialog.TaskPointsDialog;
import cn.valnetia.gamemaster.net.http.NetCallback;
import cn.valnetia.gamemaster.net.http.Response2;
import cn.valnetia.gamemaster.service.AccountApi;
import cn.valnetia.gamemaster.settings.ActivityUserSetting;
import cn.valnetia.gamemaster.task.TaskReporterFactory;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;
import cn.valnetia.gamemaster.ui.view.EventDispatcher;
import cn.valnetia.gamemaster.ui.view.PhoneLoginView;

import com.brisario.viewcommon.utils.ToastUtil;

import java.lang.ref.WeakReference;

/**
 * 绑定手机号的Fragment
 */
public class FragmentUserBindPhone extends FragmentUserAccount {

    /**
     * Shared by every instance and read on each UI submit as the force argument of updateUser;
     * requestBindPhone ignores it and always sends false.
     */
    public static boolean bindForced = false;

    private PhoneLoginView phoneForm;
    /**
     * Taken from phoneForm in each onCreateView; phoneTextWatcher toggles it and checks for null
     * because the watcher is a field that exists before any view.
     */
    private ImageView clearButton;

    // 清空EditText的内容
    private static void clearText(EditText editText, View clearButton) {
        // Setting the text fires phoneTextWatcher with an empty Editable, so the clear button is
        // hidden as a side effect.
        editText.setText(null);
    }

    /**
     * Gives the platform name that updateUser sends; null, and any platform other than QQ, WEIXIN
     * and HUAWEI, give the empty string.
     */
    private static String toPlatformName(@Nullable login.LoginPlatform lp) {
        if (lp == null) {
            return "";
        }
        switch (lp) {
            case QQ:
                return "qq";
            case WEIXIN:
                return "weixin";
            case HUAWEI:
                return "huawei";
        }
        return "";
    }


    /**
     * It is an inner class so that it can call finishWithCode on this fragment; the activity is
     * held weakly so a pending request does not keep a finished activity alive.
     */
    private final class BindPhoneResponseHandler extends NetCallback {

        private final WeakReference<Activity> activityRef;

        BindPhoneResponseHandler(Activity activity) {
            super(activity, new LoginExpiredCallback(activity));
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        protected void onSuccess3(@NonNull Response2 httpResp) {
            // 200 and 202 share the success path; any status not listed, for example 500, goes to
            // showBindFailCode with the HTTP code itself.
            switch (httpResp.code) {
                case 202:
                case 200:
                    onBindResponse(httpResp);
                    break;
                case 409:
                    onBindConflict(httpResp);
                    break;
                case 400:
                    ToastUtil.showStringResToast(R.string.account_message_verify_code_exception);
                    break;
                default:
                    ActivityUserSetting.showBindFailCode(getActivity(), httpResp.code);
                    break;
            }
        }

        /**
         * A body is parsed into a UserLoginResult; a non-zero result code is shown as a bind
         * failure using that server code, and a missing body falls back to showBindError with the
         * HTTP status.
         */
        private void onBindResponse(Response2 httpResp) {
            byte[] data = httpResp.body;
            if (null != data) {
                final UserLoginResult loginResult = new UserLoginResult(data);
                int resultCode = loginResult.getResultCode();
                if (resultCode == 0) {
                    final Activity activity = this.activityRef.get();
                    if (activity != null) {
                        // The task report is skipped if the weakly held activity has already been
                        // collected, but the account flow still continues.
                        TaskReporterFactory.buildReporter(activity, 8);
                    }
                    openAccountAfterBind(loginResult);
                } else {
                    ActivityUserSetting.showBindFailCode(getActivity(), resultCode);
                }
            } else {
                ActivityUserSetting.showBindError(getActivity(), null, httpResp.code, true);
            }
        }

        /**
         * The account fragment decides whether to proceed; on failure nothing happens and this
         * fragment stays open.
         */
        private void openAccountAfterBind(final UserLoginResult loginResult) {
            AccountActionCallback callback = new AccountActionCallback(this.getActivity(), FragmentUserBindPhone.this) {
                @Override
                protected void onProceed() {
                    BindPhoneResponseHandler.this.proceedAfterBind(loginResult);
                }

                @Override
                protected void onFailure() {
                    // nothing
                }
            };
            FragmentUserAccount.startAccountFragment(getActivity(), loginResult, true, callback);
        }

        /**
         * Called only from onBindResponse with a parsed result, so the points dialog (5 points)
         * shows whenever an activity is still attached; the fragment finishes with code 9 either
         * way.
         */
        private void proceedAfterBind(@Nullable UserLoginResult loginResult) {
            if (loginResult != null) {
                Activity activity = getActivity();
                if (activity != null) {
                    TaskPointsDialog.showPointsAdded(activity, 5);
                }
            }
            FragmentUserBindPhone.this.finishWithCode(9, false);
        }

        /**
         * The third-party platform of the local user (null when there is no local info) is passed
         * on so handleBindConflict can interpret the 409 body.
         */
        private void onBindConflict(Response2 httpResp) {
            LocalUserInfo localUserInfo = AccountManager.getInstance().getLocalUserInfo();
            login.LoginPlatform thirdPart = localUserInfo == null ? null : localUserInfo.getThirdPartCode();
            ActivityUserSetting.handleBindConflict(getActivity(), httpResp, thirdPart, true);
        }
    }

    /**
     * Only afterTextChanged acts: typing "1" makes the length 1 and shows the clear button, and
     * deleting back to empty hides it.
     */
    TextWatcher phoneTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (clearButton == null) {
                return;
            }
            clearButton.setVisibility(editable.length() >= 1 ? View.VISIBLE : View.GONE);
        }
    };

    @Override
    public CharSequence getTitle() {
        return UiUtils.getStringById(null, R.string.account_action_title_bind_phone);
    }

    @Override
    int getActionCode() {
        return 4;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_user_fast_entry, container, false);
        // The countdown is read from the old form before it is replaced, so a rebuilt view resumes
        // it; with 37 seconds left, the new form restarts at 37, and on first creation phoneForm
        // is null and no countdown starts.
        int countdownSeconds = (this.phoneForm == null) ? 0 : this.phoneForm.getCountdownSeconds();
        this.phoneForm = new PhoneLoginView(rootView.findViewById(R.id.phone_and_password), countryCodeCallback);
        this.phoneForm.setPasswordLayoutVisibility(View.GONE);
        this.clearButton = this.phoneForm.getClearButton();

        EditText editText = this.phoneForm.getPhoneEditText();
        editText.addTextChangedListener(this.phoneTextWatcher);
        // The lambda captures this view's EditText, so each rebuilt view clears its own field.
        this.clearButton.setOnClickListener(view -> FragmentUserBindPhone.clearText(editText, view));

        if (countdownSeconds > 0)
            this.phoneForm.startCountdown(countdownSeconds);
        final TextView submitButton = (TextView) rootView.findViewById(R.id.text_button);
        submitButton.setText(R.string.button_bind_phone);
        submitButton.setOnClickListener(this::submitBind);
        return rootView;
    }

    /**
     * Returns with no request if the phone or code fails validation, there is no activity, or the
     * activity is finishing.
     */
    private void submitBind(View view) {
        if (!this.phoneForm.isPhoneValid()) {
            return;
        }
        if (!this.phoneForm.isVerifyCodeValid()) {
            return;
        }
        Activity activity = this.getActivity();
        if (activity == null) {
            return;
        }

        if (activity.isFinishing()) {
            return;
        }

        UserSession session = AccountManager.getInstance().getUserSession();
        LocalUserInfo localUserInfo = AccountManager.getInstance().getLocalUserInfo();
        // Both the session and the local user info are needed to build the request; if either is
        // missing the login dialog is shown instead.
        if (session != null && localUserInfo != null) {
            AccountApi.updateUser(
                    this.phoneForm.getFullPhoneNumber(),
                    this.phoneForm.getPassword(),
                    this.phoneForm.getVerifyCode(),
                    session.getSessionId(),
                    session.getUserId(),
                    session.getRefreshToken(),
                    bindForced,
                    toPlatformName(localUserInfo.getThirdPartCode()),
                    new BindPhoneResponseHandler(activity)
            );
            // The keyboard is dismissed only after the request has been dispatched.
            this.dismissKeyboard();
        } else {
            UiUtils.showLoginDialog(activity);
        }
    }

    /**
     * Has no activity (super(null)) and reports every outcome as an event, so requestBindPhone can
     * be called from outside any screen.
     */
    private static class BindPhoneErrorCallback extends NetCallback {

        @NonNull
        private final String message;

        public BindPhoneErrorCallback(@NonNull String message) {
            super(null);
            this.message = message;
        }

        @Override
        protected void onEmptyResponse() {
            EventDispatcher.notifyDataUpdate(-1, "", "", message);
        }

        @Override
        public void onNetworkError() {
            EventDispatcher.notifyDataUpdate(-2, "", "", message);
        }

        @Override
        protected void onSuccess3(@NonNull Response2 httpResp) {
            byte[] data = httpResp.body;
            if (data == null) {
                // With no body, the HTTP status takes the place of the result code and both ids
                // are empty.
                EventDispatcher.notifyDataUpdate(httpResp.code, "", "", message);
            } else {
                UserLoginResult loginResult = new UserLoginResult(data);
                int resultCode = loginResult.getResultCode();
                DalvolinUserInfo userInfo = loginResult.getUserInfo();
                String userId = "";
                String accountId = "";
                if (userInfo != null) {
                    // The second event argument comes from the huaweiUid field and the third from
                    // userId; both stay empty when the result has no user info.
                    userId = userInfo.huaweiUid;
                    accountId = userInfo.userId;
                }
                EventDispatcher.notifyDataUpdate(resultCode, userId, accountId, message);
            }
        }
    }

    /**
     * Sends a bind with no UI, an empty password, force set to false and the platform name
     * "huawei".
     */
    public static void requestBindPhone(
            String phoneNumber,
            String verifyCode,
            String message
    ) {

        final UserSession session = AccountManager.getInstance().getUserSession();
        final LocalUserInfo userInfo = AccountManager.getInstance().getLocalUserInfo();
        if (session == null || userInfo == null) {
            // -3 means no session or local user info, and no request is sent; the callback uses -1
            // for an empty response and -2 for a network error.
            EventDispatcher.notifyDataUpdate(-3, "", "", message);
            return;
        }
        AccountApi.updateUser(
                phoneNumber,
                "",
                verifyCode,
                session.getSessionId(),
                session.getUserId(),
                session.getRefreshToken(),
                false,
                toPlatformName(login.LoginPlatform.HUAWEI),
                new BindPhoneErrorCallback(message)
        );
    }
}
