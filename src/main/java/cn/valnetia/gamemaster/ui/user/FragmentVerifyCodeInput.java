/*
 * Screen where the user types the SMS login code sent to the number stored in
 * FragmentLogin.lastSmsPhone. It shows that number spaced for reading and runs a resend countdown
 * resumed from the last send time. A complete entry submits the code as a session request.
 * LoginCallback turns HTTP and result codes into toasts, statistics and clearing of the code
 * field. On success it stores display overrides and the remembered phone, then hands the result to
 * loginWithResponse and handleUserLoginResult. LoginResultCallback then calls onLoginSuccess,
 * which reports, stops the countdown and finishes the activity. Callbacks hold the fragment weakly
 * and skip it once it is gone.
 */
package cn.valnetia.gamemaster.ui.user;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.MainThreadHandler;
import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.bean.DalvolinUserInfo;
import cn.valnetia.gamemaster.data.AppSettings;
import cn.valnetia.gamemaster.data.LocalUserInfo;
import cn.valnetia.gamemaster.data.RememberedLogin;
import cn.valnetia.gamemaster.data.UserLoginResult;
import cn.valnetia.gamemaster.net.http.NetCallback;
import cn.valnetia.gamemaster.net.http.Response2;
import cn.valnetia.gamemaster.service.AccountApi;
import cn.valnetia.gamemaster.statistic.AppEventReporter;
import cn.valnetia.gamemaster.statistic.StatisticEvents;
import cn.valnetia.gamemaster.statistic.UmengStatistic;
import cn.valnetia.gamemaster.tools.AccountSyncManager;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;
import cn.valnetia.gamemaster.ui.view.VerifyEditText;
import cn.valnetia.gamemaster.ui.view.PhoneLoginView;
import cn.valnetia.gamemaster.utils.PhoneUtils;

import com.brisario.viewcommon.utils.ToastUtil;

import java.lang.ref.WeakReference;

/**
 * 验证码输入界面
 */
public class FragmentVerifyCodeInput extends FragmentUserAccount {

    /**
     * Length of the resend wait; also used in onCreateView to work out how much of it is left
     * since the last send.
     */
    public static final int COUNT_DOWN_SECONDS = 60;

    /**
     * 当前接收验证码的手机号
     */
    private static String sharedPhoneNumber;

    /**
     * 分割手机号码，第一个分隔时的索引位置
     */
    private static final int PHONE_FIRST_SPLIT = 3;

    /**
     * 分割手机号码，第二个分隔时的索引位置
     */
    private static final int PHONE_SECOND_SPLIT = 7;

    private VerifyEditText codeInput;
    private TextView subheadView;
    private EditText firstEditText;
    /**
     * Created in onCreateView, so it is null before that, which is why onLoginSuccess checks it.
     */
    private RegainCountDown countDown;


    private View.OnClickListener createRegainClickListener() {
        return this::onRegainClick;
    }

    /**
     * Assigned at construction and attached to the code view in onCreateView.
     */
    VerifyEditText.InputCompleteListener inputListener = this::onInputComplete;

    /**
     * Only a successful send restarts the countdown and stamps the send time; a later view
     * creation resumes the countdown from that stamp.
     */
    private void onCaptchaSent(final boolean success) {
        if (success) {
            countDown.start(COUNT_DOWN_SECONDS);
            FragmentLogin.lastSmsSendTime = System.currentTimeMillis();
        }
    }

    private void onRegainClick(View v) {
        // The click is counted before validation, so rejected numbers are still reported.
        UmengStatistic.sendEvent(AppMain.getContext(), UmengStatistic.StatisticEvent.PAGE_CODEINPUT_CLICK, "reget");
        if (TextUtils.isEmpty(sharedPhoneNumber)) {
            ToastUtil.showToast(UiUtils.getStringById(null, R.string.login_invalid_phone_number_empty));
            return;
        }
        if (!PhoneUtils.isValidPhoneWithCode(sharedPhoneNumber)) {
            ToastUtil.showToast(UiUtils.getStringById(null, R.string.login_invalid_phone_number));
            return;
        }

        // onCaptchaSent receives the send result and decides whether to restart the countdown.
        requestVerifyCode(getActivity(), sharedPhoneNumber,
                "get_captcha",
                FragmentVerifyCodeInput.this::onCaptchaSent);
    }

    private void onInputComplete(VerifyEditText fourEidtText, String code) {
        // The code's length is not checked here; submitVerifyCode rejects anything that is not
        // four digits.
        submitVerifyCode(code);
    }

    /**
     * 执行完全鉴权
     */
    private void loginWithResponse(UserLoginResult result) {
        final LoginResultCallback presenterCallback = new LoginResultCallback(getActivity(), this, result);

        // A new registration is passed to AccountSyncManager with the new user id before general
        // login handling; LoginCallback only calls this after checking that the user info is not
        // null.
        if (FragmentLogin.isRegisterStatus(result)) {
            AccountSyncManager.getInstance()
                    .onUserRegistered(result.getUserInfo().userId);
        }
        handleUserLoginResult(getActivity(), result, false, presenterCallback);
    }

    private void refreshSubhead() {
        String phoneToRender = sharedPhoneNumber;
        // Numbers containing a dash are shown as they are. Otherwise spaces are inserted at index
        // 7 and then index 3, so the first insert does not shift the second position:
        // "13812345678" becomes "1381234 5678" and then "138 1234 5678".
        if (null != phoneToRender && !phoneToRender.contains("-")) {
            final StringBuilder sb = new StringBuilder(phoneToRender);
            sb.insert(PHONE_SECOND_SPLIT, " ");
            sb.insert(PHONE_FIRST_SPLIT, " ");
            phoneToRender = sb.toString();
        }

        final String formatted = String.format(
                UiUtils.getStringById(getContext(), R.string.activity_verify_code_input_subhead),
                phoneToRender
        );
        subheadView.setText(formatted);
    }

    @Override
    int getActionCode() {
        // Also passed to LoginCallback as its loginType, so failure reports carry 14.
        return 14;
    }

    @Override
    public CharSequence getTitle() {
        return "";
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        final View contentView = inflater.inflate(R.layout.fragment_verifycode_input, container, false);
        codeInput = contentView.findViewById(R.id.verify_code_edittext);
        codeInput.setInputCompleteListener(inputListener);
        firstEditText = codeInput.getFirstEditText();
        final TextView regainView = contentView.findViewById(R.id.verify_code_regain);

        regainView.setOnClickListener(createRegainClickListener());
        subheadView = contentView.findViewById(R.id.verify_code_input_subhead);
        // Re-read from FragmentLogin on every view creation; kept static so LoginCallback can read
        // it for country codes.
        sharedPhoneNumber = FragmentLogin.lastSmsPhone;
        refreshSubhead();

        // The same count_down_text view is passed as both group and text, so that one view is
        // shown, hidden and updated.
        countDown = new RegainCountDown(getActivity(), regainView,
                contentView.findViewById(R.id.count_down_text),
                contentView.findViewById(R.id.count_down_text));
        // Example: if the code was sent 20 seconds ago, passed is 20 and remain is 40, so the
        // countdown resumes at 40. More than 60 seconds gives a negative remain and a full
        // 60-second restart.
        final long passedSeconds = (System.currentTimeMillis() - FragmentLogin.lastSmsSendTime) / 1000;
        final long remain = COUNT_DOWN_SECONDS - passedSeconds;
        countDown.start((remain >= 0) ? (int) remain : COUNT_DOWN_SECONDS);
        UmengStatistic.sendEventByName(AppMain.getContext(), UmengStatistic.StatisticEvent.PAGE_CODEINPUT_IN.getEventName());
        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        MainThreadHandler.getInstance().postDelayed(new DelayedCheckTask(getActivity(), firstEditText), 500);
    }

    /**
     * 执行登录鉴权
     *
     * @param inputCode 用户输入的验证码
     */
    public void submitVerifyCode(@NonNull String inputCode) {
        // The click event and the "SMS" login channel are recorded before any validation.
        UmengStatistic.sendEvent(AppMain.getContext(), UmengStatistic.StatisticEvent.PAGE_LOGIN_MESSAGE_CLICK, "login");
        AppSettings.getInstance().setLoginChannel("SMS");
        if (TextUtils.isEmpty(sharedPhoneNumber)) {
            ToastUtil.showToast(UiUtils.getStringById(null, R.string.login_invalid_phone_number_empty));
            return;
        }
        if (!PhoneUtils.isValidPhoneWithCode(sharedPhoneNumber)) {
            ToastUtil.showToast(UiUtils.getStringById(null, R.string.login_invalid_phone_number));
            return;
        }
        if (!PhoneUtils.isFourDigitCode(inputCode)) {
            ToastUtil.showToast(UiUtils.getStringById(null, R.string.login_invalid_verify_code_len));
            return;
        }
        // The result, including failures, is handled by LoginCallback, tagged with this screen's
        // action code.
        AccountApi.createSession(sharedPhoneNumber, null, inputCode, null, null,
                new LoginCallback(getActivity(), this, getActionCode()));
    }

    /**
     * 定时重获短信验证码的控制
     */
    public static class RegainCountDown implements Runnable {
        /**
         * The activity is held weakly and only used to load the format string, so pending ticks do
         * not keep it alive.
         */
        private final WeakReference<Activity> activityRef;
        private final View countDownGroup;
        private final TextView countDownText;
        private final TextView regainView;
        /**
         * Guards against double posting: a start while running only updates remainingSeconds, and
         * the pending tick picks up the new value.
         */
        private boolean running;
        private int remainingSeconds;

        public RegainCountDown(@Nullable final Activity activity, final TextView regainView,
                               final View countDownGroup, final TextView countDownText) {
            this.activityRef = new WeakReference<>(activity);
            this.regainView = regainView;
            this.countDownGroup = countDownGroup;
            this.countDownText = countDownText;
        }

        /**
         * Lets the outer fragment stop the countdown when login succeeds.
         */
        static void stopFromOuter(RegainCountDown holder) {
            holder.reset();
        }

        /**
         * Does nothing unless running; otherwise it cancels the pending tick, restores the regain
         * label and re-enables it.
         */
        private void reset() {
            if (running) {
                regainView.removeCallbacks(this);
                regainView.setText(R.string.activity_verify_code_regain_text);
                regainView.setEnabled(true);
                countDownGroup.setVisibility(View.GONE);
                running = false;
            }
        }

        public int getRemainingSeconds() {
            return remainingSeconds;
        }

        public void start(final int seconds) {
            remainingSeconds = seconds;
            if (!running) {
                regainView.setEnabled(false);
                regainView.setText(null);
                countDownGroup.setVisibility(View.VISIBLE);
                // Posting on regainView keeps every tick on the UI thread, one second apart after
                // the first.
                regainView.post(this);
                running = true;
            }
        }

        @Override
        public void run() {
            final String format = UiUtils.getStringById(activityRef.get(),
                    R.string.activity_verify_code_count_down_text);
            final String text = String.format(format, remainingSeconds);
            countDownText.setText(text);
            remainingSeconds--;
            if (remainingSeconds > 0) {
                regainView.postDelayed(this, 1000);
            } else {
                reset();
            }
        }
    }

    /**
     * 处理短信验证码登录请求的响应
     */
    final static class LoginCallback extends NetCallback {

        @NonNull
        private final WeakReference<FragmentVerifyCodeInput> inputRef;
        /**
         * The application context comes from getAppContext when the callback is constructed and is
         * used for all reports.
         */
        private final Context context = getAppContext();
        private final int loginType;

        LoginCallback(Activity activity, FragmentVerifyCodeInput input, int loginType) {
            super(activity);
            this.inputRef = new WeakReference<>(input);
            this.loginType = loginType;
        }

        private void resetInputIfAlive() {
            final FragmentVerifyCodeInput input = inputRef.get();
            if (null != input) {
                clearCodeFromCallback(input);
            }
        }

        private void showLoginFailed() {
            ToastUtil.showStringResToast(R.string.account_action_result_login_failed);
        }

        private void reportFailure(@NonNull final String result) {
            // The country code comes from the static phone number, not from the server response.
            String countryCode = PhoneLoginView.extractCountryCode(FragmentVerifyCodeInput.getSharedPhoneNumber());
            reportAccountEvent(context, loginType, "login_result",
                    result, countryCode);
        }

        private void recordFailure() {
            // The "no" flag records the SMS login as failed.
            StatisticEvents.reportLoginSuccess(context, "message", "no", null);
            UmengStatistic.sendEvent(context, UmengStatistic.StatisticEvent.PAGE_CODEINPUT_RESULT, "fail");
        }

        @Override
        protected void onEmptyResponse() {
            // An empty response clears the code and reports failure, but shows no toast.
            resetInputIfAlive();
            reportFailure("failed(web)");
            recordFailure();
        }

        @Override
        public void onNetworkError() {
            resetInputIfAlive();
            reportFailure("failed(web)");
            recordFailure();
            // The parent's network-error handling runs after the local cleanup and reports.
            super.onNetworkError();
        }

        @Override
        protected void onSuccess3(@NonNull Response2 response) {
            // A local copy: it is overwritten below to choose the failure label, and 0 means
            // failure was already reported.
            int code = response.code;
            if (400 == code) {
                //验证码错误
                resetInputIfAlive();
                ToastUtil.showStringResToast(R.string.account_message_verify_code_error);
            } else if (403 == code) {
                //账号被冻结
                resetInputIfAlive();
                ToastUtil.showStringResToast(R.string.account_message_user_unavailable_frozen);
            } else if (201 == code || 202 == code) {
                // Status 201 or 202 carries a body that is parsed as a login result.
                byte[] body = response.body;
                if (null != body) {
                    UserLoginResult result = new UserLoginResult(body);
                    final int resultCode = result.getResultCode();
                    // Result code 131 replaces the status, so the final report reads
                    // "failed(131)".
                    if (131 == resultCode) {
                        code = resultCode;
                        //验证码错误
                        resetInputIfAlive();
                        ToastUtil.showStringResToast(R.string.account_message_verify_code_error);
                    }
                    // Result code 0 is success and returns before the final block. Other result
                    // codes show no toast but are reported with the HTTP status, for example
                    // "failed(201)".
                    if (0 == resultCode) {
                        DalvolinUserInfo userInfo = result.getUserInfo();
                        // A missing user info is reported and toasted, but it returns before
                        // recordFailure.
                        if (null == userInfo) {
                            reportFailure("failed(user info is null)");
                            showLoginFailed();
                            return;
                        }
                        final String phone = userInfo.phoneNumber;
                        final String maskedPhone = UiUtils.maskPhoneNumber(phone);
                        // The server's user info supplies the masked phone as the display name,
                        // the avatar field as the user name, and the app nickname.
                        LocalUserInfo.setOverrideDisplayName(maskedPhone);
                        LocalUserInfo.setOverrideUserName(userInfo.avatar);
                        LocalUserInfo.setOverrideNickName(userInfo.appNickName);

                        RememberedLogin rememberedLogin = new RememberedLogin();
                        // Remembers the number the code was sent to, not the number the server
                        // returned.
                        rememberedLogin.setMessagePhone(FragmentLogin.lastSmsPhone);
                        rememberedLogin.save();

                        FragmentVerifyCodeInput input = inputRef.get();
                        // If the fragment is gone, login handling is skipped, though the overrides
                        // and remembered login are already saved.
                        if (null != input) {
                            loginFromCallback(input, result);
                        }
                        return;
                    } //end of login OK
                } else {//body为空
                    // Zero skips the final block, because this branch has already reported and
                    // toasted.
                    code = 0;
                    resetInputIfAlive();
                    reportFailure("failed(no response body)");
                    recordFailure();
                    showLoginFailed();
                }
            } else {
                resetInputIfAlive();
                // Any other status shows a retry message with the status number, then is reported
                // by the final block.
                ToastUtil.showToast(String.format(UiUtils.getStringById(getActivity(), R.string.account_message_server_exception_retry), response.code));
            }

            if (code != 0) {
                resetInputIfAlive();
                reportFailure("failed(" + code + ")");
                recordFailure();
            }
        }
    }

    /**
     * Receives the outcome of handleUserLoginResult; both outcomes refresh the level data.
     */
    private static class LoginResultCallback extends AccountActionCallback {

        @NonNull
        private final WeakReference<FragmentVerifyCodeInput> inputRef;
        private final UserLoginResult loginResult;

        LoginResultCallback(Activity activity, FragmentVerifyCodeInput input, UserLoginResult loginResult) {
            super(activity, input);
            this.loginResult = loginResult;
            this.inputRef = new WeakReference<>(input);
        }

        @Override
        protected void onFailure() {
            LevelAccountingManager.getInstance().refreshLevel();
        }

        @Override
        protected void onSuccess() {
            FragmentVerifyCodeInput input = inputRef.get();
            if (null != input) {
                // The fragment's success handling runs only if it still exists; the level refresh
                // and the "loginSucceeded" event always run.
                input.onLoginSuccess(loginResult);
            }
            LevelAccountingManager.getInstance().refreshLevel();
            AppEventReporter.getInstance().postEvent("loginSucceeded");
        }
    }

    /**
     * Called by LoginCallback with a fragment taken from its weak reference after a null check.
     */
    static void clearCodeFromCallback(FragmentVerifyCodeInput input) {
        input.clearCodeInput();
    }

    static void loginFromCallback(FragmentVerifyCodeInput input, UserLoginResult result) {
        input.loginWithResponse(result);
    }

    /**
     * Read by LoginCallback to extract the country code for failure reports.
     */
    static String getSharedPhoneNumber() {
        return sharedPhoneNumber;
    }

    private void clearCodeInput() {
        // codeInput is null until onCreateView runs.
        if (null != codeInput) {
            codeInput.clearAll();
        }
    }


    protected void onLoginSuccess(UserLoginResult result) {
        final FragmentActivity activity = getActivity();
        // If the activity is gone, nothing is reported and nothing is finished.
        if (UiUtils.isActivityGone(activity)) {
            return;
        }

        final Context context = activity.getApplicationContext();
        final DalvolinUserInfo userInfo = result.getUserInfo();
        // A null user info gives an empty phone, which is used both for country extraction and for
        // the success report.
        String phoneToCountry = (null == userInfo) ? "" : userInfo.phoneNumber;
        String countryCode = PhoneLoginView.extractCountryCode(phoneToCountry);
        reportAccountEvent(context, getActionCode(), "login_result",
                "succeed", countryCode);
        StatisticEvents.reportLoginSuccess(context, "message", "yes", phoneToCountry);
        UmengStatistic.sendEvent(context, UmengStatistic.StatisticEvent.PAGE_CODEINPUT_RESULT, "succeed");

        ToastUtil.showStringResToast(R.string.account_message_welcome_back);

        // 发送监测数据，通告: 手动登录成功
        UserLoginBase.reportLoginEvent(context, "login-manual",
                FragmentLogin.isRegisterStatus(result), AppSettings.getInstance().getLoginSource());

        // Stops the countdown so no tick is left posted once the activity finishes.
        if (null != countDown) {
            RegainCountDown.stopFromOuter(countDown);
        }
        activity.finish();
    }
}
