/*
 * Step of the chain that runs an ability check once more than TRIAL_DAYS days have passed since
 * the limited start day, then hands over to DirectPretreatment. prepare keeps the game info in
 * pendingInfo and starts AbilityStateController, whose callback passes a strategy to
 * checkAndApply. A score of exactly 100 advances at once; any other score shows CheckingDialog,
 * its dismissal shows AccelAbilityDialog, and only a dialog result of 2 advances, using
 * pendingInfo. Both listeners hold the activity weakly and do nothing once it is gone.
 */
package cn.valnetia.gamemaster.ui.accpretreat;

import android.app.Activity;

import androidx.annotation.NonNull;

import cn.valnetia.gamemaster.accelablility.AccelAbilityDialog;
import cn.valnetia.gamemaster.accelablility.CheckingDialog;
import cn.valnetia.gamemaster.accelablility.state.AbilityStateController;
import cn.valnetia.gamemaster.accelablility.strategy.AbilityStrategy;
import cn.valnetia.gamemaster.data.AccelGameInfo;
import cn.valnetia.gamemaster.data.AppSettings;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;

import com.dalvolin.common.utils.TimeUtils;

import java.lang.ref.WeakReference;

/*
 游戏加速回调启动处理流程
 */
public class StrategyPretreatment extends PretreatmentMode {

    private static final int TRIAL_DAYS = 7;
    /**
     * Set by prepare and cleared only after a result of 2; other results leave it in place.
     */
    private AccelGameInfo pendingInfo;

    /*
     显示加速能力弹窗
     */
    private void startStrategy(Activity activity, AbilityStrategy strategy) {
        AccelAbilityDialog.show(activity, strategy, new TrialResultListener(activity));
    }

    /*
     判断策略结果：满分直接进入下一拦截，否则先弹出检测窗口
     */
    private void checkAndApply(Activity activity, AccelGameInfo info, AbilityStrategy strategy) {
        if (strategy.getScore() == 100) {
            applyMode(activity, info);
        } else {
            CheckingDialog.show(activity, new PluginInstallCallback(activity, strategy));
        }
    }

    /*
     弹窗结果处理
     */
    private void handleResult(Activity activity, int result) {
        // Any result other than 2 neither advances the chain nor clears the start-prepare flag.
        if (result == 2) {
            applyMode(activity, pendingInfo);
            pendingInfo = null;
        }
    }

    @Override
    public void prepare(@NonNull Activity activity, @NonNull AccelGameInfo info) {
        int limitedStart = AppSettings.getInstance().getLimitedStartDay();
        // With the limited start day at 100, days 100 through 107 give a difference of at most 7
        // and skip the check; day 108 runs it.
        if (TimeUtils.getCurrentDay() - limitedStart <= TRIAL_DAYS) {
            applyMode(activity, info);
            return;
        }
        pendingInfo = info;
        AbilityStateController abilityStateController = AbilityStateController.getInstance();
        // The controller is a shared singleton, so this callback replaces whatever callback was
        // set before.
        abilityStateController.setCallback(strategy -> checkAndApply(activity, info, strategy));
        abilityStateController.start(activity);
    }

    @Override
    protected PretreatmentMode createNextMode() {
        return new DirectPretreatment();
    }

    private class TrialResultListener implements AccelAbilityDialog.ResultListener {
        private final WeakReference<Activity> activityRef;

        public TrialResultListener(Activity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onCheckResult(int checkResult) {
            Activity activity = this.activityRef.get();
            if (UiUtils.isActivityGone(activity)) {
                return;
            }
            handleResult(activity, checkResult);
        }
    }

    private class PluginInstallCallback implements CheckingDialog.DismissCallback{
        private final WeakReference<Activity> activityRef;
        private final AbilityStrategy strategy;
        public PluginInstallCallback(Activity activity, AbilityStrategy strategy) {
            this.activityRef = new WeakReference<>(activity);
            this.strategy = strategy;
        }

        @Override
        public void onDismiss() {
            Activity activity = this.activityRef.get();
            if (UiUtils.isActivityGone(activity)) {
                return;
            }
            startStrategy(activity, this.strategy);
        }
    }
}
