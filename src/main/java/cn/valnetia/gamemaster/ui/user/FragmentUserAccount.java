/*
 * Base of the account pages and home of their shared static steps. The instance methods route page
 * switches and finishing through the hosting ActivityUserAccount, and register the page with
 * FragmentUserAccountRegistry while a verification countdown runs. requestVerifyCode reports
 * through its callback whether the code was sent. openWithResult stores the user and session from
 * a UserLoginResult in AccountManager, then starts authentication; startAccountFragment and both
 * handleUserLoginResult overloads all end there. AccountActionCallback turns the AuthCallback
 * answer into onSuccess or onFailure. pendingAction is a static field shared by every page.
 */
package cn.valnetia.gamemaster.ui.user;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import cn.valnetia.gamemaster.MainThreadHandler;
import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.data.AccountManager;
import cn.valnetia.gamemaster.data.UserLoginResult;
import cn.valnetia.gamemaster.data.UserSession;
import cn.valnetia.gamemaster.bean.DalvolinUserSession;
import cn.valnetia.gamemaster.dialog.PayWaitingHelper;
import cn.valnetia.gamemaster.net.http.NetCallback;
import cn.valnetia.gamemaster.net.http.Response2;
import cn.valnetia.gamemaster.service.AccountApi;
import cn.valnetia.gamemaster.statistic.UmengStatistic;
import cn.valnetia.gamemaster.ui.ActivityUserAccount;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;
import cn.valnetia.gamemaster.ui.view.PhoneLoginView;

import com.brisario.viewcommon.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 账号页（登录、注册、绑定手机、改密码……）Fragment 的基类，由 {@link ActivityUserAccount} 按页面编号切换。
 * Also holds the shared steps of the account flow: the verification code request, the login result
 * (session saved, then identify) and the account statistics.
 */
public abstract class FragmentUserAccount extends Fragment {

    /**
     * 登录流程结束时待执行的动作（例如打开账号页），试用领取结束或账号页关闭时执行
     */
    @Nullable
    public static AccountCloseCallback pendingAction;

    /**
     * Handed to the page's phone forms: a running verification countdown registers this page under
     * its action code, so the code can be entered after a page switch.
     */
    protected final PhoneLoginView.VerifyCountdownListener countryCodeCallback = new PhoneLoginView.VerifyCountdownListener() {
        @Override
        public void onCountdownStarted() {
            // The registry is keyed by the page's action code, and the entry is removed when the
            // countdown finishes.
            FragmentUserAccountRegistry.registerAccount(getActionCode(), FragmentUserAccount.this);
        }

        @Override
        public void onCountdownFinished() {
            FragmentUserAccountRegistry.removeAccount(getActionCode());
        }
    };

    /**
     * @return 页面标题（显示在标题栏）
     */
    public abstract CharSequence getTitle();

    /**
     * @return 页面编号（即 {@link ActivityUserAccount} 的启动模式）
     */
    abstract int getActionCode();

    /**
     * 切换到另一个账号页
     */
    void switchPage(int actionCode, boolean addToBackStack) {
        Activity activity = getActivity();
        // With no activity, or a host of another type, the switch is silently dropped.
        if (activity instanceof ActivityUserAccount) {
            ((ActivityUserAccount) activity).switchPage(actionCode, addToBackStack);
        }
    }

    /**
     * 以 resultCode 结束账号页；back 为 true 时只回到上一页
     */
    void finishWithCode(int resultCode, boolean back) {
        Activity activity = getActivity();
        // A gone activity gets no result and is not finished.
        if (UiUtils.isActivityGone(activity)) {
            return;
        }
        // back pops only when the back stack has entries. With back true and an empty stack, it
        // falls through and finishes the activity with resultCode.
        if (back && getParentFragmentManager().getBackStackEntryCount() > 0) {
            getParentFragmentManager().popBackStack();
            return;
        }
        // The result is set before finish so the caller receives resultCode.
        activity.setResult(resultCode);
        activity.finish();
    }

    void dismissKeyboard() {
        View view = getView();
        // getView is null before the view is created and after it is destroyed, and then nothing
        // is hidden.
        if (view != null) {
            UiUtils.hideKeyboard(view.getContext(), view);
        }
    }

    void showWaiting() {
        PayWaitingHelper.showWaitingDialog(getActivity(), PayWaitingHelper.PayActionMode.ACTION_MODE_WATTING);
    }

    /**
     * 设置页面底部按钮（R.id.text_button）的文字
     */
    void setupConfirmButton(@NonNull View layout, String text) {
        TextView button = layout.findViewById(R.id.text_button);
        // Layouts without the button are left alone.
        if (button != null) {
            button.setText(text);
        }
    }

    /**
     * 登录请求已发出：收起键盘
     */
    void onLoginRequested() {
        dismissKeyboard();
    }

    @Nullable
    public static AccountCloseCallback getActiveCloseCallback() {
        // Reads the static field shared by all pages, so the value may come from another page, or
        // be null.
        return pendingAction;
    }

    /**
     * 上报账号页的事件
     *
     * @param actionCode  页面编号
     * @param key         事件参数名
     * @param value       事件参数值
     * @param countryCode 手机号的国家码
     */
    public static void reportAccountEvent(Context context, int actionCode, String key, String value, String countryCode) {
        if (context == null) {
            return;
        }
        Map<String, String> params = new HashMap<>(4);
        // A key of "login_way" or "phone_code" is overwritten by the puts that follow.
        params.put(key, value);
        params.put("login_way", String.valueOf(actionCode));
        params.put("phone_code", countryCode);
        UmengStatistic.sendEventWithMap(context, UmengStatistic.StatisticEvent.PAGE_LOGIN_OTHERWAY_SIGNRESULT.getEventName(), params);
    }

    /**
     * 请求短信验证码
     *
     * @param type     请求来源（统计用）
     * @param callback 结果：是否已发出验证码
     */
    public static void requestVerifyCode(@Nullable Activity activity, String phoneNumber, String type,
                                         @NonNull VerifyCodeCallback callback) {
        AccountApi.requestVerificationCode(phoneNumber, null, new NetCallback(activity) {
            @Override
            protected void onSuccess3(@NonNull Response2 response) {
                // Only status 200 or 201 counts as sent. For example, a 429 reply shows the retry
                // toast with 429 filled in and reports "failed(429)".
                boolean sent = response.code == 200 || response.code == 201;
                if (!sent) {
                    ToastUtil.showToast(String.format(UiUtils.getStringById(getActivity(),
                            R.string.account_message_server_exception_retry), response.code));
                }
                Context context = getAppContext();
                // Without a context the statistics event is skipped, but the callback is still
                // answered.
                if (context != null) {
                    UmengStatistic.sendEventByNameWithValue(context, type, sent ? "succeed" : "failed(" + response.code + ")");
                }
                // Runs on every reply, after the toast and the statistics event.
                callback.onResult(sent);
            }

            @Override
            public void onNetworkError() {
                // The base handling runs first, and then the caller is told false as well.
                super.onNetworkError();
                callback.onResult(false);
            }
        });
    }

    /**
     * 保存登录结果（用户与会话），再鉴权；鉴权结果交给 callback
     *
     * @param autoLoginSucceed 自动登录是否成功
     */
    public static void openWithResult(@Nullable Activity activity, @NonNull UserLoginResult result,
                                      boolean autoLoginSucceed, @NonNull AuthDialogHelper.AuthCallback callback) {
        AccountManager accountManager = AccountManager.getInstance();
        // The user and the session are each saved only when present, and both before
        // authentication starts.
        if (result.getUserInfo() != null) {
            accountManager.saveLoginUser(result.getUserInfo(), null, UserAuthManager.getUserType(), null, null);
        }
        if (result.getSessionInfo() != null) {
            accountManager.saveSession(toUserSession(result.getSessionInfo()));
        }
        AuthDialogHelper.startAuthentication(activity, MainThreadHandler.getInstance(), callback);
    }

    @NonNull
    public static UserSession toUserSession(@NonNull DalvolinUserSession session) {
        // Copies the five session fields into UserSession's constructor in this order.
        return new UserSession(session.userId, session.accessToken, session.refreshToken, session.expiresIn,
                session.sessionId);
    }

    public static void startAccountFragment(@Nullable Activity activity, @NonNull UserLoginResult result,
                                            boolean autoLoginSucceed, @NonNull AccountActionCallback callback) {
        // Passes the callback's AuthCallback adapter, so authentication ends in its onSuccess or
        // onFailure.
        openWithResult(activity, result, autoLoginSucceed, callback.authCallback);
    }

    /**
     * 处理登录结果（登录、换绑手机、绑定第三方账号后服务器返回的新用户与会话）
     *
     * @param hasThirdPartNickName 用户是否已有第三方昵称
     */
    public static void handleUserLoginResult(@Nullable Activity activity, @NonNull UserLoginResult result,
                                             boolean hasThirdPartNickName, @NonNull AuthDialogHelper.AuthCallback callback) {
        openWithResult(activity, result, hasThirdPartNickName, callback);
    }

    public static void handleUserLoginResult(@Nullable Activity activity, @NonNull UserLoginResult result,
                                             boolean hasThirdPartNickName, @NonNull AccountActionCallback callback) {
        // Unwraps the AccountActionCallback into its AuthCallback and hands it to the overload
        // above.
        handleUserLoginResult(activity, result, hasThirdPartNickName, callback.authCallback);
    }

    /**
     * 验证码请求的结果
     */
    public interface VerifyCodeCallback {
        void onResult(boolean success);
    }

    /**
     * 账号页关闭（或试用领取结束）时的回调
     */
    public interface AccountCloseCallback {
        void close();
    }

    /**
     * 账号操作（登录、注册、绑定……）后鉴权的结果：成功时 onSuccess（默认继续 onProceed），失败时 onFailure。
     */
    public abstract static class AccountActionCallback {

        /**
         * Adapter handed to authentication: a success forwards to onSuccess; an auth result shows
         * a failure toast and calls onFailure; it never retries and always agrees to cancel.
         */
        final AuthDialogHelper.AuthCallback authCallback = new AuthDialogHelper.AuthCallback() {
            @Override
            public void onSuccess() {
                AccountActionCallback.this.onSuccess();
            }

            @Override
            public void onAuthResult(int errorType) {
                // errorType is not read here, so every error type gets the same toast.
                ToastUtil.showStringResToast(R.string.account_action_result_login_failed);
                onFailure();
            }

            @Override
            public boolean shouldRetry() {
                return false;
            }

            @Override
            public boolean shouldCancel() {
                return true;
            }
        };

        protected AccountActionCallback(@Nullable Activity activity, @NonNull FragmentUserAccount fragment) {
        }

        /**
         * Subclasses that override onSuccess replace the default call to onProceed.
         */
        protected void onSuccess() {
            onProceed();
        }

        protected void onProceed() {
        }

        protected abstract void onFailure();
    }
}
