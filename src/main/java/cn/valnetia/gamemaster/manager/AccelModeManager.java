/*
 * Keeps one process-wide manager for the accelerator mode: it builds the mode cards for an
 * activity, works out which mode is in effect, stores a chosen mode and pushes it to the VPN
 * client. initialize must run first to create the cards, bind them to the current mode, and start
 * a network check plus an account observer. release undoes those steps and empties the card list.
 * switchMode sends a user choice through requestMode. That can park a non-ordinary choice in
 * selectedMode until login or the acceleration condition holds, and the account observer then
 * applies it. The latest network check result, kept in netConnected, decides which cards are
 * enabled.
 */
package cn.valnetia.gamemaster.manager;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.data.AccountManager;
import cn.valnetia.gamemaster.data.AppSettings;
import cn.valnetia.gamemaster.dialog.transparentdialog.LoginGuideDialog;
import cn.valnetia.gamemaster.MainThreadHandler;
import cn.valnetia.gamemaster.netcheck.NetCheckController;
import cn.valnetia.gamemaster.statistic.UmengStatistic;
import cn.valnetia.gamemaster.tools.DalvolinVpnClient;
import cn.valnetia.gamemaster.ui.accel.AccelController;
import cn.valnetia.gamemaster.ui.accel.mode.AbstractAccelModeCard;
import cn.valnetia.gamemaster.ui.accel.mode.AthleticsAccelModeCard;
import cn.valnetia.gamemaster.ui.accel.mode.OrdinaryAccelModeCard;
import cn.valnetia.gamemaster.ui.accel.mode.StableAccelModeCard;
import cn.valnetia.gamemaster.ui.store.ActivityVip;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;
import cn.valnetia.gamemaster.ui.user.UserAuthManager;

import com.brisario.viewcommon.utils.ToastUtil;
import com.dalvolin.common.AppCacheDir;
import com.dalvolin.common.data.Constants;
import com.dalvolin.common.net.NetworkMonitor;

import java.util.ArrayList;
import java.util.List;

/**
 * 管理加速模式
 */
public class AccelModeManager {

    /**
     * Passed to setNetEnhanceEnabled as a caller label.
     */
    private static final String TAG = "ActivityAccelMode";

    /**
     * volatile is required by the double-checked locking in getInstance, so other threads never
     * see a half-built instance.
     */
    private static volatile AccelModeManager instance;

    /**
     * jniParam is the int handed to setWiFiAccelStrategy; getSpeedMode in this class only ever
     * yields NORMAL or FAST.
     */
    public enum SpeedMode {
        NORMAL(0), Economy(1), FAST(2);

        public final int jniParam;

        SpeedMode(int jniParam) {
            this.jniParam = jniParam;
        }
    }

    /**
     * Filled by createCards in the order athletics, stable, ordinary.
     */
    private final List<AbstractAccelModeCard> cards = new ArrayList<>(4);

    /**
     * Only stored and returned here; -1 until setIndex is called.
     */
    private int index = -1;

    /**
     * Last result from AccelNetCheck; false until the first check reports, so cards stay disabled
     * before that.
     */
    private boolean netConnected = false;

    /**
     * Pending non-ordinary choice that could not be applied yet because login or the acceleration
     * condition failed; null when nothing is pending.
     */
    private Constants.AccelMode selectedMode;

    private AccelNetCheck netCheck;

    private AccelModeManager() {}

    /**
     * 获取模式统计值
     */
    @NonNull
    private String[] getModeKeys() {
        // 与AccelMode的枚举值依次对应起来
        return new String[] {
                "basic_b",
                "stable_b",
                "extreme_b",
        };
    }

    /**
     * 将AccelMode映射为字符串
     * @return 不能映射时返回第一个统计值
     */
    private String getModeKey(@NonNull Constants.AccelMode accelMode) {
        // Keys run basic, stable, extreme; ordinary and any unlisted mode fall through to index 0.
        String[] keys = getModeKeys();
        switch (accelMode) {
            case ACCEL_MODE_STABLE:
                return keys[1];
            case ACCEL_MODE_ATHLETICS:
                return keys[2];
            default:
                return keys[0];
        }
    }

    @Nullable
    private SpeedMode getSpeedMode(@NonNull Constants.AccelMode accelMode) {
        // Stable and ordinary share NORMAL (0); any other mode gives null, and applyNativeMode
        // then skips the native call.
        switch (accelMode) {
            case ACCEL_MODE_ORDINARY:
            case ACCEL_MODE_STABLE:
                return SpeedMode.NORMAL;
            case ACCEL_MODE_ATHLETICS:
                return SpeedMode.FAST;
            default:
                return null;
        }
    }

    private void createCards(@NonNull Activity activity) {
        // Clearing first keeps a repeated initialize from stacking duplicate cards.
        cards.clear();
        cards.add(new AthleticsAccelModeCard(activity));
        cards.add(new StableAccelModeCard(activity));
        cards.add(new OrdinaryAccelModeCard(activity));
    }

    private void notifyCards(@NonNull Constants.AccelMode accelMode) {
        for (AbstractAccelModeCard card : cards) {
            card.bindMode(accelMode);
        }
    }

    private void startNetCheck(@NonNull Activity activity) {
        netCheck = new AccelNetCheck(activity);
        // The check runs later on the main-thread handler; release removes it if it has not run
        // yet.
        MainThreadHandler.getInstance().post(netCheck);
        UserAuthManager.getInstance().addAccountObserver(accelModeListener);
    }

    private final UserAuthManager.AccountObserver accelModeListener = new UserAuthManager.AccountObserver() {
        @Override
        public void onAccountInfoChanged(UserAuthManager.AccountInfo accountInfo) {
            // 模式为空或常规加速时不处理，不满足加速条件时不处理
            if (selectedMode == null || selectedMode == Constants.AccelMode.ACCEL_MODE_ORDINARY || !isUserLoggedIn()) {
                return;
            }

            // 满足加速条件后，将之前选择的模式作为加速模式
            applyModeToSettings(selectedMode);
            // Cards are rebound here because the effective mode changes without going through
            // switchMode.
            notifyCards(selectedMode);
            // Cleared so later account changes do not apply the same choice again.
            selectedMode = null;
        }
    };

    /**
     * Native settings are always pushed, even when saveModeSetting skips persisting because login
     * or the condition fails.
     */
    void applyModeToSettings(@NonNull Constants.AccelMode accelMode) {
        saveModeSetting(accelMode);
        applyToNative(accelMode);
    }

    private void showWifiToastIfNeeded(@NonNull Constants.AccelMode oldAccelMode, @NonNull Constants.AccelMode newAccelMode, @NonNull Context context) {
        if (shouldShowWifiToast(oldAccelMode, newAccelMode, context)) {
            UmengStatistic.sendEventByName(context, "page_mode_toast_openwifi");
            ToastUtil.showStringResToast(R.string.toast_alert_open_wifi);
        }
    }

    /**
     * 是否需要提示打开WIFI
     */
    private boolean shouldShowWifiToast(@NonNull Constants.AccelMode oldAccelMode, @NonNull Constants.AccelMode newAccelMode, @NonNull Context context) {
        // The toast needs a real change in effective mode: picking stable while logged out keeps
        // the current mode ordinary, so old equals new and no toast is shown.
        if (oldAccelMode == newAccelMode) {
            return false;
        }

        if (newAccelMode == Constants.AccelMode.ACCEL_MODE_ORDINARY) {
            return false;
        }

        if (!AccountManager.isLoggedIn()) {
            return false;
        }

        if (!isUserLoggedIn()) {
            return false;
        }

        // A passing network check means the current network is fine, so no hint is needed.
        if (netConnected) {
            return false;
        }

        if (!NetworkMonitor.getInstance().isConnected()) {
            return false;
        }

        // Reached only when a connection exists but it is not Wi-Fi.
        return !NetworkMonitor.getInstance().isWifiConnected();
    }

    private void reportTurnOnToOn(@NonNull Context context, @NonNull Constants.AccelMode accelMode) {
        String modeKey = getModeKey(accelMode);
        UmengStatistic.sendEventWithFormattedValue(context.getApplicationContext(), "page_mode_turn_on_click_to_on", "turn_on_click_to_on_mode", modeKey);
    }

    private void reportTurnOnToLogin(@NonNull Context context, @NonNull Constants.AccelMode accelMode) {
        String modeKey;
        String[] modeKeys = getModeKeys();

        // Any mode other than stable is reported with the extreme key; requestMode only calls this
        // for non-ordinary modes.
        if (Constants.AccelMode.ACCEL_MODE_STABLE == accelMode) {
            modeKey = modeKeys[1];
        } else {
            modeKey = modeKeys[2];
        }
        UmengStatistic.sendEventWithFormattedValue(context.getApplicationContext(), "page_mode_turn_on_click_to_login", "turn_on_click_to_login_mode", modeKey);
    }

    private void reportTurnOnToVip(@NonNull Context context, @NonNull Constants.AccelMode accelMode) {
        // 普通加速不统计
        if (Constants.AccelMode.ACCEL_MODE_ORDINARY == accelMode) {
            return;
        }

        String modeKey;
        String[] modeKeys = getModeKeys();

        // Same mapping as the login report: stable gets index 1, everything else index 2.
        if (Constants.AccelMode.ACCEL_MODE_STABLE == accelMode) {
            modeKey = modeKeys[1];
        } else {
            modeKey = modeKeys[2];
        }
        UmengStatistic.sendEventWithFormattedValue(context.getApplicationContext(), "page_mode_turn_on_click_to_vip", "turn_on_click_to_vip_mode", modeKey);
    }

    /**
     * Ordinary mode has no login or VIP gate and is applied at once; other modes must pass both
     * checks first.
     */
    private void requestMode(@NonNull Activity activity, @NonNull Constants.AccelMode accelMode) {
        if (accelMode == Constants.AccelMode.ACCEL_MODE_ORDINARY) {
            applyModeOnActivity(activity, accelMode);
            return;
        }

        // 当前选择模式备份
        selectedMode = accelMode;

        // 检查用户是否登录
        if (!AccountManager.isLoggedIn()) {
            // The choice stays in selectedMode, so the account observer can apply it once the user
            // logs in and meets the condition.
            LoginGuideDialog.showLoginGuide(activity);
            reportTurnOnToLogin(activity, accelMode);
            return;
        }

        // 检查用户是否享有加速权益
        if (!isUserLoggedIn()) {
            UiUtils.launchActivity(activity, ActivityVip.class);
            reportTurnOnToVip(activity, accelMode);
            return;
        }

        // Applied directly, so nothing is left pending.
        selectedMode = null;
        applyModeOnActivity(activity, accelMode);
    }

    private void applyModeOnActivity(@NonNull Activity activity, @NonNull Constants.AccelMode accelMode) {
        reportTurnOnToOn(activity, accelMode);
        applyModeToSettings(accelMode);
        // Re-applies card enabling with the last known network state.
        setCardsEnabled(netConnected);
    }

    void saveModeSetting(@NonNull Constants.AccelMode accelMode) {
        // 保存是否为非普通加速模式
        AppSettings.getInstance().setAdvancedModeSelected(accelMode != Constants.AccelMode.ACCEL_MODE_ORDINARY);
        // 未登录不处理
        if (!AccountManager.isLoggedIn()) {
            return;
        }
        // 满足加速条件才处理
        if (!isUserLoggedIn()) {
            return;
        }
        final AppSettings settings = AppSettings.getInstance();
        // 模式未变化时无需重新设置
        if (accelMode.ordinal() == settings.getLastSelectedAccMode()) {
            return;
        }
        settings.setLastSelectedAccMode(accelMode.ordinal());
    }

    public static AccelModeManager getInstance() {
        // The outer check avoids locking once the instance exists; the inner one stops two threads
        // from both creating it.
        if(null == instance){
            synchronized (AccelModeManager.class){
                if(null == instance){
                    instance = new AccelModeManager();
                }
            }
        }
        return instance;
    }

    /**
     * 返回BI上报String
     * @return 不能映射时返回空字符串
     */
    public String getModeTag() {
        Constants.AccelMode accelMode = getCurrentMode();

        // Reads the effective mode, so a logged-out user always reports "normal".
        switch (accelMode) {
            case ACCEL_MODE_ORDINARY:
                return "normal";
            case ACCEL_MODE_STABLE:
                return "stable";
            case ACCEL_MODE_ATHLETICS:
                return "extreme";
            default:
                return "";
        }
    }

    /**
     * 当前的加速模式
     *
     * 用户登录并且满足加速条件时为上次保存的加速模式（未保存时为竞技加速），否则为常规加速
     */
    @NonNull
    public Constants.AccelMode getCurrentMode() {
        // 未登录默认为常规加速
        if (!AccountManager.isLoggedIn()) {
            return Constants.AccelMode.ACCEL_MODE_ORDINARY;
        }

        // 未满足加速条件默认为常规加速
        if (!isUserLoggedIn()) {
            return Constants.AccelMode.ACCEL_MODE_ORDINARY;
        }

        // 上一次选择的加速模式
        int modeIndex = AppSettings.getInstance().getLastSelectedAccMode();

        // 未记录
        if (modeIndex == -1) {
            // With no saved choice, the default is athletics rather than ordinary.
            return Constants.AccelMode.ACCEL_MODE_ATHLETICS;
        }

        return Constants.AccelMode.values()[modeIndex];
    }

    @NonNull
    public List<AbstractAccelModeCard> getCards() {
        // Returns the live list rather than a copy; release clears it.
        return cards;
    }

    public int getIndex() {
        return index;
    }

    public void initialize(@NonNull Activity activity) {
        createCards(activity);
        notifyCards(getCurrentMode());
        startNetCheck(activity);
    }

    /**
     * 判断用户是否满足加速条件
     */
    public boolean isUserLoggedIn() {
        // True when either check passes.
        return UserAuthManager.isAppStatusRestricted() || UserAuthManager.isVipValid();
    }

    public boolean isAthleticsMode() {
        return getCurrentMode() == Constants.AccelMode.ACCEL_MODE_ATHLETICS;
    }

    public boolean isOrdinaryMode() {
        return getCurrentMode() == Constants.AccelMode.ACCEL_MODE_ORDINARY;
    }

    public void applyToNative(@NonNull Constants.AccelMode accelMode) {
        // Net enhance is on for every non-ordinary mode, and boost only for athletics; stable
        // gives enhance on, boost off and strategy 0.
        boolean applyNetEm = accelMode != Constants.AccelMode.ACCEL_MODE_ORDINARY;
        DalvolinVpnClient.setNetEnhanceEnabled(applyNetEm, TAG);
        boolean applyBb = accelMode == Constants.AccelMode.ACCEL_MODE_ATHLETICS;
        DalvolinVpnClient.setBoostEnabled(applyBb);
        applyNativeMode(accelMode);
    }

    public void applyNativeMode(@NonNull Constants.AccelMode accelMode) {
        SpeedMode speedMode = getSpeedMode(accelMode);
        // AppCacheDir.accelModeOrdinal caches the last mode sent, so repeats are skipped. Ordinary
        // to stable still sends strategy 0 again because the ordinals differ.
        if (speedMode != null && AppCacheDir.accelModeOrdinal != accelMode.ordinal()) {
            AppCacheDir.accelModeOrdinal = accelMode.ordinal();
            DalvolinVpnClient.setWiFiAccelStrategy(speedMode.jniParam);
        }
    }

    public void switchMode(@NonNull Activity activity, @NonNull Constants.AccelMode newAccelMode) {
        // 当前模式
        Constants.AccelMode oldAccelMode = getCurrentMode();
        // 切换模式
        requestMode(activity, newAccelMode);
        // Read again because requestMode may leave the effective mode unchanged while login or VIP
        // is pending, so cards and toast show what is actually in effect.
        newAccelMode = getCurrentMode();
        // 显示最新模式
        notifyCards(newAccelMode);
        // 加速模式变更时提示打开WIFI
        showWifiToastIfNeeded(oldAccelMode, newAccelMode, activity);
        // 加速中时同步新模式
        if (AccelController.isAnyAccelerating()) {
            // Only a running acceleration is told about the new mode, by its ordinal.
            DalvolinVpnClient.updateAccNotify(newAccelMode.ordinal());
        }
    }

    public void release() {
        if (netCheck != null) {
            // Removes the posted check if it is still queued, and drops the reference so a later
            // initialize starts fresh.
            MainThreadHandler.getInstance().removeCallbacks(netCheck);
            netCheck = null;
        }
        // Without this, account changes would keep calling into this singleton after the activity
        // is gone.
        UserAuthManager.getInstance().removeAccountObserver(accelModeListener);
        cards.clear();
    }

    public void setIndex(int index) {
        this.index = index;
    }

    private class AccelNetCheck extends NetCheckController {

        AccelNetCheck(Activity activity) {
            // Built on the shared handler, network monitor and settings singletons.
            super(activity, MainThreadHandler.getInstance(), NetworkMonitor.getInstance(), AppSettings.getInstance());
        }

        @Override
        public void onNetCheckResult(boolean value) {
            // 更新当前网络状态
            netConnected = value;
            // 同步设置所有条目的显示状态
            setCardsEnabled(value);
        }
    }

    /**
     * 设置开关状态
     *
     * @param enabled 开关是否开启
     */
    private void setCardsEnabled(boolean enabled) {
        for (AbstractAccelModeCard card : cards) {
            // A card is enabled only if it reports itself available and the network check passed.
            card.setEnabled(card.isAvailable() && enabled);
        }
    }
}
