/*
 * Wraps a phone-number field, its clear button and a read-only country-code field found under one
 * root view, and turns them into one joined form. The code field shows "+code" and changes only
 * through the country chooser callback or setPhoneNumber; each change runs the text watcher, which
 * resets the phone field's length limit. getFullPhoneNumber joins code and number, leaving the
 * default "86" out, and isPhoneValid, isPhoneInputComplete and setPhoneNumber split that form back
 * apart on "-". Validation failures are reported as toasts, and the methods return false.
 */
package cn.valnetia.gamemaster.ui.view;

import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.ui.countrycode.ActivityChooseCountryCode;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;
import cn.valnetia.gamemaster.utils.PhoneUtils;

import com.brisario.viewcommon.utils.ToastUtil;

public class PhoneInputView{
    /**
     * Limit on characters typed under code "86"; isPhoneInputComplete also needs a number with no
     * code prefix to be exactly this long.
     */
    private static final int CHINA_PHONE_LENGTH = 11;
    private static final int OTHER_PHONE_MAX_LENGTH = 30;
    /**
     * Code left out of the joined form, and the fallback whenever no code can be parsed from it.
     */
    private static final String DEFAULT_COUNTRY_CODE = "86";
    private final FixedEditText phoneNumberEdit;
    @NonNull
    private final ImageView clearButton;
    private final EditText countryCodeEdit;
    /**
     * Kept as a field so the same listener instance is handed to the chooser on every tap.
     */
    private final ActivityChooseCountryCode.OnCountryCodeSelectedListener countryCodeCallback;

    /**
     * Set with the field declaration, which runs before the constructor body, so it is already
     * non-null when the constructor registers it on the clear button.
     */
    View.OnClickListener clearClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getPhoneEditOf(PhoneInputView.this).setText("");
            getPhoneEditOf(PhoneInputView.this).requestFocus();
        }
    };

    public PhoneInputView(View root){
        phoneNumberEdit = root.findViewById(R.id.edit_phone_number);
        clearButton = root.findViewById(R.id.phone_number_clear_button);
        clearButton.setOnClickListener(clearClickListener);

        countryCodeEdit = root.findViewById(R.id.text_country_code);
        // The code field is display-only, with no cursor, no keyboard input and no focus; a tap
        // opens the chooser instead.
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
                // Any new code, from the chooser or from setPhoneNumber, switches the phone length
                // limit between 11 and 30.
                refreshPhoneLengthFilter(PhoneInputView.this);
            }
        });
        // Applies the limit once for the code the field starts with, since the watcher only fires
        // on later changes.
        updatePhoneLengthFilter();

        countryCodeCallback = countryCode -> PhoneInputView.this.onCountrySelected(countryCode);
        countryCodeEdit.setOnClickListener(v -> PhoneInputView.this.onCountryCodeClick(v));
    }

    /**
     * Static accessors let the anonymous listeners reach the private field and method.
     */
    static FixedEditText getPhoneEditOf(PhoneInputView phoneInputView) {
        return phoneInputView.phoneNumberEdit;
    }

    static void refreshPhoneLengthFilter(PhoneInputView phoneInputView) {
        phoneInputView.updatePhoneLengthFilter();
    }

    /**
     * Example: ("86", "13812345678") gives "13812345678", while ("1", "5551234") gives
     * "1-5551234".
     */
    static String joinPhoneWithCode(String countryCode, String phoneNumber){
        return DEFAULT_COUNTRY_CODE.equals(countryCode) ? phoneNumber :
                String.format("%s%s%s", countryCode, "-", phoneNumber);
    }

    /**
     * Reads the code back from the joined form: "1-5551234" gives "1", while "" or "13812345678"
     * gives "86".
     */
    public static String extractCountryCode(String fullPhoneNumber){
        if(TextUtils.isEmpty(fullPhoneNumber)) return DEFAULT_COUNTRY_CODE;
        String[] values = fullPhoneNumber.split("-");
        return values.length > 1 ?
                values[0] :
                DEFAULT_COUNTRY_CODE;
    }

    @NonNull
    private String getCountryCode(){
        // Strips the "+" the field displays, so "+86" compares equal to "86".
        String countryCode = countryCodeEdit.getText().toString();
        if(countryCode.startsWith("+")){
            countryCode = countryCode.substring(1);
        }
        return countryCode;
    }

    private void onCountrySelected(String countryCode){
        // An empty selection keeps the current code.
        if(TextUtils.isEmpty(countryCode)) return;
        String preFix = String.format("%s%s", "+", countryCode);
        countryCodeEdit.setText(preFix);
    }

    private void onCountryCodeClick(View view) {
        ActivityChooseCountryCode.launch(view.getContext(), countryCodeCallback);
    }

    private void showMessage(String message){
        showToast(message);
    }

    /**
     * The limit is refreshed before the number is set because setText runs the field's input
     * filters; under the old 11 limit a longer number for another code would be cut short.
     */
    private void setPhoneFields(String countryCode, String phoneNumber){
        countryCodeEdit.setText(countryCode);
        updatePhoneLengthFilter();
        phoneNumberEdit.setText(phoneNumber);
    }

    private void updatePhoneLengthFilter(){
        // "86" allows 11 characters and any other code 30; setFilters replaces the whole filter
        // array, so any other filter on the field is dropped.
        final int maxLength = DEFAULT_COUNTRY_CODE.equals(getCountryCode()) ?
                CHINA_PHONE_LENGTH : OTHER_PHONE_MAX_LENGTH;
        phoneNumberEdit.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(maxLength) });
    }

    private static void showToast(String message){
        ToastUtil.showToast(message);
    }

    public boolean isPhoneValid(){
        boolean result = false;
        String countryCode;
        String phoneNumber = getFullPhoneNumber();
        // Empty input gets its own message, separate from the invalid-number one.
        if(TextUtils.isEmpty(phoneNumber)){
            showMessage(UiUtils.getStringById(null, R.string.login_invalid_phone_number_empty));
        }else{
            // "1-5551234" is checked as code "1" with number "5551234", while a number with no
            // dash is checked under "86".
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

    public boolean isPhoneInputComplete(){
        String phoneNumber = getFullPhoneNumber();
        if(TextUtils.isEmpty(phoneNumber)) return false;
        boolean result;
        // With a code, one character after the dash is enough; "1-" splits to just ["1"] because
        // split drops trailing empty strings, so it falls to the length check and returns false.
        String [] values = phoneNumber.split("-");
        if(values.length > 1){
            result = values[1].length() >= 1;
        }else{
            // Without a code, the number must be exactly 11 characters: "1381234567" (10) returns
            // false.
            result = phoneNumber.length() == CHINA_PHONE_LENGTH;
        }
        return result;
    }

    @NonNull
    public EditText getPhoneNumberEdit(){
        return phoneNumberEdit;
    }

    @NonNull
    public String getFullPhoneNumber(){
        return PhoneInputView.joinPhoneWithCode(getCountryCode(), phoneNumberEdit.getText().toString());
    }

    @NonNull
    public ImageView getClearButton(){
        return clearButton;
    }

    public void setPhoneNumber(@Nullable String phoneNumber, boolean viewLocked){
        // Null or empty input changes nothing, including the lock.
        if(TextUtils.isEmpty(phoneNumber)) return;
        // "1-5551234" shows "+1" and "5551234"; a number with no dash shows "+86" with the whole
        // string.
        String [] values = phoneNumber.split("-");
        if(values.length > 1){
            String preFix = String.format("%s%s", "+", values[0]);
            setPhoneFields(preFix, values[1]);
        }else{
            String preFix = String.format("%s%s", "+", DEFAULT_COUNTRY_CODE);
            setPhoneFields(preFix, phoneNumber);
        }
        // Locking disables and greys both fields and drops the code field's drawables.
        if(viewLocked) {
            final int color = ContextCompat.getColor(AppMain.getContext(), R.color.color_565659);
            countryCodeEdit.setEnabled(false);
            phoneNumberEdit.setEnabled(false);
            countryCodeEdit.setTextColor(color);
            phoneNumberEdit.setTextColor(color);
            // After the id change, a later lookup by edit_phone_number on the root no longer finds
            // this field.
            phoneNumberEdit.setId(R.id.edit_phone_number_before);
            countryCodeEdit.setCompoundDrawables(null, null, null, null);
        }
    }
}
