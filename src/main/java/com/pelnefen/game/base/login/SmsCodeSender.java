/*
 * Requests an SMS verification code for a phone number and reports the outcome through a
 * caller-supplied callback. It first checks the phone format locally. It then serializes a request
 * holding the stored user token, the phone and an sms type value into JSON, and posts it with
 * RxVolley through a decoding callback that shows a non-cancelable loading message.
 */
package com.pelnefen.game.base.login;

import android.content.Context;

import com.google.gson.Gson;
import com.kymjs.rxvolley.RxVolley;
import com.pelnefen.game.base.bean.SmsSendRequestBean;
import com.pelnefen.game.base.bean.SmsSendResultBean;
import com.pelnefen.game.base.http.HttpCallbackDecode;
import com.pelnefen.game.base.http.HttpParamsBuild;
import com.pelnefen.game.base.http.SdkApi;
import com.pelnefen.game.base.util.MResource;
import com.pelnefen.game.base.util.PhoneValidator;
import com.pelnefen.game.base.util.ToastUtil;

public class SmsCodeSender {

    public static void sendSmsCode(Context context, String phone, SendCodeCallback callback) {
        // An invalid phone stops here with a toast and no request, so the caller's callback gets
        // neither onSendSuccess nor onSendFailure.
        if (!PhoneValidator.isValidPhone(phone)) {
            ToastUtil.show(context, "请输入正确的手机号");
            return;
        }

        SmsSendRequestBean requestBean = new SmsSendRequestBean();
        requestBean.setUser_token(com.pelnefen.game.base.login.LoginManager.getUserToken(context));
        requestBean.setMobile(phone);
        requestBean.setSmstype("2");
        String tojson = new Gson().toJson(requestBean);

        HttpParamsBuild paramsBuild = new HttpParamsBuild(tojson);
        // The decoder takes the authkey of the same HttpParamsBuild whose params are posted below,
        // so both come from one builder instance.
        HttpCallbackDecode<SmsSendResultBean> callback2 = new HttpCallbackDecode(context, paramsBuild.getAuthkey()) {
            @Override
            public void onDataSuccess(Object t) {
                onSmsSendSuccess((SmsSendResultBean) t);
            }

            public void onSmsSendSuccess(SmsSendResultBean data) {
                // A null decoded result is dropped silently: the caller then gets no success and
                // no failure call.
                if (data != null && callback != null) {
                    callback.onSendSuccess();
                }
            }

            @Override
            public void onFailure(String errorNo, String strMsg) {
                if (callback != null) {
                    callback.onSendFailure(errorNo, strMsg);
                }
            }
        };
        callback2.setShowTs(true);
        callback2.setLoadingCancel(false);
        callback2.setShowLoading(true);
        callback2.setLoadMsg(context.getResources().getString(MResource.getIdByName(context, "R.string.loading")));

        RxVolley.post(SdkApi.getSendCode(), paramsBuild.getHttpParams(), callback2);
    }

    /**
     * Callers are told the outcome here, but neither method fires when validation fails or the
     * decoded data is null.
     */
    public interface SendCodeCallback {
        void onSendSuccess();
        void onSendFailure(String errorNo, String message);
    }
}
