/*
 * Chooses and opens a login-related screen and keeps a pending account string in a static field,
 * mirroring each change into LoginJobDispatcher. The flag given to setLoginFrom is true only from
 * setPendingAccount; cancelLogin and loginWithAccount pass false.
 */
package cn.valnetia.gamemaster.tools;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.ui.ActivityOneClickPreLogin;
import cn.valnetia.gamemaster.ui.ActivityUserAccount;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;

import com.dalvolin.common.net.MobileDataChecker;
import accel.AccelManager;

/**
 * 登录页面导航工具类，封装所有打开登录相关页面的逻辑
 */
public class LoginNavigator {

    private static String pendingAccount;

    /**
     * 根据环境打开对应的登录页面
     *
     * @param activity 当前页面
     */
    private static void openLoginPage(@NonNull Activity activity) {
        // With one-click login disabled, the default account page opens. With it enabled, active
        // mobile data selects the one-click pre-login screen, and otherwise the account screen is
        // opened with the argument 2.
        if (!AccelManager.getInstance().isOneClickLoginEnabled()) {
            ActivityUserAccount.openDefault(activity);
        } else if (MobileDataChecker.isMobileDataActive(activity)) {
            ActivityOneClickPreLogin.startFromLogin(activity, false);
        } else {
            ActivityUserAccount.open(activity, 2, false);
        }
    }

    /**
     * 获取暂存的登录方式
     */
    public static String getPendingAccount() {
        return pendingAccount;
    }

    /**
     * 设置暂存的登录方式
     */
    public static void setPendingAccount(@Nullable String account) {
        pendingAccount = account;
        LoginJobDispatcher.setLoginFrom(account, true);
    }

    /**
     * 打开账号页面
     *
     * @param activity 当前页面
     */
    public static void openAccountPage(Activity activity) {
        ActivityUserAccount.open(activity, 11, false);
    }

    /**
     * 打开登录页面并清除暂存的登录方式
     *
     * @param activity 当前页面
     */
    public static void cancelLogin(@NonNull Activity activity) {
        // The page is started first and the pending account is cleared afterwards, both locally
        // and in the dispatcher.
        openLoginPage(activity);
        pendingAccount = null;
        LoginJobDispatcher.setLoginFrom(null, false);
    }

    /**
     * 打开登录页面并暂存登录方式
     *
     * @param activity 当前页面
     * @param account  暂存的登录方式
     */
    public static void loginWithAccount(@Nullable Activity activity, String account) {
        // A gone activity returns early, leaving both the pending account and the dispatcher state
        // untouched.
        if (UiUtils.isActivityGone(activity)) {
            return;
        }
        openLoginPage(activity);
        pendingAccount = account;
        LoginJobDispatcher.setLoginFrom(account, false);
    }

    /**
     * 跳转到一键登录页面
     *
     * @param activity 当前页面
     */
    public static void openLoginOneClick(@NonNull Activity activity) {
        // Unlike openLoginPage, this ignores the one-click switch in AccelManager and passes true
        // to startFromLogin.
        if (MobileDataChecker.isMobileDataActive(activity)) {
            ActivityOneClickPreLogin.startFromLogin(activity, true);
        } else {
            ActivityUserAccount.open(activity, 2, false);
        }
    }
}
