package cn.valnetia.gamemaster.ui.uiutils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.ui.user.Identify;

/**
 * Copying text for the user, and opening the system settings screens the user is sent to.
 */
public class ClipboardUtils {

    public static void copyText(Context context, String text) {
        UiUtils.copyToClipboard(context, text);
    }

    /** Copies the user's customer-service id and says so. */
    public static void copyServiceInfo(Context context) {
        copyText(context, Identify.getServiceId());
        UiUtils.showToastRes(R.string.customer_service_service_copy);
    }

    /** Copies where the accessibility service is switched on. */
    public static void copyAccessTip(Context context) {
        copyText(context, context.getString(R.string.loot_access_tip));
    }

    public static void openWifiSettings(Context context) {
        openScreen(context, new Intent(Settings.ACTION_WIFI_SETTINGS));
    }

    /** The mobile-data settings, or the wireless settings where the system has none. */
    public static void openMobileNetworkSettings(Context context) {
        if (!openScreen(context, new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS))) {
            openScreen(context, new Intent(Settings.ACTION_WIRELESS_SETTINGS));
        }
    }

    public static void openNotificationSettings(Context context) {
        openScreen(context, new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                .putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName()));
    }

    public static void openAccessibilitySettings(Context context) {
        openScreen(context, new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
    }

    /** This app's page in the system settings, where its permissions are granted. */
    public static void openPermissionSettings(Context context) {
        openScreen(context, new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null)));
    }

    public static void openSettings(Context context) {
        openScreen(context, new Intent(Settings.ACTION_SETTINGS));
    }

    public static void openWeChat(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.tencent.mm");
        if (intent != null) {
            openScreen(context, intent);
        }
    }

    /** False when no screen answers the intent. */
    private static boolean openScreen(Context context, Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
