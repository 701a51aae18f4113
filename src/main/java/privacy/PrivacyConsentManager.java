package privacy;

import cn.valnetia.gamemaster.data.AppSettings;

/**
 * The user's consent to the privacy statement, kept with the app settings.
 */
public class PrivacyConsentManager {

    private static final PrivacyConsentManager instance = new PrivacyConsentManager();

    public static PrivacyConsentManager getInstance() {
        return instance;
    }

    public void markAgreed() {
        AppSettings.getInstance().setPrivacyAgreed();
    }
}
