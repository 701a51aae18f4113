/*
 * Builds a dialog in code with a phone field, a code field and a send-code button, shows it, and
 * wires the sign-in button to LoginHelper.loginBySmsCode. Sending a code first checks the number
 * with PhoneValidator and reports a failure only by a toast. A successful sign-in dismisses the
 * dialog and passes the record to the MgcLoginListener. A failed one leaves the dialog open for
 * another try and passes a LoginErrorMsg.
 */
package com.pelnefen.game.base.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.pelnefen.game.base.bean.LoginErrorMsg;
import com.pelnefen.game.base.bean.LoginResultBean;
import com.pelnefen.game.base.util.PhoneValidator;
import com.pelnefen.game.base.util.ToastUtil;

/**
 * The mini-game sign-in dialog a game page asks for: mobile number, "get code" (texted by the
 * server) and sign in; the result goes to the listener.
 */
public class LoginDialog {

    public Dialog show(final Activity activity, final MgcLoginListener listener) {
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        final EditText phoneInput = new EditText(activity);
        phoneInput.setHint("手机号");
        phoneInput.setInputType(InputType.TYPE_CLASS_PHONE);
        final EditText codeInput = new EditText(activity);
        codeInput.setHint("验证码");
        codeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        Button sendCode = new Button(activity);
        sendCode.setText("获取验证码");
        content.addView(phoneInput);
        content.addView(codeInput);
        content.addView(sendCode);
        sendCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed so that spaces around a pasted number do not make PhoneValidator reject
                // it.
                String phone = phoneInput.getText().toString().trim();
                if (PhoneValidator.isValidPhone(phone)) {
                    SmsCodeSender.sendSmsCode(activity, phone, new SmsCodeSender.SendCodeCallback() {
                        // Nothing is shown on success; the user just waits for the text message.
                        @Override
                        public void onSendSuccess() {
                        }

                        @Override
                        public void onSendFailure(String errorNo, String message) {
                            ToastUtil.show(activity, "发送失败");
                        }
                    });
                } else {
                    ToastUtil.show(activity, "请输入正确的手机号");
                }
            }
        });
        // The sign-in button gets a null listener here and its real one only after show(). Before
        // show() getButton returns null, and AlertDialog's own button handling would close the
        // dialog on every click, even when the sign-in fails.
        final AlertDialog dialog = new AlertDialog.Builder(activity).setTitle("登录").setView(content)
                .setPositiveButton("登录", null).setNegativeButton("取消", null).create();
        dialog.show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The number and code are not checked here, so an empty or invalid value is left
                // for the server to reject through onLoginFailure.
                LoginHelper.loginBySmsCode(activity, phoneInput.getText().toString().trim(), codeInput.getText().toString().trim(),
                        new LoginHelper.LoginCallback() {
                            @Override
                            public void onLoginSuccess(LoginResultBean loginResultBean) {
                                dialog.dismiss();
                                listener.loginSuccess(loginResultBean);
                            }

                            @Override
                            public void onLoginFailure(String errorNo, String strMsg) {
                                listener.loginError(new LoginErrorMsg(errorNo, strMsg));
                            }
                        });
            }
        });
        // Returned so the caller can dismiss it; the cancel button only closes the dialog and
        // calls no listener method.
        return dialog;
    }
}
