/*
 * Base class for fragments that submit a phone number and SMS verify code. It builds the form with
 * the password row hidden, and on submit validates the fields, calls the subclass's sendRequest
 * with an AuthResponseHandler, and marks requestState as REQUEST_EXECUTED. The handler treats 201
 * and 202 as success. For result code 0 it overrides the local display names and opens the account
 * fragment, whose proceed step calls onRequestSucceeded, where subclasses set REQUEST_SUCCEEDED.
 * Failures are shown as toasts and reported as "login_result" events using the subclass's action
 * code.
 */
package cn.valnetia.gamemaster.ui.user;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.data.LocalUserInfo;
import cn.valnetia.gamemaster.data.UserLoginResult;
import cn.valnetia.gamemaster.net.http.NetCallback;
import cn.valnetia.gamemaster.net.http.Response2;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;
import cn.valnetia.gamemaster.ui.view.PhoneLoginView;

import com.brisario.viewcommon.utils.ToastUtil;
import dalvolin.logging.SdkLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户快速登录Fragment（包括短信登录和电话注册）的基类
 */
public abstract class FragmentUserFastEntry extends FragmentUserAccount {

    /**
     * Moves from NO_REQUEST to REQUEST_EXECUTED on submit, and to REQUEST_SUCCEEDED only when a
     * subclass sets it on success; nothing here moves it back.
     */
    enum RequestState {
        NO_REQUEST, REQUEST_EXECUTED, REQUEST_SUCCEEDED
    }

    protected RequestState requestState = RequestState.NO_REQUEST;

    private PhoneLoginView phoneForm;

    /**
     * 验证码请求成功时的回调
     */
    protected abstract void onRequestSucceeded(UserLoginResult loginResult);

    /**
     * 验证码请求失败时的回调
     */
    protected abstract void onRequestFailed();

    /**
     * 当界面被创建时的回调
     */
    protected void onFormReady() {
    }

    /**
     * Fragment被销毁时的回调
     */
    protected void onFormDestroyed() {
    }

    /**
     * The phone number is the form's full number including the country code; subclasses pass the
     * handler as the network callback.
     */
    protected abstract void sendRequest(String phoneNumber, String password, String verifyCode, AuthResponseHandler handler);

    protected abstract String getActionTitle();

    /**
     * Receives resultCode from a 409 body, or -1 when the body is missing or is not JSON with that
     * key.
     */
    protected void onResultCode(int resultCode) {
    }

    @Override
    public CharSequence getTitle() {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_user_fast_entry, container, false);
        // Keeps the verify-code countdown across view re-creation: the remaining seconds are read
        // from the old form before it is replaced.
        int countdownSeconds = (this.phoneForm == null) ? 0 : this.phoneForm.getCountdownSeconds();
        this.phoneForm = new PhoneLoginView(rootView.findViewById(R.id.phone_and_password), countryCodeCallback);
        this.phoneForm.setPasswordLayoutVisibility(View.GONE);

        if (countdownSeconds > 0)
            this.phoneForm.startCountdown(countdownSeconds);

        final TextView submitButton = (TextView) rootView.findViewById(R.id.text_button);
        submitButton.setText(this.getActionTitle());
        submitButton.setOnClickListener(this::onSubmitClick);
        // Runs after the form and the submit button are wired and before the view is returned.
        this.onFormReady();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.onFormDestroyed();
    }

    private void onSubmitClick(View view) {
        if (!this.phoneForm.isPhoneValid()) {
            return;
        }
        if (!this.phoneForm.isVerifyCodeValid()) {
            return;
        }
        this.sendRequest(
                this.phoneForm.getFullPhoneNumber(),
                this.phoneForm.getPassword(),
                this.phoneForm.getVerifyCode(),
                new AuthResponseHandler(getActivity(), this.getActionCode())
        );
        this.dismissKeyboard();
        // Set after dispatch and before any response, so it stays REQUEST_EXECUTED when the
        // request fails.
        this.requestState = RequestState.REQUEST_EXECUTED;
    }

    /**
     * 验证码请求的响应处理
     */
    final class AuthResponseHandler extends NetCallback {

        private final int actionCode;
        /**
         * The field initializer runs after the NetCallback constructor has returned, so the
         * context is captured once from the already constructed callback.
         */
        private final Context context = this.getAppContext();

        AuthResponseHandler(Activity activity, int actionCode) {
            super(activity);
            this.actionCode = actionCode;
        }

        @Override
        protected void onSuccess3(@NonNull Response2 httpResp) {
            final int statusCode = httpResp.code;
            // errorCode starts as the HTTP status, and any non-zero value at the end is reported:
            // 403 gives "failed(403)"; 201 with result 131 gives "failed(131)"; 201 with result 5
            // keeps 201 and gives "failed(201)".
            int errorCode = statusCode;
            if (400 == statusCode) {
                ToastUtil.showStringResToast(R.string.account_message_verify_code_error);
            } else if (409 == statusCode) {
                int resultCode = -1;
                try {
                    // A missing body is parsed as "", which throws JSONException, so resultCode
                    // stays -1.
                    final JSONObject jsonObject = new JSONObject(httpResp.body == null ? "" : new String(httpResp.body));
                    resultCode = jsonObject.getInt("resultCode");
                } catch (JSONException e) {
                    SdkLog.logException(e, "");
                }
                onResultCode(resultCode);
            } else if (403 == statusCode) {
                ToastUtil.showStringResToast(R.string.account_message_user_unavailable_frozen);
            } else if ((201 != statusCode) && (202 != statusCode)) {
                ToastUtil.showToast(String.format(UiUtils.getStringById(getActivity(),
                        R.string.account_message_server_exception_retry), httpResp.code));
            } else {
                if (httpResp.body != null) {
                    final UserLoginResult loginResult = new UserLoginResult(httpResp.body);
                    final int resultCode = loginResult.getResultCode();
                    if (131 == resultCode) {
                        ToastUtil.showStringResToast(R.string.account_message_verify_code_error);
                        errorCode = resultCode;
                    }
                    if (resultCode == 0) {
                        // The display name becomes the masked phone number and the user name is
                        // taken from the avatar field as it stands; the return skips the failure
                        // report.
                        LocalUserInfo.setOverrideDisplayName(UiUtils.maskPhoneNumber(loginResult.getUserInfo().phoneNumber));
                        // 覆盖用户名和昵称
                        LocalUserInfo.setOverrideUserName(loginResult.getUserInfo().avatar);
                        LocalUserInfo.setOverrideNickName(loginResult.getUserInfo().appNickName);
                        openAccountFragment(loginResult);
                        return;
                    }
                } else {
                    reportLoginResult("failed(no response body)");
                    onRequestFailed();
                    // This path has already reported and called onRequestFailed, so errorCode is
                    // zeroed to avoid a second report.
                    errorCode = 0;
                }
            }
            if (errorCode != 0) {
                reportLoginResult("failed(" + errorCode + ")");
            }
        }

        private void openAccountFragment(final UserLoginResult loginResult) {
            // Success is confirmed only through the account fragment: onProceed hands the result
            // to the subclass and then refreshes the level, and onFailure leaves the form as it
            // is.
            AccountActionCallback callback = new AccountActionCallback(getActivity(), FragmentUserFastEntry.this) {
                @Override
                protected void onProceed() {
                    onRequestSucceeded(loginResult);
                    LevelAccountingManager.getInstance().refreshLevel();
                }

                @Override
                protected void onFailure() {
                    // nothing
                }
            };
            FragmentUserAccount.startAccountFragment(getActivity(), loginResult, true, callback);
        }

        /**
         * The country code is read from the outer form's current number at report time, not from
         * the number that was sent.
         */
        private void reportLoginResult(@NonNull String result) {
            FragmentUserAccount.reportAccountEvent(
                    this.context,
                    this.actionCode,
                    "login_result",
                    result,
                    PhoneLoginView.extractCountryCode(phoneForm.getFullPhoneNumber())
            );
        }

        @Override
        public void onNetworkError() {
            // The network failure is reported before the default NetCallback handling runs.
            reportLoginResult("failed(web)");
            super.onNetworkError();
        }
    }
}
