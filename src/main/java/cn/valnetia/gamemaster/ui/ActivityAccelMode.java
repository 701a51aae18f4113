/*
 * Lets the user choose among the ordinary, stable and athletics acceleration modes, stores the
 * choice and passes it to the VPN client. The saved mode is loaded into currentMode and
 * selectedMode on creation. Row clicks go through ModeClickListener into selectMode. That method
 * applies the mode, or sends the user to the VIP page or to a login guide when the mode is not
 * allowed. onResume rebuilds the privilege animations from config flags, VIP status and device
 * support, then applies a mode again. A posted NetCheckController callback records whether the
 * network is ready, which controls the warning icons and the Wi-Fi toast.
 */
package cn.valnetia.gamemaster.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.valnetia.gamemaster.AccelEventHandler;
import cn.valnetia.gamemaster.GlobalDefines;
import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.data.ConfigManager;
import cn.valnetia.gamemaster.data.AccountManager;
import cn.valnetia.gamemaster.data.UserSession;
import cn.valnetia.gamemaster.dialog.transparentdialog.LoginGuideDialog;
import cn.valnetia.gamemaster.netcheck.NetCheckController;
import cn.valnetia.gamemaster.statistic.Statistic;
import cn.valnetia.gamemaster.tools.DalvolinVpnClient;
import cn.valnetia.gamemaster.ui.store.ActivityVip;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;
import cn.valnetia.gamemaster.ui.user.Identify;
import cn.valnetia.gamemaster.ui.view.AccelModeAnim.AccelModeAnimController;
import cn.valnetia.gamemaster.ui.view.AccelModeAnim.AdvancedModeAnim;
import cn.valnetia.gamemaster.ui.view.AccelModeAnim.AthleticsModeAnim;
import cn.valnetia.gamemaster.ui.view.Web;

import com.dalvolin.common.net.NetUtils;
import com.dalvolin.common.net.NetworkMonitor;
import com.dalvolin.common.parallel.ParallelAccelChecker;
import com.brisario.viewcommon.utils.DisplayUtil;

import java.util.HashMap;
import java.util.Map;

public class ActivityAccelMode extends ActivityBase {

    private TextView athleticsUseText;
    private TextView ordinaryUseText;
    private TextView stableUseText;
    private ImageView athleticsUsedIcon;
    private ImageView ordinaryUsedIcon;
    private ImageView stableUsedIcon;

    private AthleticsModeAnim athleticsAnim;
    private AdvancedModeAnim stableAnim;

    private View athleticsLine;
    private View ordinaryLine;
    private View stableLine;
    private ImageView athleticsWarning;
    private ImageView stableWarning;

    /**
     * Starts as the identification status at load time. While it is false, onResume watches for
     * identification to appear, and then saves and applies selectedMode once.
     */
    private boolean identifyChecked;
    private static boolean isIdentified() {
        return Identify.isIdentified();
    }

    private final ModeClickListener clickListener = new ModeClickListener();
    /**
     * Posted in onCreate and removed in onDestroy. Its result arrives later, through
     * onNetCheckResult.
     */
    private NetCheckCallback netCheckCallback = new NetCheckCallback(this);

    /**
     * Holds the last net-check result and stays false until the callback first reports.
     */
    private boolean netConnected = false;

    /**
     * currentMode is the mode actually applied and saved. selectedMode is the last one the user
     * asked for, which can differ when the request was refused for lack of login or
     * identification.
     */
    private GlobalDefines.AccelMode currentMode;
    private GlobalDefines.AccelMode selectedMode;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accel_mode);
        // The mode fields must be filled before onResume calls selectMode with them.
        loadSavedMode();
        initViews();
        AccelEventHandler.getInstance().post(netCheckCallback);
        // Keeps the network prompt disabled while this screen is open. applyWifiPrivilege asks it
        // to request acceleration only while it reports disabled.
        AccelNetworkPrompt.getInstance().setEnabled(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        updatePrivilege();
        // When identification has appeared since the last check, the mode the user tapped earlier
        // is saved and applied. Otherwise the current mode is applied again, which also refreshes
        // the row views.
        if (!identifyChecked && isIdentified()) {
            identifyChecked = true;
            saveMode(selectedMode);
            selectMode(selectedMode);
        } else {
            selectMode(currentMode);
        }
    }

    /**
     * A warning icon shows only when the network is reported ready and its own mode is the current
     * one. In ordinary mode both warnings stay hidden.
     */
    private void updateWarningVisibility(boolean isNetOn) {
        this.athleticsWarning.setVisibility(
                isNetOn && this.currentMode == GlobalDefines.AccelMode.ACCEL_MODE_ATHLETICS ? View.VISIBLE : View.GONE);
        this.stableWarning.setVisibility(
                isNetOn && this.currentMode == GlobalDefines.AccelMode.ACCEL_MODE_STABLE ? View.VISIBLE : View.GONE);
    }

    private void initViews() {
        boolean isLargeFont = UiUtils.isLargeFont(this);

        TextView athleticsText = findViewById(R.id.text_athletics_mode);
        TextView stableText = findViewById(R.id.text_stable_mode);
        TextView ordinaryText = findViewById(R.id.text_ordinary_mode);

        // Uses 20dip labels when large fonts are on, and 16dip otherwise.
        athleticsText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, isLargeFont ? 20.f : 16.f);
        stableText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, isLargeFont ? 20.f : 16.f);
        ordinaryText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, isLargeFont ? 20.f : 16.f);

        this.athleticsLine = findViewById(R.id.line_athletics);
        athleticsLine.setOnClickListener(clickListener);
        this.stableLine = findViewById(R.id.line_stable);
        stableLine.setOnClickListener(clickListener);
        this.ordinaryLine = findViewById(R.id.line_ordinary);
        ordinaryLine.setOnClickListener(clickListener);

        findViewById(R.id.img_athletics_q).setOnClickListener(clickListener);
        findViewById(R.id.img_stable_q).setOnClickListener(clickListener);

        this.athleticsWarning = findViewById(R.id.img_athletics_warning);
        this.athleticsWarning.setOnClickListener(clickListener);
        this.stableWarning = findViewById(R.id.img_stable_warning);
        this.stableWarning.setOnClickListener(clickListener);


        this.athleticsUseText = findViewById(R.id.text_use_athletics);
        this.stableUseText = findViewById(R.id.text_use_stable);
        this.ordinaryUseText = findViewById(R.id.text_use_ordinary);

        this.athleticsUsedIcon = findViewById(R.id.img_athletics_used);
        this.stableUsedIcon = findViewById(R.id.img_stable_used);
        this.ordinaryUsedIcon = findViewById(R.id.img_ordinary_used);

        // The backgrounds get their size before the animation controllers are built on top of
        // them.
        initBackgrounds();
        RelativeLayout athleticsModeBg = findViewById(R.id.img_athletics_bg);
        this.athleticsAnim = new AthleticsModeAnim(athleticsModeBg);
        RelativeLayout stableModeBg = findViewById(R.id.img_stable_bg);
        this.stableAnim = new AdvancedModeAnim(stableModeBg);
    }

    /**
     * Maps four flags and device support to one PrivilegeType. applyWifiPrivilege jumps the
     * animations straight to their final state, while applyModePrivilege plays the entry
     * animations. For example, with parallel accel and dual Wi-Fi both supported, the MTK
     * privilege on, VIP on and the mode privilege off, the result is
     * applyModePrivilege(WIFI_TO_MTK).
     */
    private void updatePrivilege() {
        boolean mtkPrivilege = ConfigManager.getInstance().isMtkPrivilegeEnabled();
        boolean modePrivilege = ConfigManager.getInstance().isModePrivilegeEnabled();
        boolean vipPrivilege = hasVipPrivilege();
        boolean mtkOpen = ParallelAccelChecker.isSupported();
        boolean modeAvailable = isAccelSupported();

        if (mtkOpen && modeAvailable) {
            if (mtkPrivilege) {
                if (vipPrivilege) {
                    if (modePrivilege) {
                        applyWifiPrivilege(AccelModeAnimController.PrivilegeType.BOTH);
                    } else {
                        applyModePrivilege(AccelModeAnimController.PrivilegeType.WIFI_TO_MTK);
                    }
                } else {
                    applyWifiPrivilege(AccelModeAnimController.PrivilegeType.ONLY_WIFI);
                }
            } else {
                if (vipPrivilege) {
                    applyModePrivilege(AccelModeAnimController.PrivilegeType.BOTH);
                } else {
                    applyModePrivilege(AccelModeAnimController.PrivilegeType.ONLY_WIFI);
                }
            }
        } else {
            // Only parallel acceleration is supported here, so VIP and the mode privilege are not
            // checked.
            if (mtkOpen) {
                if (mtkPrivilege) {
                    applyWifiPrivilege(AccelModeAnimController.PrivilegeType.ONLY_WIFI);
                } else {
                    applyModePrivilege(AccelModeAnimController.PrivilegeType.ONLY_WIFI);
                }
            } else {
                // Parallel acceleration is unsupported. The type depends on dual-Wi-Fi support,
                // and then on VIP and the mode privilege.
                if (modeAvailable) {
                    if (vipPrivilege) {
                        if (modePrivilege) {
                            applyWifiPrivilege(AccelModeAnimController.PrivilegeType.ONLY_MTK);
                        } else {
                            applyModePrivilege(AccelModeAnimController.PrivilegeType.ONLY_MTK);
                        }
                    } else {
                        applyWifiPrivilege(AccelModeAnimController.PrivilegeType.NONE);
                    }
                } else {
                    applyWifiPrivilege(AccelModeAnimController.PrivilegeType.NONE);
                }
            }
        }
    }

    private void applyWifiPrivilege(AccelModeAnimController.PrivilegeType type) {
        athleticsAnim.showFinalState(this, type);
        stableAnim.showAdvancedState(this, type);
        // onCreate disabled the prompt, so on this screen acceleration is requested for
        // currentMode each time this runs.
        if(!AccelNetworkPrompt.getInstance().getEnabled()) {
            AccelNetworkPrompt.getInstance().requestAccel(this, currentMode, false);
        }
    }

    private void applyModePrivilege(AccelModeAnimController.PrivilegeType type) {
        athleticsAnim.startEntryAnimation(this, type);
        // Only the stable animation is given currentMode for its entry animation.
        stableAnim.startEntryAnimation(this, type, currentMode);
    }


    private boolean isAccelSupported() {
        return DalvolinVpnClient.isDeviceSupportDualWifi();
    }

    private boolean hasVipPrivilege() {
        return Identify.hasVipPrivilege();
    }

    @Override
    protected void onBackKeyPressed() {
        handleBack();
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    /**
     * The hardware back key and the system back press both end up here.
     */
    private void handleBack() {
        if (stableAnim.isAnimating()) //直允许stable模式动画执行完毕后，才能跳转
            return;
        beforeFinish();
        finish();
    }

    private void initBackgrounds() {
        sizeBackground(R.id.img_athletics_bg);
        sizeBackground(R.id.img_stable_bg);
        sizeBackground(R.id.img_ordinary_bg);
    }

    private void sizeBackground(@IdRes int id) {
        View v = findViewById(id);
        ViewGroup.LayoutParams lp = v.getLayoutParams();
        // The width is the screen width minus 24dp, and the height is that width times about
        // 19/28. For example, a 1080px screen at density 3 gives 1080 - 72 = 1008px wide and 684px
        // high.
        int screenWidth = UiUtils.getScreenWidth(this) - DisplayUtil.dpToPx(this, 24.f);
        lp.width = screenWidth;
        lp.height = (int) (screenWidth * 0.6785714286);
        v.setLayoutParams(lp);
    }

    @Override
    protected void onDestroy() {
        if (this.netCheckCallback != null) {
            // Drops the pending net check so its result cannot update views after the activity is
            // destroyed.
            AccelEventHandler.getInstance().removeCallbacks(this.netCheckCallback);
        }
        super.onDestroy();
    }

    private void selectMode(@NonNull GlobalDefines.AccelMode mode) {
        // selectedMode is recorded even when the request is refused, so onResume can apply it once
        // the user is identified.
        this.selectedMode = mode;
        GlobalDefines.AccelMode oldMode = this.currentMode;
        // Ordinary mode is always allowed. Stable and athletics need both login and
        // identification.
        if (mode == GlobalDefines.AccelMode.ACCEL_MODE_ORDINARY || (AccountManager.isLoggedIn() && isIdentified())) {
            saveMode(mode);
            // Ordinary leaves the strategy null, so the native Wi-Fi strategy is not changed.
            // Stable maps to NORMAL and athletics to FAST.
            GlobalDefines.WifiAccelStrategy strategy = null;
            if(mode == GlobalDefines.AccelMode.ACCEL_MODE_STABLE) {
                strategy = GlobalDefines.WifiAccelStrategy.NORMAL;
            } else if (mode == GlobalDefines.AccelMode.ACCEL_MODE_ATHLETICS) {
                strategy = GlobalDefines.WifiAccelStrategy.FAST;
            }
            if(strategy != null) {
                DalvolinVpnClient.setWiFiAccelStrategy(strategy.jniParam);
            }
            // Reports a mode switch only when the mode actually changed, so choosing the current
            // mode again is not counted.
            if (mode != this.currentMode) {
                reportModeOn(this, mode);
            }
            this.currentMode = mode;
            updateWarningVisibility(this.netConnected);
        } else {
            // Logged in but not identified opens the VIP page. Not logged in shows the login
            // guide. currentMode stays the same in both cases.
            if (AccountManager.isLoggedIn()) {
                UiUtils.openActivity(this, ActivityVip.class);
                reportModeToVip(this, mode);
                Statistic.reportEvent(this, Statistic.Event.PAGE_VIPCENTER_IN, "acceleration");
            } else{
                LoginGuideDialog.showLoginGuide(this);
            }
        }
        refreshModeViews();
        // After a refused request, oldMode equals currentMode, so no tip is shown.
        maybeShowWifiTip(oldMode, this.currentMode);
    }

    private static void reportModeOn(@NonNull Context context, GlobalDefines.AccelMode mode) {
        Map<String, String> data = new HashMap<>();
        // Maps stable to "stable", athletics to "extreme", and anything else, meaning ordinary, to
        // "basic".
        data.put("turn_on_click_to_on_mode", GlobalDefines.AccelMode.ACCEL_MODE_STABLE == mode ?
                "stable" : GlobalDefines.AccelMode.ACCEL_MODE_ATHLETICS == mode ?
                "extreme" : "basic");
        Statistic.reportEvent(context.getApplicationContext(),Statistic.Event.PAGE_MODE_TURN_ON_CLICK_TO_ON, data);
    }

    private static void reportModeToVip(Context context, GlobalDefines.AccelMode mode) {
        Map<String, String> data = new HashMap<>();
        // selectMode never refuses ordinary, so from there only "stable" or "extreme" reaches this
        // report.
        data.put("turn_on_click_to_vip_mode", GlobalDefines.AccelMode.ACCEL_MODE_STABLE == mode ?
                "stable" : GlobalDefines.AccelMode.ACCEL_MODE_ATHLETICS == mode ?
                "extreme" : "");
        Statistic.reportEvent(context.getApplicationContext(), Statistic.Event.PAGE_MODE_TURN_ON_CLICK_TO_VIP, data);
    }

    private void maybeShowWifiTip(@NonNull GlobalDefines.AccelMode oldMode, @NonNull GlobalDefines.AccelMode newMode) {
        if (oldMode == newMode) return;
        // The tip applies only when switching into a Wi-Fi mode, with login and identification
        // present, and while the net check has not reported ready.
        if ((newMode == GlobalDefines.AccelMode.ACCEL_MODE_ORDINARY) || !AccountManager.isLoggedIn() || !isIdentified() || this.netConnected) return;
        // The toast asking to turn on Wi-Fi appears only when mobile data is connected and Wi-Fi
        // is switched off.
        if (NetworkMonitor.getInstance().isMobileConnected()) {
            if (!NetUtils.isWifiEnabled(this)) {
                Statistic.reportEvent(this, Statistic.Event.PAGE_MODE_TOAST_OPENWIFI);
                UiUtils.showToast(R.string.toast_alert_open_wifi);
            }
        }
    }

    /**
     * Each row shows whether it is currentMode through its label, text color, background and used
     * icon. The ordinary row uses the advanced button drawables.
     */
    private void refreshModeViews() {
        athleticsUseText.setText(this.currentMode == GlobalDefines.AccelMode.ACCEL_MODE_ATHLETICS ? getString(R.string.text_mode_used) : getString(R.string.text_mode_use));
        stableUseText.setText(this.currentMode == GlobalDefines.AccelMode.ACCEL_MODE_STABLE ? getString(R.string.text_mode_used) : getString(R.string.text_mode_use));
        ordinaryUseText.setText(this.currentMode == GlobalDefines.AccelMode.ACCEL_MODE_ORDINARY ? getString(R.string.text_mode_used) : getString(R.string.text_mode_use));

        athleticsUseText.setTextColor(this.currentMode == GlobalDefines.AccelMode.ACCEL_MODE_ATHLETICS ? getResources().getColor(R.color.color_game_38) : getResources().getColor(R.color.color_game_37));
        stableUseText.setTextColor(this.currentMode == GlobalDefines.AccelMode.ACCEL_MODE_STABLE ? getResources().getColor(R.color.color_game_37) : getResources().getColor(R.color.color_game_38));
        ordinaryUseText.setTextColor(this.currentMode == GlobalDefines.AccelMode.ACCEL_MODE_ORDINARY ? getResources().getColor(R.color.color_game_37) : getResources().getColor(R.color.color_game_38));

        athleticsLine.setBackground(this.currentMode == GlobalDefines.AccelMode.ACCEL_MODE_ATHLETICS ? getResources().getDrawable(R.drawable.mode_athletics_btn_press) : getResources().getDrawable(R.drawable.mode_athletics_btn));
        stableLine.setBackground(this.currentMode == GlobalDefines.AccelMode.ACCEL_MODE_STABLE ? getResources().getDrawable(R.drawable.mode_advanced_btn_press) : getResources().getDrawable(R.drawable.mode_advanced_btn));
        ordinaryLine.setBackground(this.currentMode == GlobalDefines.AccelMode.ACCEL_MODE_ORDINARY ? getResources().getDrawable(R.drawable.mode_advanced_btn_press) : getResources().getDrawable(R.drawable.mode_advanced_btn));

        athleticsUsedIcon.setVisibility(this.currentMode == GlobalDefines.AccelMode.ACCEL_MODE_ATHLETICS ? View.VISIBLE : View.GONE);
        stableUsedIcon.setVisibility(this.currentMode == GlobalDefines.AccelMode.ACCEL_MODE_STABLE ? View.VISIBLE : View.GONE);
        ordinaryUsedIcon.setVisibility(this.currentMode == GlobalDefines.AccelMode.ACCEL_MODE_ORDINARY ? View.VISIBLE : View.GONE);
    }

    private void loadSavedMode() {
        // Uses the loaded ordinal as an index into values(), so the stored number must be a valid
        // ordinal.
        this.currentMode = GlobalDefines.AccelMode.values()[ loadSavedModeOrdinal()];
        this.selectedMode = this.currentMode;
        // Starts as the current status, so onResume reacts only to identification gained after
        // this point.
        this.identifyChecked = isIdentified();
    }

    /**
     * The accel mode in force, as a GlobalDefines.AccelMode ordinal (see loadSavedModeOrdinal).
     */
    public static int getAccelMode() {
        return loadSavedModeOrdinal();
    }

    /**
     * Users who are not logged in or not identified always get ordinary, whatever value is stored.
     * For a logged-in, identified user, a stored -1 means no choice was made yet and becomes the
     * stable ordinal.
     */
    public static int loadSavedModeOrdinal() {
        int result;
        if (AccountManager.isLoggedIn() && isIdentified()) {
            result = ConfigManager.getInstance().getAccelModeUserLastSelected();
            if (result == -1) {
                result = GlobalDefines.AccelMode.ACCEL_MODE_STABLE.ordinal();
            }
        } else {
            result = GlobalDefines.AccelMode.ACCEL_MODE_ORDINARY.ordinal();
        }
        return result;
    }

    private void saveMode(GlobalDefines.AccelMode mode) {
        // Wi-Fi acceleration is on for stable and athletics and off for ordinary. The choice is
        // saved in config and also passed to the VPN client.
        boolean useWifiAccel = mode.equals(GlobalDefines.AccelMode.ACCEL_MODE_STABLE) || mode.equals(GlobalDefines.AccelMode.ACCEL_MODE_ATHLETICS);
        ConfigManager.getInstance().setAccelModeUserLastSelected(mode.ordinal());
        ConfigManager.getInstance().setWifiAccelEnabled(useWifiAccel);
        DalvolinVpnClient.setWifiAccelEnabled(useWifiAccel, "ActivityAccelMode");
    }

    private class NetCheckCallback extends NetCheckController {

        NetCheckCallback(Activity activity) {
            super(activity, AccelEventHandler.getInstance(), NetworkMonitor.getInstance(), ConfigManager.getInstance());
        }

        @Override
        public void onNetCheckResult(boolean isNetReady) {
            // The readiness value controls the warning icons right away, and maybeShowWifiTip
            // checks it on later mode changes.
            ActivityAccelMode.this.updateWarningVisibility(isNetReady);
            ActivityAccelMode.this.netConnected = isNetReady;
        }
    }

    private final class ModeClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The question icons log an event and open an FAQ page (QA3 for athletics, QA2 for
            // stable). Either warning icon opens the network prompt for currentMode. The three
            // rows call selectMode.
            switch (v.getId()) {
                case R.id.img_athletics_q:
                    Statistic.reportEvent(ActivityAccelMode.this, Statistic.Event.PAGE_MODE_PROFESSIONAL_QA_CLICK);
                    ActivityWeb.startWebPageWithClass(ActivityAccelMode.this, Web.getBaseUrl(ActivityAccelMode.this) + "page=faqdesc&item=QA3", ActivityFAQDetailH5.class, R.string.button_frequently_asked_question);
                    break;
                case R.id.img_stable_q:
                    Statistic.reportEvent(ActivityAccelMode.this, Statistic.Event.PAGE_MODE_ADVANCED_QA_CLICK);
                    ActivityWeb.startWebPageWithClass(ActivityAccelMode.this, Web.getBaseUrl(ActivityAccelMode.this) + "page=faqdesc&item=QA2", ActivityFAQDetailH5.class, R.string.button_frequently_asked_question);
                    break;
                case R.id.img_athletics_warning:
                case R.id.img_stable_warning:
                    AccelNetworkPrompt.getInstance().showNetworkPrompt(ActivityAccelMode.this, ActivityAccelMode.this.currentMode, true);
                    break;
                case R.id.line_athletics:
                    selectMode(GlobalDefines.AccelMode.ACCEL_MODE_ATHLETICS);
                    break;
                case R.id.line_stable:
                    selectMode(GlobalDefines.AccelMode.ACCEL_MODE_STABLE);
                    break;
                case R.id.line_ordinary:
                    selectMode(GlobalDefines.AccelMode.ACCEL_MODE_ORDINARY);
                    break;

            }
        }
    }
}
