/*
 * Builds the settings screen. onCreate inflates the layout and wires each row to the shared
 * onClick, which opens a web page, an activity or a system screen for the tapped row and then
 * sends one page_settings_click statistics event. onResume refreshes what can change while the
 * user is away: login state, the notification status and its red dot, and the MIUI row. Two
 * actions sit behind MultiTapListener. Repeated taps on the title open the debug screen. Repeated
 * taps on a hidden view reveal a radio group, and its choice is stored in AppSettings and pushed
 * to DalvolinVpnClient.
 */
package cn.valnetia.gamemaster.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import accel.AccelManager;
import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.data.AccountManager;
import cn.valnetia.gamemaster.data.AppSettings;
import cn.valnetia.gamemaster.debugger.ActivityDebugMain;
import cn.valnetia.gamemaster.permission.PermissionsManager;
import cn.valnetia.gamemaster.settings.ActivityGeneralSetting;
import cn.valnetia.gamemaster.settings.ActivityUserSetting;
import cn.valnetia.gamemaster.statistic.UmengStatistic;
import cn.valnetia.gamemaster.statistic.UmengStatistic.StatisticEvent;
import cn.valnetia.gamemaster.task.TaskReporterFactory;
import cn.valnetia.gamemaster.tools.LoginNavigator;
import cn.valnetia.gamemaster.tools.DalvolinVpnClient;
import cn.valnetia.gamemaster.ui.uiutils.ClipboardUtils;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;
import cn.valnetia.gamemaster.ui.view.SettingItemLayout;
import cn.valnetia.gamemaster.ui.view.WebUrls;
import cn.valnetia.gamemaster.upgrade.UpgradeCallback;
import cn.valnetia.gamemaster.upgrade.UpgradeChecker;

import com.brisario.viewcommon.utils.ToastUtil;
import com.dalvolin.common.utils.DeviceCheck;
import com.dalvolin.common.utils.RegionUtils;
import com.dalvolin.common.utils.DalvolinEnvUtils;

import java.util.HashMap;

public class ActivityMore extends ActivityBase implements View.OnClickListener {

    /**
     * These three fields are looked up by initViews and initNotificationViews and are read on
     * every onResume, so initViews must run in onCreate before the first resume.
     */
    private ImageView notificationsRedDot;
    private TextView notificationsStatus;
    private SettingItemLayout accountSettingsLayout;

    /**
     * Opened through UiUtils.openUrl when the filing-number text is tapped.
     */
    private static final String BEIAN_URL = "https://beian.miit.gov.cn/";

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view) {
        // The base params come from the application context. Each branch sets eventType, which is
        // added as button_click only when the id matched, but the page_settings_click event itself
        // is sent for every click.
        Context context = getApplicationContext();
        HashMap<String, String> params = UmengStatistic.getBaseParams(context);
        String eventType = null;
        switch(view.getId()) {
            case R.id.layout_about_us:
                eventType = "about_us";
                // Pages are chosen by appending a page= query to the base URL: page=aboutus here
                // and page=category for the help center.
                ActivityWeb.startWebPage(this, WebUrls.getBaseUrl(this) + "page=aboutus", R.string.activity_label_about, false);
                break;
            case R.id.layout_partner_directory:
                eventType = "partner_directory";
                ActivityWeb.startWebPage(this, WebUrls.getPartnerDirectoryUrl(), R.string.activity_label_partner_directory, false);
                break;
            case R.id.layout_help_center:
                eventType = "help_center";
                ActivityWeb.startWebPage(this, WebUrls.getBaseUrl(this) + "page=category", R.string.activity_label_help_center, false);
                break;
            case R.id.layout_notifications_setting:
                eventType = "notifications";
                ClipboardUtils.openNotificationSettings(this);
                View reddot = notificationsRedDot;
                // The dismissal is recorded only if the dot was showing when the row was tapped.
                // After that shouldShowRedDot returns false, so later resumes keep the dot hidden
                // even while notifications stay off.
                if (reddot != null && reddot.getVisibility() == View.VISIBLE) {
                    AppSettings.getInstance().setNotificationRedDotDismissed(true);
                }
                break;
            case R.id.layout_general_setting:
                eventType = "general";
                UiUtils.launchActivity(this, ActivityGeneralSetting.class);
                break;
            case R.id.user_account_settings_layout:
                eventType = "account&security";
                // Logged-in users go to account settings. Otherwise a login-route event with
                // login_path me_set_login is sent and LoginNavigator.cancelLogin is called.
                if(AccountManager.isLoggedIn()) {
                    UiUtils.launchActivity(context, ActivityUserSetting.class);
                } else {
                    UmengStatistic.sendEventWithParam(this, StatisticEvent.PAGE_LOGIN_IN_ROUTE, "login_path", "me_set_login");
                    LoginNavigator.cancelLogin(this);
                }
                break;
            case R.id.acc_background_protect:
                eventType = "prevent_interruption";
                openBackgroundProtectTutorial(this);
                break;
            case R.id.stable_or_athletics_mode_tutorial:
                eventType = "mode_tutorial";
                openModeTutorial(this);
                break;
            // This row gets its listener only from updateMiuiSettingVisibility, on MIUI devices
            // where the setting can be opened.
            case R.id.miui_setting:
                eventType = "miui_setting";
                PermissionsManager.openDevelopmentSettings(this);
                break;
            case R.id.layout_app_version:
                eventType = "check_update";
                checkAppUpdate();
                break;
            case R.id.button_logout:
                eventType = "sign_out";
                showLogoutDialog();
                break;
            case R.id.tv_app_filling_number:
                eventType = "app_filling_number";
                UiUtils.openUrl(this, BEIAN_URL);
                break;
            case R.id.layout_information_collection:
                eventType = "information_collection";
                ActivityWeb.startWebPage(this, WebUrls.getInformationCollectionUrl(), R.string.activity_label_information_collection, false);
                break;
        }
        if (eventType != null) {
            params.put("button_click", eventType);
        }
        UmengStatistic.sendEventWithMap(context, "page_settings_click", params);
    }

    private void openDebugMain() {
        UiUtils.launchActivity(this, ActivityDebugMain.class);
    }

    private void setupVpnSettingClick(View target) {
        // With 4 required taps the action runs on the fifth tap. Taps one to four raise tapCount
        // from 1 to 4, and the fifth finds tapCount >= 4, resets it and calls initVpnProxyMode.
        target.setOnClickListener(new MultiTapListener(this::initVpnProxyMode, 4));
    }

    private void initVpnProxyMode() {
        // Reveals the hidden proxy section, then checks the radio button for the stored mode: 1 is
        // white, 2 is black, and anything else is default.
        findViewById(R.id.layout_vpn_proxy_mode).setVisibility(View.VISIBLE);
        RadioGroup proxyGroup = findViewById(R.id.radio_group_vpn_proxy);
        final AppSettings appSetting = AppSettings.getInstance();
        final int vpnProxyMode = appSetting.getDebugVpnProxyMode();
        switch(vpnProxyMode) {
            case 1:
                proxyGroup.check(R.id.radio_button_white);
                break;
            case 2:
                proxyGroup.check(R.id.radio_button_black);
                break;
            default:
                proxyGroup.check(R.id.radio_button_default);
                break;
        }
        // The listener is attached after check(), so selecting the stored mode above does not
        // write it back; only later user choices reach saveVpnProxyMode. Each reveal replaces the
        // previous listener.
        proxyGroup.setOnCheckedChangeListener((final RadioGroup group, final int checkedId) -> saveVpnProxyMode(appSetting, group,checkedId));
    }

    /**
     * Source name that openModeTutorial hands to ActivityTutorial to mark the mode tutorial as
     * opened from this screen.
     */
    static final String FROM_MORE_TUTORIAL_KEY = "activity_more_to_mode_tutorial";

    /**
     * Reverses the mapping in initVpnProxyMode: black gives 2, white gives 1 and any other id
     * gives 0. The value is persisted in AppSettings and applied to DalvolinVpnClient at once.
     */
    private static void saveVpnProxyMode(final AppSettings appSetting, final RadioGroup group, final int checkedId) {
        final int vpnProxyMode;
        switch (checkedId) {
            case R.id.radio_button_black:
                vpnProxyMode = 2;
                break;
            case R.id.radio_button_white:
                vpnProxyMode = 1;
                break;
            default:
                vpnProxyMode = 0;
                break;
        }
        appSetting.setDebugVpnProxyMode(vpnProxyMode);
        DalvolinVpnClient.setVpnProxyMode(vpnProxyMode);
    }

    private void initViews() {
        accountSettingsLayout = findViewById(R.id.user_account_settings_layout);
        // Kept as a field because updateAccountStatus retitles it on every resume.
        accountSettingsLayout.setOnClickListener(this);
        initNotificationViews();
        findViewById(R.id.acc_background_protect).setOnClickListener(this);
        View stableAndAthleticsMode = findViewById(R.id.stable_or_athletics_mode_tutorial);
        // When athletics mode is unsupported the row is hidden and gets no listener, so its
        // onClick branch cannot fire.
        if (DalvolinEnvUtils.isAthleticsModeSupported()) {
            stableAndAthleticsMode.setVisibility(View.VISIBLE);
            stableAndAthleticsMode.setOnClickListener(this);
        } else {
            stableAndAthleticsMode.setVisibility(View.GONE);
        }
        final SettingItemLayout appVersion = findViewById(R.id.layout_app_version);
        // The version name is filled into the version_name_prefix format string and shown as the
        // row's description.
        appVersion.setDescription(String.format(getString(R.string.version_name_prefix), RegionUtils.getVersionName(this)));
        // Without acceleration the version row has no dot and no listener. Otherwise an upgrade
        // already known shows the dot at once, and if none is known yet updateUpgradeFlag is
        // registered with UpgradeChecker.
        if (!AccelManager.getInstance().isAccelAvailable()) {
            appVersion.setReddotVisibility(false);
        } else {
            appVersion.setOnClickListener(this);
            if (AppMain.isUpgradeAvailable()) {
                appVersion.setReddotVisibility(true);
            } else {
                UpgradeChecker.getInstance().addCallback(ActivityMore::updateUpgradeFlag);
            }
        }
        findViewById(R.id.button_logout).setOnClickListener(this);
        findViewById(R.id.layout_general_setting).setOnClickListener(this);
        findViewById(R.id.layout_help_center).setOnClickListener(this);
        findViewById(R.id.layout_about_us).setOnClickListener(this);
        // This view gets a MultiTapListener instead of the shared onClick.
        setupVpnSettingClick(findViewById(R.id.view_show_vpn_setting));
        findViewById(R.id.tv_app_filling_number).setOnClickListener(this);
        findViewById(R.id.layout_information_collection).setOnClickListener(this);
        findViewById(R.id.layout_partner_directory).setOnClickListener(this);
    }

    /**
     * Records whether the checker delivered upgrade info: non-null means available and null means
     * not. It only sets the AppMain flag and does not touch this screen's views.
     */
    private static void updateUpgradeFlag(final UpgradeCallback.UpgradeInfo upgradeInfo) {
        AppMain.setUpgradeAvailable(upgradeInfo != null);
    }

    private void checkAppUpdate() {
        // Nothing runs without acceleration. When checkUpdate returns false, the
        // already-latest-version toast is shown.
        if (!AccelManager.getInstance().isAccelAvailable()) {
            return;
        }
        if (!UpgradeChecker.getInstance().checkUpdate(this, true, false)) {
            ToastUtil.showStringResToast(R.string.more_version_new);
        }
    }

    private void initNotificationViews() {
        findViewById(R.id.layout_notifications_setting).setOnClickListener(this);
        notificationsStatus = findViewById(R.id.btn_notifications_setting_status);
        notificationsRedDot = findViewById(R.id.notifications_red_dot);
    }

    private void showLogoutDialog() {
        // Logout starts only from the dialog's confirm button, through openUserSettingsForExit.
        UiUtils.showConfirmDialog(this, R.string.dialog_logout_title, R.string.dialog_logout_content, R.string.dialog_logout_confirm_button, this::openUserSettingsForExit);
    }

    private void openUserSettingsForExit() {
        // Hands the exit to ActivityUserSetting.fetchUserInfo with USER_CLICK_EXIT as the logout
        // reason.
        ActivityUserSetting.fetchUserInfo(this, AccountManager.LogoutReason.USER_CLICK_EXIT, true, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, since every findViewById there resolves against
        // it.
        setContentView(R.layout.activity_more);
        setTitle(R.string.activity_label_more);
        initViews();
    }

    public static void start(Context context, boolean fromHyperlink) {
        // The source name is fromHyperlink when opened from a hyperlink and null otherwise.
        UiUtils.launchActivityWithSourceName(context, ActivityMore.class, fromHyperlink ? "fromHyperlink" : null);
    }

    @Override
    protected View initActionBar() {
        View bar = super.initActionBar();
        // Given MultiTapListener's counting, a requirement of 9 means the debug screen opens on
        // the tenth tap.
        View textTitle = findViewById(R.id.text_title);
        // Repeated taps on the title open the debug screen
        textTitle.setOnClickListener(new MultiTapListener(this::openDebugMain, 9));
        return bar;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so changes made in screens opened from here, such as logging in or
        // enabling notifications in system settings, appear on return.
        updateAccountStatus();
        updateNotificationStatus();
        updateMiuiSettingVisibility();
    }

    private void updateAccountStatus() {
        // Logged-in users see the account-settings title and the logout button. Logged-out users
        // see the log-in-now title and no logout button.
        final String titleText = getString(AccountManager.isLoggedIn() ? R.string.activity_label_account_setting : R.string.login_right_now);
        accountSettingsLayout.setTitle(titleText);
        findViewById(R.id.button_logout).setVisibility(AccountManager.isLoggedIn() ? View.VISIBLE : View.GONE);
    }

    private void updateNotificationStatus() {
        // Status text and dot follow the system notification setting read on each resume.
        // TaskReporterFactory.buildReporter is called with 9 only while notifications are enabled.
        final boolean isEnabled = UiUtils.areNotificationsEnabled(this);
        notificationsStatus.setText(isEnabled ? R.string.activity_label_notifications_on : R.string.activity_label_notifications_off);
        notificationsRedDot.setVisibility(shouldShowRedDot(isEnabled) ? View.VISIBLE : View.GONE);
        if (isEnabled) {
            TaskReporterFactory.buildReporter(this, 9);
        }
    }

    /**
     * True only when notifications are off and the dot has not been dismissed. Notifications on,
     * or the dot dismissed, gives false.
     */
    public static boolean shouldShowRedDot(final boolean isEnabled) {
        return !isEnabled && !AppSettings.getInstance().isNotificationRedDotDismissed();
    }

    private void openBackgroundProtectTutorial(Activity activity) {
        UiUtils.launchActivity(activity, ActivityTutorial.class);
    }

    private void openModeTutorial(Activity activity) {
        // Opens the same activity as openBackgroundProtectTutorial and differs only in passing
        // FROM_MORE_TUTORIAL_KEY as the source name.
        UiUtils.launchActivityWithSourceName(activity, ActivityTutorial.class, ActivityMore.FROM_MORE_TUTORIAL_KEY);
    }

    private void updateMiuiSettingVisibility() {
        final LinearLayout item = findViewById(R.id.miui_setting);
        // Rechecked on each resume. The row is shown and clickable only on MIUI ROMs where
        // PermissionsManager reports the setting can be opened.
        if (DeviceCheck.isMiuiRom() && PermissionsManager.canOpenMiuiSetting(getApplicationContext())) {
            item.setVisibility(View.VISIBLE);
            item.setOnClickListener(this);
        } else {
            item.setVisibility(View.GONE);
        }
    }

    /**
     * A no-argument callback, so method references such as this::openDebugMain can be given to
     * MultiTapListener.
     */
    private interface Action {
        void run();
    }

    // Runs the action once the view has been tapped repeatedly within 10 seconds of the first tap
    private static class MultiTapListener implements View.OnClickListener {

        /**
         * tapCount and lastTapTime start at 0. lastTapTime is set only when a new window starts,
         * so the 10 seconds are measured from the window's first tap, not the latest one.
         */
        private final Action action;
        private final int requiredTaps;
        private int tapCount;
        private long lastTapTime;

        public MultiTapListener(@NonNull Action action, int requiredTaps) {
            this.action = action;
            this.requiredTaps = requiredTaps;
        }

        @Override
        public void onClick(View v) {
            long currentTime = SystemClock.elapsedRealtime();
            // A tap more than 10 000 ms after the window's first tap starts a new window and
            // counts as tap 1. Inside the window, a tap that finds tapCount already at
            // requiredTaps resets it to 0 and runs the action; any other tap only increments it.
            if (currentTime - lastTapTime > 10 * 1000) {
                tapCount = 1;
                lastTapTime = currentTime;
            } else {
                if (tapCount >= requiredTaps) {
                    // The count returns to 0, so inside the same window another requiredTaps + 1
                    // taps are needed to run the action again.
                    tapCount = 0;
                    action.run();
                } else {
                    tapCount++;
                }
            }
        }
    }

}
