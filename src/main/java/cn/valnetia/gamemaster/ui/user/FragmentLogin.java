/*
 * Drives the SMS-code login screen and its WeChat and QQ shortcuts. A text watcher on the phone
 * field turns the get-code button on or off. A tap on it passes a phone check and, if needed, a
 * privacy-guide dialog before requestSmsCode, which moves to page 14 either after a successful
 * send or, without sending, when the same number already got a code less than 60 seconds ago.
 * Third-party taps go through the same privacy gate, then register a LoginObserver with the
 * LoginManager singleton. QQ also stores an ActivityResultHandler that onActivityResult forwards
 * to, and onDestroyView unregisters the observer.
 */
package cn.valnetia.gamemaster.ui.user;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import accel.AccelManager;
import login.LoginResult;
import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.data.AppSettings;
import cn.valnetia.gamemaster.data.LocalUserInfo;
import cn.valnetia.gamemaster.data.RememberedLogin;
import cn.valnetia.gamemaster.data.SundryConfigLoader;
import cn.valnetia.gamemaster.data.UserLoginResult;
import cn.valnetia.gamemaster.MainThreadHandler;
import cn.valnetia.gamemaster.dialog.PrivacyGuideDialog;
import cn.valnetia.gamemaster.service.AccountApi;
import cn.valnetia.gamemaster.statistic.StatisticEvents;
import cn.valnetia.gamemaster.statistic.UmengStatistic;
import cn.valnetia.gamemaster.tools.LoginNavigator;
import cn.valnetia.gamemaster.ui.ActivityWeb;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;
import cn.valnetia.gamemaster.ui.view.PhoneInputView;
import cn.valnetia.gamemaster.ui.view.WebUrls;
import cn.valnetia.gamemaster.wxapi.AppNotInstalledException;

import com.brisario.viewcommon.fastclick.CommonTextView;
import com.brisario.viewcommon.utils.ToastUtil;
import com.dalvolin.common.AppCacheDir;

import java.lang.ref.WeakReference;

public class FragmentLogin extends FragmentUserAccount {

    /**
     * Static, so the resend window is shared by every instance and outlives a recreated fragment;
     * 0 means no code is on record or the window was reset.
     */
    public static long lastSmsSendTime = 0L;

    /**
     * Paired with lastSmsSendTime: a new request is skipped only when it is for this exact full
     * number and falls inside the window.
     */
    public static String lastSmsPhone;

    private LoginManager.LoginCallback loginObserver;

    private LoginManager.ActivityResultHandler activityResultHandler;

    private CheckBox privacyCheckBox;

    /**
     * Changes only through onPrivacyChecked from the checkbox; while it is false, each login path
     * opens the privacy guide and continues from the dialog's confirm callback.
     */
    private boolean privacyAgreed = false;

    private ImageView clearPhoneButton;
    private EditText phoneEditText;

    private CommonTextView getCodeButton;

    private PhoneInputView phoneInput;

    /**
     * The int codes are what UserLoginResult.getLoginStatus is compared with, so they must match
     * the values that result carries.
     */
    public enum LoginStatus {
        UNKNOWN(0),
        REGISTER(1),
        LOGIN(2);

        int loginStatus;

        LoginStatus(int i) {
            loginStatus = i;
        }

        public int getLoginStatus(){
            return loginStatus;
        }
    }

    public interface LoginListener {
        void onLoginStart(int loginType);
        void onLoginSuccess(int loginType, LocalUserInfo userInfo, String userNickName, String vipLevel, LoginStatus status);
    }

    public interface AccountResultCallback {
        void onResult(int code, String message, String data);
    }

    /**
     * True only when the result's status equals REGISTER's code, 1; a LOGIN (2) or UNKNOWN (0)
     * result returns false.
     */
    public static boolean isRegisterStatus(@NonNull UserLoginResult userLoginResult){
        return userLoginResult.getLoginStatus() == LoginStatus.REGISTER.getLoginStatus();
    }


    /**
     * Holds the fragment only weakly, so a pending third-party login held by the LoginManager
     * singleton does not keep a closed fragment alive; callbacks still run when the fragment is
     * gone.
     */
    public static final class LoginObserver implements LoginManager.LoginCallback {

        private final WeakReference<FragmentLogin> activityRef;

        private LoginObserver(FragmentLogin activity) {
            activityRef = new WeakReference<>(activity);
        }

        /**
         * Removes itself from LoginManager first, then clears the fragment's field only if it
         * still points at this instance, so a newer observer is left alone and the next
         * registerLoginObserver builds a fresh one.
         */
        private void unregisterSelf() {
            LoginManager.instance.unregisterObserver(this);
            FragmentLogin activity = activityRef.get();
            if (activity != null) {
                if (activity.getLoginObserver() == this) {
                    activity.clearLoginObserver();
                }
            }
        }

        @Override
        public void onLoginResult(LoginResult loginResult, boolean success) {
            // If the fragment was collected or detached, the handler is built with a null
            // activity. The result goes to AccountApi.loginThirdPart only when success is false,
            // and both callbacks unregister, so one registration serves one callback.
            FragmentLogin activity = activityRef.get();
            FragmentActivity activityLocal = activity == null ? null : activity.getActivity();
            ThirdPartyLoginHandler handler = new ThirdPartyLoginHandler(activityLocal, loginResult);
            if (!success) {
                AccountApi.loginThirdPart(loginResult, handler);
            }
            unregisterSelf();
        }

        @Override
        public void onLoginFailed() {
            ToastUtil.showStringResToast(R.string.account_action_result_login_failed);
            unregisterSelf();
        }
    }

    public static final int DEFAULT_STATUS = 0;

    enum RequestState {
        NO_REQUEST, REQUEST_EXECUTED, REQUEST_SUCCEEDED,
    }

    protected RequestState requestState = RequestState.NO_REQUEST;

    @SuppressLint("NonConstantResourceId")
    private final View.OnClickListener thirdPartyClickListener = new View.OnClickListener() {

        private void onWeixinDialogConfirmed(Void aVoid) {
            loginWithWeixin();
        }

        private void onQqDialogConfirmed(Void aVoid) {
            loginWithQq();
        }

        // Ticking the checkbox sets privacyAgreed through its listener, so a user who confirmed
        // the dialog is not asked again.
        public void loginWithWeixin() {
            if (privacyCheckBox != null) {
                privacyCheckBox.setChecked(true);
            }

            Context context = UiUtils.getSafeContext(getActivity());
            UmengStatistic.sendEventByNameWithValue(context, UmengStatistic.StatisticEvent.PAGE_LOGIN_OTHERWAY_CLICK.getEventName(), "wechat");
            UmengStatistic.sendEventByNameWithValue(context, UmengStatistic.StatisticEvent.PAGE_LOGIN_MESSAGE_CLICK.getEventName(), "weixin");
            UmengStatistic.sendEventByNameWithValue(context, UmengStatistic.StatisticEvent.ACCOUNT_LOGIN_THIRDPARTY_CLICK.getEventName(), "weichat");
            AppSettings.getInstance().setLoginWay("thirdparty");
            // When WeChat is missing, it reports "no" and returns before an observer is registered
            // or a login starts, so nothing is left waiting.
            if (!UiUtils.isPlatformInstalled(context, UiUtils.SocialPlatform.WEIXIN)) {
                StatisticEvents.reportLoginSuccess(context, "wechat", "no", null);
                return;
            }
            // The observer must be in place before loginWeixin starts, since the result comes back
            // through LoginManager's callbacks.
            ensureObserverRegistered(FragmentLogin.this);
            try {
                LoginManager.instance.loginWeixin(context, false);
                UmengStatistic.sendEventWithFormattedValue(context, UmengStatistic.StatisticEvent.PAGE_LOGIN_IN.getEventName(), "login_method", "wechat");
            } catch (AppNotInstalledException e) {
                //不应该发生，因为已经检查过微信是否安装
                ToastUtil.showToast(e.getMessage());
            }
        }

        public void loginWithQq() {
            if (privacyCheckBox != null) {
                privacyCheckBox.setChecked(true);
            }

            Context context = UiUtils.getSafeContext(getActivity());
            UmengStatistic.sendEventByNameWithValue(context, UmengStatistic.StatisticEvent.PAGE_LOGIN_OTHERWAY_CLICK.getEventName(), "qq");
            UmengStatistic.sendEventByNameWithValue(context, UmengStatistic.StatisticEvent.PAGE_LOGIN_MESSAGE_CLICK.getEventName(), "QQ");
            UmengStatistic.sendEventByNameWithValue(context, UmengStatistic.StatisticEvent.ACCOUNT_LOGIN_THIRDPARTY_CLICK.getEventName(), "qq");
            AppSettings.getInstance().setLoginWay("thirdparty");
            if (!UiUtils.isPlatformInstalled(context, UiUtils.SocialPlatform.QQ)) {
                StatisticEvents.reportLoginSuccess(context, "qq", "no", null);
                return;
            }

            ensureObserverRegistered(FragmentLogin.this);
            // Unlike WeChat, QQ returns an ActivityResultHandler; storing it lets onActivityResult
            // pass the QQ result on.
            setActivityResultHandler(FragmentLogin.this, LoginManager.instance.loginQq(getActivity(), false));
            UmengStatistic.sendEventWithFormattedValue(context, UmengStatistic.StatisticEvent.PAGE_LOGIN_IN.getEventName(), "login_method", "qq");
        }

        @SuppressLint("NonConstantResourceId")
        @Override
        public void onClick(View view) {
            // Both buttons share this listener and the view id picks the platform; any other id
            // falls through and does nothing.
            switch (view.getId()) {
                case R.id.button_login_weixin: {
                    if (!privacyAgreed) {
                        PrivacyGuideDialog.showPrivacyGuide(getActivity(), aVoid -> onWeixinDialogConfirmed(aVoid));
                    } else {
                        loginWithWeixin();
                    }
                    break;
                }
                case R.id.button_login_qq:
                    if (!privacyAgreed) {
                        PrivacyGuideDialog.showPrivacyGuide(getActivity(), aVoid -> onQqDialogConfirmed(aVoid));
                    } else {
                        loginWithQq();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    TextWatcher phoneTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // The clear button shows as soon as one character is entered and hides again when the
            // field is empty.
            clearPhoneButton.setVisibility(editable.length() >= 1 ? View.VISIBLE : View.GONE);
            boolean isComplete = phoneInput.isPhoneInputComplete();
            updateGetCodeState(isComplete);
        }
    };

    /**
     * The click listener is attached only for a complete number and removed otherwise, so an
     * incomplete number leaves the button inert; each complete edit attaches a new listener.
     */
    private void updateGetCodeState(boolean isComplete) {
        if (isComplete) {
            getCodeButton.setBackgroundResource(R.drawable.selector_00d176_void_25);
            getCodeButton.setOnClickListener(createGetCodeClickListener());
            getCodeButton.setTextColor(getResources().getColor(R.color.color_FFFFFF));
        } else {
            getCodeButton.setBackgroundResource(R.drawable.shape_0a6249_void_25);
            getCodeButton.setTextColor(getResources().getColor(R.color.color_4DFFFFFF));
            getCodeButton.setOnClickListener(null);
        }
    }

    private View.OnClickListener createGetCodeClickListener() {
        return view -> {
            // A new RememberedLogin is made on each tap and saved only after a code is sent.
            final RememberedLogin rememberedLogin = new RememberedLogin();
            UmengStatistic.sendEventByNameWithValue(UiUtils.getSafeContext(getContext()),
                    UmengStatistic.StatisticEvent.PAGE_LOGIN_OTHERWAY_CLICK.getEventName(), "getcode");
            // An invalid phone stops here, before the privacy check, so the dialog never opens for
            // a bad number.
            if (!phoneInput.isPhoneValid()) {
                return;
            }

            if (!privacyAgreed) {
                PrivacyGuideDialog.showPrivacyGuide(getActivity(), aVoid -> onSmsDialogConfirmed(rememberedLogin, aVoid));
                return;
            }

            requestSmsCode(rememberedLogin);
        };
    }

    private void requestSmsCode(@NonNull RememberedLogin rememberedLogin) {
        if (phoneInput == null) {
            return;
        }
        if (privacyCheckBox != null) {
            privacyCheckBox.setChecked(true);
        }
        String phone = phoneInput.getFullPhoneNumber();
        // Starts at 60 so that "no previous send" falls outside the window.
        long duration = 60L;
        // Elapsed whole seconds since the last send, counted only if the clock has not moved back;
        // e.g. a send 25,000 ms ago gives 25.
        if (lastSmsSendTime != 0L && System.currentTimeMillis() >= lastSmsSendTime) {
            duration = (System.currentTimeMillis() - lastSmsSendTime) / 1000;
        }
        //60秒内同一号码不重复发送验证码
        if (TextUtils.equals(phone, lastSmsPhone) && duration < 60l) {
            phoneEditText.clearFocus();
            switchPage(14, true);
            return;
        } else {
            // Clears the stamp before the new request, so if this send fails, the next tap is not
            // held by the window.
            lastSmsSendTime = 0L;
        }
        // The callback keeps the number from this moment, so a later edit to the field does not
        // change what is recorded.
        requestVerifyCode(getActivity(), phone, "SMS_login", success -> onSmsSent(phone, rememberedLogin, success));
    }

    private void onSmsDialogConfirmed(RememberedLogin rememberedLogin, Void aVoid) {
        requestSmsCode(rememberedLogin);
    }

    @Override
    int getActionCode() {
        return 2;
    }

    @Override
    public CharSequence getTitle() {
        return "";
    }

    protected LoginManager.LoginCallback getLoginObserver() {
        return loginObserver;
    }

    protected void clearLoginObserver() {
        this.loginObserver = null;
    }

    /**
     * Only success records time and number and saves the RememberedLogin; a failure leaves
     * lastSmsSendTime at 0, so a retry sends at once.
     */
    private void onSmsSent(String phone, RememberedLogin rememberedLogin, boolean success) {
        if (success) {
            phoneEditText.clearFocus();
            switchPage(14, true);
            lastSmsSendTime = System.currentTimeMillis();
            lastSmsPhone = phone;
            rememberedLogin.save();
        }
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    private void fillSavedPhone() {
        RememberedLogin rememberedLogin = new RememberedLogin();
        String phone = rememberedLogin.getMessagePhone();
        if (phone != null) {
            phoneInput.setPhoneNumber(phone, false);
            //光标放在号码末尾
            String[] split = phone.split("-");
            int position;
            if(split.length > 1){
                position = split[1].length();
            }else{
                position = phone.length();
            }

            phoneEditText.setSelection(position);
        }
    }

    private void onPrivacyChecked(CompoundButton compoundButton, boolean isChecked) {
        privacyAgreed = isChecked;
    }

    /**
     * Without a live activity, nothing here is set up and privacyCheckBox stays null.
     * privacyAgreed then stays false, so every login shows the privacy guide.
     */
    private void setupPrivacyStatement(final Activity context, View rootView) {

        // Returns before privacyCheckBox is set, so it stays null; the null checks in the login
        // paths cover this.
        if(UiUtils.isActivityGone(context)){
            return;
        }

        Context appContext = AppMain.getContext();
        privacyCheckBox = (CheckBox) rootView.findViewById(R.id.privacy_checkbox);
        privacyCheckBox.setOnCheckedChangeListener((compoundButton, isChecked) -> onPrivacyChecked(compoundButton, isChecked));
        TextView textView = (TextView) rootView.findViewById(R.id.text_privacy_statement);
        String privacyStatement = UiUtils.getStringById(appContext, R.string.privacy_statement_privacy_message);
        String serviceAgreementStatement = UiUtils.getStringById(appContext, R.string.privacy_statement_service_message);
        // Both pieces must occur in the formatted text for the span bounds below to hold.
        String statement = String.format(UiUtils.getStringById(appContext, R.string.login_accept_text), serviceAgreementStatement, privacyStatement);
        SpannableString spannableString = new SpannableString(statement);
        int color = UiUtils.getColorById(R.color.color_00D176);
        // statementEndIndex is where the last copy of privacyStatement begins and
        // statementStartIndex is where it ends, so the pair bounds the privacy link.
        final int statementEndIndex = statement.lastIndexOf(privacyStatement);
        final int statementStartIndex = statementEndIndex + privacyStatement.length();
        final int serviceStartIndex = statement.indexOf(serviceAgreementStatement);
        final int serviceEndIndex = serviceStartIndex + serviceAgreementStatement.length();
        // The color spans and the clickable spans cover the same ranges; updateDrawState also sets
        // the color and adds an underline.
        spannableString.setSpan(new ForegroundColorSpan(color), statementEndIndex, statementStartIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(color), serviceStartIndex, serviceEndIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                UmengStatistic.sendEventByName(AppMain.getContext(), UmengStatistic.StatisticEvent.PRIVACYREMINDER_PROMPT_PRIVACY_CLICK.getEventName());
                UmengStatistic.sendEventByNameWithValue(AppMain.getContext(), UmengStatistic.StatisticEvent.AGREEMENT_POPUP.getEventName(), "privacy_agreement");
                // Opens the privacy page with the activity passed in, while the text comes from
                // the application context.
                ActivityWeb.startWebPage(context, WebUrls.getPrivacyAgreementUrl(appContext), R.string.activity_label_privacy_agreement, false);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(color);
                ds.setUnderlineText(true);
            }
        }, statementEndIndex, statementStartIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                UmengStatistic.sendEventByName(appContext, UmengStatistic.StatisticEvent.PRIVACYREMINDER_PROMPT_SERVICE_CLICK.getEventName());
                UmengStatistic.sendEventByNameWithValue(appContext, UmengStatistic.StatisticEvent.AGREEMENT_POPUP.getEventName(), "service_agreement");
                ActivityWeb.startWebPage(context, WebUrls.getServiceAgreementUrl(appContext), R.string.activity_label_service_agreement, false);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(color);
                ds.setUnderlineText(true);
            }
        }, serviceStartIndex, serviceEndIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        textView.setText(spannableString);
        // Without LinkMovementMethod, the TextView does not pass taps to the ClickableSpans.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void setupThirdPartyLogin(View rootView) {
        // With third-party login off, the whole container is hidden and the buttons get no
        // listener.
        if (!AccelManager.getInstance().isThirdPartyLoginEnabled()) {
            View loginContainerView = rootView.findViewById(R.id.third_part_login_container);
            UiUtils.setViewVisibility(loginContainerView, View.GONE);
        } else {
            rootView.findViewById(R.id.button_login_weixin).setOnClickListener(thirdPartyClickListener);
            rootView.findViewById(R.id.button_login_qq).setOnClickListener(thirdPartyClickListener);
        }

    }

    private void setupTitleColor(View rootView) {
        TextView title = rootView.findViewById(R.id.tv_fragment_login_title);
        String uuid = AppCacheDir.getInstance().getUuid();
        // The title is green when AppCacheDir has a uuid and white when it returns null.
        title.setTextColor(uuid != null ?
                ContextCompat.getColor(UiUtils.getSafeContext(getContext()), R.color.color_00D176) :
                ContextCompat.getColor(UiUtils.getSafeContext(getContext()), R.color.white));

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only QQ login sets a handler; until then, results are dropped.
        if (activityResultHandler != null) {
            activityResultHandler.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        UmengStatistic.sendEventWithFormattedValue(UiUtils.getSafeContext(getContext()), UmengStatistic.StatisticEvent.PAGE_LOGIN_IN.getEventName(), "login_method", "message");
        // The phone field must be built and the watcher attached before fillSavedPhone, so any
        // saved number it puts in passes through afterTextChanged and sets the button state.
        View rootView = inflater.inflate(R.layout.fragment_user_login, container, false);
        setupTitleColor(rootView);
        phoneInput = new PhoneInputView(rootView.findViewById(R.id.phone_and_countrycode));
        clearPhoneButton = phoneInput.getClearButton();
        phoneEditText = phoneInput.getPhoneNumberEdit();
        phoneEditText.addTextChangedListener(phoneTextWatcher);
        TextView textView = (TextView) rootView.findViewById(R.id.login_subhead);
        textView.setText(SundryConfigLoader.getSundryConfig().getTrialDescLoginPage());
        String title = UiUtils.getStringById(getActivity(), R.string.fragment_login_get_verify_code_button_text);
        setupConfirmButton(rootView, title);
        getCodeButton = rootView.findViewById(R.id.text_button);
        //初始化状态为不支持
        getCodeButton.setBackgroundResource(R.drawable.shape_0a6249_void_25);
        getCodeButton.setTextColor(getResources().getColor(R.color.color_4DFFFFFF));

        setupThirdPartyLogin(rootView);
        setupPrivacyStatement(getActivity(), rootView);
        fillSavedPhone();
        //埋点统计
        UmengStatistic.sendEventByName(UiUtils.getSafeContext(getContext()), UmengStatistic.StatisticEvent.PAGE_LOGIN_OTHERWAY_IN.getEventName());
        String pendingAccount = LoginNavigator.getPendingAccount();
        if (!TextUtils.isEmpty(pendingAccount)) {
            UmengStatistic.sendEventByNameWithValue(UiUtils.getSafeContext(getContext()), UmengStatistic.StatisticEvent.PAGE_LOGIN_OTHERWAY_FROM.getEventName(), pendingAccount);
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Nulling the field lets a later view register a new observer, since registerLoginObserver
        // only makes one while the field is null.
        LoginManager.instance.unregisterObserver(this.loginObserver);
        this.loginObserver = null;
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs a DelayedCheckTask on the phone field 500 ms after each resume.
        MainThreadHandler.getInstance().postDelayed(new DelayedCheckTask(AppMain.getContext(), phoneEditText), 500L);
    }

    private void registerLoginObserver() {
        // Registers at most once; repeated taps reuse the observer until it unregisters itself or
        // the view is destroyed.
        if (this.loginObserver == null) {
            this.loginObserver = new LoginObserver(this);
            LoginManager.instance.registerObserver(this.loginObserver);
        }
    }

    private static void setActivityResultHandler(FragmentLogin activity, LoginManager.ActivityResultHandler handler) {
        activity.activityResultHandler = handler;
    }

    private static void ensureObserverRegistered(FragmentLogin self) {
        self.registerLoginObserver();
    }
}
