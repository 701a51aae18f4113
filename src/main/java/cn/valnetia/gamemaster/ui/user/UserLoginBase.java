/*
 * Base network callback for login requests, plus static helpers used around login. The helpers
 * route to the account page through the free-trial check, turn login result codes into toasts,
 * check that a returned user and session are complete, and send login statistics. The trial check
 * shares state with FragmentUserAccount through its static pendingAction field, which it sets or
 * clears before passing it to FreeTrialHelper.dispatchTrial.
 */
package cn.valnetia.gamemaster.ui.user;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.bean.DalvolinUserInfo;
import cn.valnetia.gamemaster.bean.DalvolinUserSession;
import cn.valnetia.gamemaster.data.AccountManager;
import cn.valnetia.gamemaster.data.AppSettings;
import cn.valnetia.gamemaster.data.LocalUserInfo;
import cn.valnetia.gamemaster.data.UserLoginResult;
import cn.valnetia.gamemaster.net.http.NetCallback;
import cn.valnetia.gamemaster.statistic.UmengStatistic;
import cn.valnetia.gamemaster.ui.ActivityBase;
import cn.valnetia.gamemaster.ui.ActivityUserAccount;

import com.brisario.viewcommon.utils.ToastUtil;
import com.dalvolin.common.DalvolinLog;

import java.util.HashMap;

public abstract class UserLoginBase extends NetCallback {

    protected static final String LOG_TAG = "DalvolinUser";

    public UserLoginBase(@Nullable Activity activity) {
        super(activity);
    }

    /**
     * 检查用户是否需要兑换免费试用码。
     * @param startActivity             启动的activity对象
     * @param isReactivationUser        是否重新拉活用户
     */
    public static void checkExchangeCoupon(@Nullable Activity startActivity,
                                           final boolean isReactivationUser) {
        // Always passes isFromWeb=false.
        checkExchangeCouponDetail(startActivity, false, isReactivationUser);
    }

    /**
     * 检查用户是否需要兑换免费试用码。
     * @param startActivity         启动的activity对象
     * @param isFromWeb             是否来自网页
     * @param isReactivationUser    是否重新拉活用户
     */
    private static void checkExchangeCouponDetail(@Nullable Activity startActivity,
                                                  final boolean isFromWeb, final boolean isReactivationUser) {
        // Both flags are only logged; the path taken below depends only on the activity and the
        // trial status.
        DalvolinLog.debug(LOG_TAG, String.format("check need exchange coupon, is from web:%s, is reactivation:%s",
                isFromWeb, isReactivationUser));
        // Without an activity the account page opens at once, with no trial check.
        if (startActivity == null) {
            openAccountPage();
            return;
        }
        FreeTrialHelper helper = new FreeTrialHelper(startActivity);
        int trialStatus = helper.getTrialStatus();

        // Statuses 2, 3 and -1 put opening the account page into pendingAction for later; 1 opens
        // it now and clears pendingAction; any other status leaves pendingAction as it was.
        switch (trialStatus) {
            case 2:
            case 3:
            case -1: {
                FragmentUserAccount.pendingAction = () -> openAccountPage();
                break;
            }
            case 1: {
                openAccountPage();
                FragmentUserAccount.pendingAction = null;
                break;
            }
        }
        // Called for every status, so for unlisted statuses dispatchTrial receives whatever action
        // an earlier call left.
        helper.dispatchTrial(FragmentUserAccount.pendingAction);
    }

    /**
     * 检查是否需要拉活，如果需要，则兑换试用码。
     */
    public static void checkReactivation(@Nullable Activity startActivity) {
        // Same as checkExchangeCoupon with isReactivationUser=true.
        checkExchangeCouponDetail(startActivity, false, true);
    }

    /**
     * 检查是否需要兑换来自网页的试用码。
     */
    public static void checkFromWeb(@Nullable Activity startActivity) {
        // The only caller that passes isFromWeb=true.
        checkExchangeCouponDetail(startActivity, true, false);
    }

    private static void openAccountPage() {
        // Starts from the app's current activity, not the activity given to the check.
        ActivityUserAccount.start(ActivityBase.getCurrentActivity());
    }

    /**
     * @param startActivity    启动的activity对象
     * @param result           用户登录结果对象
     * @param autoLoginSucceed 自动登录是否成功
     * @param callback         认证回调
     */
    public static void startAccountFragment(Activity startActivity, UserLoginResult result,
                                            boolean autoLoginSucceed, final AuthDialogHelper.AuthCallback callback) {
        // Passes its arguments straight to FragmentUserAccount.openWithResult.
        FragmentUserAccount.openWithResult(startActivity, result, autoLoginSucceed, callback);
    }

    // 获取当前登录的用户ID
    public static String getUserId() {
        return AccountManager.getInstance().getUserId();
    }

    /**
     * @return 返回true表示出错，alert为是否需要弹出toast
     */
    protected static boolean handleErrorCode(int result, boolean alert) {
        // Only 0 counts as success. For example, handleErrorCode(134, true) shows the
        // password-error toast and returns true, and handleErrorCode(134, false) returns true
        // silently.
        if (result == 0) {
            return false;
        }
        if (!alert) {
            return true;
        }
        if (127 == result) {
            ToastUtil.showStringResToast(R.string.account_message_info_verify_failed);
        } else if (133 == result) {
            ToastUtil.showStringResToast(R.string.account_message_account_not_exist);
        } else if (134 == result) {
            ToastUtil.showStringResToast(R.string.account_message_password_error);
        } else if (138 == result) {
            ToastUtil.showStringResToast(R.string.toast_share_user_id_invalid);
        } else {
            // Codes without their own message get the generic account/password error.
            ToastUtil.showStringResToast(R.string.account_message_account_password_error);
        }
        return true;
    }

    protected static boolean isSessionInvalid(DalvolinUserInfo user_info, DalvolinUserSession sessionInfo) {
        // The session counts as invalid if any of the four values is null.
        return (user_info == null) || (user_info.userId == null)
                || (sessionInfo == null) || (sessionInfo.sessionId == null);
    }

    public static void reportLoginSuccessPhone(Context ctx, @NonNull LocalUserInfo curUserInfo) {
        HashMap<String, String> params = new HashMap<>(2);
        params.put("phone_password", curUserInfo.hasPassword() ? "password" : "no password");
        String qq = curUserInfo.getQqUid();
        String wechat = curUserInfo.getWeChatUid();
        String bindInfo;
        // Labels the bindings from which uids are non-empty; for example, an empty QQ uid with a
        // WeChat uid gives "bind wechat".
        if (TextUtils.isEmpty(qq) && TextUtils.isEmpty(wechat)) {
            bindInfo = "no bind";
        } else if (!TextUtils.isEmpty(qq) && TextUtils.isEmpty(wechat)) {
            bindInfo = "bind qq";
        } else if (TextUtils.isEmpty(qq) && !TextUtils.isEmpty(wechat)) {
            bindInfo = "bind wechat";
        } else if (!TextUtils.isEmpty(qq) && !TextUtils.isEmpty(wechat)) {
            bindInfo = "bind wechat and qq";
        } else {
            bindInfo = null;
        }
        params.put("phone_bind", bindInfo);
        UmengStatistic.sendEventWithMap(ctx,
                UmengStatistic.StatisticEvent.ACCOUNT_LOGIN_SUCCEED_PHONE.getEventName(), params);
    }

    public static void reportLoginResult(Context ctx, LocalUserInfo curInfo, boolean success, boolean isAutoLogin) {
        // The way is always "login-manual", and isAutoLogin is passed on as reportLoginEvent's
        // success argument.
        reportLoginEvent(ctx, "login-manual", isAutoLogin, getUserId());
        // The phone details are sent only for a success with known user info.
        if (success && (curInfo != null)) {
            reportLoginSuccessPhone(ctx, curInfo);
        }
    }

    public static void reportLoginSuccess(Context context, String loginWay) {
        String userId = AccountManager.getInstance().getUserId();
        // Sends "__login" with the current user id every time it is called, unlike
        // reportLoginEvent.
        UmengStatistic.sendEventWithFormattedValue(context, "__login", "userid", userId);
        DalvolinLog.debug(LOG_TAG, String.format("Event : reportLoginSuccess, login_way : %s, ab_test : %s",
                loginWay, UmengStatistic.getAbTestGroup()));
    }

    public static void reportLoginEvent(Context context, String way, boolean success, String userId) {
        // Sends "__register" and "__login" only the first time, as tracked by AppSettings; later
        // calls do nothing.
        if (!AppSettings.getInstance().isLoginReported()) {
            String id = AccountManager.getInstance().getUserId();
            UmengStatistic.sendEventWithFormattedValue(context, "__register", "userid", id);
            UmengStatistic.sendEventWithFormattedValue(context, "__login", "userid", id);
            // The way and the userId argument appear only in this log line; the events use
            // AccountManager's user id.
            DalvolinLog.debug(LOG_TAG, String.format("Event : reportLoginSuccess, loginType : %s, loginWay : %s", way, userId));
            // Marked after sending, so the two events go out at most once while the setting stays
            // marked.
            AppSettings.getInstance().markLoginReported();
        }
    }
}
