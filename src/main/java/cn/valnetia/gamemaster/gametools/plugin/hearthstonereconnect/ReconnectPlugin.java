/*
 * Runs the reconnect tool's activation checks on the main thread as a chain of steps, in this
 * order: tutorial on first use, login, paywall, system support, overlay permission, then success.
 * Each step either ends the chain by passing a failure reason to the optional callback, or runs
 * the step its nextStep returns. The singleton's game and position fields are set by start and
 * read by later steps, even after the asynchronous paywall returns, so a newer start overwrites
 * them for any chain still waiting. When overlay permission is missing, the dialog field holds the
 * PermissionDialog so postShowPermissionDialog can refresh it later.
 */
package cn.valnetia.gamemaster.gametools.plugin.hearthstonereconnect;

import android.app.Activity;
import android.content.Context;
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

/**
 * 炉石传说掉线重连插件的激活流程：教程引导、账号检查、收费墙、系统支持、悬浮窗权限。
 */
public class ReconnectPlugin {

    private static final String TAG = "DemoHsReconnect";

    /** 触发位置。仅用于埋点来源区分。 */
    private String position;

    /**
     * Holds the last dialog created by PowerCheckStep. It is cleared when that dialog is dismissed;
     * until then postShowPermissionDialog re-binds it while its activity is still alive.
     */
    private PermissionDialog dialog;

    /**
     * Set on every start. TutorialStep reads it to open the tutorial, and PowerCheckStep hands it
     * to the dialog.
     */
    private DisplayGame game;

    /**
     * The holder class is only initialised on the first call, and the JVM makes that
     * initialisation thread-safe.
     */
    public static ReconnectPlugin getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * 在主线程刷新已弹出的权限弹窗的授权状态。
     */
    public void postShowPermissionDialog(@Nullable Activity activity) {
        // Posting moves the view updates onto the main thread, whatever thread the caller is on.
        MainThreadHandler.getInstance().post(() -> showPermissionDialogIfNeeded(activity));
    }

    private void showPermissionDialogIfNeeded(Activity activity) {
        // Rebinds only while a dialog is held and its activity is alive. Permission is read again
        // each time, so after the user returns from system settings the dialog switches to its
        // granted look.
        if (!UiUtils.isActivityGone(activity) && dialog != null) {
            Context context = AppMain.getContext();
            PermissionDialog.refresh(dialog, activity, PermissionsManager.canDrawOverlays(context));
        }
    }

    /** 触发激活流程，在主线程执行；callback 可为 null。 */
    public void start(Activity activity, @NonNull DisplayGame game, String sourcePosition, @Nullable ResultCallback callback) {
        // Assigned on the caller's thread but read later by the posted flow, which always starts
        // again at TutorialStep.
        this.game = game;
        this.position = sourcePosition;
        MainThreadHandler.getInstance().post(() -> startTutorialFlow(activity, callback));
    }

    private void startTutorialFlow(Activity activity, ResultCallback callback) {
        ReconnectStep initStep = new TutorialStep();
        runStep(activity, initStep, callback);
    }

    /** 执行单个步骤。 */
    private void runStep(Activity activity, @Nullable ReconnectStep step, @Nullable ResultCallback callback) {
        // A null step ends the chain quietly. This is the contract of ReconnectStep.nextStep.
        if (step != null) {
            step.execute(activity, callback);
        }
    }

    /**
     * 首次使用时打开教程。
     */
    private class TutorialStep extends ReconnectStep {

        @Override
        void execute(Activity activity, @Nullable ResultCallback callback) {
            AppSettings uniqueInstance = AppSettings.getInstance();
            // The flag is marked right after openTutorial, even when that call only shows the
            // invalid-URL toast. The chain stops with "to_tutorial", so the user must start again
            // to reach the remaining checks.
            if (!uniqueInstance.isReconnectTutorialShown()) {
                SensorsStatistic.trackEventWithProperty("app_unplug_tool_entry_tutorial", "position", position);
                ReconnectState.openTutorial(activity, game);
                uniqueInstance.markReconnectTutorialShown();
                if (callback != null) {
                    callback.onResult(false, "to_tutorial");
                }
                return;
            }
            runStep(activity, nextStep(), callback);
        }

        @Override
        ReconnectStep nextStep() {
            return new PermissionStep();
        }
    }

    /** 账号状态检查。 */
    private class PermissionStep extends ReconnectStep {
        @Override
        void execute(Activity activity, @Nullable ResultCallback callback) {
            // Stops with "not_power", the same reason code PowerCheckStep uses for missing overlay
            // permission.
            if (!AccountManager.isLoggedIn()) {
                LoginNavigator.cancelLogin(activity);
                if (callback != null) {
                    callback.onResult(false, "not_power");
                }
                return;
            }
            runStep(activity, nextStep(), callback);
        }

        @Override
        ReconnectStep nextStep() {
            return new PayWallStep();
        }
    }

    /** 收费墙。 */
    private class PayWallStep extends ReconnectStep {
        @Override
        void execute(Activity activity, @Nullable ResultCallback callback) {
            // The chain continues only from inside this callback, so nothing after the paywall
            // runs until PaywallHelper reports back.
            PaywallHelper.showPaywallIfNeeded(activity, 6, (allowed) -> onPayWallResult(activity, callback, allowed));
        }

        private void onPayWallResult(Activity activity, ResultCallback callback, Boolean allowed) {
            if (allowed) {
                runStep(activity, nextStep(), callback);
            } else if (callback != null) {
                callback.onResult(false, "pay_wall");
            }
        }

        @Override
        ReconnectStep nextStep() {
            return new SystemSupportStep();
        }
    }

    /** 系统支持。 */
    private class SystemSupportStep extends ReconnectStep {
        @Override
        void execute(Activity activity, @Nullable ResultCallback callback) {
            // Stops with "system_not_support" when the environment check fails.
            if (DalvolinEnvUtils.isSystemSupported()) {
                runStep(activity, nextStep(), callback);
            } else if (callback != null) {
                callback.onResult(false, "system_not_support");
            }
        }

        @Override
        @Nullable
        ReconnectStep nextStep() {
            return new PowerCheckStep();
        }
    }

    /** 悬浮窗权限，未授权时弹出权限弹窗。 */
    private class PowerCheckStep extends ReconnectStep {

        @Override
        void execute(Activity activity, @Nullable ResultCallback callback) {
            if (PermissionsManager.canDrawOverlays(AppMain.getContext())) {
                runStep(activity, nextStep(), callback);
            } else {
                // canDrawOverlays is passed as false because this branch was reached by the check
                // failing. create has already shown the dialog.
                PermissionDialog created = PermissionDialog.create(activity, game, false, callback);
                dialog = created;
                // Clears the field only if it still holds this same dialog. Without that check, a
                // dialog from an older run could, when dismissed, drop a newer run's dialog.
                created.setOnDismissListener(d -> {
                    if (dialog == created) {
                        dialog = null;
                    }
                });
                // Failure is reported at once while the dialog stays open. A later success can
                // only come from the dialog's start button, which restarts the chain.
                if (callback != null) {
                    callback.onResult(false, "not_power");
                }
            }
        }

        @Override
        ReconnectStep nextStep() {
            return new DoneStep();
        }
    }

    /** 激活完成。 */
    private static class DoneStep extends ReconnectStep {
        @Override
        void execute(Activity activity, @Nullable ResultCallback callback) {
            // The only place success is reported.
            if (callback != null) {
                callback.onResult(true, null);
            }
        }

        @Override
        ReconnectStep nextStep() {
            // Ends the chain; runStep ignores null.
            return null;
        }
    }

    /**
     * 炉石掉线重连插件开关对话框：悬浮窗权限开关 + 关闭按钮。
     */
    public static class PermissionDialog extends CenteredDialog {

        private final DisplayGame game;
        @Nullable
        private final ResultCallback callback;

        private final TextView alertSettingText;
        private final View alertIcon;
        private final TextView startButton;

        /**
         * Wires the close button and shows the dialog before returning it, so the caller stores a
         * dialog that is already visible. A dialog built with the constructor alone has no close
         * handler.
         */
        public static PermissionDialog create(Activity activity, DisplayGame game, boolean canDrawOverlays, @Nullable ResultCallback callback) {
            PermissionDialog dialog = new PermissionDialog(activity, game, canDrawOverlays, callback);
            dialog.findViewById(R.id.iv_close).setOnClickListener(v -> dismissOnClick(dialog, v));
            dialog.show();
            return dialog;
        }

        public PermissionDialog(@NonNull Activity activity, DisplayGame game, boolean canDrawOverlays, @Nullable ResultCallback callback) {
            super(activity, R.style.AppMainPageDialogTheme);
            this.setContentView(R.layout.dialog_hs_reconnect_permission);
            this.game = game;
            this.callback = callback;
            // These lookups need setContentView first. bindState dereferences all three views.
            this.alertSettingText = findViewById(R.id.tv_go_alert_setting);
            this.alertIcon = findViewById(R.id.iv_has_alert_permission);
            this.startButton = findViewById(R.id.start_hearth_stone_marker_btn);
            bindState(activity, canDrawOverlays);
        }

        /**
         * Updates an existing dialog in place without recreating it; showPermissionDialogIfNeeded
         * uses it.
         */
        static void refresh(PermissionDialog dialog, Activity activity, boolean canDrawOverlays) {
            dialog.bindState(activity, canDrawOverlays);
        }

        private static void dismissOnClick(PermissionDialog dialog, View view) {
            dialog.dismiss();
        }

        private static void openAlertSettings(Activity activity, View view) {
            PermissionsManager.openOverlaySettings(activity);
        }

        /**
         * Dismisses first, then restarts the whole chain from the tutorial step with position
         * "permission_dialog" and the original callback. That callback can therefore be called
         * again for the new run.
         */
        private void onStartClick(Activity activity, View v) {
            dismiss();
            ReconnectPlugin.getInstance().start(activity, game, "permission_dialog", callback);
        }

        /**
         * 绑定对话框权限态。canDrawOverlays=true 显示已授权图标并变绿。
         */
        private void bindState(Activity activity, boolean canDrawOverlays) {
            // Granted: the settings link is hidden, the icon is shown, and the button gets the
            // green background and is enabled. Not granted: the reverse.
            alertSettingText.setVisibility(canDrawOverlays ? View.GONE : View.VISIBLE);
            if (!canDrawOverlays) {
                // Only attached when the link is visible. Each bind replaces the earlier listener
                // instead of adding another.
                alertSettingText.setOnClickListener(v -> openAlertSettings(activity, v));
            }

            alertIcon.setVisibility(canDrawOverlays ? View.VISIBLE : View.GONE);
            startButton.setBackgroundResource(canDrawOverlays ? R.drawable.shape_5ecc80_void_25 : R.drawable.shape_bac2bf_void_25);
            startButton.setEnabled(canDrawOverlays);

            // The label shows whether the reconnect float window is already on. It is read again
            // on every bind.
            if (FloatWindowManager.getInstance().isReconnectWindowShowing()) {
                startButton.setText(R.string.done);
            } else {
                startButton.setText(R.string.reconnect_dialog_start_btn);
            }
            // Set on every bind. A disabled button does not deliver clicks, so it only acts once
            // permission is granted.
            startButton.setOnClickListener(v -> onStartClick(activity, v));
        }

    }

    /**
     * A step that stops the chain calls this once with success false and a reason code. DoneStep
     * calls it with true.
     */
    public interface ResultCallback {
        /**
         * @param success 是否成功激活
         * @param reason  失败原因，成功时为 null
         */
        void onResult(boolean success, @Nullable String reason);
    }

    /**
     * An execute implementation must either report through the callback or call runStep with
     * nextStep(). Each nextStep call returns a new step instance.
     */
    public abstract static class ReconnectStep {

        /** 执行当前步骤。callback 可为 null。 */
        abstract void execute(Activity activity, @Nullable ResultCallback callback);

        @Nullable
        abstract ReconnectStep nextStep();

    }

    private static class SingletonHolder {

        private static final ReconnectPlugin INSTANCE = new ReconnectPlugin();
    }

}
