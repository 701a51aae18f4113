/*
 * Determines network ability by running a fixed chain of check states, each ORing its result into
 * one bit field, then picks an AbilityStrategy from that field and hands it to a callback. start()
 * creates the first state, and each state's perform calls setState with the next, so the whole
 * chain runs synchronously inside start(): mobile bits unshifted, Wi-Fi shifted by 2, dual Wi-Fi
 * shifted by 4, VIP at bit 6, then the result state. The singleton's currentState marks a run in
 * progress, and the callback is one-shot.
 */
package cn.valnetia.gamemaster.accelablility.state;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.accelablility.NetworkStateHelper;
import cn.valnetia.gamemaster.accelablility.strategy.AbilityStrategy;
import cn.valnetia.gamemaster.accelablility.strategy.DualWiFiStrategy;
import cn.valnetia.gamemaster.accelablility.strategy.FallbackStrategy;
import cn.valnetia.gamemaster.accelablility.strategy.MobileDualWiFiStrategy;
import cn.valnetia.gamemaster.accelablility.strategy.MobileStrategy;
import cn.valnetia.gamemaster.ui.user.UserAuthManager;

import dalvolin.logging.SdkLog;

/**
 * 网络能力检测状态控制器
 */
public class AbilityStateController {

    private static final String TAG = "AbilityStateController";
    /**
     * Double-checked locking in getInstance relies on this being volatile so other threads see a
     * fully constructed controller.
     */
    private static volatile AbilityStateController instance;
    /**
     * Non-null while a detection run is in progress; start() returns early while it is set, and
     * applyStrategy resets it to null at the end of the chain.
     */
    private AbilityState currentState;
    /**
     * Consumed once: applyStrategy nulls it after delivering a result, so it must be set again
     * before each start to receive the next strategy.
     */
    @Nullable
    private StrategyCallback callback;

    private AbilityStateController() {
    }

    @NonNull
    public static AbilityStateController getInstance() {
        if (instance == null) {
            synchronized (AbilityStateController.class) {
                if (instance == null) {
                    instance = new AbilityStateController();
                }
            }
        }
        return instance;
    }

    private void setState(Context context, @NonNull AbilityState state) {
        // Every transition passes a freshly constructed state, so this check skips no step;
        // execute runs the next state's perform immediately, nesting the chain inside the caller.
        if (currentState != state) {
            currentState = state;
            state.execute(context);
        }
    }

    private void applyStrategy(AbilityStrategy strategy) {
        currentState = null;
        // With no callback set the computed strategy is discarded, but the run still ends because
        // the state was cleared above.
        if (callback != null) {
            callback.onStrategyResult(strategy);
            callback = null;
        }
    }

    public void setCallback(StrategyCallback callback) {
        this.callback = callback;
    }

    public void start(Context context) {
        // A call while a run is in progress is ignored rather than restarting the chain.
        if (currentState != null) {
            return;
        }
        // The bit field starts at 0 and each state ORs its own bits into it.
        currentState = new MobileCheckState(0);
        currentState.execute(context);
    }

    public abstract static class AbilityState {
        protected int ability;

        AbilityState(int ability) {
            this.ability = ability;
        }

        protected abstract void perform(@NonNull Context context);

        final void execute(@NonNull Context context) {
            perform(context);
        }
    }

    private class MobileCheckState extends AbilityState {

        MobileCheckState(int ability) {
            super(ability);
        }

        @Override
        protected void perform(@NonNull Context context) {
            int mobileAbility = NetworkStateHelper.getNetworkType(context);
            ability |= mobileAbility;
            SdkLog.logDebug("[%s] - MobileCheckState ability:%s, mobileAbility:%s", TAG, ability, mobileAbility);
            setState(context, new WiFiCheckState(ability));
        }
    }

    private class WiFiCheckState extends AbilityState {

        WiFiCheckState(int ability) {
            super(ability);
        }

        @Override
        protected void perform(@NonNull Context context) {
            // Shifting by 2 keeps the Wi-Fi result above the low two bits that strategies test as
            // the mobile group with mask 0x03.
            int wifiAbility = NetworkStateHelper.getAccelState() << 2;
            ability |= wifiAbility;
            SdkLog.logDebug("[%s] - WiFiCheckState ability:%s, wifiAbility:%s", TAG, ability, wifiAbility);
            setState(context, new DualWiFiCheckState(ability));
        }
    }

    private class DualWiFiCheckState extends AbilityState {

        DualWiFiCheckState(int ability) {
            super(ability);
        }

        @Override
        protected void perform(@NonNull Context context) {
            // The dual Wi-Fi result lands at bit 4 and up, the group strategies test with mask
            // 0x30.
            int dualWiFiAbility = NetworkStateHelper.getNetworkState() << 4;
            ability |= dualWiFiAbility;
            SdkLog.logDebug("[%s] - DualWiFiCheckState ability:%s, dualWiFiAbility:%s", TAG, ability, dualWiFiAbility);
            setState(context, new VipCheckState(ability));
        }
    }

    private class VipCheckState extends AbilityState {

        VipCheckState(int ability) {
            super(ability);
        }

        @Override
        protected void perform(@NonNull Context context) {
            boolean val;
            // When the app status is restricted, bit 6 is set without consulting isVipValid.
            if (UserAuthManager.isAppStatusRestricted()) {
                val = true;
            } else {
                val = UserAuthManager.isVipValid();
            }
            // For example, mobile 1, Wi-Fi 1, dual 0 and a valid VIP give 1 | 4 | 0 | 64 = 69.
            int vipAbility = (val ? 1 : 0) << 6;
            ability |= vipAbility;
            SdkLog.logDebug("[%s] - VIPCheckState ability:%s, vipAbility:%s", TAG, ability, vipAbility);
            setState(context, new ResultState(ability));
        }
    }

    /**
     * Static, so it reaches the controller through getInstance rather than through an
     * outer-instance reference.
     */
    private static class ResultState extends AbilityState {

        ResultState(int ability) {
            super(ability);
        }

        @Override
        protected void perform(@NonNull Context context) {
            // Factories are tried from most specific to least: mobile plus dual Wi-Fi, then mobile
            // only, then dual Wi-Fi only, and createFallback always returns an object, so a
            // strategy is always delivered. With ability 69 (bit 0 set, bits 4–5 clear) the first
            // factory returns null and MobileStrategy is chosen.
            AbilityStrategy strategy = MobileDualWiFiStrategy.create(ability);
            if (strategy == null) {
                strategy = MobileStrategy.create(ability);
            }
            if (strategy == null) {
                strategy = DualWiFiStrategy.create(ability);
            }
            if (strategy == null) {
                strategy = FallbackStrategy.createFallback(ability);
            }
            SdkLog.logDebug("[%s] - ResultState ability:%s, strategy:%s", TAG, ability, strategy);
            AbilityStateController.getInstance().applyStrategy(strategy);
        }
    }

    public interface StrategyCallback {
        void onStrategyResult(AbilityStrategy strategy);
    }
}
