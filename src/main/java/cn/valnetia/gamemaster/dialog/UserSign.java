package cn.valnetia.gamemaster.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.bean.AccomplishTasksResponse;
import cn.valnetia.gamemaster.data.AccountManager;
import cn.valnetia.gamemaster.data.UserSession;
import cn.valnetia.gamemaster.net.http.NetCallback;
import cn.valnetia.gamemaster.net.http.Response2;
import cn.valnetia.gamemaster.service.AccountApi;
import cn.valnetia.gamemaster.task.UserTaskManager;
import cn.valnetia.gamemaster.task.bean.TaskBrief;

import com.dalvolin.common.DalvolinLog;
import com.dalvolin.common.utils.GsonUtils;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.util.List;

/**
 * The daily check-in: completes the user's daily sign-in task (the task of action ACTIVE) on the
 * task server, and keeps per account when the user last signed in.
 */
public class UserSign {

    private static final String PREFERENCES = "user_sign";

    @Nullable
    private AccomplishTasksResponse accomplishTasksResponse;

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * When the account last signed in (0: never).
     */
    public long getLastSignTime(String openId) {
        return preferences(AppMain.getContext()).getLong(openId, 0);
    }

    /**
     * The server's answer to the last sign-in, null before one succeeded.
     */
    @Nullable
    public AccomplishTasksResponse getAccomplishTasksResponse() {
        return accomplishTasksResponse;
    }

    /**
     * Records that the current account has signed in now (or clears its record).
     */
    public static void updateSignState(Context context, boolean signed) {
        UserSession session = AccountManager.getInstance().getUserSession();
        if (session == null) {
            return;
        }
        SharedPreferences.Editor editor = preferences(context).edit();
        if (signed) {
            editor.putLong(session.getUserId(), System.currentTimeMillis());
        } else {
            editor.remove(session.getUserId());
        }
        editor.apply();
    }

    /**
     * Posts the user's daily sign-in task; the dialog shows while it runs and its listener gets
     * the result. Without such a task in the user's task list the result is a failure.
     *
     * @param auto       started by the app rather than by a tap (logged)
     * @param showDialog whether the dialog's show and dismiss run around the request
     */
    public void signIn(boolean auto, @NonNull SignInDialogBase dialog, @Nullable Activity activity, boolean showDialog) {
        DalvolinLog.debug("UserSign", "sign in, auto = " + auto);
        UserSigninDialog.SignInResultListener resultListener = dialog.createListener();
        List<UserTaskManager.TaskRecord> tasks = UserTaskManager.getInstance().getAllTasksByAction(TaskBrief.ACTION_ACTIVE);
        if (tasks.isEmpty()) {
            resultListener.onSignInResult(false);
            return;
        }
        if (showDialog) {
            dialog.onShow();
        }
        boolean sent = AccountApi.postTask(tasks.get(0).brief.taskId, null, new NetCallback(activity) {
            @Override
            protected void onSuccess3(@NonNull Response2 response) {
                AccomplishTasksResponse result = HttpURLConnection.HTTP_ACCEPTED == response.code && response.body != null
                        ? GsonUtils.parseJson(new String(response.body), AccomplishTasksResponse.class) : null;
                boolean success = result != null && result.getResultCode() == 0;
                if (success) {
                    accomplishTasksResponse = result;
                    AccountManager.getInstance().updatePoints(result.getTotalPoints());
                }
                finish(success);
            }

            @Override
            public void onNetworkError() {
                super.onNetworkError();
                finish(false);
            }

            private void finish(boolean success) {
                if (showDialog) {
                    dialog.onDismiss();
                }
                resultListener.onSignInResult(success);
            }
        });
        if (!sent) {
            if (showDialog) {
                dialog.onDismiss();
            }
            resultListener.onSignInResult(false);
        }
    }

    /**
     * What shows a sign-in: the context it shows on, its show and dismiss, and the listener that
     * takes the result.
     */
    public abstract static class SignInDialogBase {

        protected final WeakReference<Context> contextRef;

        public SignInDialogBase(Activity context) {
            this.contextRef = new WeakReference<>(context);
        }

        protected abstract void onShow();

        protected abstract void onDismiss();

        protected abstract UserSigninDialog.SignInResultListener createListener();
    }
}
