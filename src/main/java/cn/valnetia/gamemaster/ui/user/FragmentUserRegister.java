/*
 * Registers a new account by phone number and SMS code. sendRequest stores the country code and
 * calls registerUser. On success it sends a register statistic with that code, shows 5 points,
 * reports the registration and finishes with code 8. A 409 reply's result code is mapped to an
 * "already registered" toast for 152 and 153, and to a generic message otherwise.
 */
package cn.valnetia.gamemaster.ui.user;

import android.content.Context;

import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.data.UserLoginResult;
import cn.valnetia.gamemaster.dialog.transparentdialog.TaskPointsDialog;
import cn.valnetia.gamemaster.service.AccountApi;
import cn.valnetia.gamemaster.statistic.UmengStatistic;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;
import cn.valnetia.gamemaster.ui.view.PhoneLoginView;

import com.brisario.viewcommon.utils.ToastUtil;

import java.util.HashMap;

/**
 * 用于注册电话号的Fragment
 */
public class FragmentUserRegister extends FragmentUserFastEntry {

    /**
     * Set in sendRequest from the submitted number and read when the success statistic is sent.
     */
    String phoneCode;

    @Override
    protected void onRequestSucceeded(UserLoginResult loginResult) {

        // Sized for the event parameters; two entries are put in.
        final HashMap<String, String> map = new HashMap<>(3);
        map.put("register_result", "succeed");
        map.put("register_phonecode", phoneCode);
        UmengStatistic.sendEvent(
                AppMain.getContext(), UmengStatistic.StatisticEvent.ACCOUNT_REGISTER_CLICK, map);
        this.requestState = RequestState.REQUEST_SUCCEEDED;
        TaskPointsDialog.showPointsAdded(this.getActivity(), 5);
        reportRegister(this.getActivity());
        finishWithCode(8, false);
    }

    static void reportRegister(Context context) {
        UserLoginBase.reportLoginSuccess(context, "register");
    }

    @Override
    public CharSequence getTitle() {
        return UiUtils.getStringById(getActivity(), R.string.account_action_title_register);
    }

    @Override
    int getActionCode() {
        return 1;
    }

    @Override
    protected void onFormReady() {
    }

    @Override
    protected void onFormDestroyed() {
    }

    @Override
    protected String getActionTitle() {
        return UiUtils.getStringById(getActivity(), R.string.account_action_title_register);
    }

    @Override
    protected void sendRequest(String phoneNumber, String password, String verifyCode, AuthResponseHandler handler) {
        this.phoneCode = PhoneLoginView.extractCountryCode(phoneNumber);
        AccountApi.registerUser(phoneNumber, password, verifyCode, handler);
    }

    @Override
    protected void onResultCode(int resultCode) {
        // Other codes are shown with their number: an unreadable 409 body gives -1 and the toast
        // "未知异常(-1)".
        switch (resultCode) {
            case 152:
            case 153:
                ToastUtil.showStringResToast(R.string.account_message_already_register);
                break;
            default:
                ToastUtil.showToast(String.format("未知异常(%d)", resultCode));
                break;
        }
    }

    @Override
    protected void onRequestFailed() {
        // The base handler calls this when a 201 or 202 response has no body.
        ToastUtil.showStringResToast(R.string.account_message_register_failed);
    }
}
