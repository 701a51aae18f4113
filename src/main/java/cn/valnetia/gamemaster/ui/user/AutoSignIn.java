/*
 * Starts an automatic daily sign-in when the device is online and the stored last sign time for
 * the given openId falls on an earlier day than now. postAutoSignIn queues the check on a Handler.
 * autoSignIn then does the check, reports a statistics event and calls UserSign.signIn with an
 * AutoSignInHandler. That handler's listener reacts to a successful sign-in by reading the
 * UserSign's AccomplishTasksResponse, showing a toast with the points gained and updating the sign
 * state.
 */
package cn.valnetia.gamemaster.ui.user;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;

import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.bean.AccomplishTasksResponse;
import cn.valnetia.gamemaster.dialog.UserSign;
import cn.valnetia.gamemaster.dialog.UserSigninDialog;
import cn.valnetia.gamemaster.statistic.Statistic;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;

import com.dalvolin.common.net.NetworkMonitor;
import com.dalvolin.common.utils.TimeUtils;

public class AutoSignIn {

    static void autoSignIn(Activity activity, @NonNull final UserSign userSign, @NonNull String openId,
                                  @NonNull NetworkMonitor netUtils, final AutoSignInHandler autoSignInHandler) {
        // Offline returns at once, with no event reported and no sign-in started.
        if (!netUtils.isConnected()) {
            return;
        }

        long time = userSign.getLastSignTime(openId);
        // 今天尚未签到时才自动签到
        if (TimeUtils.getDayIndex(System.currentTimeMillis()) > TimeUtils.getDayIndex(time)) {
            // The event is tagged "auto" and reported before signIn, so it is recorded whether or
            // not the sign-in then succeeds.
            Statistic.reportEvent(activity, Statistic.Event.EVENT_CHECKIN_CLICK, "auto");
            userSign.signIn(true, autoSignInHandler, activity, true);
        }
    }

    public static void postAutoSignIn(final Activity activity, @NonNull final UserSign userSign, @NonNull final String openId,
                                      @NonNull final NetworkMonitor netUtils, final AutoSignInHandler autoSignInHandler,
                                      @NonNull Handler handler) {
        // The check runs later on the Handler's thread rather than inside this call, so the caller
        // returns at once.
        handler.post(new Runnable() {
            @Override
            public void run() {
                autoSignIn(activity, userSign, openId, netUtils, autoSignInHandler);
            }
        });
    }

    public static final class AutoSignInHandler extends UserSign.SignInDialogBase {
        private final UserSign userSign;

        /**
         * 构造时必须把上下文传进来。
         *
         * @param context 用于显示本对话框的上下文
         */
        public AutoSignInHandler(Activity context, @NonNull UserSign userSign) {
            super(context);
            this.userSign = userSign;
        }

        @Override
        protected void onShow() {

        }

        @Override
        protected void onDismiss() {

        }

        @Override
        protected UserSigninDialog.SignInResultListener createListener() {
            return new UserSigninDialog.SignInResultListener() {

                @Override
                public void onSignInResult(boolean success) {
                    if (success) {
                        AccomplishTasksResponse atResp = userSign.getAccomplishTasksResponse();
                        // A missing response, or one with result code 137, gives no toast and no
                        // state update, even though the sign-in itself succeeded.
                        if ((atResp == null) || (atResp.getResultCode() == 137)) {
                            return;
                        }

                        // Use the context held by the base class first, and fall back to the
                        // application context when it has been cleared, so the string resource can
                        // still be loaded.
                        Context context = contextRef.get();
                        if (context == null) {
                            context = AppMain.getContext();
                        }

                        int pointsChangedNum = atResp.getAcquiredPoints();
                        // The text is the resource string followed directly by the number, e.g. 10
                        // points gives the remind text with "10" appended and no separator.
                        UiUtils.showToastText((CharSequence) (String.format("%s%d",
                                context.getResources().getString(R.string.auto_sign_success_remind_text), pointsChangedNum)));
                        UserSign.updateSignState(context, true);
                    }
                }
            };
        }
    }
}
