/*
 * Shows a tools screen with up to three entries: network diagnosis, phone cleanup and the one-key
 * guide, each shown only when its feature checks pass. One shared click listener routes taps,
 * starts the matching flow and logs a page_tools_click event naming the button. Network diagnosis
 * first checks coarse location permission, and it starts whether or not the permission is granted,
 * with a toast when it is not. Cleanup needs storage permission and asks for it through a reminder
 * dialog. pendingPermissionCheck carries a cancelled location dialog over to onStart, which then
 * starts the diagnosis.
 */
package cn.valnetia.gamemaster.settings;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import accel.AccelManager;
import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.data.AppSettings;
import cn.valnetia.gamemaster.data.SundryConfigLoader;
import cn.valnetia.gamemaster.dialog.PermissionDialogs;
import cn.valnetia.gamemaster.permission.PermissionResultAction;
import cn.valnetia.gamemaster.permission.PermissionsManager;
import cn.valnetia.gamemaster.statistic.UmengStatistic;
import cn.valnetia.gamemaster.ui.ActivityBase;
import cn.valnetia.gamemaster.ui.ActivityGameSpeedDiagnoseReady;
import cn.valnetia.gamemaster.ui.ActivityClean;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;
import cn.valnetia.gamemaster.ui.view.SettingItemLayout;
import cn.valnetia.gamemaster.usergrowth.GrowthConfig;

import com.brisario.viewcommon.utils.ToastUtil;
import com.dalvolin.common.utils.DalvolinEnvUtils;

import java.util.HashMap;

public class ActivityTools extends ActivityBase {

    /**
     * One listener serves all three entries and tells them apart by view id.
     */
    private final ToolsClickListener clickListener = new ToolsClickListener();

    private SettingItemLayout oneKeyItem;

    /**
     * 权限被拒，从主页面切走的时候，需要调用这个变量，在回到该页面的时候再次检查权限
     */
    private boolean pendingPermissionCheck;

    /**
     * Does nothing for a finishing activity. Opens the clean page at once when storage permission
     * is held; otherwise a reminder dialog's confirm button requests read and write storage
     * permission.
     */
    private void startPhoneClean(Activity activity) {
        if (UiUtils.isActivityFinishing(activity)) {
            return;
        }
        Context context = activity.getApplicationContext();
        UmengStatistic.sendEventByName(context,
                UmengStatistic.StatisticEvent.OTHERS_CLEANUP_CLICK.getEventName());

        if (PermissionsManager.hasStoragePermissions(activity)) {
            UiUtils.startActivity(activity, ActivityClean.class);
        } else {
            PermissionDialogs.showSimpleDialog(activity,
                    R.string.storage_permission_request_remind_dialog_title,
                    R.string.storage_permission_request_remind_dialog_content,
                    R.string.permission_request_remind_dialog_ok_btn, (dialog, which) -> {
                        PermissionsManager mgr = PermissionsManager.getInstance();
                        String[] array = new String[]{
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                        };
                        // Grant opens the clean page through the nested callback declared at the
                        // end of this class.
                        mgr.requestPermissionsWithCallback(activity, array, new CleanStoragePermissionCallback(activity));
                    });
        }
    }

    private void startNetworkDiagnosis(Activity activity) {
        if (UiUtils.isActivityFinishing(activity)) {
            return;
        }
        UiUtils.startActivity(activity, ActivityGameSpeedDiagnoseReady.class);
    }

    /**
     * Passes an empty package name, so confirming step two in the guide shows the open-game toast
     * instead of launching a game.
     */
    private void startOneKeyGuide(Activity activity) {
        if (UiUtils.isActivityFinishing(activity)) {
            return;
        }
        ActivityOneKeyGuide.startGuide(activity, "");
    }

    private void initView() {
        initOneKeyItem();

        // Diagnosis needs growth level 2 as well as accel availability; cleanup has no level
        // check.
        boolean growthLevelReached = GrowthConfig.getInstance().isLevelReached(2);
        boolean networkDiagnosisAvailable = AccelManager.getInstance().isNetworkDiagnosisAvailable() && growthLevelReached;

        View networkDiagnosis = findViewById(R.id.layout_network_diagnosis);
        networkDiagnosis.setVisibility(networkDiagnosisAvailable ? View.VISIBLE : View.GONE);
        // The listener is cleared when the entry is hidden, so a hidden entry cannot be triggered.
        networkDiagnosis.setOnClickListener(networkDiagnosisAvailable ? clickListener : null);

        boolean cleanAvailable = AccelManager.getInstance().isCleanAvailable();
        View cleanMemory = findViewById(R.id.layout_clean_memory);
        cleanMemory.setVisibility(cleanAvailable ? View.VISIBLE : View.GONE);
        cleanMemory.setOnClickListener(cleanAvailable ? clickListener : null);
    }

    /**
     * Uses ActivityOneKeyGuide.isFeatureEnabled's checks except the red-dot and growth-level ones;
     * here the red-dot setting only drives the badge.
     */
    private void initOneKeyItem() {
        oneKeyItem = findViewById(R.id.layout_one_key);
        if (SundryConfigLoader.getSundryConfig().getOneKeySwitcher() && DalvolinEnvUtils.isSupported()
                && AccelManager.getInstance().isOneKeyAvailable()) {
            oneKeyItem.setVisibility(View.VISIBLE);
            oneKeyItem.setOnClickListener(clickListener);
            oneKeyItem.setReddotVisibility(AppSettings.getInstance().needShowOneKeyReddot());
        } else {
            oneKeyItem.setVisibility(View.GONE);
        }
    }

    private void showLocationToast() {
        ToastUtil.showToastRes(R.string.activity_detect_internet_toast_2);
    }

    /**
     * Confirm shows the toast and starts diagnosis at once, without requesting the permission.
     */
    private void onLocationDialogConfirmed(Activity activity, DialogInterface dialog, int which) {
        showLocationToast();
        startNetworkDiagnosis(activity);
    }

    /**
     * Cancel defers the start: onStart checks the permission when the screen comes back and starts
     * diagnosis then.
     */
    private void onLocationDialogCancelled(DialogInterface dialog, int which) {
        pendingPermissionCheck = true;
    }

    /**
     * Dispatches on the status code: 100 starts diagnosis, 101 requests the permission with
     * request code 5 so the answer reaches onRequestPermissionsResult, and 102 shows the location
     * dialog or, when settings say not to, toasts and starts diagnosis. Any other code does
     * nothing.
     */
    private void checkLocationPermission() {
        int permissionCheckResult = PermissionsManager.checkPermissionStatus(this,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        switch (permissionCheckResult) {
            case 100:
                startNetworkDiagnosis(this);
                break;
            case 101:
                PermissionsManager.requestPermissions(this, 5,
                        Manifest.permission.ACCESS_COARSE_LOCATION);
                break;
            case 102:
                if (!AppSettings.getInstance().shouldShowLocationDialog()) {
                    showLocationToast();
                    startNetworkDiagnosis(this);
                    break;
                }
                PermissionDialogs.showLocationPermissionDialog(this,
                        (dialog, which) -> onLocationDialogConfirmed(this, dialog, which),
                        (dialog, which) -> onLocationDialogCancelled(dialog, which));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tools);
        setTitle(R.string.activity_label_tools);
        initView();
    }

    /**
     * Request code 5 matches checkLocationPermission; diagnosis starts either way, with a toast
     * when the result array is empty or the first result is not granted.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    public void onRequestPermissionsResult(
            int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 5: {
                if (grantResults.length <= 0 ||
                        grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    showLocationToast();
                }
                startNetworkDiagnosis(this);
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Set only by a cancelled location dialog and cleared before diagnosis starts, so each
        // cancel leads to one start.
        if (pendingPermissionCheck) {
            boolean permitted =
                    PermissionsManager.hasPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION);
            if (!permitted) {
                showLocationToast();
            }
            pendingPermissionCheck = false;
            startNetworkDiagnosis(this);
        }
    }

    private class ToolsClickListener implements View.OnClickListener {
        ToolsClickListener() {
        }

        @SuppressLint("NonConstantResourceId")
        @Override
        public void onClick(View v) {
            // The base params map gets one button_click entry for a known id; an unknown id still
            // sends the event, with base params only.
            Context context = getApplicationContext();
            HashMap<String, String> map = UmengStatistic.getBaseParams(context);
            switch (v.getId()) {
                case R.id.layout_network_diagnosis: {
                    checkLocationPermission();
                    map.put("button_click", "network_diagnosis");
                    break;
                }
                case R.id.layout_clean_memory: {
                    startPhoneClean(ActivityTools.this);
                    String value = "phone_clean";
                    map.put("button_click", value);
                    break;
                }
                case R.id.layout_one_key:
                    startOneKeyGuide(ActivityTools.this);
                    map.put("button_click", "switch_equipment");
                    // Clearing the stored red-dot flag also makes the first check of
                    // isFeatureEnabled fail; the badge is hidden at once instead of waiting for a
                    // reload.
                    AppSettings.getInstance().clearOneKeyReddot();
                    oneKeyItem.setReddotVisibility(false);
                    break;
                default:
                    break;
            }
            UmengStatistic.sendEventWithMap(context, "page_tools_click", map);
        }
    }

    /**
     * Opens the clean page once storage permission is granted; a denial opens nothing.
     */
    private static class CleanStoragePermissionCallback extends PermissionResultAction {

        private final Activity activity;

        CleanStoragePermissionCallback(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onPermissionGranted() {
            UiUtils.startActivity(activity, ActivityClean.class);
        }

        @Override
        public void onPermissionDenied(String permission) {
        }
    }
}
