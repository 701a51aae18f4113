/*
 * Warns the user before acceleration when the network check reports a poor setup, and steers them
 * to mobile-data or dual Wi-Fi settings. requestAccel sets the enabled flag and asks
 * NetCheckController whether to warn. showNetworkPrompt then chooses the dual Wi-Fi dialog when
 * ParallelAccelChecker reports support, otherwise the mobile-data dialog, and records which prompt
 * opened. Button handlers open system settings screens through intents, falling back to the
 * general settings screen when no activity handles the intent. Every step re-checks the activity
 * first, because a dialog or intent may run after the activity has gone away.
 */
package cn.valnetia.gamemaster.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import cn.valnetia.gamemaster.GlobalDefines;
import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.data.AppSettings;
import cn.valnetia.gamemaster.dialog.CenteredDialog2;
import cn.valnetia.gamemaster.netcheck.NetCheckController;
import cn.valnetia.gamemaster.statistic.Statistic;
import com.dalvolin.common.utils.DeviceCheck;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;

import com.dalvolin.common.net.NetworkMonitor;
import com.dalvolin.common.parallel.ParallelAccelChecker;

/**
 * 网络环境预警类
 */
public class AccelNetworkPrompt {

    /**
     * Created eagerly when the class loads, so getInstance never returns null and every caller
     * shares the one enabled flag.
     */
    private static AccelNetworkPrompt instance = new AccelNetworkPrompt();

    /**
     * Written by requestAccel and setEnabled and read only through getEnabled in this class.
     */
    private boolean enabled;

    private AccelNetworkPrompt() {

    }

    public static AccelNetworkPrompt getInstance() {
        return instance;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean getEnabled() {
        return this.enabled;
    }

    /**
     * 网络预警
     */
    public void requestAccel(Activity activity, GlobalDefines.AccelMode mode, boolean fromMode) {
        // Set before the check, so the flag becomes true even when no prompt is shown.
        enabled = true;
        if (NetCheckController.shouldShowNetworkPrompt(activity, NetworkMonitor.getInstance(), AppSettings.getInstance()))
            showNetworkPrompt(activity, mode, fromMode);
    }

    /**
     * fromMode only chooses the statistic label: "mode" when true, "frontpage" when false.
     */
    public void showNetworkPrompt(Activity activity, GlobalDefines.AccelMode mode, boolean fromMode) {
        if (UiUtils.isActivityInvalid(activity))
            return;
        // When parallel acceleration is supported, the user is offered both mobile data and dual
        // Wi-Fi; otherwise only mobile data.
        if (ParallelAccelChecker.isSupported()) {
            Statistic.reportEvent(activity, Statistic.Event.PAGE_MODE_NOEFFECT_PROMPT_OPEN4GORAUXWIFI,
                    fromMode ? "mode" : "frontpage");
            showDualWifiDialog(activity, mode);
        } else {
            Statistic.reportEvent(activity, Statistic.Event.PAGE_MODE_NOEFFECT_PROMPT_OPEN4G,
                    fromMode ? "mode" : "frontpage");
            showMobileNetworkDialog(activity, mode);
        }
    }

    private void showMobileNetworkDialog(final Activity activity, GlobalDefines.AccelMode mode) {
        if (UiUtils.isActivityInvalid(activity))
            return;

        // Kept final so the cancel listener, whose own parameter is named dialogInterface, can
        // dismiss this dialog directly.
        final CenteredDialog2 dialog = new CenteredDialog2(activity);
        // Only ACCEL_MODE_ATHLETICS gets the athletics title and message; every other mode falls
        // to the stable wording.
        dialog.setTitle(mode == GlobalDefines.AccelMode.ACCEL_MODE_ATHLETICS ?
                R.string.dialog_athletics_network_alert_title : R.string.dialog_stable_network_alert_title);
        dialog.setMessageRes(mode == GlobalDefines.AccelMode.ACCEL_MODE_ATHLETICS ?
                R.string.dialog_mobile_network_alert_message_1_1 : R.string.dialog_mobile_network_alert_message_1_2);
        dialog.setPositiveButton(R.string.dialog_mobile_network_alert_to_open, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openDataRoamingSettings(activity);
                // Reports "1" when the user goes to settings; the cancel button reports "0" under
                // the same event.
                Statistic.reportEvent(activity, Statistic.Event.PAGE_MODE_NOEFFECT_PROMPT_OPEN4G_CLOSE, "1");
            }
        });
        dialog.setNegativeButton(R.string.dialog_mobile_network_alert_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                dialog.dismiss();
                Statistic.reportEvent(activity, Statistic.Event.PAGE_MODE_NOEFFECT_PROMPT_OPEN4G_CLOSE, "0");
            }
        });
        dialog.show();

    }

    private void showDualWifiDialog(final Activity activity, GlobalDefines.AccelMode mode) {
        if (UiUtils.isActivityInvalid(activity))
            return;

        // This dialog sets a title but no message, and neither button is a plain cancel: each
        // leads to a different settings path.
        final CenteredDialog2 dialog = new CenteredDialog2(activity);
        dialog.setTitle(mode == GlobalDefines.AccelMode.ACCEL_MODE_ATHLETICS ?
                R.string.dialog_athletics_network_alert_title : R.string.dialog_stable_network_alert_title);
        dialog.setPositiveButton(R.string.dialog_mobile_network_or_dual_wifi_alert_open_mobile_network, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Reports "1" for the mobile-data choice; the other button reports "2" for dual
                // Wi-Fi under the same event.
                openDataRoamingSettings(activity);
                Statistic.reportEvent(activity, Statistic.Event.PAGE_MODE_NOEFFECT_PROMPT_OPEN4GORAUXWIFI_CLOSE,
                        "1");
            }
        });
        dialog.setNegativeButton(R.string.dialog_mobile_network_or_dual_wifi_alert_open_dual_wifi, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Opens a second dialog with setup guidance rather than going straight to Wi-Fi
                // settings.
                showDualWifiSetting(activity);
                Statistic.reportEvent(activity, Statistic.Event.PAGE_MODE_NOEFFECT_PROMPT_OPEN4GORAUXWIFI_CLOSE,
                        "2");
            }
        });
        dialog.show();

    }

    private void showDualWifiSetting(final Activity activity) {
        if (UiUtils.isActivityInvalid(activity))
            return;

        final CenteredDialog2 dialog = new CenteredDialog2(activity);
        // The custom layout is inflated before the title and buttons are set.
        dialog.inflateCustomView(R.layout.dialog_dual_wifi_setting_custom_layout);

        dialog.setTitle(R.string.dialog_open_dual_wifi_title);
        dialog.setPositiveButton(R.string.dialog_open_dual_wifi_to_open, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openWifiSettings(activity);
            }
        });
        dialog.setNegativeButton(R.string.dialog_open_dual_wifi_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                dialog.dismiss();
            }
        });
        dialog.show();

    }

    private void openWifiSettings(final Activity activity) {
        if (UiUtils.isActivityInvalid(activity))
            return;

        String action;
        // OPPO and FUNTOUCH ROMs get a vendor-specific intent action; any other ROM type uses the
        // standard Wi-Fi settings action.
        DeviceCheck.RomType type = DeviceCheck.getInstance().romType;
        switch (type) {
            case OPPO: {
                action = "oppo.settings.WIFI_DUAL_SETTINGS";
                break;
            }
            case FUNTOUCH: {
                action = "vivo.wifi.settings.SMART_MORE_WIFI_ACCELERATE";
                break;
            }
            default: {
                action = Settings.ACTION_WIFI_SETTINGS;
                break;
            }
        }
        try {
            // If the vendor action has no handler on the device, the catch falls back to the
            // general settings screen.
            activity.startActivity(new Intent(action));
        } catch (ActivityNotFoundException e) {
            openSettings(activity);
        }
    }

    private void openDataRoamingSettings(final Activity activity) {
        if (UiUtils.isActivityInvalid(activity))
            return;

        try {
            // Mobile data is reached through the data roaming settings screen, with the general
            // settings screen as fallback.
            activity.startActivity(new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS));
        } catch (ActivityNotFoundException e) {
            openSettings(activity);
        }

    }

    /**
     * Last fallback: if even the general settings screen cannot be started, the exception is
     * swallowed and nothing opens.
     */
    private void openSettings(Activity activity) {
        if (UiUtils.isActivityInvalid(activity))
            return;
        try {
            activity.startActivity(new Intent(Settings.ACTION_SETTINGS));
        } catch (ActivityNotFoundException e) {
        }

    }
}
