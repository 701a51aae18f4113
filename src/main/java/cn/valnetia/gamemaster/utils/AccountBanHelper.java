/*
 * Reacts to the account's acceleration blacklist status from UserAuthManager by showing a blocking
 * dialog on the current activity. mainPageShown gates onIdentifySuccess, and currentDialog keeps a
 * single ban dialog on screen at a time; confirm handlers clear it so a failed request can show it
 * again. Confirming an unban sends a blacklist query whose UnbanRequest shows a success dialog and
 * re-authenticates 1 s later, or shows the unban dialog again on failure. Confirming a permanent
 * ban deletes the server session when one exists, then logs out and starts a re-login on the
 * stored third-party platform.
 */
package cn.valnetia.gamemaster.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.MainThreadHandler;
import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.data.AccountManager;
import cn.valnetia.gamemaster.data.LocalUserInfo;
import cn.valnetia.gamemaster.data.UserSession;
import cn.valnetia.gamemaster.dialog.StyledDialog;
import cn.valnetia.gamemaster.net.http.NetCallback;
import cn.valnetia.gamemaster.net.http.Response2;
import cn.valnetia.gamemaster.service.AccountApi;
import cn.valnetia.gamemaster.service.ServiceProtocol;
import cn.valnetia.gamemaster.ui.ActivityBase;
import cn.valnetia.gamemaster.ui.accel.AccelController;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;
import cn.valnetia.gamemaster.ui.user.LoginManager;
import cn.valnetia.gamemaster.ui.user.UserAuthManager;
import cn.valnetia.gamemaster.ui.view.EventDispatcher;
import cn.valnetia.gamemaster.wxapi.AppNotInstalledException;

import com.brisario.viewcommon.utils.ToastUtil;

import java.net.HttpURLConnection;

import dalvolin.logging.SdkLog;
import login.LoginPlatform;

/**
 * 加速封号助手
 */
public class AccountBanHelper {

    private static final String LOG_TAG_USER = "DalvolinUser";
    private static final String LOG_TAG_BLACKLIST = "AccelBlackList";
    /**
     * The visible ban dialog; while non-null, both show methods return without showing anything.
     * The unban and permanent-ban confirm handlers set it back to null.
     */
    private static StyledDialog currentDialog = null;
    /**
     * Set by onMainPageShow and never reset in this class; until then onIdentifySuccess does
     * nothing.
     */
    private static boolean mainPageShown = false;

    /**
     * Values compared with UserAuthManager.getAccelBlackStatus. The switches treat anything other
     * than 1 or 2 as normal use, while isBanned counts any non-zero value; e.g. status 5 makes
     * isBanned true but shows no dialog.
     */
    public static final int STATUS_NONE = 0;
    public static final int STATUS_UNBAN_PROMPT = 1;
    public static final int STATUS_PERMANENT_BAN = 2;

    /**
     * 根据登录平台进行登录
     */
    private static void loginWithPlatform(Context context, LoginPlatform loginPlatform) {
        // QQ casts the context to Activity without a check; Huawei is skipped when the context is
        // not an Activity; a WeChat AppNotInstalledException becomes a toast of its message; any
        // other platform does nothing.
        switch (loginPlatform) {
            case QQ:
                // QQ 快捷登录
                LoginManager.instance.loginQq((Activity) context, false);
                break;
            case WEIBO:
                // 微博 快捷登录
                LoginManager.instance.loginWeibo();
                break;
            case WEIXIN:
                // 微信 快捷登录
                try {
                    LoginManager.instance.loginWeixin(context, false);
                } catch (AppNotInstalledException e) {
                    ToastUtil.showToast(e.getMessage());
                }
                break;
            case HUAWEI:
                // 华为账号 快捷登录
                if (context instanceof Activity) {
                    LoginManager.instance.loginHuawei((Activity) context, false);
                }
                break;
            default:
                break;
        }
    }

    // 获取封号状态
    private static int getBanStatus() {
        // Read fresh on each call, so onIdentifySuccess queries it twice: once for the log and
        // once for the switch.
        return UserAuthManager.getAccelBlackStatus();
    }

    /**
     * 账号是否被封
     */
    public static boolean isBanned() {
        return getBanStatus() != STATUS_NONE;
    }

    /**
     * 身份认证成功时调用。
     */
    public static void onIdentifySuccess() {
        SdkLog.logDebug("[%s][%s] - onIdentifySuccess status=%s, mainPageShow=%s, dialog=%s",
                LOG_TAG_USER, LOG_TAG_BLACKLIST, getBanStatus(), mainPageShown, currentDialog);
        // Results that arrive before the main page is shown are ignored here; onMainPageShow shows
        // the dialog when the page appears.
        if (!mainPageShown) {
            return;
        }

        // Unlike onMainPageShow, this path first stops any running acceleration.
        switch (getBanStatus()) {
            case STATUS_UNBAN_PROMPT:
                // 结束加速并弹出提示弹框
                stopAccelOnBan();
                showUnbanDialog();
                break;
            case STATUS_PERMANENT_BAN:
                // 结束加速并弹出被永久封号弹框
                stopAccelOnBan();
                showPermanentBanDialog();
                break;
            default:
                // 正常使用
                break;
        }
    }

    /**
     * 主界面显示时调用
     */
    public static void onMainPageShow() {
        SdkLog.logDebug("[%s][%s] - onMainPageShow status=%s, dialog=%s",
                LOG_TAG_USER, LOG_TAG_BLACKLIST, getBanStatus(), currentDialog);
        // Set before the switch, so later identity results are handled even when no dialog is
        // shown now.
        mainPageShown = true;
        switch (getBanStatus()) {
            case STATUS_UNBAN_PROMPT:
                showUnbanDialog();
                break;
            case STATUS_PERMANENT_BAN:
                showPermanentBanDialog();
                break;
            default:
                break;
        }
    }

    /**
     * 显示永久封号弹框
     */
    private static void showPermanentBanDialog() {
        // Prevents a second dialog when onMainPageShow and onIdentifySuccess both fire.
        if (currentDialog != null) {
            return;
        }
        Activity activity = ActivityBase.getCurrentActivity();
        // With no live activity, nothing is shown and currentDialog stays null, so a later call
        // can try again.
        if (UiUtils.isActivityGone(activity)) {
            return;
        }
        PermanentBanDialog dialog = new PermanentBanDialog(activity);
        dialog.show();
        currentDialog = dialog;
    }

    /**
     * 显示解封确认弹框
     */
    private static void showUnbanDialog() {
        // Same guards as showPermanentBanDialog: one dialog at a time, and only on a live
        // activity.
        if (currentDialog != null) {
            return;
        }
        Activity activity = ActivityBase.getCurrentActivity();
        if (UiUtils.isActivityGone(activity)) {
            return;
        }
        UnbanConfirmDialog dialog = new UnbanConfirmDialog(activity);
        dialog.show();
        currentDialog = dialog;
    }

    /**
     * 如果账号被封号时加速还在进行，则终止加速并释放相关资源。
     */
    private static void stopAccelOnBan() {
        // AUTHORIZE_FAIL is the state passed when releasing resources.
        if (AccelController.isAnyAccelerating()) {
            AccelController.releaseAccelResources(ServiceProtocol.VpnState.AUTHORIZE_FAIL);
        }
    }

    // ========================================
    // 各种弹框
    // ========================================

    /**
     * 解除封号确认对话框
     */
    static class UnbanConfirmDialog extends StyledDialog {

        /**
         * Back press and outside touches cannot close it, so the user must pick unban or cancel.
         */
        public UnbanConfirmDialog(@NonNull final Activity activity) {
            super(activity);
            setTitle(R.string.dialog_unban_title);
            setMessage(R.string.dialog_unban_message);
            setPositiveButton(R.string.dialog_unban_button_unban, (dialog, which) -> onUnbanClicked(activity, dialog, which));
            setNegativeButton(R.string.cancel, (dialog, which) -> onCancelClicked(dialog, which));
            setCancelable(false);
            setCanceledOnTouchOutside(false);
        }

        private void onUnbanClicked(Activity activity, DialogInterface dialog, int which) {
            // currentDialog is cleared right after the query is sent, so UnbanRequest's failure
            // callbacks can show the dialog again through showUnbanDialog.
            AccountApi.queryAccelBlackList(new UnbanRequest(activity));
            currentDialog = null;
            dismiss();
        }

        private void onCancelClicked(DialogInterface dialog, int which) {
            // Cancel exits the app through AppMain.exitWithClearing(false).
            AppMain.exitWithClearing(false);
            dismiss();
        }
    }

    /**
     * 永久封号对话框
     */
    static class PermanentBanDialog extends StyledDialog {

        /**
         * Only one button, and it cannot be cancelled, so confirming is the only way to close it.
         */
        public PermanentBanDialog(@NonNull final Activity activity) {
            super(activity);
            setTitle(R.string.dialog_ban_permanent_title);
            setMessage(R.string.dialog_ban_permanent_message);
            setPositiveButton(R.string.dialog_ban_permanent_button, (dialog, which) -> onBanConfirmClicked(activity, dialog, which));
            setCancelable(false);
            setCanceledOnTouchOutside(false);
        }

        private void onBanConfirmClicked(Activity activity, DialogInterface dialog, int which) {
            UserSession userSession = AccountManager.getInstance().getUserSession();
            // With a session ID, the session is deleted on the server and BanStatusRequest logs
            // out afterwards; without one, logout happens locally at once.
            if (userSession != null && !TextUtils.isEmpty(userSession.getSessionId())) {
                AccountApi.deleteSession(userSession.getSessionId(), new BanStatusRequest(activity, AccountManager.LogoutReason.ACCOUNT_BANNED));
                dismiss();
                // Cleared so BanStatusRequest's failure callbacks can show this dialog again.
                currentDialog = null;
            } else {
                AccountManager.logout(AccountManager.LogoutReason.ACCOUNT_BANNED);
                dismiss();
                currentDialog = null;
            }
        }
    }

    /**
     * 用户封号状态变更后请求（退出账号）
     */
    static class BanStatusRequest extends NetCallback {
        /**
         * Reason passed to AccountManager.logout after the session is deleted.
         */
        private final AccountManager.LogoutReason banType;
        private final Activity activity; // 用于登录账号

        BanStatusRequest(Activity activity, AccountManager.LogoutReason banType) {
            super(activity);
            this.activity = activity;
            this.banType = banType;
        }

        @Override
        protected void onSuccess3(@NonNull Response2 response2) {
            // 退出成功之后，按原第三方平台重新登录
            LocalUserInfo localUserInfo = AccountManager.getInstance().getLocalUserInfo();
            // The re-login on the stored third-party platform starts before logout below; with no
            // local info or no platform, only the logout happens.
            if (localUserInfo != null) {
                final LoginPlatform loginPlatform = localUserInfo.getThirdPartCode();
                if (loginPlatform != null) {
                    loginWithPlatform(activity, loginPlatform);
                }
            }
            // 退出
            AccountManager.logout(banType);
            // 通知状态改变
            EventDispatcher.notifyCodeChanged(0);
        }

        /**
         * Empty reply or network error shows the permanent-ban dialog again; it was cleared on
         * confirm, so it reappears.
         */
        @Override
        protected void onEmptyResponse() {
            // 退出失败
            showPermanentBanDialog();
        }

        @Override
        public void onNetworkError() {
            // 退出失败
            showPermanentBanDialog();
        }
    }

    /**
     * Handles the reply to the blacklist query sent when the user confirms an unban.
     */
    static class UnbanRequest extends NetCallback {

        private final Activity activity;

        UnbanRequest(Activity activity) {
            super(activity);
            this.activity = activity;
        }

        @Override
        protected void onSuccess3(@NonNull Response2 response2) {
            int responseCode = response2.code;
            byte[] bytes = response2.body;

            // The body is logged as a default-charset string, or "null".
            SdkLog.logDebug("[%s][%s] - unban onSuccess response=%s", LOG_TAG_USER, LOG_TAG_BLACKLIST, bytes == null ? "null" : new String(bytes));

            // 200, 201 and 202 count as success; any other code takes the same path as an empty
            // response: a failure toast, then the unban dialog again.
            switch (responseCode) {
                case HttpURLConnection.HTTP_OK:
                case HttpURLConnection.HTTP_CREATED:
                case HttpURLConnection.HTTP_ACCEPTED:
                    showUnbanSuccessDialog(response2.body);
                    break;
                default:
                    onEmptyResponse();
                    break;
            }
        }

        @Override
        protected void onEmptyResponse() {
            SdkLog.logInfo("[%s][%s] - onFailure", LOG_TAG_USER, LOG_TAG_BLACKLIST);
            ToastUtil.showStringResToast(R.string.toast_unban_failed);
            showUnbanDialog();
        }

        /**
         * Unlike the other failure paths, no toast is shown here.
         */
        @Override
        public void onNetworkError() {
            SdkLog.logInfo("[%s][%s] - onNetworkUnavailable", LOG_TAG_USER, LOG_TAG_BLACKLIST);
            showUnbanDialog();
        }

        @Override
        public void onError(int statusCode, String msg) {
            // The base handling runs first, then the failure toast and the unban dialog.
            super.onError(statusCode, msg);
            SdkLog.logInfo("[%s][%s] - onFailure msg:%s", LOG_TAG_USER, LOG_TAG_BLACKLIST, msg);
            ToastUtil.showStringResToast(R.string.toast_unban_failed);
            showUnbanDialog();
        }

        /**
         * Re-authenticates with an EmptyAuthCallback.
         */
        private static void refreshUserInfo() {
            UserAuthManager.getInstance().authenticate(new UserAuthManager.EmptyAuthCallback());
        }

        /**
         * The success dialog is not stored in currentDialog, so it does not block later ban
         * dialogs; re-authentication runs 1000 ms after it is shown.
         */
        private void showUnbanSuccessDialog(byte[] bytes) {
            new UnbanSuccessDialog(activity).show();

            // 解封之后，重新获取用户信息
            MainThreadHandler.getInstance().postDelayed(UnbanRequest::refreshUserInfo, 1000);
        }
    }

    /**
     * Back press can close it, since setCancelable is not called, but outside touches cannot.
     */
    private static class UnbanSuccessDialog extends StyledDialog {

        public UnbanSuccessDialog(@NonNull final Activity activity) {
            super(activity);
            setTitle(R.string.dialog_unban_success_title);
            setMessage(R.string.dialog_unban_success_message);
            setPositiveButton(R.string.dialog_unban_success_i_know, (dialog, which) -> onKnowClicked(dialog, which));
            setCanceledOnTouchOutside(false);
        }

        private void onKnowClicked(DialogInterface dialog, int which) {
            dismiss();
        }
    }
}
