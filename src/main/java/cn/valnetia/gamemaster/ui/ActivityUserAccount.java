package cn.valnetia.gamemaster.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;
import cn.valnetia.gamemaster.ui.user.FragmentChangePhone;
import cn.valnetia.gamemaster.ui.user.FragmentLogin;
import cn.valnetia.gamemaster.ui.user.FragmentPasswordLogin;
import cn.valnetia.gamemaster.ui.user.FragmentRemindFinish;
import cn.valnetia.gamemaster.ui.user.FragmentUserAccount;
import cn.valnetia.gamemaster.ui.user.FragmentUserBindPhone;
import cn.valnetia.gamemaster.ui.user.FragmentUserLoginHuawei;
import cn.valnetia.gamemaster.ui.user.FragmentUserMessageLogin;
import cn.valnetia.gamemaster.ui.user.FragmentUserRegister;
import cn.valnetia.gamemaster.ui.user.FragmentUserResetPassword;
import cn.valnetia.gamemaster.ui.user.FragmentUserSetPassword;
import cn.valnetia.gamemaster.ui.user.FragmentUserUpdatePassword;
import cn.valnetia.gamemaster.ui.user.FragmentVerifyCodeInput;

/**
 * 账号页：按启动模式显示登录、注册、找回/设置/修改密码、绑定/更换手机等页面（{@link FragmentUserAccount}），页面间可切换。
 * <p>
 * 启动模式：1 注册，2 登录，3 找回密码，4 绑定手机，5 修改密码，6 更换手机，7 短信登录，10 设置密码，
 * 11 华为账号登录，13 密码登录，14 输入验证码。
 */
public class ActivityUserAccount extends ActivityBase {

    private static final String EXTRA_START_MODE = "extra_start_mode";

    private static final int MODE_LOGIN = 2;

    private static final int REQUEST_CODE_ACCOUNT = 1001;

    public static void start(@Nullable Activity activity) {
        start(activity, MODE_LOGIN);
    }

    public static void start(@Nullable Activity activity, int startMode) {
        start(activity, startMode, false);
    }

    /**
     * @param forResult 是否以 startActivityForResult 打开
     */
    public static void start(@Nullable Activity activity, int startMode, boolean forResult) {
        if (UiUtils.isActivityGone(activity)) {
            return;
        }
        Intent intent = new Intent(activity, ActivityUserAccount.class).putExtra(EXTRA_START_MODE, startMode);
        if (forResult) {
            activity.startActivityForResult(intent, REQUEST_CODE_ACCOUNT);
        } else {
            activity.startActivity(intent);
        }
    }

    public static void open(@Nullable Activity activity, int startMode, boolean forResult) {
        start(activity, startMode, forResult);
    }

    public static void openDefault(@Nullable Activity activity) {
        start(activity);
    }

    public static void launch(@Nullable Activity activity) {
        start(activity);
    }

    public static void openLoginPage(@Nullable Activity activity) {
        start(activity);
    }

    /**
     * 回到登录页：from 是仍在的账号页时切换它的页面，否则在当前页面上打开一个新的账号页
     */
    public static void returnToLoginPage(@Nullable Activity from, int startMode, boolean exists) {
        if (exists && from instanceof ActivityUserAccount) {
            ((ActivityUserAccount) from).switchPage(startMode, false);
        } else {
            start(getCurrentActivity(), startMode);
        }
    }

    /**
     * 试用领取失败：打开原本要在领取结束后打开的账号页
     */
    public static void onTrialFailed(@Nullable Activity activity) {
        FragmentUserAccount.pendingAction = null;
        start(activity);
    }

    public static void clearPendingAction(@Nullable FragmentUserAccount.AccountCloseCallback action) {
        FragmentUserAccount.pendingAction = action;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_account);
        // 页面切换或返回上一页后，标题栏显示当前页面的标题
        getSupportFragmentManager().addOnBackStackChangedListener(this::showPageTitle);
        if (savedInstanceState == null) {
            switchPage(getIntent().getIntExtra(EXTRA_START_MODE, MODE_LOGIN), false);
        }
    }

    /**
     * 显示 startMode 对应的页面
     *
     * @param addToBackStack 返回键是否回到当前页面
     */
    public void switchPage(int startMode, boolean addToBackStack) {
        FragmentUserAccount fragment = createPage(startMode);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .replace(R.id.layout_account_page, fragment);
        // Committed, not executed at once: the pages set what the next page reads (FragmentLogin's
        // sent phone) after asking for the switch.
        if (addToBackStack) {
            transaction.addToBackStack(null);
        } else {
            transaction.runOnCommit(this::showPageTitle);
        }
        transaction.commitAllowingStateLoss();
    }

    private void showPageTitle() {
        Fragment page = getSupportFragmentManager().findFragmentById(R.id.layout_account_page);
        if (page instanceof FragmentUserAccount) {
            setTitle(((FragmentUserAccount) page).getTitle());
        }
    }

    private static FragmentUserAccount createPage(int startMode) {
        switch (startMode) {
            case 1:
                return new FragmentUserRegister();
            case 3:
                return new FragmentUserResetPassword();
            case 4:
                return new FragmentUserBindPhone();
            case 5:
                return new FragmentUserUpdatePassword();
            case 6:
                return new FragmentChangePhone();
            case 7:
                return new FragmentUserMessageLogin();
            case 8:
                return new FragmentRemindFinish();
            case 10:
                return new FragmentUserSetPassword();
            case 11:
                return new FragmentUserLoginHuawei();
            case 13:
                return new FragmentPasswordLogin();
            case 14:
                return new FragmentVerifyCodeInput();
            default:
                return new FragmentLogin();
        }
    }
}
