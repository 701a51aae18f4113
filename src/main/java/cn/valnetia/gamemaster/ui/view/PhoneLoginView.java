/*
 * Drives a phone login form: phone number with clear button, read-only country code, password with
 * an eye toggle, and a verification-code row with a resend countdown. Phone values use a joined
 * form where "86" numbers are stored bare and others as "code-number", and a code change resets
 * the phone length limit through a text watcher. Tapping the get-code button validates the phone,
 * requests a code for "swap_phone_no", and on success starts VerifyCodeCountdown, which ticks once
 * a second on the button's queue and reports start and finish to VerifyCountdownListener.
 * Validation methods show a toast on failure and return false.
 */
package cn.valnetia.gamemaster.ui.view;

import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.ui.ActivityBase;
import cn.valnetia.gamemaster.ui.countrycode.ActivityChooseCountryCode;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;
import cn.valnetia.gamemaster.ui.user.FragmentUserAccount;
import cn.valnetia.gamemaster.utils.PhoneUtils;

import com.brisario.viewcommon.utils.ToastUtil;

public class PhoneLoginView{
    /**
     * Length of a fresh countdown; only a start with exactly this many seconds notifies
     * onCountdownStarted.
     */
    private static final int COUNTDOWN_SECONDS = 60;
    private static final String DEFAULT_COUNTRY_CODE = "86";
    private final FixedEditText phoneNumberEdit;
    private final View passwordLayout;
    @NonNull
    private final ImageView clearButton;
    private final PasswordInputHelper passwordHelper;
    private final EditText countryCodeEdit;
    private final ActivityChooseCountryCode.OnCountryCodeSelectedListener countryCodeCallback;
    private final View verifyCodeGroup;
    private final EditText verifyCodeEdit;
    private final TextView getVerifyCodeButton;
    private final VerifyCodeCountdown countdown;

    /**
     * Set with the field declaration, before the constructor body runs, so it is non-null when
     * registered on the clear button.
     */
    View.OnClickListener clearClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getPhoneEdit(PhoneLoginView.this).setText("");
            getPhoneEdit(PhoneLoginView.this).requestFocus();
        }
    };

    public PhoneLoginView(View root, VerifyCountdownListener verifyCountdownListener){
        phoneNumberEdit = root.findViewById(R.id.edit_phone_number);
        passwordLayout = root.findViewById(R.id.layout_password);
        clearButton = root.findViewById(R.id.phone_number_clear_button);
        clearButton.setOnClickListener(clearClickListener);
        // The password field and eye icon go to PasswordInputHelper and are not kept in this
        // class.
        EditText passwordEdit = root.findViewById(R.id.edit_password);
        ImageView iconEye = root.findViewById(R.id.img_eye);
        passwordHelper = new PasswordInputHelper(passwordEdit, iconEye);

        countryCodeEdit = root.findViewById(R.id.text_country_code);
        // The code field is display-only: no cursor, no keyboard input, no focus; a tap opens the
        // chooser instead.
        countryCodeEdit.setCursorVisible(false);
        countryCodeEdit.setInputType(InputType.TYPE_NULL);
        countryCodeEdit.setFocusable(false);
        countryCodeEdit.setFocusableInTouchMode(false);
        countryCodeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //do nothing.
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each code change switches the phone length limit between 11 and 30.
                refreshPhoneLengthFilter(PhoneLoginView.this);
            }
        });
        // Sets the limit for the starting code, since the watcher only fires on later changes.
        updatePhoneLengthFilter();

        // The chooser callback writes "+code" into the field, and the watcher turns that into the
        // new length limit.
        countryCodeCallback = countryCode -> PhoneLoginView.this.setCountryCodeText(countryCode);
        countryCodeEdit.setOnClickListener(v -> PhoneLoginView.this.onCountryCodeClick(v));

        verifyCodeGroup = root.findViewById(R.id.group_verifycode);
        verifyCodeEdit = root.findViewById(R.id.edit_verify_code);
        getVerifyCodeButton = root.findViewById(R.id.text_button_get_verifycode);
        getVerifyCodeButton.setOnClickListener(v -> PhoneLoginView.this.onGetVerifyCodeClick(v));
        // The countdown drives the button, the timeout group and its text; a null listener means
        // the countdown notifies no one.
        countdown = new VerifyCodeCountdown(getVerifyCodeButton,
                root.findViewById(R.id.group_get_verifycode_timeout),
                root.findViewById(R.id.text_timeout),
                verifyCountdownListener);

    }


    private void onGetVerifyCodeClick(View view) {
        // An invalid number stops here after isPhoneValid has shown its toast, so no request is
        // made.
        if(!isPhoneValid()) return;
        final String phoneNumber = getFullPhoneNumber();
        // Only a successful result starts the 60-second countdown, through onSwapPhoneResult.
        FragmentUserAccount.requestVerifyCode(ActivityBase.getCurrentActivity(),
                phoneNumber, "swap_phone_no",
                success -> PhoneLoginView.this.onSwapPhoneResult(success));
    }

    public static final class PasswordInputHelper{
        private final EditText passwordEdit;
        private final ImageView eyeIcon;
        /**
         * Starts as true without touching the field or icon, so a first setPasswordVisible(true)
         * returns early and leaves both unchanged.
         */
        private boolean passwordVisible = true;

        public PasswordInputHelper(EditText editText, ImageView iconEye) {
            passwordEdit = editText;
            eyeIcon = iconEye;
            // Each tap flips visibility through setPasswordVisible.
            eyeIcon.setOnClickListener(v -> PasswordInputHelper.this.onEyeClick(v));
        }

        static EditText getPasswordEditOf(PasswordInputHelper helper) {
            return helper.passwordEdit;
        }

        static void setEyeVisibilityOf(PasswordInputHelper helper, int visibility) {
            helper.setEyeVisibility(visibility);
        }

        private void onEyeClick(View view) {
            setPasswordVisible(!passwordVisible);
        }

        private void setEyeVisibility(int visibility){
            eyeIcon.setVisibility(visibility);
        }

        public String getPassword(){
            return passwordEdit.getText().toString();
        }

        public boolean isPasswordLengthValid(){
            final int length = getPassword().length();
            // Range is 6 to 32 inclusive: 5 fails with a toast, 6 and 32 pass, 33 fails.
            if(length >= 6 && length <= 32) return true;
            showStaticToast(UiUtils.getStringById(null, R.string.login_invalid_password_len));
            return false;
        }

        public void setPasswordHint(String hint){
            // An empty hint keeps the current one.
            if(TextUtils.isEmpty(hint)) return;
            passwordEdit.setHint(hint);
        }

        public void setPassword(String password){
            // An empty password keeps the field's current text.
            if(TextUtils.isEmpty(password)) return;
            passwordEdit.setText(password);
        }

        public void setPasswordVisible(boolean visible) {
            if(passwordVisible == visible) return;
            int curInputType;
            // Caret position is read before the input type switch and set again after it, so the
            // caret stays where it was.
            int selectionPos = passwordEdit.getSelectionStart();
            passwordVisible = visible;
            eyeIcon.setImageResource(passwordVisible ? R.drawable.sign_in_eye_icon_on : R.drawable.sign_in_eye_icon_off);
            // Visible uses the visible-password variation and hidden the password variation, both
            // in the text class.
            curInputType = passwordVisible ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
            passwordEdit.setInputType(curInputType);
            passwordEdit.setSelection(selectionPos);
        }
    }

    /**
     * Ticks are posted on the button's own message queue, so each tick runs on the thread that
     * handles that view.
     */
    public static class VerifyCodeCountdown implements Runnable{

        private final TextView countdownButton;
        private final View countdownGroup;
        private final TextView timeoutText;
        private final VerifyCountdownListener listener;
        /**
         * Next value to display; run decrements it after showing it.
         */
        private int secondsLeft;
        /**
         * True from start until finish; keeps start from launching a second chain of ticks.
         */
        private boolean running;

        private VerifyCodeCountdown(TextView countdownButton, View countdownGroup,
                                    TextView timeoutText,
                                    VerifyCountdownListener listener){
            this.countdownButton = countdownButton;
            this.countdownGroup = countdownGroup;
            this.timeoutText = timeoutText;
            this.listener = listener;
        }

        private void onCountdownFinished(){
            // Returns when not running, so the finish steps and the listener call happen once per
            // countdown.
            if(running == false) return;
            // Drops any tick still queued so a finished countdown shows no further value.
            countdownButton.removeCallbacks(this);
            countdownButton.setText(R.string.login_verify_code_reget);
            countdownButton.setEnabled(true);
            countdownGroup.setVisibility(View.GONE);
            running = false;
            if(listener != null){
                // The listener is posted to the main looper, so it runs after the current tick
                // returns rather than inside it.
                new Handler(Looper.getMainLooper())
                        .post(listener::onCountdownFinished);
            }
        }

        public int getSecondsLeft(){
            return secondsLeft;
        }

        public void start(int seconds) {
            // Assigned even while running, so calling start again resets the remaining count
            // without adding a second tick chain.
            secondsLeft = seconds;
            if (!running) {
                // A start with any other count, such as resuming at 42, sets up the views but
                // reports nothing.
                if (listener != null && secondsLeft == COUNTDOWN_SECONDS) {
                    listener.onCountdownStarted();
                }
                countdownButton.setEnabled(false);
                countdownButton.setText(null);
                countdownGroup.setVisibility(View.VISIBLE);
                // The first tick is posted without delay, so the starting value shows at once.
                countdownButton.post(this);
                running = true;
            }
        }

        @Override
        public void run() {
            // Trace for start(60): the first tick shows "60 s" and leaves 59; ticks every 1000 ms
            // show 59 down to "1 s", and that tick brings the count to 0 and finishes, so 60
            // values show over about 59 seconds.
            final String text = String.format("%d s", secondsLeft);
            timeoutText.setText(text);
            if(--secondsLeft > 0){
                countdownButton.postDelayed(this, 1000);
            }else{
                onCountdownFinished();
            }
        }
    }

    public interface VerifyCountdownListener{
        void onCountdownStarted();
        void onCountdownFinished();
    }

    /**
     * Package-level entry so the static nested helper can show a toast.
     */
    static void showStaticToast(String message){
        showToast(message);
    }

    private static void showToast(String message){
        ToastUtil.showToast(message);
    }

    /**
     * "1-5551234" gives "1", while "" or "13812345678" gives "86".
     */
    public static String extractCountryCode(String fullPhoneNumber){
        if(TextUtils.isEmpty(fullPhoneNumber)) return DEFAULT_COUNTRY_CODE;
        String[] values = fullPhoneNumber.split("-");
        return values.length > 1 ?
                values[0] :
                DEFAULT_COUNTRY_CODE;
    }

    /**
     * ("86", "13812345678") gives "13812345678", while ("1", "5551234") gives "1-5551234".
     */
    static String joinPhoneWithCode(String countryCode, String phoneNumber){
        return DEFAULT_COUNTRY_CODE.equals(countryCode) ? phoneNumber :
                countryCode + "-" + phoneNumber;
    }


    @NonNull
    private String getCountryCode(){
        String countryCode = countryCodeEdit.getText().toString();
        // Strips the displayed "+", so "+86" compares equal to "86".
        if(countryCode.startsWith("+")){
            countryCode = countryCode.substring(1);
        }
        return countryCode;
    }

    /**
     * Static accessors let the anonymous listeners reach private members.
     */
    static void refreshPhoneLengthFilter(PhoneLoginView phoneLoginView) {
        phoneLoginView.updatePhoneLengthFilter();
    }

    static FixedEditText getPhoneEdit(PhoneLoginView phoneLoginView) {
        return phoneLoginView.phoneNumberEdit;
    }

    private void onCountryCodeClick(View view){
        ActivityChooseCountryCode.launch(view.getContext(), countryCodeCallback);
    }

    private void onSwapPhoneResult(boolean success){
        // A failed request leaves the button as it is, with no countdown.
        if(success) startCountdown(COUNTDOWN_SECONDS);
    }

    private void showMessage(String message){
        showToast(message);
    }

    private void fillPhoneNumber(String phoneNumber, boolean viewLocked){
        // Null or empty input changes nothing, including the lock.
        if(TextUtils.isEmpty(phoneNumber)) return;
        String countryPrefix;
        String numberOnly;
        // "1-5551234" fills "+1" and "5551234"; a number with no dash fills "+86" with the whole
        // string.
        String[] numbers = phoneNumber.split("-");
        if(numbers.length > 1){
            countryPrefix = "+" + numbers[0];
            numberOnly = numbers[1];
        }else{
            countryPrefix = "+" + DEFAULT_COUNTRY_CODE;
            numberOnly = phoneNumber;
        }
        phoneNumberEdit.setText(numberOnly);
        // Setting the code runs the watcher, which updates the phone length limit for that code.
        countryCodeEdit.setText(countryPrefix);
        // Locking disables both fields, recolors their text, drops the code drawables and changes
        // the phone field's id, so a later lookup by edit_phone_number no longer finds it.
        if(viewLocked){
            final int color = ContextCompat.getColor(AppMain.getContext(), R.color.white);
            countryCodeEdit.setEnabled(false);
            phoneNumberEdit.setEnabled(false);
            countryCodeEdit.setTextColor(color);
            phoneNumberEdit.setTextColor(color);
            phoneNumberEdit.setId(R.id.edit_phone_number_before);
            countryCodeEdit.setCompoundDrawables(null,null,null,null);
        }
    }

    private static final int CLIENT_PHONE_LENGTH = 11;
    private void updatePhoneLengthFilter(){
        // "86" allows 11 characters, any other code 30; setFilters replaces the whole filter
        // array.
        final int maxLength = DEFAULT_COUNTRY_CODE.equals(getCountryCode()) ?
                CLIENT_PHONE_LENGTH : 30;
        phoneNumberEdit.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(maxLength) });
    }

    public void setPassword(String password){
        if(TextUtils.isEmpty(password)) return;
        passwordHelper.setPassword(password);
    }

    /**
     * Shows or hides only the eye icon; the password field itself stays.
     */
    public void setPasswordToggleVisibility(int visibility){
        PasswordInputHelper.setEyeVisibilityOf(passwordHelper, visibility);
    }

    public void setPasswordHint(String hint){
        if(TextUtils.isEmpty(hint)) return;
        passwordHelper.setPasswordHint(hint);
    }

    /**
     * Hides or shows the whole password layout, not just the field.
     */
    public void setPasswordLayoutVisibility(int visibility){
        passwordLayout.setVisibility(visibility);
    }

    public void setPasswordVisible(boolean visible){
        passwordHelper.setPasswordVisible(visible);
    }

    public void setPhoneNumber(@Nullable String phoneNumber){
        fillPhoneNumber(phoneNumber, false);
    }

    /**
     * Same fill as setPhoneNumber, then locks both fields.
     */
    public void setPhoneNumberLocked(@Nullable String phoneNumber) {fillPhoneNumber(phoneNumber, true);}

    public void startCountdown(int seconds){
        if(countdown != null) countdown.start(seconds);
    }

    private void setCountryCodeText(String countryCode){
        if(TextUtils.isEmpty(countryCode)) return;
        // The field shows the code with a "+" that getCountryCode strips again.
        String preFix = String.format("%s%s", "+", countryCode);
        countryCodeEdit.setText(preFix);
    }

    public void setVerifyCode(String verifyCode){
        // Empty input keeps the current code text.
        if(TextUtils.isEmpty(verifyCode)) return;
        verifyCodeEdit.setText(verifyCode);
    }

    public void setVerifyCodeVisibility(int visibility){
        verifyCodeGroup.setVisibility(visibility);
    }

    public boolean isPasswordValid(){
        return passwordHelper.isPasswordLengthValid();
    }

    public boolean isPhoneValid(){
        boolean result = false;
        String countryCode;
        String phoneNumber = getFullPhoneNumber();
        // Empty input gets its own message, separate from the invalid-number one.
        if(TextUtils.isEmpty(phoneNumber)){
            showMessage(UiUtils.getStringById(null, R.string.login_invalid_phone_number_empty));
        }else{
            // "1-5551234" is checked as code "1" with number "5551234"; a number with no dash is
            // checked under "86".
            String [] values = phoneNumber.split("-");
            if(values.length > 1){
                countryCode = values[0];
                phoneNumber = values[1];
            }else{
                countryCode = DEFAULT_COUNTRY_CODE;
            }
            if(PhoneUtils.isValidPhone(countryCode, phoneNumber)){
                result = true;
            }else{
                showMessage(UiUtils.getStringById(null, R.string.login_invalid_phone_number));
            }
        }
        return result;
    }

    public boolean isVerifyCodeValid(){
        boolean result = false;
        String verifyCode = getVerifyCode();
        // Needs exactly four ASCII digits: "0123" passes, while "12a4" and "123" fail, and both
        // failures show the same message.
        if(verifyCode.length() == 4){
            result = true;
            for (int i = 0; i < verifyCode.length(); i++) {
                final char c = verifyCode.charAt(i);
                if(c < '0' || c > '9'){
                    result = false;
                    break;
                }
            }
            if(result) result = true;
            else showToast(UiUtils.getStringById(null, R.string.login_invalid_verify_code_len));
        }else{
            showToast(UiUtils.getStringById(null, R.string.login_invalid_verify_code_len));
            result = false;
        }
        return result;
    }

    @NonNull
    public TextView getVerifyCodeButton(){
        return getVerifyCodeButton;
    }

    public EditText getPasswordEdit(){
        return PasswordInputHelper.getPasswordEditOf(passwordHelper);
    }

    @NonNull
    public EditText getPhoneEditText(){
        return phoneNumberEdit;
    }

    public EditText getVerifyCodeEdit(){
        return verifyCodeEdit;
    }

    public String getPassword(){
        return passwordHelper.getPassword();
    }

    @NonNull
    public String getFullPhoneNumber(){
        // A null Editable counts as "", so the result is never null.
        final String phoneNumber = phoneNumberEdit.getText() != null ?
                phoneNumberEdit.getText().toString() : "";
        return PhoneLoginView.joinPhoneWithCode(getCountryCode(), phoneNumber);
    }

    @NonNull
    public ImageView getClearButton(){
        return clearButton;
    }

    public int getCountdownSeconds(){
        // Returns 0 with no countdown; otherwise the next value to show, which is 0 once a
        // countdown has finished.
        return countdown == null ? 0 : countdown.getSecondsLeft();
    }

    public String getVerifyCode(){
        return verifyCodeEdit.getText().toString();
    }

    public void hidePhoneNumberEdit(){
        // GONE also frees the field's space in the layout; the check skips layouts that lack the
        // field.
        if(phoneNumberEdit != null) phoneNumberEdit.setVisibility(View.GONE);
    }
}
