/*
 * A screen offering two login choices. The xunyou button opens one-click login and records a
 * pending account tag, which onCreateView later sends as the "from" statistic. The Huawei button
 * registers a weakly linked observer with LoginManager and starts login. On a result, the observer
 * overrides the display name, calls loginThirdPart unless this is a reactivation, and unregisters
 * itself; it also unregisters on failure and when the view is destroyed. onActivityResult
 * separately parses the HMS sign-in intent for REQUEST_CODE_SIGN_IN and hands the account to
 * HuaweiAccountAuthenticator.
 */
package cn.valnetia.gamemaster.ui.user;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.data.AppSettings;
import cn.valnetia.gamemaster.data.LocalUserInfo;
import cn.valnetia.gamemaster.service.AccountApi;
import cn.valnetia.gamemaster.statistic.UmengStatistic;
import cn.valnetia.gamemaster.tools.LoginNavigator;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;

import com.brisario.viewcommon.utils.ToastUtil;
import com.dalvolin.common.DalvolinLog;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.account.AccountAuthManager;
import com.huawei.hms.support.account.result.AuthAccount;

import java.lang.ref.WeakReference;

public class FragmentUserLoginHuawei extends FragmentUserAccount implements View.OnClickListener {


    /**
     * Log lines come out with LOG_TAG as the tag, in the form "[LoginHuawei] - sign in succeeded".
     */
    private static final String PLATFORM_TAG = "LoginHuawei";

    private static final String LOG_TAG = "DalvolinUser";

    /**
     * Non-null only while an observer is registered; it is cleared by the observer itself or by
     * onDestroyView.
     */
    @Nullable
    private LoginObserver loginObserver;


    @Override
    public CharSequence getTitle() {
        return UiUtils.getStringById(getActivity(), R.string.account_action_title_login_way);
    }

    @Override
    int getActionCode() {
        return 11;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes are ignored here; the result task is parsed straight from the
        // returned intent.
        if (requestCode == HuaweiAccountAuthenticator.REQUEST_CODE_SIGN_IN) {
            Task<AuthAccount> authAccountTask = AccountAuthManager.parseAuthResultFromIntent(data);
            // 登录成功，在authAccountTask对象中获取帐号信息
            if (authAccountTask.isSuccessful()) {
                final AuthAccount authAccount = authAccountTask.getResult();
                HuaweiAccountAuthenticator.getInstance().signInWithAccount(getActivity(), authAccount);
                DalvolinLog.debug(LOG_TAG, String.format("[%s] - sign in succeeded", PLATFORM_TAG));
            } else {
                // 登录失败
                ApiException apiException = (ApiException) authAccountTask.getException();
                // 获取错误码
                DalvolinLog.debug(LOG_TAG, String.format("[%s] - sign in failed:%s",
                        PLATFORM_TAG, apiException.getStatusCode()));
            }
        }
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_login_xunyou:
                UmengStatistic.sendEvent(
                        UiUtils.getSafeContext(getContext()), UmengStatistic.StatisticEvent.PAGE_LOGIN_WAY_CHOOSE_IN, "xunyou");
                LoginNavigator.openLoginOneClick(getActivity());
                // The tag is set after navigation, and a later onCreateView of this screen reports
                // it as the PAGE_LOGIN_CHOOSEWAY_FROM label.
                LoginNavigator.setPendingAccount("chooseway_xunyou");
                break;
            case R.id.btn_login_huawei:
                // The observer is registered before startLogin so it is in place when LoginManager
                // reports a result.
                registerLoginObserver();
                LoginManager.instance.startLogin(getActivity());
                // 华为登录统计事件
                UmengStatistic.sendEvent(
                        UiUtils.getSafeContext(getContext()), UmengStatistic.StatisticEvent.PAGE_LOGIN_WAY_CHOOSE_IN, "huawei");
                // Records "thirdparty" as the login way as soon as Huawei login is started, before
                // any result arrives.
                AppSettings.getInstance().setLoginWay("thirdparty");
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_user_login_way, container, false);
        rootView.findViewById(R.id.btn_login_huawei).setOnClickListener(this);
        rootView.findViewById(R.id.btn_login_xunyou).setOnClickListener(this);
        // 统计登录页的进入次数(PAGE_LOGIN_CHOOSEWAY_IN)
        UmengStatistic.sendEvent(UiUtils.getSafeContext(getContext()),
                UmengStatistic.StatisticEvent.PAGE_LOGIN_CHOOSEWAY_IN);
        // 统计登录页的进入次数(PAGE_LOGIN_CHOOSEWAY_FROM)
        if (LoginNavigator.getPendingAccount() != null) {
            // The "from" event is sent only when a pending account tag has been set, and uses that
            // tag as its label.
            UmengStatistic.sendEvent(UiUtils.getSafeContext(getContext()),
                    UmengStatistic.StatisticEvent.PAGE_LOGIN_CHOOSEWAY_FROM, LoginNavigator.getPendingAccount());
        }
        return rootView;
    }

    private void registerLoginObserver() {
        // The null check stops repeated taps from registering more than one observer.
        if (this.loginObserver == null) {
            this.loginObserver = new LoginObserver(this);
            LoginManager.instance.registerObserver(this.loginObserver);
        }
    }

    /**
     * It is static and holds the fragment weakly so that LoginManager, which keeps the observer,
     * does not keep a destroyed fragment alive.
     */
    private static final class LoginObserver implements LoginManager.LoginCallback {

        @NonNull
        private final WeakReference<FragmentUserLoginHuawei> fragmentRef;

        private LoginObserver(FragmentUserLoginHuawei fragment) {
            super();
            this.fragmentRef = new WeakReference<>(fragment);
        }


        @Override
        public void onLoginResult(login.LoginResult loginResult, boolean reactivation) {
            final FragmentUserLoginHuawei fragment = this.fragmentRef.get();
            // The activity is null once the fragment has been collected; the handler is still
            // created with it.
            final FragmentActivity activity = (fragment == null) ? null : fragment.getActivity();
            ThirdPartyLoginHandler handler = new ThirdPartyLoginHandler(activity, loginResult);
            LocalUserInfo.setOverrideDisplayName(loginResult.nickName);
            // On reactivation no server login is sent, but the display name is still overridden
            // and the observer still unregisters.
            if (!reactivation) {
                AccountApi.loginThirdPart(loginResult, handler);
            }
            this.unregisterSelf();
        }

        @Override
        public void onLoginFailed() {
            ToastUtil.showStringResToast(R.string.account_action_result_login_failed);
            this.unregisterSelf();
        }

        private void unregisterSelf() {
            LoginManager.instance.unregisterObserver(this);
            final FragmentUserLoginHuawei fragment = this.fragmentRef.get();
            // The field is cleared only if it still points to this observer, so a newer
            // registration is left in place.
            if (fragment != null && fragment.loginObserver == this) {
                fragment.loginObserver = null;
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Tearing down the view drops any pending observer, so later login results are not
        // delivered to this fragment.
        LoginManager.instance.unregisterObserver(this.loginObserver);
        this.loginObserver = null;
        super.onDestroyView();
    }
}
