/*
 * Runs a chain of checks before the MOBA guide line may open, and reports the outcome through a
 * ResultCallback. startGuideLine stores the game and position in the shared instance, then posts
 * to the main thread, where startStep picks the first step: the tutorial step, or the login step
 * when the position is the tutorial page. Each step either runs its nextStep through runStep or
 * stops, passing false and a reason string to the callback; the order is tutorial, login, paywall,
 * system support, permissions, success. Four of the outcomes are also recorded as a statistics
 * event. When permissions are missing, the PermissionDialog is kept in a field so
 * refreshPermissionState can update it, and its start button restarts the whole chain.
 */
package cn.valnetia.gamemaster.gametools.plugin.mobaGuideLine;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.MainThreadHandler;
import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.bean.DisplayGame;
import cn.valnetia.gamemaster.data.AccountManager;
import cn.valnetia.gamemaster.data.AppSettings;
import cn.valnetia.gamemaster.dialog.CenteredDialog;
import cn.valnetia.gamemaster.floatwindow.FloatWindowManager;
import cn.valnetia.gamemaster.gametools.paywall.PaywallHelper;
import cn.valnetia.gamemaster.permission.PermissionsManager;
import cn.valnetia.gamemaster.statistic.SensorsStatistic;
import cn.valnetia.gamemaster.tools.LoginNavigator;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;

import com.dalvolin.common.utils.DalvolinEnvUtils;
import com.dalvolin.common.utils.SystemSettingsUtils;

/**
 * Used as one shared instance; position, game and permissionDialog hold the state of the latest
 * run, so a new run overwrites the values of an earlier one.
 */
public class MobaGuideLineFlow {

    private static final String TAG = "DalvolinMobaGuideLine";

    /**
     * 来源数据. 教程页面.
     */
    public static final String TUTORIAL_PAGE_KEY = "tutorial_page";

    /**
     * isOpen is true only from SuccessStep, with a null reason; each stop passes false with one of
     * to_tutorial, no_login, pay_wall, system_not_support or not_power.
     */
    public interface ResultCallback {
        void onResult(boolean isOpen, @Nullable String reason);
    }

    /**
     * The JVM initializes this holder once, on the first getInstance call, so the instance is
     * created then and only once.
     */
    private static class InstanceHolder {
        private static final MobaGuideLineFlow sInstance = new MobaGuideLineFlow();

        static MobaGuideLineFlow get() {
            return sInstance;
        }
    }

    public static MobaGuideLineFlow getInstance() {
        return InstanceHolder.get();
    }

    /**
     * A null step, as SuccessStep returns from nextStep, ends the chain without calling the
     * callback.
     */
    private void runStep(Activity activity, @Nullable GuideStep step, @Nullable ResultCallback callback) {
        if (step != null) {
            step.execute(activity, callback);
        }
    }

    /**
     * The chain order lives in the nextStep overrides; a step continues only by passing its
     * nextStep to runStep inside execute. The steps are inner classes so they can reach runStep,
     * trackResult and the outer game and position fields.
     */
    public abstract static class GuideStep {

        @Nullable
        abstract GuideStep nextStep();

        abstract void execute(Activity activity, @Nullable ResultCallback callback);

    }

    private class PaywallStep extends GuideStep {

        @Override
        GuideStep nextStep() {
            return new SystemSupportStep();
        }

        @Override
        void execute(Activity activity, @Nullable ResultCallback callback) {
            // The chain continues asynchronously, only once the paywall reports whether the user
            // has paid.
            PaywallHelper.showPaywallIfNeeded(activity, 4, isPay -> {
                onPayResult(activity, callback, isPay);
            });
        }

        private void onPayResult(Activity activity, ResultCallback callback, Boolean isPay) {
            if (isPay) {
                runStep(activity, nextStep(), callback);
            } else {
                if (callback != null) {
                    callback.onResult(false, "pay_wall");
                }
            }
        }

    }

    private class LoginStep extends GuideStep {

        @Override
        GuideStep nextStep() {
            return new PaywallStep();
        }

        @Override
        void execute(Activity activity, @Nullable ResultCallback callback) {
            if (AccountManager.isLoggedIn()) {
                runStep(activity, nextStep(), callback);
            } else {
                // This stop reports no_login to the callback but records no statistics event.
                LoginNavigator.cancelLogin(activity);
                if (callback != null) {
                    callback.onResult(false, "no_login");
                }
            }
        }

    }

    private class TutorialStep extends GuideStep {

        @Override
        GuideStep nextStep() {
            return new LoginStep();
        }

        @Override
        void execute(Activity activity, @Nullable ResultCallback callback) {
            AppSettings appSettings = AppSettings.getInstance();
            // On the first run the tutorial opens and the guide line does not; marking it shown
            // makes the next start go past this step.
            if (!appSettings.isMobaGuideTutorialShown()) {
                MobaGuideLineUtils.openTutorial(activity, game);
                appSettings.markMobaGuideTutorialShown();
                if (callback != null) {
                    callback.onResult(false, "to_tutorial");
                }
                trackResult("to_tutorial", position);
            } else {
                runStep(activity, nextStep(), callback);
            }
        }

    }

    private class SystemSupportStep extends GuideStep {

        @Nullable
        @Override
        GuideStep nextStep() {
            return new PermissionStep();
        }

        @Override
        void execute(Activity activity, @Nullable ResultCallback callback) {
            // The pay_wall stop records no event, unlike this one.
            if (DalvolinEnvUtils.isSystemSupported()) {
                runStep(activity, nextStep(), callback);
            } else {
                if (callback != null) {
                    callback.onResult(false, "system_not_support");
                }
                trackResult("system_not_support", position);
            }
        }

    }

    private class PermissionStep extends GuideStep {

        @Override
        GuideStep nextStep() {
            return new SuccessStep();
        }

        @Override
        void execute(Activity activity, @Nullable ResultCallback callback) {
            // Both overlay and usage-access permissions are needed to go on; missing either shows
            // the dialog.
            boolean isDrawOverlays = PermissionsManager.canDrawOverlays(activity.getApplicationContext());
            boolean isUsageAccess = SystemSettingsUtils.hasUsageStatsPermission(activity.getApplicationContext());
            if (isDrawOverlays && isUsageAccess) {
                runStep(activity, nextStep(), callback);
            } else {
                // The dialog is kept so refreshPermissionState can update it; the callback still
                // gets not_power at once while the dialog stays open.
                permissionDialog = PermissionDialog.showDialog(activity, game, isDrawOverlays, isUsageAccess, callback);
                permissionDialog.setOnDismissListener(d -> {
                    // Clears the field only if it still points at this dialog, so dismissing an
                    // older dialog keeps the reference to a newer one.
                    if (permissionDialog == d) {
                        permissionDialog = null;
                    }
                });
                if (callback != null) {
                    callback.onResult(false, "not_power");
                }
                trackResult("not_power", position);
            }
        }

    }

    /**
     * The only step that reports isOpen as true.
     */
    private class SuccessStep extends GuideStep {

        @Override
        GuideStep nextStep() {
            return null;
        }

        @Override
        void execute(Activity activity, @Nullable ResultCallback callback) {
            trackResult("open_success", position);
            if (callback != null) {
                callback.onResult(true, null);
            }
        }

    }

    /**
     * Set by startGuideLine and read by the steps and by the dialog's start button.
     */
    private String position;

    @Nullable
    private DisplayGame game;

    private PermissionDialog permissionDialog;

    /**
     * Steps are created fresh on each start, so no step keeps state between runs.
     */
    private void startStep(Activity activity, String position, ResultCallback callback) {
        GuideStep step;
        // 来自教程页时跳过教程步骤，直接从登录检查开始
        if (TUTORIAL_PAGE_KEY.equals(position)) {
            step = new LoginStep();
        } else {
            step = new TutorialStep();
        }
        runStep(activity, step, callback);
    }

    /**
     * Sends the app_auxiliary_line_open event with result and position parameters.
     */
    private void trackResult(String result, String position) {
        SensorsStatistic.trackEventWithParams("app_auxiliary_line_open",
                "result", result,
                "position", position
                );
    }

    /**
     * 刷新，实时检测各权限状态
     */
    public void refreshPermissionState(@Nullable Activity activity) {
        // Posting keeps the dialog update on the main thread; the activity is checked when the
        // task runs, not when it is posted.
        MainThreadHandler.getInstance().post(() -> updatePermissionDialog(activity));
    }

    private void updatePermissionDialog(Activity activity) {
        if (!UiUtils.isActivityGone(activity) && permissionDialog != null) {
            // Uses the application context, so the check does not depend on the passed activity.
            boolean isDrawOverlays = PermissionsManager.canDrawOverlays(AppMain.getContext());
            boolean isUsageAccess = SystemSettingsUtils.hasUsageStatsPermission(AppMain.getContext());
            permissionDialog.updateViews(activity, isDrawOverlays, isUsageAccess);
        }
    }

    /**
     * Fields are set before the post, so the steps read this call's game and position; a second
     * call before the post runs overwrites them for both.
     */
    public void startGuideLine(Activity activity, @Nullable DisplayGame game, String position, @Nullable ResultCallback callback) {
        this.game = game;
        this.position = position;
        MainThreadHandler.getInstance().post(() -> startStep(activity, position, callback));
    }

    public static class PermissionDialog extends CenteredDialog {

        private final TextView goAlertSettingButton;
        private final View alertPermissionIcon;
        private final TextView goUsageSettingButton;
        private final View usagePermissionIcon;
        private final TextView startGuideButton;

        @Nullable
        private final DisplayGame game;
        @Nullable
        private final ResultCallback callback;

        /**
         * Views are looked up after setContentView, and updateViews is called last to set the
         * first state.
         */
        public PermissionDialog(@NonNull Activity activity, @Nullable DisplayGame game, boolean isDrawOverlays, boolean isUsageAccess, @Nullable ResultCallback callback) {
            super(activity, R.style.AppMainPageDialogTheme);
            setContentView(R.layout.dialog_moba_guide_line_permission);
            this.game = game;
            this.callback = callback;

            goAlertSettingButton = this.<TextView>findViewById(R.id.tv_go_alert_setting);
            alertPermissionIcon = findViewById(R.id.iv_has_alert_permission);
            goUsageSettingButton = this.<TextView>findViewById(R.id.tv_go_usage_setting);
            usagePermissionIcon = findViewById(R.id.iv_has_usage_permission);
            startGuideButton = this.<TextView>findViewById(R.id.start_maba_guide_line_btn);

            updateViews(activity, isDrawOverlays, isUsageAccess);
        }

        /**
         * The close icon only dismisses the dialog; the callback is not called again.
         */
        public static PermissionDialog showDialog(Activity activity, DisplayGame game, boolean isDrawOverlays, boolean isUsageAccess, @Nullable ResultCallback callback) {
            PermissionDialog dialog = new PermissionDialog(activity, game, isDrawOverlays, isUsageAccess, callback);
            dialog.findViewById(R.id.iv_close).setOnClickListener(v -> {
                dialog.dismiss();
            });
            dialog.show();
            return dialog;
        }

        /**
         * Example: overlay granted, usage missing hides the overlay button and shows its check
         * icon, shows the usage button, and greys out and disables the start button. Click
         * listeners are set only for a missing permission; a granted one's button is hidden.
         */
        private void updateViews(Activity activity, boolean isDrawOverlays, boolean isUsageAccess) {
            goAlertSettingButton.setVisibility(isDrawOverlays ? View.GONE : View.VISIBLE);
            if (!isDrawOverlays) {
                goAlertSettingButton.setOnClickListener(v -> {
                    PermissionsManager.openOverlaySettings(activity);
                });
            }
            alertPermissionIcon.setVisibility(isDrawOverlays ? View.VISIBLE : View.GONE);
            goUsageSettingButton.setVisibility(isUsageAccess ? View.GONE : View.VISIBLE);
            if (!isUsageAccess) {
                goUsageSettingButton.setOnClickListener(v -> {
                    SystemSettingsUtils.openUsageAccessSettings(activity);
                });
            }
            usagePermissionIcon.setVisibility(isUsageAccess ? View.VISIBLE : View.GONE);
            boolean hasAllPermission = isDrawOverlays && isUsageAccess;
            startGuideButton.setBackgroundResource(hasAllPermission ? R.drawable.shape_5ecc80_void_25 : R.drawable.shape_bac2bf_void_25);
            startGuideButton.setEnabled(hasAllPermission);
            // Shows the done text when usage access is granted and the MOBA view is already
            // showing.
            if (isUsageAccess && FloatWindowManager.getInstance().isMobaShowing()) {
                startGuideButton.setText(R.string.done);
            } else {
                startGuideButton.setText(R.string.moba_guide_dialog_start_btn);
            }
            // Restarts from startGuideLine with the stored position, so every check runs again and
            // the callback gets a second result.
            startGuideButton.setOnClickListener(v -> {
                dismiss();
                getInstance().startGuideLine(activity, game, getInstance().position, callback);
            });
        }

    }

}
