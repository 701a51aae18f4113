/*
 * Runs a two-step password flow. Step one shows a PhoneLoginView form; the next button checks the
 * phone number and then a subclass-chosen condition. It then swaps to the step-two layout and
 * hands that layout and the form to a presenter. Subclasses change the flow through four hooks:
 * prepareForm picks the visible fields, canSubmit gates the next step, submitReset chooses the
 * presenter, and getActionCode identifies the flow. On success the inner callback toasts the title
 * plus a success message and finishes the hosting activity; on failure it does nothing here.
 */
package cn.valnetia.gamemaster.ui.user;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.data.AccountManager;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;
import cn.valnetia.gamemaster.ui.view.PhoneLoginView;

import com.brisario.viewcommon.utils.ToastUtil;

/**
 * 重置密码的Fragment
 */
public class FragmentUserResetPassword extends FragmentUserAccount {

    protected View stepOneLayout;
    protected View stepTwoLayout;
    protected PhoneLoginView passwordForm;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_user_reset_password, container, false);
        stepOneLayout = contentView.findViewById(R.id.layout_step_01);
        stepTwoLayout = contentView.findViewById(R.id.layout_step_02);

        // If the view is recreated while an earlier form still exists, that form's remaining
        // countdown is read before the form is replaced, so the new form resumes the countdown
        // instead of dropping it.
        int countDown = 0;
        if (passwordForm != null) {
            countDown = passwordForm.getCountdownSeconds();
        }

        passwordForm = new PhoneLoginView(contentView.findViewById(R.id.phone_and_password), countryCodeCallback);
        // When a local user exists, the phone field is locked to that user's number, so only the
        // code or password is entered.
        if (AccountManager.getInstance().getLocalUserInfo() != null) {
            passwordForm.setPhoneNumberLocked(AccountManager.getInstance().getLocalUserInfo().getPhoneNumber());
        }
        if (countDown > 0) {
            passwordForm.startCountdown(countDown);
        }
        // Must run after passwordForm is built, because the default and the overrides configure
        // fields on it.
        prepareForm();

        setupConfirmButton(stepOneLayout,
                UiUtils.getStringById(getActivity(), R.string.account_action_next_step));
        // Both layouts are looked up once per view creation; the next button sits inside step one.
        stepOneLayout.findViewById(R.id.text_button).setOnClickListener(this::onNextClick);

        return contentView;
    }

    private void onNextClick(View view) {
        // Both checks return silently: first the phone must be valid, then the subclass condition
        // (here the verification code) must pass.
        if (!passwordForm.isPhoneValid()) {
            return;
        }
        if (!canSubmit()) {
            return;
        }
        showStepTwo();
    }

    private void showStepTwo() {
        // The switch is one way; nothing here shows step one again.
        stepTwoLayout.setVisibility(View.VISIBLE);
        stepOneLayout.setVisibility(View.GONE);

        submitReset();
    }

    protected boolean canSubmit() {
        return passwordForm.isVerifyCodeValid();
    }

    protected void prepareForm() {
        passwordForm.setPasswordLayoutVisibility(View.GONE);
    }

    @Override
    public CharSequence getTitle() {
        return UiUtils.getStringById(getActivity(), R.string.account_action_retrieve_password);
    }

    @Override
    int getActionCode() {
        return 3;
    }

    protected void submitReset() {
        final BaseResetPasswordPresenter presenter = new BaseResetPasswordPresenter(
                stepTwoLayout, passwordForm, this, new ResetPasswordCallback(getActivity()));
        presenter.start();
    }

    public class ResetPasswordCallback extends AccountActionCallback {

        ResetPasswordCallback(Activity activity) {
            super(activity, FragmentUserResetPassword.this);
        }

        /**
         * Empty on purpose, so a failure leaves step two on screen.
         */
        @Override
        protected void onFailure() {
        }

        @Override
        protected void onSuccess() {
            // The message is built from getTitle, so each subclass's success message names its own
            // action.
            ToastUtil.showToast(String.format("%s%s",
                    FragmentUserResetPassword.this.getTitle(),
                    UiUtils.getStringById(null, R.string.account_message_result_succeed)));
            Activity activity = getActivity();
            if (activity != null) {
                activity.finish();
            }
        }
    }
}
