/*
 * Switches the app's locale at runtime by changing the Configuration of a Context's Resources.
 * changeAppLanguage is the entry point. For a non-negative type, LocaleProvider maps the type to a
 * Locale, the language and country are passed with LOCALE_KEY to j_2.r().D, and updateLocale
 * applies the result. A negative type instead reapplies the locale already in the current
 * configuration. updateLocale changes the configuration only when the language or the country
 * differs.
 */
package locale.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import androidx.annotation.NonNull;

import com.luck.picture.lib.tools.j_2;

import java.lang.ref.WeakReference;
import java.util.Locale;

/**
 * 提供更改程序语言的功能
 */
public class LocaleUtils {
    private static final String LOCALE_KEY = "KEY_LOCALE";
    private static final String FOLLOW_SYSTEM_VALUE = "VALUE_FOLLOW_SYSTEM";

    /**
     * Don't let anyone instantiate this class.
     */
    private LocaleUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /**
     * 手动切换语言，使用默认选项
     *
     * @param context 上下文
     * @param locale  Locale
     */
    private static void applyLocale(@NonNull Context context, @NonNull Locale locale) {
        saveAndApplyLocale(context, locale, false);
    }

    /**
     * 保存语言变化并立即生效。
     *
     * @param context        上下文
     * @param locale         Locale
     * @param isFollowSystem 是否跟随系统
     */
    private static void saveAndApplyLocale(@NonNull Context context, @NonNull Locale locale, boolean isFollowSystem) {
        if (isFollowSystem) {
            //是否跟随系统
            j_2.r().D(LOCALE_KEY, FOLLOW_SYSTEM_VALUE);
        } else {
            String language = locale.getLanguage();
            String country = locale.getCountry();
            //自定义语言和自定义国家
            j_2.r().D(LOCALE_KEY, language + "$" + country);
        }
        updateLocale(context, locale);
    }

    /**
     * 判断 CharSequence 内容是否相等
     */
    private static boolean contentEquals(CharSequence charSequence, CharSequence comparesTo) {
        // The same reference counts as equal, including two nulls. If only one side is null, the
        // method falls through to false.
        if (charSequence == comparesTo) {
            return true;
        }
        if (charSequence != null && comparesTo != null) {
            final int length = charSequence.length();
            if (length == comparesTo.length()) {
                // Strings are compared with equals, while other CharSequence kinds are compared
                // char by char, because their equals need not compare content.
                if (charSequence instanceof String && comparesTo instanceof String) {
                    return charSequence.equals(comparesTo);
                } else {
                    for (int i = 0; i < length; i++) {
                        if (charSequence.charAt(i) != comparesTo.charAt(i)) {
                            return false;
                        }
                    }
                    return true;
                }
            }
        }
        return false;
    }

    public static void changeAppLanguage(Context activity, int languageType) {
        WeakReference<Context> weakReference = new WeakReference<>(activity);
        // A negative type selects no explicit language, so the current locale is written back into
        // the configuration instead of a new one being looked up.
        if (languageType >= 0) {
            applyLocale(weakReference.get(), LocaleProvider.getLocale(languageType));
        } else {
            reapplyConfiguration(weakReference.get());
        }
    }

    private static void reapplyConfiguration(Context activity) {
        Resources resources = activity.getResources();
        Configuration config = resources.getConfiguration();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        // Sets the locale to the one the configuration already holds, then pushes it through
        // updateConfiguration so the resources refresh with that same locale.
        config.setLocale(config.locale);
        activity.createConfigurationContext(config);
        resources.updateConfiguration(config, displayMetrics);
    }

    /**
     * 只在语言不同时更新语言
     */
    private static void updateLocale(Context c, Locale newLocale) {
        Resources resources = c.getResources();
        Configuration config = resources.getConfiguration();
        Locale oldLocale = config.locale;
        // Going from en_US to en_GB keeps the language but changes the country, so the update
        // runs. Going from en_US to en_US skips it.
        if (!contentEquals(oldLocale.getLanguage(), newLocale.getLanguage())
                || !contentEquals(oldLocale.getCountry(), newLocale.getCountry())) {
            DisplayMetrics displayMetrics = resources.getDisplayMetrics();
            config.setLocale(newLocale);
            c.createConfigurationContext(config);
            resources.updateConfiguration(config, displayMetrics);
        }
    }
}
