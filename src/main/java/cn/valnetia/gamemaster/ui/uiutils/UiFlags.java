package cn.valnetia.gamemaster.ui.uiutils;

/**
 * Build flags of the UI: this build is the main one, neither the legacy (overseas) nor the
 * simple UI, with the optional features on and the system toast.
 */
public class UiFlags {

    private static final boolean LEGACY_UI = false;
    private static final boolean SIMPLE_UI = false;
    private static final boolean FEATURE_ENABLED = true;
    private static final boolean CUSTOM_TOAST = false;

    public static boolean isLegacyUi() {
        return LEGACY_UI;
    }

    public static boolean isSimpleUi() {
        return SIMPLE_UI;
    }

    public static boolean isFeatureEnabled() {
        return FEATURE_ENABLED;
    }

    public static boolean useCustomToast() {
        return CUSTOM_TOAST;
    }
}
