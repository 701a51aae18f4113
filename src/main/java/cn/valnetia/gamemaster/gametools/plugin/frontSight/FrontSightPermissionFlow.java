/*
 * Runs the checks needed before the crosshair can be shown, as a chain of steps on the main
 * thread: tutorial, login, paywall, Android version and overlay permission, ending in DoneStep.
 * Each step either runs its getNextStep through runStep, or stops and reports failure to the
 * ResultCallback with a reason string; only DoneStep reports success. The singleton shares
 * displayGame, source and the open permission dialog between steps, and each start call overwrites
 * the first two. When overlay permission is missing a dialog stays open, checkPermissionAsync
 * refreshes it, and its start button runs the flow again.
 */
package cn.valnetia.gamemaster.gametools.plugin.frontSight;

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

public class FrontSightPermissionFlow {

    private static final String LOG_TAG = "DalvolinFrontSight";
    /**
     * Source value that skips TutorialStep and starts the chain at LoginStep.
     */
    public static final String TUTORIAL_PAGE = "tutorial_page";

    /**
     * Dialog showing whether overlay permission is granted; its start button is enabled only with
     * permission and restarts the flow from source permission_dialog.
     */
    public static class PermissionDialog extends CenteredDialog {

        private final TextView goSettingsView;
        private final View permissionIconView;
        private final TextView startButton;
        @Nullable private final DisplayGame game;
        @Nullable private final ResultCallback callback;

        public PermissionDialog(@NonNull Activity activity, @Nullable DisplayGame game, boolean hasPermission, @Nullable ResultCallback callback) {
            super(activity, R.style.AppMainPageDialogTheme);
            setContentView(R.layout.dialog_fps_permission);
            this.game = game;
            this.callback = callback;
            this.goSettingsView = findViewById(R.id.tv_go_alert_setting);
            this.permissionIconView = findViewById(R.id.iv_has_alert_permission);
            this.startButton = findViewById(R.id.start_btn);
            updateViews(activity, hasPermission);
        }

        static void refresh(PermissionDialog dialog, Activity activity, boolean hasPermission) {
            dialog.updateViews(activity, hasPermission);
        }

        /**
         * Safe to call repeatedly, since each call resets visibility, enabled state and listeners
         * to match hasPermission. The button reads Done when FloatWindowManager reports the
         * crosshair already showing.
         */
        private void updateViews(Activity activity, boolean hasPermission) {
            goSettingsView.setVisibility(hasPermission ? View.GONE : View.VISIBLE);
            if (!hasPermission) {
                // The settings link gets its listener only while permission is missing; a later
                // refresh with permission hides it instead.
                goSettingsView.setOnClickListener(PermissionDialog::openAlertSettings);
            }
            permissionIconView.setVisibility(hasPermission ? View.VISIBLE : View.GONE);
            startButton.setBackgroundResource(hasPermission ? R.drawable.shape_5ecc80_void_25 : R.drawable.shape_bac2bf_void_25);
            startButton.setEnabled(hasPermission);
            if (FloatWindowManager.getInstance().isFrontSightShowing()) {
                startButton.setText(R.string.done);
            } else {
                startButton.setText(R.string.fps_dialog_start_btn);
            }
            startButton.setOnClickListener(v -> onStartClick(activity, v));
        }

        private static void openAlertSettings(View v) {
            PermissionsManager.openOverlaySettings(AppMain.getContext());
        }

        /**
         * Restarts the flow with the same game and callback under source permission_dialog, so the
         * callback can fire again after its earlier not_power result.
         */
        private void onStartClick(Activity activity, View v) {
            dismiss();
            FrontSightPermissionFlow.getInstance().start(activity, game, "permission_dialog", callback);
        }

        private static void dismissDialog(PermissionDialog _this, View v) {
            _this.dismiss();
        }


        public static PermissionDialog showPermissionDialog(Activity activity, @Nullable DisplayGame game, boolean hasPermission, @Nullable ResultCallback callback) {
            PermissionDialog dialog = new PermissionDialog(activity, game, hasPermission, callback);
            // The close button only dismisses the dialog; no callback result is sent.
            dialog.findViewById(R.id.iv_close).setOnClickListener(v -> dismissDialog(dialog, v));
            dialog.show();
            return dialog;
        }
    }

    public interface ResultCallback {
        void onResult(boolean success, @Nullable String failureReason);
    }

    /**
     * Open permission dialog, set by PermissionCheckStep and cleared by its dismiss listener; null
     * when none is showing.
     */
    private PermissionDialog permissionDialog;
    @Nullable private DisplayGame displayGame;
    /**
     * Entry point of the latest start call, sent with the tutorial tracking event.
     */
    private String source;

    public static FrontSightPermissionFlow getInstance() {
        return SingletonHolder.get();
    }


    private static class SingletonHolder {

        private static final FrontSightPermissionFlow INSTANCE = new FrontSightPermissionFlow();

        static FrontSightPermissionFlow get() {
            return INSTANCE;
        }
    }

    /**
     * Only refreshes an already open dialog with the current overlay permission; it never opens
     * one.
     */
    private void showPermissionDialogIfNeeded(Activity activity) {
        if (UiUtils.isActivityGone(activity)) {
            return;
        }
        if (permissionDialog != null) {
            final boolean hasPermission = PermissionsManager.canDrawOverlays(AppMain.getContext());
            PermissionDialog.refresh(permissionDialog, activity, hasPermission);
        }
    }

    /**
     * Example: source tutorial_page starts at LoginStep, while any other source, including null,
     * starts at TutorialStep.
     */
    private void startFlow(Activity activity, String source, ResultCallback callback) {
        FlowStep step;
        if (TUTORIAL_PAGE.equals(source)) {
            step = new LoginStep();
        } else {
            step = new TutorialStep();
        }
        runStep(activity, step, callback);
    }

    /**
     * Posted to the main thread, where dialog views may be touched.
     */
    public void checkPermissionAsync(@Nullable Activity activity) {
        MainThreadHandler.getInstance().post(() -> showPermissionDialogIfNeeded(activity));
    }

    /**
     * Game and source are stored before posting, so the steps read the values of the most recent
     * start even if several are queued.
     */
    public void start(Activity activity, @Nullable DisplayGame game, String source, @Nullable ResultCallback callback) {
        this.displayGame = game;
        this.source = source;
        MainThreadHandler.getInstance().post(() -> startFlow(activity, source, callback));
    }

    /**
     * getNextStep returns a new instance on each call, and execute decides whether to run it.
     */
    public static abstract class FlowStep {

        @Nullable
        abstract FlowStep getNextStep();

        abstract void execute(Activity activity, @Nullable ResultCallback callback);
    }

    /**
     * A null step ends the chain without any callback.
     */
    private void runStep(Activity activity, @Nullable FlowStep step, @Nullable ResultCallback callback) {
        if (step != null) {
            step.execute(activity, callback);
        }
    }

    private class PayWallStep extends FlowStep {

        @Override
        FlowStep getNextStep() {
            return new SystemSupportStep();
        }

        /**
         * true moves on to SystemSupportStep; false reports pay_wall.
         */
        private void onPayResult(Activity activity, ResultCallback callback, Boolean result) {
            if (result) {
                runStep(activity, getNextStep(), callback);
            } else if (callback != null) {
                callback.onResult(false, "pay_wall");
            }
        }

        @Override
        void execute(Activity activity, @Nullable ResultCallback callback) {
            PaywallHelper.showPaywallIfNeeded(activity, 2, v -> onPayResult(activity, callback, v));
        }
    }

    private class TutorialStep extends FlowStep {

        @Override
        FlowStep getNextStep() {
            return new LoginStep();
        }

        @Override
        void execute(Activity activity, @Nullable ResultCallback callback) {
            AppSettings appSettings = AppSettings.getInstance();
            // Only the first flow ever shows the tutorial. The tutorial is marked viewed at once,
            // even when openTutorial only shows its invalid-URL toast, and the flow stops with
            // to_tutorial; later flows go straight to login.
            if (!appSettings.isFrontSightTutorialViewed()) {
                FrontSightHelper.openTutorial(activity, displayGame);
                appSettings.markFrontSightTutorialViewed();
                if (callback != null) {
                    callback.onResult(false, "to_tutorial");
                }
                SensorsStatistic.trackEventWithProperty("app_front_sight_tutorial", "position", source);
                return;
            }
            runStep(activity, getNextStep(), callback);
        }
    }

    private class PermissionCheckStep extends FlowStep {

        @Override
        FlowStep getNextStep() {
            return new DoneStep();
        }

        @Override
        void execute(Activity activity, @Nullable ResultCallback callback) {
            if (PermissionsManager.canDrawOverlays(AppMain.getContext())) {
                runStep(activity, getNextStep(), callback);
            } else {
                // The callback gets not_power at once while the dialog stays open; granting
                // permission and pressing start runs the flow again with the same callback.
                permissionDialog = PermissionDialog.showPermissionDialog(activity, displayGame, false, callback);
                permissionDialog.setOnDismissListener(d -> {
                    // Clears the field only if it still holds this dialog, so a newer dialog shown
                    // in between is not lost.
                    if (permissionDialog == d) {
                        permissionDialog = null;
                    }
                });
                if (callback != null) {
                    callback.onResult(false, "not_power");
                }
            }
        }
    }

    private static class DoneStep extends FlowStep {

        @Nullable
        @Override
        FlowStep getNextStep() {
            return null;
        }

        @Override
        void execute(Activity activity, @Nullable ResultCallback callback) {
            if (callback != null) {
                callback.onResult(true, null);
            }
        }
    }

    private class LoginStep extends FlowStep {

        @Override
        FlowStep getNextStep() {
            return new PayWallStep();
        }

        @Override
        void execute(Activity activity, @Nullable ResultCallback callback) {
            if (!AccountManager.isLoggedIn()) {
                // Calls LoginNavigator.cancelLogin and stops with not_login; the flow does not
                // resume on its own after login.
                LoginNavigator.cancelLogin(activity);
                if (callback != null) {
                    callback.onResult(false, "not_login");
                }
            } else {
                runStep(activity, getNextStep(), callback);
            }
        }
    }

    private class SystemSupportStep extends FlowStep {

        @Nullable
        @Override
        FlowStep getNextStep() {
            return new PermissionCheckStep();
        }

        @Override
        void execute(Activity activity, @Nullable ResultCallback callback) {
            // Android O or later is required, matching the overlay window type; older versions
            // stop with system_not_support.
            if (DalvolinEnvUtils.isOreoOrLater()) {
                runStep(activity, getNextStep(), callback);
            } else {
                if (callback != null) {
                    callback.onResult(false, "system_not_support");
                }
            }
        }
    }

}
