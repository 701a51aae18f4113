package cn.valnetia.gamemaster.tools;

import android.app.Activity;

import cn.valnetia.gamemaster.ui.ActivityUserAccount;

/**
 * Opens the login page for a fresh login: LoginNavigator picks the one-click or the account page
 * and drops any pending login method.
 */
public class LoginLauncher {

    public static void startLogin(Activity activity) {
        LoginNavigator.cancelLogin(activity);
    }

    public static void launch(Activity activity) {
        startLogin(activity);
    }

    public static void open(Activity activity) {
        startLogin(activity);
    }

    public static void launchLogin(Activity activity) {
        startLogin(activity);
    }

    /** The account page in the given mode (e.g. 1 to register). */
    public static void launch(Activity activity, int mode) {
        ActivityUserAccount.open(activity, mode, false);
    }
}
