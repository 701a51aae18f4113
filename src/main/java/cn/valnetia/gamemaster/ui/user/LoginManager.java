/*
 * Starts third-party authorization for each platform and hands the outcome to the registered
 * LoginCallback observers. A success goes through handleLoginResult together with the bind flag,
 * while an error or a cancel goes through notifyLoginFailed. The WeChat result arrives later
 * through LoginTask, so loginWeixin keeps the bind flag in bindPending for LoginTask to read back.
 * The QQ result arrives in the calling activity's onActivityResult, which must be forwarded to the
 * handler that loginQq returns so it reaches QqLoginListener.
 */
package cn.valnetia.gamemaster.ui.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.social.SocialAppConfig;
import cn.valnetia.gamemaster.wxapi.AppNotInstalledException;
import cn.valnetia.gamemaster.wxapi.WxApiFactory;

import com.brisario.viewcommon.utils.ToastUtil;
import com.dalvolin.common.ObserverSupport;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

import java.util.List;

import login.LoginPlatform;
import login.LoginResult;

/**
 * 第三方账号登录（微信、QQ、微博、华为）：启动各平台的授权，把授权结果（{@link LoginResult}）交给登记的观察者，
 * 由观察者去登录（或绑定）自己的账号。
 */
public class LoginManager {

    public static final LoginManager instance = new LoginManager();

    private static final String WEIXIN_SCOPE = "snsapi_userinfo";

    private static final String QQ_SCOPE = "all";

    private final ObserverSupport<LoginCallback> observers = new ObserverSupport<>();

    /**
     * 当前授权是否用于绑定（而不是登录）；微信的授权结果异步回到 WXEntryActivity，在此记下
     */
    private boolean bindPending;

    private LoginManager() {
    }

    public void registerObserver(@Nullable LoginCallback observer) {
        if (observer != null) {
            observers.registerObserver(observer);
        }
    }

    public void unregisterObserver(@Nullable LoginCallback observer) {
        if (observer != null) {
            observers.unregisterObserver(observer);
        }
    }

    /**
     * 微信授权；结果经 WXEntryActivity 回到 {@link LoginTask}
     *
     * @throws AppNotInstalledException 没有安装微信
     */
    public void loginWeixin(Context context, boolean isBind) throws AppNotInstalledException {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = WEIXIN_SCOPE;
        req.state = String.valueOf(System.currentTimeMillis());
        // Stored before sending, because the WeChat result comes back later in
        // LoginTask.onPostExecute, which reads this flag; a second loginWeixin call before that
        // result replaces it.
        bindPending = isBind;
        WxApiFactory.createWxApi(context).sendReq(req);
    }

    /**
     * QQ 授权；QQ 的结果回到发起的 activity 的 onActivityResult，须转给返回的 handler
     */
    public ActivityResultHandler loginQq(Activity activity, boolean isBind) {
        // The same listener instance goes to login and to the returned handler, so the result
        // forwarded from onActivityResult reaches the listener that carries this call's isBind.
        final IUiListener listener = new QqLoginListener(isBind);
        Tencent.createInstance(SocialAppConfig.getQqAppId(), activity).login(activity, QQ_SCOPE, listener);
        // The caller must pass its activity's onActivityResult arguments to this handler, which
        // gives them to the SDK together with the listener above.
        return (requestCode, resultCode, data) -> Tencent.onActivityResultData(requestCode, resultCode, data, listener);
    }

    /**
     * 微博授权：本机没有微博，授权无法开始
     */
    public void loginWeibo() {
        notifyLoginFailed();
    }

    /**
     * 华为账号授权（先静默登录，失败时打开华为的登录页）
     */
    public void loginHuawei(Activity activity, boolean isBind) {
        HuaweiAccountAuthenticator.getInstance().silentSignIn(activity);
    }

    /**
     * 华为登录页的“华为账号登录”
     */
    public void startLogin(Activity activity) {
        loginHuawei(activity, false);
    }

    /**
     * 授权成功：交给观察者登录（或绑定）
     *
     * @param isBind 为 true 时结果用于绑定（为 false 时才可用它登录）
     */
    public void handleLoginResult(@NonNull LoginResult loginResult, boolean isBind) {
        // Every registered observer gets the same LoginResult and flag, in the order observers()
        // returns them.
        for (LoginCallback observer : observers()) {
            observer.onLoginResult(loginResult, isBind);
        }
    }

    void notifyLoginFailed() {
        for (LoginCallback observer : observers()) {
            observer.onLoginFailed();
        }
    }

    @NonNull
    private List<LoginCallback> observers() {
        // A null list becomes an empty one, so callers loop without a null check; with no
        // observers the result or failure is simply dropped.
        List<LoginCallback> list = observers.cloneAllObservers();
        return list != null ? list : new java.util.ArrayList<LoginCallback>();
    }

    /**
     * 第三方登录结果的观察者
     */
    public interface LoginCallback {

        /**
         * @param isBind 授权用于绑定
         */
        void onLoginResult(LoginResult loginResult, boolean isBind);

        void onLoginFailed();
    }

    /**
     * 接收授权页返回的 onActivityResult
     */
    public interface ActivityResultHandler {
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    private final class QqLoginListener implements IUiListener {

        private final boolean isBind;

        QqLoginListener(boolean isBind) {
            this.isBind = isBind;
        }

        /**
         * QQ 的回答：openid、access_token 等
         */
        @Override
        public void onComplete(Object response) {
            // A response that is not a JSONObject is read as an empty object, so optString yields
            // empty strings for openid and access_token instead of throwing.
            JSONObject json = response instanceof JSONObject ? (JSONObject) response : new JSONObject();
            // For QQ the openid goes in the second argument and the access token in the seventh;
            // the other fields stay null.
            handleLoginResult(new LoginResult(LoginPlatform.QQ, json.optString("openid"), null, null, null,
                    null, json.optString("access_token"), null), isBind);
        }

        @Override
        public void onError(UiError error) {
            // The SDK's error message is shown to the user before the observers learn of the
            // failure.
            ToastUtil.showToast(error.errorMessage);
            notifyLoginFailed();
        }

        @Override
        public void onCancel() {
            notifyLoginFailed();
        }

        /**
         * Warnings neither complete nor fail the login, so observers hear nothing from them.
         */
        @Override
        public void onWarning(int code) {
        }
    }

    /**
     * 微信授权成功后拿到的 code：作为微信的凭据交给账号服务器（由服务器换取用户信息）
     */
    public static final class LoginTask extends AsyncTask<Void, Void, LoginResult> {

        private final String code;

        public LoginTask(String code) {
            this.code = code;
        }

        @Override
        protected LoginResult doInBackground(Void... voids) {
            // Builds the WeChat result with the code in the same slot that QQ uses for its access
            // token; no network work happens here.
            return new LoginResult(LoginPlatform.WEIXIN, null, null, null, null, null, code, null);
        }

        @Override
        protected void onPostExecute(LoginResult loginResult) {
            // Reads bindPending only now, so the flag from the latest loginWeixin call decides
            // whether observers bind or log in.
            instance.handleLoginResult(loginResult, instance.bindPending);
        }

        /**
         * 微信授权失败
         */
        public static void reportLoginFailure(String message) {
            ToastUtil.showToast(message);
            instance.notifyLoginFailed();
        }
    }
}
