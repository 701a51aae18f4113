/*
 * Drives re-authentication from the UI. A handler object is passed to postAuthTask, which runs its
 * onBeforeRequest hook at once and, 100 ms later on the given Handler, gives it to
 * UserAuthManager.loginWithCallback, so the login outcome arrives in its onSuccess, onFailed,
 * onError or dismissDialog. The base AuthDialogHandler answers failures with a non-cancelable
 * dialog that offers either cancel and retry or a forced logout-and-exit. Subclasses send these
 * outcomes to an AuthCallback or to an abstract handleFailure instead. A retry reposts the same
 * handler object, so one handler can go through several login rounds, and the activity and Handler
 * are held only weakly.
 */
package cn.valnetia.gamemaster.ui.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.data.AccountManager;
import cn.valnetia.gamemaster.dialog.MainContentDialog;
import cn.valnetia.gamemaster.dialog.PayWaitingHelper;
import cn.valnetia.gamemaster.service.ServiceProtocol;
import cn.valnetia.gamemaster.statistic.UmengStatistic;
import cn.valnetia.gamemaster.ui.ActivityBase;
import cn.valnetia.gamemaster.ui.accel.AccelController;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;

import com.brisario.viewcommon.utils.ToastUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import dalvolin.logging.SdkLog;

public abstract class AuthDialogHelper {

    public static final int STATUS_ERROR = -1;
    public static final int STATUS_NONE = 0,
            STATUS_PENDING = 1,
            STATUS_DONE = 2;
    /**
     * Tag passed as the format argument in UnauthorizedDialogHandler's failure logs.
     */
    private static final String LOG_TAG = "DalvolinAuth";

    /**
     * 认证回调
     */
    public interface AuthCallback {
        /**
         * 认证成功
         */
        void onSuccess();

        /**
         * 认证失败
         *
         * @param errorType  错误码
         */
        void onAuthResult(int errorType);

        boolean shouldRetry();

        boolean shouldCancel();

    }

    /**
     * Login callback that shows its own dialogs: a failure dismisses the waiting dialog and shows
     * an error dialog whose text comes from buildErrorMessage, and success dismisses it and calls
     * showAfterWait. Subclasses change each round through the protected hooks onAuthFailed,
     * onBeforeRequest and showAfterWait.
     */
    public static class AuthDialogHandler extends UserAuthManager.AuthCallback {
        /**
         * Code used by dismissDialog; buildErrorMessage turns -1005 into the restart message
         * rather than a numbered server error.
         */
        protected final int errorCode = -1005;
        private final int resultCode = 0;
        /**
         * Weak so that a pending login round does not keep a closed activity alive; getActivity
         * falls back to the current activity when this one is gone.
         */
        private final WeakReference<Activity> activityRef;
        /**
         * Also weak; retryAuth posts to whatever this still holds, and postAuthTask does nothing
         * if it has been collected.
         */
        private final WeakReference<Handler> handlerRef;

        public AuthDialogHandler(Activity activity, Handler handler) {
            this.activityRef = new WeakReference<>(activity);
            this.handlerRef = new WeakReference<>(handler);
        }

        @Override
        public void onFailed(int errorCode) {
            // Server-side failure wording, shown with cancel and retry buttons.
            String errorStr = buildErrorMessage(false, errorCode);
            showErrorDialog(errorStr, false, errorCode);
        }

        @Override
        public void onError(int errorCode) {
            // Same dialog as onFailed, but with the network-error wording.
            String errorStr = buildErrorMessage(true, errorCode);
            showErrorDialog(errorStr, false, errorCode);
        }

        @Override
        public void onSuccess(UserAuthManager.AccountInfo currentVip) {
            this.dismissProgress();
            showAfterWait();
        }

        @Override
        public void dismissDialog() {
            // Because errorCode is -1005, the message is the restart text, and forceToLogin=true
            // leaves only the logout-and-exit button; the -2 result is not read on that path.
            String errorStr = buildErrorMessage(false, errorCode);
            showErrorDialog(errorStr, true, -2);
        }

        // 网络失败或内部错误提示
        private void showErrorDialog(String msg, boolean forceToLogin, final int result) {
            // The waiting dialog is dismissed before the activity check, so it closes even when no
            // error dialog can be shown.
            this.dismissProgress();

            Activity activity = this.getActivity();
            // Without a live activity the failure is dropped, and onAuthFailed is not called.
            if (UiUtils.isActivityGone(activity)) {
                return;
            }
            View view = LayoutInflater.from(activity).inflate(R.layout.layout_vip_info_update_failed, null);
            final Dialog dialog = new AlertDialog.Builder(activity).setView(view).create();
            TextView reasonText = (TextView) view.findViewById(R.id.text_failed_reason);
            reasonText.setText(msg);
            if (forceToLogin) {
                bindRestartButton(view, dialog);
            } else {
                bindLeftRightButtons(view, dialog, result);
            }
            // Neither the back key nor an outside touch closes it, so the round ends only through
            // one of the bound buttons.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.show();
        }

        // 底部按钮
        private void bindLeftRightButtons(View view, Dialog dialog, int result) {
            if (view == null || dialog == null) {
                return;
            }
            final int code = result;
            final Dialog dialogPat = dialog;
            // Left button: reports the code to onAuthFailed, then dismisses.
            view.findViewById(R.id.button_left).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onLeftClick(code, dialogPat, v);
                }
            });
            // Right button: dismisses, then starts another login round with this handler.
            view.findViewById(R.id.button_right).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onRightClick(dialogPat, v);
                }
            });
        }

        // 单按钮，强制重新登录
        private void bindRestartButton(View view, Dialog dialog) {
            if (view == null || dialog == null) {
                return;
            }
            // Hides the usual error button area and shows the single OK stub in its place.
            view.findViewById(R.id.view_currency_error_btn).setVisibility(View.GONE);
            TextView infoView = view.findViewById(R.id.text_content);
            infoView.setText(R.string.text_server_error_no_vip_info_restart);
            final Dialog dialogPat = dialog;
            View viewStub = view.findViewById(R.id.view_stub_ok);
            viewStub.setVisibility(View.VISIBLE);
            viewStub.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The only way out of this dialog, and it leads to logout and exit.
                    onStubOkClick(dialogPat, v);
                }
            });
        }

        // 取消监听
        protected void onAuthFailed(int result) {
        }

        private void onLeftClick(int result, Dialog dialog, View view) {
            // The failure code reaches the hook before the dialog closes; the base hook does
            // nothing with it.
            onAuthFailed(result);
            dialog.dismiss();
        }

        private void onRightClick(Dialog dialog, View view) {
            // Dismissed first, so the waiting dialog that retryAuth opens is not left under this
            // one.
            dialog.dismiss();
            retryAuth();
        }

        private static void onStubOkClick(Dialog dialog, View view) {
            dialog.dismiss();
            // Logs out with no reason given, then exits through AppMain.exitWithClearing; no
            // listener hears about it.
            AccountManager.logout(null);
            AppMain.exitWithClearing(false);
        }

        // 每次重新请求鉴权之前的一些页面逻辑
        protected void onBeforeRequest() {
        }

        // 重新鉴权
        private void retryAuth() {
            // Shows the refresh-mode waiting dialog, then reposts this same handler; postAuthTask
            // also runs onBeforeRequest, which in subclasses may open a waiting dialog too.
            showProgress();
            AuthDialogHelper.postAuthTask(this, handlerRef.get());
        }

        // 鉴权成功后，页面逻辑
        protected void showAfterWait() {
        }

        /**
         * Chooses wording by error kind and code. For example, a network error 404 gives
         * "<net_error_01>(404)", and a server error 500 gives
         * "<server_error_01>(500),<server_error_02>".
         */
        protected String buildErrorMessage(boolean isNetError, int result) {
            Context ctx = getActivity();
            // Without any activity, not even the current one, resources cannot be read, so a fixed
            // English string is returned.
            if (ctx == null) {
                return "Unknown Error";
            }
            Resources resources = ctx.getResources();
            if (isNetError) {
                // Code 0 on a network error gets the plain message without a number.
                if (0 == result) {
                    return resources.getString(R.string.text_vip_info_update_net_error);
                }
                String err1 = resources.getString(R.string.text_vip_info_update_net_error_01);
                return String.format("%s(%d)", err1, result);
            } else {
                // -1005 gets the restart message, the same code dismissDialog uses.
                if (result == -1005) {
                    return resources.getString(R.string.text_server_error_restart);
                }
                String err1 = resources.getString(R.string.text_vip_info_update_server_error_01);
                String err2 = resources.getString(R.string.text_vip_info_update_server_error_02);
                return String.format("%s(%d),%s", err1, result, err2);
            }
        }

        Activity getActivity() {
            Activity activity = activityRef.get();
            // A collected or finishing activity is replaced by the app's current activity, which
            // may still be null.
            if (activity == null || activity.isFinishing()) {
                activity = ActivityBase.getCurrentActivity();
            }
            return activity;
        }

        void showProgress() {
            // Uses getActivity, so the dialog can open on a different activity than the one the
            // handler was built with.
            PayWaitingHelper.showWaitingDialog(this.getActivity(), PayWaitingHelper.PayActionMode.ACTION_MODE_VIP_STATUS_REFRESHING);
        }

        /**
         * Takes no activity or handler, so it is not bound to this instance and can be called from
         * static code.
         */
        static void dismissProgress() {
            PayWaitingHelper.dismissWaitingDialog();

        }

    }

    /**
     * Shows no error dialogs. Every failure path, including dismissDialog with code 0, goes to
     * onAuthFailed, which closes the waiting dialog and passes the code to the listener. With no
     * retry button, each round runs once unless the listener starts another.
     */
    private static class AuthenticationDialogHandler extends AuthDialogHandler {
        private final AuthCallback listener;

        AuthenticationDialogHandler(Activity activity, Handler handler, AuthCallback listener) {
            super(activity, handler);
            this.listener = listener;
        }

        @Override
        public void onFailed(int errorCode) {
            // Unlike the base class, no dialog is built; the raw code goes straight to the
            // listener.
            onAuthFailed(errorCode);
        }

        @Override
        public void onError(int errorCode) {
            onAuthFailed(errorCode);
        }

        @Override
        public void onSuccess(UserAuthManager.AccountInfo currentVip) {
            dismissProgress();
            showAfterWait();
        }

        @Override
        public void dismissDialog() {
            // 0 marks the dismiss case for the listener, where the base class uses -1005.
            onAuthFailed(0);
        }

        @Override
        protected void onAuthFailed(int result) {
            dismissProgress();
            // The listener may be null; the waiting dialog is still closed.
            if (listener != null) {
                listener.onAuthResult(result);
            }
        }

        @Override
        protected void onBeforeRequest() {
            Activity activity = getActivity();
            // Shown synchronously from postAuthTask, before the delayed login begins, using the
            // authentication mode rather than the refresh mode.
            PayWaitingHelper.showWaitingDialog(activity, PayWaitingHelper.PayActionMode.ACTION_MODE_AUTHENTICATION);
        }

        @Override
        protected void showAfterWait() {
            if (listener != null) {
                listener.onSuccess();
            }
        }

    }

    /**
     * Keeps the base error dialog with its cancel and retry buttons; only the hooks differ.
     * onAuthFailed runs when the user presses the left button, and each retry passes through
     * onBeforeRequest again via postAuthTask.
     */
    private static class RefreshDialogHandler extends AuthDialogHandler {

        private final AuthCallback listener;

        RefreshDialogHandler(Activity activity, Handler handler, AuthCallback listener) {
            super(activity, handler);
            this.listener = listener;
        }

        @Override
        protected void onAuthFailed(int result) {
            // Does not dismiss the waiting dialog itself; showErrorDialog already did so before
            // the button could be pressed.
            if (listener != null) {
                listener.onAuthResult(result);
            }
        }

        @Override
        protected void onBeforeRequest() {
            // Each round, including every retry, shows the refresh-mode waiting dialog.
            showProgress();
        }

        @Override
        protected void showAfterWait() {
            // The success toast comes before the listener is told.
            ToastUtil.showStringResToast(R.string.toast_text_refresh_succeed);
            if (listener != null) {
                listener.onSuccess();
            }
        }

    }

    /**
     * 重新鉴权
     */
    public static void startAuthentication(Activity activity, Handler handler, AuthCallback callback) {
        // The Handler is used twice: it is held weakly for retries and also receives this first
        // post.
        postAuthTask(new AuthenticationDialogHandler(activity, handler, callback), handler);
    }

    public static void startRefresh(Activity activity, Handler handler, AuthCallback callback) {
        postAuthTask(new RefreshDialogHandler(activity, handler, callback), handler);
    }

    /**
     * With a null handler nothing happens, not even onBeforeRequest, and the callback is never
     * told.
     */
    public static void postAuthTask(@NonNull AuthDialogHandler task, Handler handler) {
        if (handler == null) {
            return;
        }
        // Runs on the caller's thread before the delay, so any waiting dialog is up before the
        // login starts.
        task.onBeforeRequest();
        // The login runs on the handler's thread after 100 ms; until then the lambda holds the
        // task strongly.
        handler.postDelayed(() -> runAuthTask(task), 100);
    }

    private static void runAuthTask(AuthDialogHandler task) {
        // The task is the login callback, so the outcome comes back through its onSuccess,
        // onFailed, onError or dismissDialog.
        UserAuthManager.getInstance().loginWithCallback(task);
    }

    public static void reportLogoutRemind(Context ctx, String action) {
        // Sends the "logout_remind_popup" statistics event with the given action value.
        Map<String, String> params = new HashMap<>(4);
        params.put("action", action);
        UmengStatistic.sendEventWithMap(ctx, "logout_remind_popup", params);
    }


    /**
     * Replaces every dialog in the base class with a log line and a call to the abstract
     * handleFailure, which subclasses must supply. The outcome of a successful login is still
     * handled by the inherited onSuccess.
     */
    public abstract static class UnauthorizedDialogHandler extends AuthDialogHandler {

        public UnauthorizedDialogHandler(Activity activity, Handler handler) {
            super(activity, handler);
        }

        @Override
        public void onFailed(int errorCode) {
            String errorStr = buildErrorMessage(false, errorCode);
            // The message goes only to the log; the user sees nothing unless handleFailure shows
            // it.
            SdkLog.logInfo("[%s] - onFailed error str: " + errorStr, LOG_TAG);
            handleFailure(false, errorCode);
        }

        @Override
        public void onError(int errorCode) {
            String errorStr = buildErrorMessage(true, errorCode);
            SdkLog.logInfo("[%s] - onNetException error str: " + errorStr, LOG_TAG);
            handleFailure(true, errorCode);
        }

        @Override
        public void dismissDialog() {
            // Dismissal is passed on as a server failure with -1005.
            handleFailure(false, -1005);
        }

        /**
         * 错误提示文案
         */
        @Override
        protected String buildErrorMessage(boolean isNetError, int result) {
            // Network errors get one fixed message. Server errors fill the code into a resource
            // format string; for example, code 500 becomes that template's single integer
            // argument.
            Activity activity = this.getActivity();
            if (isNetError) {
                return UiUtils.getStringById(activity, R.string.text_vip_info_update_client_error);
            } else {
                return String.format(UiUtils.getStringById(activity, R.string.text_vip_info_update_server_error),
                        result);
            }
        }

        /**
         * 错误处理
         *
         * @param isNetError true=网络错误，false=服务器错误
         * @param errCode    错误码
         */
        protected abstract void handleFailure(boolean isNetError, int errCode);

        /**
         * 登出并弹出未授权提示
         */
        protected void showUnauthorizedDialog() {
            // The logout and the release of acceleration resources happen first, so both take
            // effect even when no activity is left to show the dialog.
            AccountManager.logout(AccountManager.LogoutReason.LOGIN_ON_OTHER_DEVICE);
            AccelController.releaseAccelResources(ServiceProtocol.VpnState.AUTHORIZE_FAIL);
            // Uses the app's current activity, not the one this handler was built with.
            Activity activity = ActivityBase.getCurrentActivity();
            if (UiUtils.isActivityGone(activity)) {
                return;
            }
            MainContentDialog mainContentDialog = new MainContentDialog(activity);
            mainContentDialog.setMessageRes(R.string.dialog_title_auth_unauthorized);
            mainContentDialog.setMessageColor(ContextCompat.getColor(activity, R.color.white));
            mainContentDialog.setContentTextSize(18.0F);
            mainContentDialog.setPositiveButton(R.string.confirm, (dialog, which) -> {
                // Confirm only records a statistics event; the logout has already happened.
                onConfirmClick(activity, dialog, which);
            });
            mainContentDialog.setOnCancelListener((dialog) -> {
                onCancelClick(activity, dialog);
            });

            mainContentDialog.show();
            // The popup is counted after show, with the same event name as the button clicks but
            // the action "popup".
            reportLogoutRemind(activity.getApplicationContext(), "popup");
        }

        private static void onConfirmClick(Activity activity, DialogInterface di, int which) {
            reportLogoutRemind(activity.getApplicationContext(), "click_confirm");
        }

        private static void onCancelClick(Activity activity, DialogInterface di) {
            reportLogoutRemind(activity.getApplicationContext(), "click_cancel");
        }


    }

}
