package app.support;

import java.util.Locale;

public class LocaleUtils {

    /**
     * Changes the default for the whole process; a failure is logged and leaves the previous
     * default.
     */
    public static void setDefaultLocaleTag(String localeTag) {
        try {
            Locale.setDefault(Locale.forLanguageTag(localeTag));
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    public static void setDefaultLocale(String language, String country, String variant) {
        try {
            // Null arguments raise NullPointerException, which is logged instead of propagated.
            Locale locale = new Locale(language, country, variant);
            Locale.setDefault(locale);
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }
}
