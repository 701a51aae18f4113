/*
 * Checks phone numbers and short numeric codes. isValidPhoneWithCode splits an optional
 * "code-number" string and hands both parts to isValidPhone, which validates only the country code
 * 86. For 86 it first asks libphonenumber and then falls back to the regex in isMobileNumber,
 * while any other code passes once it parses as a number.
 */
package cn.valnetia.gamemaster.utils;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.i18n.phonenumbers.Phonenumber;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PhoneUtils {
    private static final int CHINA_COUNTRY_CODE = 86;
    private static final String MOBILE_NUMBER_REGEX = "^1[3456789]\\d{9}$";
    public static final String PLUS_SIGN = "+";
    public static final String COUNTRY_CODE_86 = "86";
    public static final String HYPHEN = "-";

    /**
     * 判断是否为 11 位、以 1 开头且第二位为 3-9 的手机号码。
     */
    public static boolean isMobileNumber(long phoneNumber) {
        // A long has no leading zeros or signs in its string form, so 13812345678 matches while
        // 12812345678 fails on its second digit.
        String reg = "^1[3456789]\\d{9}$";
        Pattern pattern = Pattern.compile(reg);
        Matcher matcher = pattern.matcher(String.valueOf(phoneNumber));
        return matcher.matches();
    }

    public static boolean isValidPhone(@Nullable String countryCode, @Nullable String phoneNumber) {
        // An empty or null number is rejected first; an empty or null country code falls back to
        // 86.
        if (TextUtils.isEmpty(phoneNumber)) {
            return false;
        }
        int code = CHINA_COUNTRY_CODE;
        long number = 0;
        try {
            if (!TextUtils.isEmpty(countryCode)) {
                code = Integer.parseInt(countryCode);
            }
            // Non-numeric input for either part makes the parse throw, which returns false.
            number = Long.parseLong(phoneNumber);
        } catch (NumberFormatException e) {
            return false;
        }
        // Only country code 86 is checked. For example, code "44" with number "123" returns true
        // without further checks.
        if (code == CHINA_COUNTRY_CODE) {
            Phonenumber.PhoneNumber numberProto = new Phonenumber.PhoneNumber();
            numberProto.setCountryCode(code);
            numberProto.setNationalNumber(number);
            if (!PhoneNumberUtil.getInstance().isValidNumber(numberProto)) {
                // When libphonenumber rejects the number, the regex can still accept an 11-digit
                // mobile pattern.
                return isMobileNumber(number);
            }
        }
        return true;
    }

    /**
     * 判断手机号码是否合理
     *
     * @param phoneNumber 假定 phoneNumber 格式为: "86-188xxxxyyyy",
     *                    或者默认为中国的号码，如："188xxxxyyyyy".
     */
    public static boolean isValidPhoneWithCode(@NonNull String phoneNumber) {
        String number;
        String code;
        // Only the first two parts are used, so "86-13812345678" gives code "86", and
        // "86-138-1234" gives number "138".
        String[] phoneList = phoneNumber.split(HYPHEN);
        if (phoneList.length > 1) {
            code = phoneList[0];
            number = phoneList[1];
        } else {
            code = COUNTRY_CODE_86;
            number = phoneNumber;
        }
        return isValidPhone(code, number);
    }

    /**
     * True only for exactly four ASCII digits; for example "0123" passes and "12a4" fails.
     */
    public static boolean isFourDigitCode(@NonNull String code) {
        int size = code.length();
        if (size != 4) {
            return false;
        }

        for (int i = 0; i < code.length(); i++) {
            char c = code.charAt(i);
            if (c < '0' || c > '9') {
                return false;
            }
        }

        return true;
    }
}
