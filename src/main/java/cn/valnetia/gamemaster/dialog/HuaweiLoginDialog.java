/*
 * Shows a Huawei sign-in prompt. The login button logs out the current account, reports the click,
 * registers a one-shot LoginObserver and starts the Huawei login through LoginManager; cancel and
 * close only report and dismiss. The observer hands a result to ThirdPartyLoginHandler and the
 * account API, or shows a toast on failure. Either way it unregisters itself and clears the
 * dialog's reference, so a later click can register a new one.
 */
package cn.valnetia.gamemaster.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.data.AccountManager;
import cn.valnetia.gamemaster.data.AppSettings;
import cn.valnetia.gamemaster.data.LocalUserInfo;
import cn.valnetia.gamemaster.service.AccountApi;
import cn.valnetia.gamemaster.statistic.UmengStatistic;
import cn.valnetia.gamemaster.ui.ActivityMain;
import cn.valnetia.gamemaster.ui.store.ActivityVip;
import cn.valnetia.gamemaster.ui.user.LoginManager;
import cn.valnetia.gamemaster.ui.user.ThirdPartyLoginHandler;

import com.brisario.viewcommon.dialog.BaseDialog;
import com.brisario.viewcommon.utils.ToastUtil;

import login.LoginResult;

/**
 * The body text changes only when the host is ActivityVip, and clicks are reported to Umeng only
 * for ActivityVip or ActivityMain hosts.
 */
public class HuaweiLoginDialog extends BaseDialog {

    private final Activity activity;

    private LoginObserver loginObserver;

    /**
     * 构造函数
     *
     * @param activity 父窗口的 {@link Activity}
     */
    public HuaweiLoginDialog(Activity activity) {
        super(activity, R.style.AppMainPageDialogTheme);
        this.activity = activity;
        initViews();
    }

    private void initViews() {
        setContentView(R.layout.dialog_huawei_login);

        TextView huaweiLoginDialogContent = findViewById(R.id.huawei_login_dialog_content);

        if (activity instanceof ActivityVip) {
            huaweiLoginDialogContent.setText(R.string.huawei_login_dialog_buy_vip_content_text);
        }

        findViewById(R.id.huawei_login_dialog_login_layout).setOnClickListener(this::onLoginClicked);
        findViewById(R.id.huawei_login_dialog_cancel_layout).setOnClickListener(this::onCancelClicked);
        findViewById(R.id.huawei_login_dialog_close_icon_iv).setOnClickListener(this::onCloseClicked);
    }

    /**
     * The dialog stays open while login runs. The login source is saved as thirdparty once
     * loginHuawei returns, before any result is known.
     */
    private void onLoginClicked(View v) {
        // 先退出当前账号
        AccountManager.logout(AccountManager.LogoutReason.OTHER_REASON);
        reportClick(activity, "huawei_login");
        // Registered before loginHuawei, so a result delivered during that call still reaches the
        // observer.
        ensureObserver();
        LoginManager.instance.loginHuawei(activity, false);
        AppSettings.getInstance().setLoginSource("thirdparty");
    }

    private void onCancelClicked(View v) {
        reportClick(activity, "no");
        dismiss();
    }

    private void onCloseClicked(View v) {
        reportClick(activity, "no");
        dismiss();
    }

    /**
     * Keeps at most one observer registered; repeated login clicks before a result reuse it
     * instead of adding duplicates.
     */
    private void ensureObserver() {
        if (loginObserver == null) {
            this.loginObserver = new LoginObserver(this, this.activity);
            LoginManager.instance.registerObserver(this.loginObserver);
        }
    }

    private void reportClick(Activity activity, String position) {
        if (activity instanceof ActivityVip) {
            UmengStatistic.sendEvent(activity, UmengStatistic.StatisticEvent.HUAWEI_LOGIN_ON_VIP_PAGE_POPUP, position);
        }
        if (activity instanceof ActivityMain) {
            UmengStatistic.sendEvent(activity, UmengStatistic.StatisticEvent.HUAWEI_LOGIN_ON_HOME_PAGE_POPUP, position);
        }
    }

    /**
     * A static nested class with explicit references to the dialog and activity. It stays
     * registered with LoginManager until the first result or failure.
     */
    private static final class LoginObserver implements LoginManager.LoginCallback {

        private final HuaweiLoginDialog dialog;
        private final Activity activity;

        private LoginObserver(HuaweiLoginDialog dialog, Activity activity) {
            this.dialog = dialog;
            this.activity = activity;
        }

        /**
         * The dialog's field is cleared only if it still points at this observer, so a newer
         * observer is left in place.
         */
        private void release() {
            LoginManager.instance.unregisterObserver(this);
            if (dialog != null && dialog.loginObserver == this) {
                dialog.loginObserver = null;
            }
        }

        @Override
        public void onLoginResult(LoginResult result, boolean withoutLoginApi) {
            ThirdPartyLoginHandler loginHandler = new ThirdPartyLoginHandler(activity, result);
            loginHandler.setDialog(dialog);
            LocalUserInfo.setOverrideDisplayName(result.nickName);
            // When withoutLoginApi is true the account API call is skipped, but the display-name
            // override is still set and the observer still released.
            if (!withoutLoginApi) {
                AccountApi.loginThirdPart(result, loginHandler);
            }
            release();
        }

        @Override
        public void onLoginFailed() {
            // A failure shows a toast and releases the observer; the dialog stays open for another
            // try.
            ToastUtil.showStringResToast(R.string.account_action_result_login_failed);
            release();
        }
    }
}
