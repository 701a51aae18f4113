/*
 * Base for HTTP request callbacks: it holds the starting activity through a weak reference, so the
 * callback does not keep the activity from being collected, plus an optional listener for 401
 * replies. handleResponse routes each result: a 401 goes to the listener when one is set, any
 * other non-null response goes to onResponse and then onSuccess3, and a null response logs, shows
 * getErrorMessage as a toast if it is non-empty and calls onEmptyResponse. onPrepare shows the
 * loading dialog and handleResponse releases it. LoginExpiredCallback is a 401 listener that logs
 * out and then asks the user to log in again.
 */
package cn.valnetia.gamemaster.net.http;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.data.AccountManager;
import cn.valnetia.gamemaster.dialog.LoadingDialog;
import cn.valnetia.gamemaster.ui.ActivityBase;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;

import com.brisario.viewcommon.utils.ToastUtil;

import java.lang.ref.WeakReference;

import dalvolin.logging.SdkLog;

public abstract class NetCallback {
    @Nullable
    protected final UnauthorizedListener listener;
    @NonNull
    private final WeakReference<Activity> activityRef;

    public NetCallback(@Nullable Activity activity) {
        this(activity, null);
    }

    public NetCallback(@Nullable Activity activity, @Nullable UnauthorizedListener listener) {
        this.activityRef = new WeakReference<>(activity);
        this.listener = listener;
    }

    public static void showNetAbnormalToast() {
        ToastUtil.showToast(UiUtils.getStringById(null, R.string.text_net_abnormal_check_and_retry));
    }

    protected void onResponse(@NonNull Response2 response) {
    }

    public final void handleResponse(Response2 response) {
        try {
            if (response != null) {
                // A 401 with no listener is not special here: it falls through to onResponse and
                // onSuccess3 like any other status code.
                if (401 == response.code && listener != null)
                    listener.onUnauthorized(response);
                else {
                    onResponse(response);
                    onSuccess3(response);
                }
                return;
            }

            SdkLog.logAssert("[%s] - Request fail with empty response.", "DalvolinNet");

            CharSequence errorInfo = getErrorMessage();
            if (!TextUtils.isEmpty(errorInfo)) {
                ToastUtil.showToast(errorInfo);
            }
            onEmptyResponse();
        } finally {
            // Runs on every path, including the 401 branch and exceptions thrown by subclass
            // hooks, so the dialog shown in onPrepare is released once the response is handled.
            LoadingDialog.release();
        }
    }

    @NonNull
    protected Context getAppContext() {
        // Tries the creating activity, then ActivityBase's current activity, then AppMain's
        // context; for a live activity its application context is returned, never the activity
        // itself.
        Activity atv = this.activityRef.get();

        if (UiUtils.isActivityGone(atv)) {
            atv = ActivityBase.getCurrentActivity();
        }

        if (UiUtils.isActivityGone(atv)) {
            return AppMain.getContext();
        }
        return atv.getApplicationContext();
    }

    @Nullable
    protected String getTag(@Nullable Activity activity) {
        // Default gives no tag; onPrepare passes this value to the loading dialog as its message.
        return null;
    }

    protected CharSequence getErrorMessage() {
        return UiUtils.getStringById(null, R.string.text_net_abnormal_check_and_retry);
    }

    protected void onEmptyResponse() {

    }

    public void onError(int errorCode, String errorMessage) {
    }

    @Nullable
    protected Activity getActivity() {
        return activityRef.get();
    }

    /**
     * Subclasses that override this and call super keep the toast.
     */
    public void onNetworkError() {
        showNetAbnormalToast();
    }

    public void onFinish() {
    }

    /**
     * Called for every non-null response that is not routed to the listener, including error
     * statuses, so implementations must check response.code themselves.
     */
    protected abstract void onSuccess3(@NonNull Response2 response);

    public void onPrepare() {
        // The reference may already be cleared, in which case null is passed to both dialog calls.
        LoadingDialog.showLoading(activityRef.get());
        LoadingDialog.updateMessage(getTag(activityRef.get()));
    }

    public interface UnauthorizedListener {
        void onUnauthorized(Response2 response);
    }

    static class OtherDeviceLoginListener implements UnauthorizedListener {
        @Override
        public void onUnauthorized(Response2 response) {
            AccountManager.logout(AccountManager.LogoutReason.LOGIN_ON_OTHER_DEVICE);
        }
    }

    /*
        登录失效时提示用户重新登录
     */
    public static class LoginExpiredCallback extends OtherDeviceLoginListener {
        /**
         * These fields belong to the listener subclass only; the ConfirmListener here is unrelated
         * to NetCallback's UnauthorizedListener.
         */
        private final WeakReference<Activity> activityRef;
        private final String message;
        private final UiUtils.ConfirmListener listener;

        public LoginExpiredCallback(Activity activity) {
            this(activity, UiUtils.getStringById(activity, R.string.text_login_valid_need_redo_login), null);
        }

        public LoginExpiredCallback(Activity activity, UiUtils.ConfirmListener listener) {
            this(activity, UiUtils.getStringById(activity, R.string.text_login_valid_need_redo_login), listener);
        }

        public LoginExpiredCallback(Activity activity, String message) {
            this(activity, message, null);
        }

        LoginExpiredCallback(Activity activity, String message, UiUtils.ConfirmListener listener) {
            this.activityRef = new WeakReference<>(activity);
            this.listener = listener;
            // A null or empty message is replaced by the default re-login text, so message is
            // never empty.
            this.message = TextUtils.isEmpty(message) ? UiUtils.getStringById(activity, R.string.text_login_valid_need_redo_login) : message;
        }

        @Override
        public void onUnauthorized(Response2 response) {
            // Logout happens first and always, even when the activity is gone or finishing and no
            // dialog is shown.
            super.onUnauthorized(response);
            Activity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            if (activity.isFinishing()) {
                return;
            }

            // A message equal to the default text, whether passed in or defaulted, picks the plain
            // login dialog; any other text is shown through the message variant.
            if (UiUtils.getStringById(activity, R.string.text_login_valid_need_redo_login).equals(message)) {
                UiUtils.showLoginDialogWithListener(activity, listener);
            } else {
                UiUtils.showLoginDialogWithMessage(activity, message, listener);
            }
        }
    }
}
