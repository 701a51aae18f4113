/*
 * Settings screen with several groups: operator rows, a download section (APK download
 * acceleration, auto-delete, storage permission, installer row), log capture with a share row, and
 * the ad-shake switch. onCreate builds everything through initView. onResume re-checks auto-delete
 * against the storage permission and refreshes the installer row. Tapping a row goes through the
 * single ClickHandler, which either opens another screen or toggles the row's switch. Each switch
 * listener then persists the choice to AppSettings and sends a statistics event.
 * downloadModuleHidden is fixed once during initView and gates every later touch of the download
 * views, which are never looked up when the section is hidden.
 */
package cn.valnetia.gamemaster.settings;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.ApplicationExitInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.data.AccountManager;
import cn.valnetia.gamemaster.data.AppSettings;
import cn.valnetia.gamemaster.data.DisplayGameListManager;
import cn.valnetia.gamemaster.data.GoogleInstallerManager;
import cn.valnetia.gamemaster.dialog.PermissionDialogs;
import cn.valnetia.gamemaster.dialog.download.GoogleInstallerDialog;
import cn.valnetia.gamemaster.download.downloadstrategy.ComplianceStrategyManager;
import cn.valnetia.gamemaster.download.h5Game.H5GameRemoteConfig;
import cn.valnetia.gamemaster.permission.PermissionsManager;
import cn.valnetia.gamemaster.share.LogShareHelper;
import cn.valnetia.gamemaster.space.SpaceSandboxHelper;
import cn.valnetia.gamemaster.statistic.UmengStatistic;
import cn.valnetia.gamemaster.tools.LoginNavigator;
import cn.valnetia.gamemaster.tools.NetworkTypeParser;
import cn.valnetia.gamemaster.ui.ActivityBase;
import cn.valnetia.gamemaster.ui.ActivityMyOperate;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;
import cn.valnetia.gamemaster.ui.view.SettingItemLayout;
import cn.valnetia.gamemaster.utils.ApkHelper;

import com.dalvolin.common.logger.reporter.LogReportController;
import com.dalvolin.common.net.IspTypes;
import com.dalvolin.common.utils.RegionUtils;
import com.dalvolin.common.utils.DalvolinEnvUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import dalvolin.logging.SdkLog;
import prefs.Prefs;

/**
 *常规设置Activity
 */
@SuppressLint("UseSwitchCompatOrMaterialCode")
public class ActivityGeneralSetting extends ActivityBase {

    /**
     * onActivityResult reacts only to this request code, and only when the result code equals
     * RESULT_OPERATOR_PICKED.
     */
    public static final int REQUEST_CODE_OPERATOR = 1;
    public static final int RESULT_OPERATOR_PICKED = 2;

    private SettingItemLayout wifiOperatorLayout;
    private SettingItemLayout mobileOperatorLayout;
    private Switch autoDeleteApkSwitch;
    private Switch apkDownloadAccelSwitch;
    private View googleInstallerLayout;
    private TextView googleInstallerNameText;
    private TextView googleInstallerStatusText;
    private View googleItemArrow;

    private Switch logCatchSwitch;
    private View logCatchShareLayout;

    /**
     * Null until refreshGoogleInstaller finds a local package; null makes installApk fall back to
     * the login check and dialog.
     */
    private File apkFile;  // 本地安装包

    /**
     * Set by setGoogleInstallerState on each refresh; while true, tapping the installer row does
     * nothing apart from the statistics event.
     */
    private boolean googleServiceInstalled;
    /**
     * When true, the download switches and installer views stay null, which is why
     * syncAutoDeleteState and refreshGoogleInstaller return early on it.
     */
    private boolean downloadModuleHidden; // download module is shut down

    private final View.OnClickListener clickListener = new ClickHandler();

    /**
     * 如果存储权限未被授予，则关闭“自动删除APK”开关
     */
    private void syncAutoDeleteState() {
        // Guard required because autoDeleteApkSwitch is never assigned when the download section
        // is hidden.
        if (downloadModuleHidden) return;
        Context context = this.getApplicationContext();
        // Only switches the option off; a granted permission never turns it back on.
        if (!PermissionsManager.hasStoragePermissions(context)) {
            this.autoDeleteApkSwitch.setChecked(false);
            AppSettings.getInstance().setAutoDeleteApk(false);
        }
    }

    /**
     * 未登录时交给登录流程处理，已登录则弹出 Google 安装对话框
     */
    private void requireLoginOrDialog() {
        if (!AccountManager.isLoggedIn()){
            LoginNavigator.cancelLogin(this);
        } else {
            GoogleInstallerDialog.showIfAllowed(this, "set");
        }
    }

    /**
     * 安装 Google 安装包，若本地无文件则回落到 in-app 对话框
     */
    private void installApk() {
        if (apkFile != null) {
            ApkHelper.installApk(this, apkFile);
        } else {
            requireLoginOrDialog();
        }
    }

    /**
     * "Install" 的 onclick 安全包装：已装则跳过
     */
    private void installIfAllowed() {
        if (googleServiceInstalled) return;
        installApk();
    }

    /** Returns {描述(WiFi), 描述(移动网络)} 两个字符串（元素可能为null） */
    @NonNull
    private static String[] getOperatorDescriptions() {
        // Each element is the operator name for the parsed type at index 0 (WiFi) and index 1
        // (mobile). If parsing fails partway, for example on {"1", "x"}, only result[0] is filled
        // and result[1] stays null. A too-short array is also swallowed by the catch. When parsing
        // returns null, both entries get the same "auto" text.
        String[] result = new String[2];
        String[] networkTypes = NetworkTypeParser.parseNetworkTypes();
        if (networkTypes != null) {
            try {
                int networkType = Integer.parseInt(networkTypes[0]);
                result[0] = ActivityMyOperate.getOperatorName(networkType);

                networkType = Integer.parseInt(networkTypes[1]);
                result[1] = ActivityMyOperate.getOperatorName(networkType);
            } catch (Exception ignored) {}
        } else {
            result[0] = result[1] = UiUtils.getStringById(null, R.string.text_my_operate_auto);
        }
        return result;
    }

    private void initAdShakeSwitch() {
        // Overseas builds hide the row and attach no listener.
        if (RegionUtils.isOverseas()) {
            findViewById(R.id.layout_ad_shake_switch).setVisibility(View.GONE);
            return;
        }
        Switch switchControl = findViewById(R.id.switch_ad_shake);
        AppSettings appSettings = AppSettings.getInstance();
        // The switch shows shake ads as enabled, so it is checked when the stored "disabled" flag
        // is false.
        switchControl.setChecked(!appSettings.isShakeAdDisabled());
        switchControl.setOnCheckedChangeListener((buttonView, isChecked) ->
                onAdShakeChanged(appSettings, buttonView, isChecked));
    }

    private void initApkDownloadAccelSwitch() {
        // Tapping the row toggles the switch in ClickHandler, which fires the same change listener
        // as tapping the switch itself.
        findViewById(R.id.layout_apk_download_accel).setOnClickListener(this.clickListener);

        Switch switchControl = findViewById(R.id.switch_apk_download_accel);
        this.apkDownloadAccelSwitch = switchControl;
        AppSettings appSettings = AppSettings.getInstance();
        switchControl.setChecked(appSettings.isApkAccelEnabled());

        switchControl.setOnCheckedChangeListener((buttonView, isChecked) ->
                onApkDownloadAccelChanged(appSettings, buttonView, isChecked));
    }

    private void initAutoDeleteApkSwitch() {
        this.findViewById(R.id.auto_delete_apk).setOnClickListener(this.clickListener);

        Switch switchControl = findViewById(R.id.switch_for_auto_delete_apk);
        this.autoDeleteApkSwitch = switchControl;
        AppSettings appSettings = AppSettings.getInstance();
        switchControl.setChecked(appSettings.isAutoDeleteApk());

        switchControl.setOnCheckedChangeListener((buttonView, isChecked) ->
                onAutoDeleteApkChanged(appSettings, buttonView, isChecked));
    }

    private void initDownloadPermissionItem() {
        this.findViewById(R.id.layout_download_permission).setOnClickListener(this.clickListener);
    }

    private void initDownloadSection() {
        // Computed first because the early returns below decide which fields get initialized. The
        // installer row is further hidden when the overseas download switch is off.
        // refreshGoogleInstaller checks the same two conditions, so its views exist whenever it
        // proceeds.
        this.downloadModuleHidden = isDownloadModuleDisabled();
        if (this.downloadModuleHidden) {
            this.findViewById(R.id.layout_download_module).setVisibility(View.GONE);
            return;
        }
        initApkDownloadAccelSwitch();
        initAutoDeleteApkSwitch();
        initDownloadPermissionItem();
        if (!ComplianceStrategyManager.isOverseaDownloadSwitchOn()) {
            this.findViewById(R.id.layout_google_installer).setVisibility(View.GONE);
            return;
        }
        initGoogleInstaller();
    }

    /**
     * 初始化 Google 安装对话框入口
     */
    private void initGoogleInstaller() {
        // Runs again from every refreshGoogleInstaller call, so the config is reloaded and the
        // views looked up again on each onResume.
        GoogleInstallerManager.getInstance().loadConfig();
        googleInstallerLayout = findViewById(R.id.layout_google_installer);
        googleInstallerLayout.setOnClickListener(this.clickListener);
        googleInstallerNameText = findViewById(R.id.text_google_installer_name);
        googleInstallerStatusText = findViewById(R.id.btn_google_installer_status);
        googleItemArrow = findViewById(R.id.iv_google_item_arrow);
    }


    private void initLogCatchSection() {
        findViewById(R.id.layout_log_catch_switch).setOnClickListener(this.clickListener);
        // The same key string is passed to LogReportController.setLogReportable when the switch
        // changes; the share row starts visible only if the stored value is true.
        boolean logCatchSwitchValue = Prefs.getBoolean("log_reportable_ui_setting", false);
        this.logCatchShareLayout = findViewById(R.id.layout_log_catch_share);
        this.logCatchShareLayout.setVisibility(logCatchSwitchValue ? View.VISIBLE : View.GONE);
        this.logCatchShareLayout.setOnClickListener(this::onLogCatchShareClick);
        this.logCatchSwitch = findViewById(R.id.switch_log_catch_setting);
        this.logCatchSwitch.setChecked(logCatchSwitchValue);
        this.logCatchSwitch.setOnCheckedChangeListener(this::onLogCatchChanged);
    }

    /**
     * 返回下载模块是否被停用。
     */
    private boolean isDownloadModuleDisabled() {
        // The section is hidden if either the game-list download switch or the H5 download control
        // is off.
        return !DisplayGameListManager.getInstance().isDownloadSwitchOn()
                || !H5GameRemoteConfig.isDownloadControlEnabled();
    }

    /**
     * 广告摇一摇开关切换回调，开关反向映射到 AppSettings
     */
    private static void onAdShakeChanged(AppSettings settings, CompoundButton b,
                                         boolean isChecked) {
        settings.setShakeAdDisabled(!isChecked);
    }

    private void onApkDownloadAccelChanged(AppSettings settings, CompoundButton b,
                                           boolean isChecked) {
        Context context = getApplicationContext();
        String event = isChecked ? "apk_download_boost_on" : "apk_download_boost_off";
        trackSettingClick(context, event);
        settings.setApkAccelEnabled(isChecked);
    }

    /**
     * 请求存储权限
     *
     * @param dialog 启动请求权限对话框的提示框引用
     * @param i 提示框按钮选项
     */
    private void requestStoragePermission(DialogInterface dialog, int i) {
        // The signature matches a dialog button listener so it can be passed as a method reference
        // from onAutoDeleteApkChanged; the outcome is handled by StoragePermissionCallback.
        PermissionsManager.getInstance().requestPermissionsWithCallback(this,
                new String[] {
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                }, new StoragePermissionCallback(this));
    }

    private void onAutoDeleteApkChanged(AppSettings settings, CompoundButton b,
                                        boolean isChecked) {
        Context context = getApplicationContext();
        String event = isChecked ? "apk_auto_delete_on" : "apk_auto_delete_off";
        trackSettingClick(context, event);
        // The prompt appears only when turning the option on without permission, yet the setting
        // is stored regardless. If the user comes back still without permission,
        // syncAutoDeleteState in onResume switches it off again.
        if (isChecked && !PermissionsManager.hasStoragePermissions(this)) {
            PermissionDialogs.showSimpleDialog(this,
                    R.string.storage_permission_request_remind_dialog_title,
                    R.string.storage_permission_request_remind_dialog_content,
                    R.string.permission_request_remind_dialog_ok_btn,
                    this::requestStoragePermission);
        }
        settings.setAutoDeleteApk(isChecked);
    }

    private void onLogCatchShareClick(View v) {
        new LogShareHelper().shareLog(this);
    }

    private void onLogCatchChanged(CompoundButton b, boolean isChecked) {
        Context context = getApplicationContext();
        String event = isChecked ? "logging_on" : "logging_off";
        trackSettingClick(context, event);
        SpaceSandboxHelper.startLog(isChecked);
        logCatchShareLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
        // The key matches the one initLogCatchSection reads to restore the switch state.
        LogReportController.setLogReportable(isChecked, 0L, "log_reportable_ui_setting");
        // Turning capture on also writes recent abnormal process exits to the log.
        if (isChecked) this.logAppExitReasons();
    }

    /**
     * 设置 Google 服务安装状态显示
     *
     * @param installed 是否已安装
     */
    private void setGoogleInstallerState(boolean installed) {
        this.googleServiceInstalled = installed;
        if (installed) {
            googleInstallerStatusText.setText(R.string.activity_label_service_installed);
            googleItemArrow.setVisibility(View.GONE);
        } else {
            // Sent every time the row is refreshed in the not-installed state, which means on each
            // onResume.
            UmengStatistic.sendEvent(getApplicationContext(), UmengStatistic.StatisticEvent.CHECK_NOINSTALL_GOOGLESERVICE);
            googleInstallerStatusText.setText(R.string.activity_label_service_install);
            googleItemArrow.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 刷新 Google 安装入口（每次 onResume 调用）
     */
    private void refreshGoogleInstaller() {
        // Same two conditions that made initDownloadSection skip initGoogleInstaller, so the views
        // used below are assigned whenever this proceeds.
        if (downloadModuleHidden || !ComplianceStrategyManager.isOverseaDownloadSwitchOn()) return;
        initGoogleInstaller();
        apkFile = GoogleInstallerManager.getInstance().findLocalApk(this);
        if (GoogleInstallerManager.getInstance().isAvailable()) {
            googleInstallerLayout.setVisibility(View.VISIBLE);
            String url = GoogleInstallerManager.getInstance().getDownloadUrl(this);
            // With an empty URL the name text keeps whatever it already shows.
            if (!TextUtils.isEmpty(url)) {
                googleInstallerNameText.setText(url);
            }
            setGoogleInstallerState(GoogleInstallerManager.getInstance().isInstalled(this));
        } else {
            // 不可用时隐藏对应行
            googleInstallerLayout.setVisibility(View.GONE);
        }
    }

    private static void trackSettingClick(Context context, String clickValue) {
        // Every click is reported as the same "page_general_click" event, told apart by the
        // button_click value.
        HashMap<String, String> params = UmengStatistic.getBaseParams(context);
        params.put("button_click", clickValue);
        UmengStatistic.sendEventWithMap(context, "page_general_click", params);
    }

    private void openStoragePermissionPage(@NonNull Context context) {
        PermissionsManager.openPermissionSettings(context);
    }

    /**
     * 初始化界面
     */
    private void initView(){
        wifiOperatorLayout = findViewById(R.id.layout_wifi_operator);
        wifiOperatorLayout.setOnClickListener(clickListener);
        // Each call parses the network types afresh and keeps only one of the two entries.
        wifiOperatorLayout.setDescription(getOperatorDescriptions()[0]);

        mobileOperatorLayout = findViewById(R.id.layout_mobile_operator);
        mobileOperatorLayout.setOnClickListener(clickListener);
        mobileOperatorLayout.setDescription(getOperatorDescriptions()[1]);

        // These run after the operator rows; the download section must come first among them
        // because it sets downloadModuleHidden.
        this.initDownloadSection();
        this.initLogCatchSection();
        this.initAdShakeSwitch();
    }

    /** 记录异常退出 */
    public void logAppExitReasons() {
        // Returns early in a restricted environment before touching ActivityManager.
        if (DalvolinEnvUtils.isRestrictedEnv()) {
            return;
        }
        Context context = AppMain.getContext();
        ActivityManager manager = context.getSystemService(ActivityManager.class);

        List<ApplicationExitInfo> exitInfoList;
        try {
            // Asks for up to 30 recent exit records of this package, with pid 0 meaning any
            // process; any exception ends the method without logging.
            exitInfoList = manager.getHistoricalProcessExitReasons(context.getPackageName(), 0, 30);
        } catch (Exception e) {
            return;
        }
        for (ApplicationExitInfo info : exitInfoList) {
            int reason = info.getReason();
            // Exits the user asked for or the app made itself are skipped; every other reason,
            // such as a crash or ANR, is logged as an error.
            if (reason == ApplicationExitInfo.REASON_USER_REQUESTED
                    || reason == ApplicationExitInfo.REASON_USER_STOPPED
                    || reason == ApplicationExitInfo.REASON_EXIT_SELF) continue;
            SdkLog.logError("[%s] - AppExitInfo:%s", "Dalvolin", info);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_OPERATOR:
                // Other result codes are ignored. The extras are keyed by the Isp enum names WIFI
                // and MOBILE_4G. A non-empty WiFi value wins, so only one row is updated per
                // result.
                if (resultCode != RESULT_OPERATOR_PICKED) return;
                String wifiOperator = data.getStringExtra(IspTypes.Isp.WIFI.name());
                String mobileOperator = data.getStringExtra(IspTypes.Isp.MOBILE_4G.name());
                if (!TextUtils.isEmpty(wifiOperator)) {
                    wifiOperatorLayout.setDescription(wifiOperator);
                } else if(!TextUtils.isEmpty(mobileOperator)) {
                    mobileOperatorLayout.setDescription(mobileOperator);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_general_setting);
        setTitle(R.string.activity_label_general_setting);
        // Must follow setContentView because initView looks up views in that layout.
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first display too, since onResume follows onCreate; it re-applies permission and
        // installer state after returning from settings or an install.
        this.syncAutoDeleteState();
        this.refreshGoogleInstaller();
    }

    /**
     * Inner class so it can reach the activity's fields. Rows with a switch only toggle it,
     * leaving persistence and tracking to the switch listener. The installer click is tracked even
     * when installIfAllowed skips the install.
     */
    private class ClickHandler implements View.OnClickListener {

        @SuppressLint("NonConstantResourceId")
        @Override
        public void onClick(View view) {
            Context context = getApplicationContext();
            switch (view.getId()) {
                case R.id.layout_wifi_operator:
                    ActivityMyOperate.startOperatorSetting(ActivityGeneralSetting.this, true);
                    trackSettingClick(context, "wifi_operator");
                    break;
                case R.id.layout_mobile_operator:
                    ActivityMyOperate.startOperatorSetting(ActivityGeneralSetting.this, false);
                    trackSettingClick(context, "mobile_operator");
                    break;
                case R.id.layout_google_installer:
                    installIfAllowed();
                    trackSettingClick(context, "google_installer");
                    break;
                case R.id.auto_delete_apk:
                    // toggle fires the switch's change listener, which stores the value and may
                    // show the permission prompt.
                    autoDeleteApkSwitch.toggle();
                    break;
                case R.id.layout_apk_download_accel:
                    apkDownloadAccelSwitch.toggle();
                    break;
                case R.id.layout_download_permission:
                    openStoragePermissionPage(context);
                    trackSettingClick(context, "dl_permissions");
                    break;
                case R.id.layout_log_catch_switch:
                    logCatchSwitch.toggle();
                    break;
                default:
                    break;
            }
        }
    }

}
