/*
 * Logs in with an SMS code: sendRequest calls createSession with the form's values and two null
 * arguments. On success, reached through the base handler and the account fragment, it reports a
 * "succeed" login event with the country code of the returned number, marks the request as
 * succeeded, shows a welcome toast, reports a manual login and finishes the host activity.
 */
package cn.valnetia.gamemaster.ui.user;

import android.app.Activity;
import android.content.Context;

import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.bean.DalvolinUserInfo;
import cn.valnetia.gamemaster.data.UserLoginResult;
import cn.valnetia.gamemaster.service.AccountApi;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;
import cn.valnetia.gamemaster.ui.view.PhoneLoginView;

import com.brisario.viewcommon.utils.ToastUtil;

/**
 * 接受短信登录的Fragment
 */
public class FragmentUserMessageLogin extends FragmentUserFastEntry {

    private static void reportManualLogin(Context context) {
        UserLoginBase.reportLoginSuccess(context, "login-manual");
    }

    @Override
    protected void onRequestSucceeded(final UserLoginResult loginResult) {
        DalvolinUserInfo info = loginResult.getUserInfo();
        // A result without user info reports the country code of an empty number.
        String phoneNumber = (info == null) ? "" : info.phoneNumber;
        Context context = AppMain.getContext();
        FragmentUserAccount.reportAccountEvent(
                context,
                this.getActionCode(),
                "login_result",
                "succeed",
                PhoneLoginView.extractCountryCode(phoneNumber)
        );

        this.requestState = RequestState.REQUEST_SUCCEEDED;
        ToastUtil.showStringResToast(R.string.account_message_welcome_back);
        reportManualLogin(context);
        Activity activity = this.getActivity();
        if (activity != null) {
            // Closes the whole host activity, not just this fragment.
            activity.finish();
        }
    }

    @Override
    protected void onRequestFailed() {
        ToastUtil.showStringResToast(R.string.account_action_result_login_failed);
    }

    @Override
    int getActionCode() {
        // The base handler tags this fragment's login_result events with this code.
        return 7;
    }

    @Override
    public CharSequence getTitle() {
        return UiUtils.getStringById(getActivity(), R.string.account_action_title_login);
    }

    @Override
    protected void onFormReady() {
    }

    @Override
    protected void sendRequest(String phoneNumber, String password, String verifyCode, AuthResponseHandler handler) {
        AccountApi.createSession(phoneNumber, password, verifyCode, null, null, handler);
    }

    @Override
    protected String getActionTitle() {
        return UiUtils.getStringById(getActivity(), R.string.account_action_title_login);
    }
}
