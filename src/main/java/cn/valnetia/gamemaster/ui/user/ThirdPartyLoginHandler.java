/*
 * Handles the server's reply to a third-party login and carries a successful one through to a
 * saved local account. onSuccess3 screens the reply: 403 shows a frozen-account toast; any status
 * other than 202, a null body, an error result code or an invalid session shows the failure toast.
 * Otherwise it stores the user info and session in fields and calls startIdentify. A successful
 * identity step loads the avatar with this object as the callback, and onAvatarLoaded then saves
 * user and session and sends the statistics. The fields must therefore be set in onSuccess3 before
 * onAvatarLoaded runs.
 */
package cn.valnetia.gamemaster.ui.user;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.bean.DalvolinUserInfo;
import cn.valnetia.gamemaster.bean.DalvolinUserSession;
import cn.valnetia.gamemaster.data.AccountManager;
import cn.valnetia.gamemaster.data.LocalUserInfo;
import cn.valnetia.gamemaster.data.UserLoginResult;
import cn.valnetia.gamemaster.dialog.HuaweiLoginDialog;
import cn.valnetia.gamemaster.net.http.Response2;
import cn.valnetia.gamemaster.statistic.AppEventReporter;
import cn.valnetia.gamemaster.statistic.StatisticEvents;
import cn.valnetia.gamemaster.statistic.UmengStatistic;
import cn.valnetia.gamemaster.tools.AccountSyncManager;
import cn.valnetia.gamemaster.utils.AutoBuyChecker;

import com.brisario.viewcommon.utils.ToastUtil;
import com.dalvolin.common.DalvolinLog;

import java.util.HashMap;
import java.util.Map;

import login.LoginPlatform;
import login.LoginResult;

/**
 * 第三方登录操作
 */
public class ThirdPartyLoginHandler extends UserLoginBase implements AvatarCallback {

    /**
     * Prefix placed in every debug line of the login flow.
     */
    private static final String LOG_TAG_REPORT = "ReportThirdPartAuth";

    /**
     * Set in onSuccess3 from a parsed reply and read later in onAvatarLoaded; null until a reply
     * passes the status and error-code checks.
     */
    private DalvolinUserInfo userInfo;
    private DalvolinUserSession userSession;

    /**
     * Optional; set through setDialog and dismissed only when the identity step succeeds.
     */
    private HuaweiLoginDialog dialog;

    /**
     * Supplies the nickname, platform and avatar URL used after the server accepts the login.
     */
    private final LoginResult loginResult;

    public ThirdPartyLoginHandler(Activity sourceActivity, LoginResult loginResult) {
        super(sourceActivity);
        this.loginResult = loginResult;
    }

    private void showLoginFailed() {
        ToastUtil.showStringResToast(R.string.account_action_result_login_failed);
    }

    /**
     * Maps QQ, WEIXIN and HUAWEI to "qq", "wechat" and "huawei"; any other platform is reported
     * with an empty name. The second argument is always "yes" and isBind is forwarded as given.
     */
    private static void reportThirdPartyLogin(Context context, LoginPlatform platform, String isBind) {
        String thirdParty = "";
        switch (platform) {
            case QQ:
                thirdParty = "qq";
                break;
            case WEIXIN:
                thirdParty = "wechat";
                break;
            case HUAWEI:
                thirdParty = "huawei";
                break;
        }
        StatisticEvents.reportLoginSuccess(context, thirdParty, "yes", isBind);
    }

    /**
     * 上报第三方登录成功
     *
     * @param context 上下文
     */
    public static void reportThirdPartyLoginSuccess(Context context, String phoneNumber) {


        // Holds a single entry, whose value is derived from the phone number by
        // UmengStatistic.getBindStatus.
        Map<String, String> hashMap = new HashMap<>(2);

        hashMap.put("thirdparty_bind", UmengStatistic.getBindStatus(phoneNumber));

        UmengStatistic.sendEventWithMap(context,
                UmengStatistic.StatisticEvent.ACCOUNT_LOGIN_SUCCEED_THIRDPARTY.getEventName(), hashMap);

        DalvolinLog.debug("DalvolinUser",
                String.format("Event : reportThirdPartyLoginSuccess, thirdparty_bind : %s",
                        UmengStatistic.getBindStatus(phoneNumber)));
    }

    /**
     * Order matters here: the user and session are saved before reportLoginResult, which reads the
     * local user back and so sees the account just saved. The welcome toast and auto-buy check run
     * first, regardless of the later steps.
     */
    @Override
    public void onAvatarLoaded(Bitmap headIconPng, @Nullable Activity activity, boolean successInRegStage, boolean checkExchangeCoupon) {
        Context context = AppMain.getContext();
        AutoBuyChecker.checkAutoBuy(context);
        ToastUtil.showStringResToast(R.string.account_message_welcome_back);
        LocalUserInfo.setOverrideDisplayName(loginResult.nickName);
        // 先保持返回的总点数，本地有账号信息时以本地为准
        int totalPoints = userInfo.totalPoints;
        LocalUserInfo localUserInfo;
        // For example, if the server returns 120 points and the stored local user has 80, the
        // saved copy carries 80.
        if ((localUserInfo = AccountManager.getInstance().getLocalUserInfo()) != null) {
            totalPoints = localUserInfo.getTotalPoints();
        }
        // A copy identical to the server's user info except for totalPoints.
        DalvolinUserInfo userInfoWithPoints = new DalvolinUserInfo(userInfo.userId, userInfo.phoneNumber, userInfo.nickName,
                totalPoints, userInfo.passwordType, userInfo.qqUid, userInfo.weiXinUid, userInfo.huaweiUid,
                userInfo.appNickName, userInfo.avatar, userInfo.identityStatus);
        // appNickName becomes the override nickname and avatar becomes the override user name, as
        // passed here.
        LocalUserInfo.setOverrideNickName(userInfo.appNickName);
        LocalUserInfo.setOverrideUserName(userInfo.avatar);
        AccountManager.getInstance().saveLoginUser(userInfoWithPoints, loginResult.nickName, UserAuthManager.getUserType(),
                loginResult.platform, headIconPng);
        AccountManager.getInstance().saveSession(FragmentUserAccount.toUserSession(userSession));
        reportThirdPartyLogin(context, loginResult.platform, userInfo.phoneNumber);
        reportThirdPartyLoginSuccess(context, userInfo.phoneNumber);
        reportLoginResult(context, AccountManager.getInstance().getLocalUserInfo(), false, successInRegStage);
        checkExchangeCoupon(activity, checkExchangeCoupon);

    }

    /**
     * A newly registered user is announced to AccountSyncManager before the account fragment
     * starts. The callback never retries and allows cancelling. Both outcomes refresh the level.
     * On failure only the failure toast is shown; on success the avatar load leads on to
     * onAvatarLoaded.
     */
    protected void startIdentify(@NonNull UserLoginResult result) {

        if (FragmentLogin.isRegisterStatus(result)) {
            //新注册用户
            AccountSyncManager.getInstance().onUserRegistered(result.getUserInfo().userId);
        }

        AuthDialogHelper.AuthCallback callback = new AuthDialogHelper.AuthCallback() {
            @Override
            public boolean shouldRetry() {
                return false;
            }

            @Override
            public boolean shouldCancel() {
                return true;
            }

            @Override
            public void onAuthResult(int resultCode) {
                DalvolinLog.debug("DalvolinUser", String.format("[%s] - identify failed code=%s",
                        LOG_TAG_REPORT, resultCode));
                showLoginFailed();
                LevelAccountingManager.getInstance().refreshLevel();
            }

            @Override
            public void onSuccess() {
                DalvolinLog.debug("DalvolinUser", String.format("[%s] - identify success", LOG_TAG_REPORT));
                // FragmentLogin.isRegisterStatus is evaluated again on the same result, together
                // with its reactivation flag, for the avatar step.
                AvatarLoader.loadAvatar(getActivity(), ThirdPartyLoginHandler.this, loginResult.avatarUrl,
                        FragmentLogin.isRegisterStatus(result), result.isReactivation());
                if (dialog != null) {
                    dialog.dismiss();
                }
                LevelAccountingManager.getInstance().refreshLevel();
                AppEventReporter.getInstance().postEvent("loginSucceeded");
            }
        };
        UserLoginBase.startAccountFragment(getActivity(), result, true, callback);
    }

    public void setDialog(HuaweiLoginDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * 接收到登录返回信息
     *
     * @param response 服务器返回数据
     */
    @Override
    protected void onSuccess3(@NonNull Response2 response) {
        DalvolinLog.debug("DalvolinUser", String.format("[%s] - response code=%s",
                LOG_TAG_REPORT, response.code));
        if (403 == response.code) {
            ToastUtil.showStringResToast(R.string.account_message_be_frozen);
            return;
        }
        if (202 != response.code) {
            //登录失败提示
            showLoginFailed();
            return;
        }
        byte[] bytes = response.body;
        if (bytes == null) {
            showLoginFailed();
        } else {
            UserLoginResult userLoginAuthResult = new UserLoginResult(bytes);
            DalvolinLog.debug("DalvolinUser", String.format("[%s] - userLoginAuthResult=%s",
                    LOG_TAG_REPORT, userLoginAuthResult));
            // A true return from handleErrorCode ends the flow with the failure toast, before the
            // fields are touched.
            if (handleErrorCode(userLoginAuthResult.getResultCode(), true)) {
                //登录失败提示
                showLoginFailed();
                return;
            }
            // Assigned before validation, so a reply with an invalid session still replaces any
            // earlier values.
            userInfo = userLoginAuthResult.getUserInfo();
            userSession = userLoginAuthResult.getSessionInfo();

            if (isSessionInvalid(userInfo, userSession)) {
                DalvolinLog.debug("DalvolinUser",
                        String.format("[%s] - user auth info invalid",
                                LOG_TAG_REPORT));
                //登录失败提示
                showLoginFailed();
                return;
            }
            startIdentify(userLoginAuthResult);
        }
    }
}
