/*
 * Implements a phone-plus-SMS-code login form. It inflates a given layout or a default one and
 * prefills the phone field with the stored username. Clicks either validate the phone and send a
 * code through SmsCodeSender, or validate phone and code and log in through
 * LoginHelper.loginBySmsCode. A successful send starts a 120-second countdown whose remaining
 * seconds live in the send button's tag and tick once per second through a Handler. Detaching
 * cancels the ticks and reattaching resumes from the tag. Login success shows either a default
 * toast or the text set by setLoginMessage, then finishes the activity.
 */
package com.pelnefen.game.base.login.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.pelnefen.game.base.bean.LoginResultBean;
import com.pelnefen.game.base.bean.UserInfo;
import com.pelnefen.game.base.db.user.UserInfoStore;
import com.pelnefen.game.base.login.LoginHelper;
import com.pelnefen.game.base.login.SmsCodeSender;
import com.pelnefen.game.base.util.MResource;
import com.pelnefen.game.base.util.PhoneValidator;
import com.pelnefen.game.base.util.ToastUtil;

public class MgcLoginView extends FrameLayout implements View.OnClickListener {


    private static final String TAG = "MgcLoginView";
    private Activity activity;
    Handler handler = new Handler();
    private EditText codeInput;
    private Button sendCodeButton;
    private EditText phoneInput;
    private View submitView;
    private LoginHelper.LoginCallback loginCallback;
    /**
     * Optional success text: when null or empty, the default success toast is shown instead.
     */
    private String loginMessage;

    public MgcLoginView(Context context) {
        super(context);
        setupUI(0);
    }

    public MgcLoginView(Context context, int layoutResId) {
        super(context);
        setupUI(layoutResId);
    }

    public MgcLoginView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupUI(0);
    }

    public MgcLoginView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupUI(0);
    }

    /**
     * The tag is written first so that both the next tick and onAttachedToWindow read the current
     * remaining seconds. Example: startCountdown(120) shows "120秒" and posts a tick that reads 120
     * and calls startCountdown(119), and so on until 0 restores the text and clickability.
     */
    private void startCountdown(int seconds) {
        sendCodeButton.setTag(seconds);
        
        if (seconds <= 0) {
            // 重置按钮状态
            sendCodeButton.setText("获取验证码");
            sendCodeButton.setClickable(true);
            return;
        }
        
        // 禁用按钮
        sendCodeButton.setClickable(false);
        sendCodeButton.setText(seconds + "秒");
        
        // 设置下一次回调
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The tick reads the tag instead of a captured value, so it always continues from
                // whatever the last call stored.
                int remainingSeconds = (int) sendCodeButton.getTag();
                startCountdown(remainingSeconds - 1);
            }
        }, 1000);
    }

    private void setupUI(int layoutResId) {
        // The context must be an Activity; it is cast here and later used for toasts and finish().
        activity = (Activity) getContext();

        int finalLayoutId = layoutResId;
        // A zero id selects the default merge layout; the constructors without a layout id always
        // pass 0.
        if (layoutResId == 0) {
            finalLayoutId = MResource.getIdByName(getContext(),
                    "layout", "mgc_sdk_include_login_merge");
        }

        LayoutInflater.from(getContext()).inflate(finalLayoutId, this);

        phoneInput = (EditText) findViewById(MResource.getIdByName(getContext(),
                "R.id.mgc_sdk_et_loginAccount"));
        codeInput = (EditText) findViewById(MResource.getIdByName(getContext(),
                "R.id.mgc_sdk_et_sms_code"));
        submitView = findViewById(MResource.getIdByName(getContext(),
                "R.id.mgc_sdk_btn_loginSubmit"));
        sendCodeButton = (Button) findViewById(MResource.getIdByName(getContext(),
                "R.id.mgc_sdk_btn_send_sms_code"));

        submitView.setOnClickListener(this);
        sendCodeButton.setOnClickListener(this);

        // Only the stored username is prefilled into the phone field; the rest of the saved
        // account is not used here.
        UserInfo userInfo = UserInfoStore.getInstance(activity).getUserInfo();
        if (userInfo != null) {
            phoneInput.setText(userInfo.username);
        }

        loginCallback = new LoginHelper.LoginCallback() {
            @Override
            public void onLoginSuccess(LoginResultBean loginResultBean) {
                // 登录成功
                if (TextUtils.isEmpty(loginMessage)) {
                    ToastUtil.show(activity.getApplicationContext(), "登录成功");
                } else {
                    ToastUtil.show(activity.getApplicationContext(), loginMessage);
                }
                activity.finish();
            }

            @Override
            public void onLoginFailure(String errorNo, String strMsg) {
                String displayMsg = strMsg;
                // Only null falls back to the default text; an empty message is shown as it is.
                if (strMsg == null) {
                    displayMsg = "登录失败";
                }
                ToastUtil.show(activity.getApplicationContext(), displayMsg);
            }
        };
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (getChildCount() > 0) {
            View childAt = getChildAt(0);
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) childAt.getLayoutParams();
            float leftPadding = getResources().getDimension(
                    MResource.getIdByName(activity, "R.dimen.mgc_sdk_activity_horizontal_margin"));
            layoutParams.leftMargin = (int) leftPadding;
            layoutParams.rightMargin = layoutParams.leftMargin;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == submitView.getId()) {
            String phone = phoneInput.getText().toString().trim();
            String code = codeInput.getText().toString().trim();
            
            // The phone is checked before the code, so an invalid phone is reported even when the
            // code is empty too.
            if (!PhoneValidator.isValidPhone(phone)) {
                ToastUtil.show(activity, "请输入正确的手机号");
                return;
            }
            if (TextUtils.isEmpty(code)) {
                ToastUtil.show(activity, "验证码不能为空");
                return;
            }
            
            LoginHelper.loginBySmsCode(activity, phone, code, loginCallback);
            
        } else if (v.getId() == sendCodeButton.getId()) {
            String phone = phoneInput.getText().toString().trim();
            
            if (!PhoneValidator.isValidPhone(phone)) {
                ToastUtil.show(activity, "请输入正确的手机号");
                return;
            }
            
            // 发送验证码
            SmsCodeSender.sendSmsCode(activity, phone, new SmsCodeSender.SendCodeCallback() {
                @Override
                public void onSendSuccess() {
                    // 开始倒计时
                    startCountdown(120); // 120秒倒计时
                }

                @Override
                public void onSendFailure(String errorNo, String message) {
                    // The errorNo and message from the server are ignored; only fixed text is
                    // shown.
                    ToastUtil.show(activity, "发送失败");
                }
            });
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A positive Integer tag means a countdown was cut off by detaching. Example: detached at
        // 57, the button shows "57秒" again on attach and keeps ticking down.
        Object tag = sendCodeButton.getTag();
        if (tag instanceof Integer && (Integer) tag > 0) {
            startCountdown((Integer) tag);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Clearing all callbacks stops the ticks; the tag keeps the remaining seconds for
        // onAttachedToWindow to resume.
        handler.removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();
    }

    /**
     * The callback reads this field only when login succeeds, so setting it any time before then
     * takes effect.
     */
    public void setLoginMessage(String loginMessage) {
        this.loginMessage = loginMessage;
    }
}
