/*
 * Logs in with a phone number and a password, keeping the number, and the password if the user
 * opts in, in a RememberedLogin. onCreateView builds the input, fills saved values and wires one
 * click handler for the login and forgot-password buttons. A login tap checks the fields, updates
 * and saves the remembered data, reports an event and starts AccountApi.createSession with a
 * PasswordLoginCallback.
 */
package cn.valnetia.gamemaster.ui.user;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.annotation.Nullable;

import accel.AccelManager;
import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.data.AppSettings;
import cn.valnetia.gamemaster.data.RememberedLogin;
import cn.valnetia.gamemaster.service.AccountApi;
import cn.valnetia.gamemaster.statistic.UmengStatistic;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;
import cn.valnetia.gamemaster.ui.view.PhoneLoginView;

public class FragmentPasswordLogin extends FragmentUserAccount {
    private RememberedLogin rememberedLogin;

    private PhoneLoginView phoneLoginView;

    @SuppressLint("NonConstantResourceId")
    private final View.OnClickListener clickListener = view ->
            FragmentPasswordLogin.this.onClick(view);

    /**
     * Stops quietly on a bad phone or password; PhoneLoginView decides what counts as valid.
     */
    private void submitLogin() {
        if (!phoneLoginView.isPhoneValid()) {
            return;
        }
        if (!phoneLoginView.isPasswordValid()) {
            return;
        }
        String statisticsTag;
        // The password goes into RememberedLogin only while "remember" is on, and the tag tells
        // the event which case was used.
        if (rememberedLogin.isRemember()) {
            rememberedLogin.setPassword(phoneLoginView.getPassword());
            statisticsTag = "yes";
        } else {
            statisticsTag = "no";
        }
        String phoneNumber = phoneLoginView.getFullPhoneNumber();
        int loginType = getActionCode();
        // The country code is taken from the full number, such as a "86-..." form, for the event.
        reportAccountEvent(AppMain.getContext(), loginType, "login_password", statisticsTag,
                PhoneLoginView.extractCountryCode(phoneNumber));
        // The phone is saved whatever the remember flag says, so fillSavedCredentials can fill it
        // next time.
        rememberedLogin.setPhone(phoneLoginView.getFullPhoneNumber());
        rememberedLogin.save();
        // The verify-code field is hidden in this screen but its value is still sent; loginType 13
        // is passed so the callback knows which action ran.
        AccountApi.createSession(phoneNumber, phoneLoginView.getPassword(),
                phoneLoginView.getVerifyCode(), null, null,
                new PasswordLoginCallback(getActivity(), loginType, phoneNumber));
        onLoginRequested();
    }

    @SuppressLint("NonConstantResourceId")
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.text_button:
                UmengStatistic.sendEvent(AppMain.getContext(), UmengStatistic.StatisticEvent.PAGE_LOGIN_PASSWORD_CLICK, "login");
                //设置选中的登录方式
                AppSettings.getInstance().setLoginWay("password");
                submitLogin();
                break;
            case R.id.text_forget_password:
                UmengStatistic.sendEvent(AppMain.getContext(), UmengStatistic.StatisticEvent.ACCOUNT_LOGIN_FORGETPASSWORD_CLICK);
                UmengStatistic.sendEvent(AppMain.getContext(), UmengStatistic.StatisticEvent.PAGE_LOGIN_PASSWORD_CLICK, "forget");
                // Page 3 is the screen switched to for a forgotten password.
                switchPage(3, true);
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_password_login, container, false);

        phoneLoginView = new PhoneLoginView(view.findViewById(R.id.phone_and_password), countryCodeCallback);
        // Password starts masked, with a visibility toggle, and the verify-code row is hidden.
        phoneLoginView.setPasswordVisible(false);
        phoneLoginView.setPasswordToggleVisibility(View.VISIBLE);
        phoneLoginView.setVerifyCodeVisibility(View.GONE);

        rememberedLogin = new RememberedLogin();
        fillSavedCredentials();

        View forgetPasswordView = view.findViewById(R.id.text_forget_password);
        forgetPasswordView.setOnClickListener(clickListener);
        String titleName = UiUtils.getStringById(getActivity(), R.string.account_action_title_login);
        setupConfirmButton(view, titleName);
        View confirmButton = view.findViewById(R.id.text_button);
        confirmButton.setOnClickListener(clickListener);

        CheckBox checkbox = view.findViewById(R.id.checkbox_remember_password);
        // The checkbox is hidden when the feature is off, but the saved flag still drives
        // submitLogin.
        checkbox.setVisibility(!AccelManager.getInstance().isRememberPasswordEnabled() ? View.GONE : View.VISIBLE);
        checkbox.setChecked(rememberedLogin.isRemember());

        // The listener is attached after setChecked, so the initial state does not call
        // onRememberChanged.
        checkbox.setOnCheckedChangeListener(this::onRememberChanged);

        return view;
    }

    private void onRememberChanged(CompoundButton compoundButton, boolean checked) {
        rememberedLogin.setRemember(checked);
    }

    /**
     * A saved password is filled in only when the remember flag is set; the phone is filled in
     * when it is not empty.
     */
    private void fillSavedCredentials() {
        if (rememberedLogin.isRemember()) {
            phoneLoginView.setPassword(rememberedLogin.getPassword());
        }
        String phone = rememberedLogin.getPhone();
        if (!TextUtils.isEmpty(phone)) {
            phoneLoginView.setPhoneNumber(phone);
        }
    }

    @Override
    public CharSequence getTitle() {
        return UiUtils.getStringById(getActivity(), R.string.account_action_title_login);
    }

    @Override
    int getActionCode() {
        // 13 is also passed as loginType to the event report and to PasswordLoginCallback in
        // submitLogin.
        return 13;
    }
}
