/*
 * Runs a chain of checks before one-click loot may start: login, a first-time tutorial, the
 * paywall, system support, then overlay and accessibility permissions. The chain ends in a step
 * that reports success. Each Step either passes control to its next() Step through runStep, or
 * stops the chain by reporting failure with a reason string. start posts the first step to the
 * main thread. The flow is one shared instance, and each start overwrites its game and source
 * fields. The permission dialog can restart the whole chain with the same callback, so that
 * callback may hear a later result after an earlier failure.
 */
package cn.valnetia.gamemaster.gametools.plugin.oneclickloot;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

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
import cn.valnetia.gamemaster.ui.uiutils.ClipboardUtils;

import com.brisario.viewcommon.utils.ViewUtil;
import com.dalvolin.common.thread.MainThread2;
import com.dalvolin.common.utils.AppContextProvider;
import com.dalvolin.common.utils.DalvolinEnvUtils;

/**
 * 一键拾取的权限检查流程
 */
public class LootPermissionFlow {

    public static final String TUTORIAL_PAGE = "tutorial_page";

    private String source;

    @Nullable
    private DisplayGame game;

    /**
     * The permission dialog currently open, set by PermissionStep and read by refreshDialog. Its
     * dismiss listener clears it only while it still refers to that dialog.
     */
    private PermissionDialog dialog;

    public static LootPermissionFlow getInstance() {
        return Holder.get();
    }

    /**
     * 步骤接口
     */
    public abstract static class Step {

        /**
         * 执行步骤
         *
         * @param activity 当前页面，可能为null
         * @param callback 结果回调
         */
        abstract void run(@Nullable Activity activity, @NonNull ResultCallback callback);

        /**
         * 取下一步骤
         *
         * @return 下一步骤
         */
        @Nullable
        abstract Step next();
    }

    /**
     * Terminal step: it reports success, and its null next() ends the chain.
     */
    private static class PassStep extends Step {

        @Override
        void run(@Nullable Activity activity, @NonNull ResultCallback callback) {
            callback.onResult(true, null);
        }

        @Override
        Step next() {
            return null;
        }
    }

    /**
     * 执行结果回调
     */
    public interface ResultCallback {

        /**
         * 回调
         *
         * @param success 是否成功
         * @param message 错误原因
         */
        void onResult(boolean success, @Nullable String message);
    }

    /**
     * 权限引导弹窗
     */
    public static class PermissionDialog extends CenteredDialog {

        @Nullable
        private final DisplayGame game;

        @NonNull
        private final Activity activity;

        @NonNull
        private final ResultCallback callback;

        private TextView overlayButton;
        private View overlayGranted;
        private TextView accessButton;
        private View accessGranted;
        private TextView startButton;
        private ImageView closeButton;


        /**
         * setContentView has to come before bindViews, because findViewById only finds views once
         * the layout is set. updateState then applies the initial permission state.
         */
        public PermissionDialog(@NonNull Activity context, @Nullable DisplayGame game, @NonNull ResultCallback callback) {
            super(context, R.style.AppMainPageDialogTheme);
            setContentView(R.layout.dialog_grab_bag_permission_layout);
            this.activity = context;
            this.game = game;
            this.callback = callback;
            bindViews(context);
            updateState();
        }

        private void bindViews(@NonNull Activity context) {
            overlayButton = findViewById(R.id.overlay_permission_go_setting);
            overlayGranted = findViewById(R.id.has_overlay_permission);
            accessButton = findViewById(R.id.access_permission_go_setting);
            accessGranted = findViewById(R.id.has_access_permission);
            startButton = findViewById(R.id.start_btn);
            closeButton = findViewById(R.id.iv_close);
            // The overlay and accessibility handlers are static because they need no dialog state.
            // The start handler needs the activity and this dialog's game and callback.
            overlayButton.setOnClickListener(PermissionDialog::onOverlayClick);
            accessButton.setOnClickListener(PermissionDialog::onAccessClick);
            startButton.setOnClickListener(v -> onStartClick(context, v));
            closeButton.setOnClickListener(this::onCloseClick);
        }

        private static void onOverlayClick(View v) {
            trackPopupClick("set");
            PermissionsManager.openOverlaySettings(AppContextProvider.getContext());
        }

        private static void onAccessClick(View v) {
            // The first tap opens the permission tutorial page and marks it shown. Later taps copy
            // the accessibility tip to the clipboard instead.
            if (AppSettings.getInstance().isAccessTutorialShown()) {
                ClipboardUtils.copyAccessTip(AppContextProvider.getContext());
            } else {
                ClickLootLog.openPermissionTutorial(AppContextProvider.getContext());
                AppSettings.getInstance().markAccessTutorialShown();
            }
            trackPopupClick("set");
        }

        /**
         * Reruns the whole chain from the login step with source "permission_dialog" and the same
         * callback. start posts its work, so that run begins after this handler has dismissed the
         * dialog.
         */
        private void onStartClick(Activity activity, View v) {
            trackPopupClick("open");
            LootPermissionFlow.getInstance().start(activity, game, "permission_dialog", callback);
            this.dismiss();
        }

        private void onCloseClick(View v) {
            this.dismiss();
            trackPopupClick("close");
        }

        /**
         * Each permission row shows either its go-to-settings button or its granted mark. The
         * start button is enabled and green only when both permissions are granted. Its label
         * becomes R.string.done once the manager reports loot enabled.
         */
        private void updateState() {
            boolean canOverlay = PermissionsManager.canDrawOverlays(AppContextProvider.getContext());
            boolean canAccess = PermissionsManager.isClickAccessibilityEnabled(AppContextProvider.getContext());
            overlayButton.setVisibility(canOverlay ? View.GONE : View.VISIBLE);
            overlayGranted.setVisibility(canOverlay ? View.VISIBLE : View.GONE);
            accessButton.setVisibility(canAccess ? View.GONE : View.VISIBLE);
            accessGranted.setVisibility(canAccess ? View.VISIBLE : View.GONE);
            boolean isLootEnabled = canOverlay && canAccess;
            startButton.setBackgroundResource(isLootEnabled ? R.drawable.shape_5ecc80_void_25 : R.drawable.shape_bac2bf_void_25);
            startButton.setEnabled(isLootEnabled);
            if (FloatWindowManager.getInstance().isLootEnabled()) {
                startButton.setText(R.string.done);
            } else {
                startButton.setText(R.string.loot_permission_dialog_start);
            }
        }


        public static PermissionDialog showDialog(@NonNull Activity activity, @Nullable DisplayGame game, @NonNull ResultCallback callback) {
            PermissionDialog dialog = new PermissionDialog(activity, game, callback);
            dialog.show();
            return dialog;
        }
    }

    /**
     * The button_name values sent from this class are "set", "open" and "close".
     */
    private static void trackPopupClick(String buttonName) {
        SensorsStatistic.trackEventWithProperty("app_autocollect_popup_click",
                "button_name",
                buttonName);
    }

    /**
     * Holder idiom: the JVM creates INSTANCE during class initialization on the first getInstance
     * call, so creation happens once even across threads.
     */
    private static class Holder {

        private static final LootPermissionFlow INSTANCE = new LootPermissionFlow();

        static LootPermissionFlow get() {
            return INSTANCE;
        }
    }

    private class PaywallStep extends Step {

        @Override
        Step next() {
            return new SystemStep();
        }

        @Override
        void run(@Nullable Activity activity, @NonNull ResultCallback callback) {
            // Continues to SystemStep only when the paywall callback reports success; otherwise it
            // reports the reason "pay_wall".
            PaywallHelper.showPaywallIfNeeded(activity, 3,
                    isSuccess -> onPaywallResult(activity, callback, isSuccess));
        }

        private void onPaywallResult(Activity activity, ResultCallback callback, Boolean isSuccess) {
            if (isSuccess) {
                runStep(activity, next(), callback);
            } else {
                callback.onResult(false, "pay_wall");
            }
        }
    }

    private class PermissionStep extends Step {

        @Override
        public Step next() {
            return new PassStep();
        }

        @Override
        public void run(@Nullable Activity activity, @NonNull ResultCallback callback) {
            // When either permission is missing, the callback gets "permission_popup" first. The
            // dialog opens afterwards, and only if the activity is not destroyed.
            boolean canDrawOverlays = PermissionsManager.canDrawOverlays(AppContextProvider.getContext());
            boolean isEnabled = PermissionsManager.isClickAccessibilityEnabled(AppContextProvider.getContext());
            if (canDrawOverlays && isEnabled) {
                runStep(activity, next(), callback);
            } else {
                callback.onResult(false, "permission_popup");
                if (!ViewUtil.isActivityDestroyed(activity)) {
                    dialog = PermissionDialog.showDialog(activity, game, callback);
                    // Compares against the field so that dismissing an older dialog does not clear
                    // a newer one stored by a later run.
                    dialog.setOnDismissListener(d -> {
                        if (dialog == d) {
                            dialog = null;
                        }
                    });
                }
            }
        }
    }

    /**
     * A null step ends the chain without calling the callback. This is reached only after
     * PassStep, which has already reported success.
     */
    private void runStep(@Nullable Activity activity, @Nullable Step next, @NonNull ResultCallback callback) {
        if (next != null) {
            next.run(activity, callback);
        }
    }

    private class SystemStep extends Step {

        @Override
        @Nullable
        Step next() {
            return new PermissionStep();
        }

        @Override
        void run(@Nullable Activity activity, @NonNull ResultCallback callback) {
            // The failure reason carries the SDK level: on API 30 it reads
            // "30:system_not_support".
            boolean support = DalvolinEnvUtils.isSupported();
            if (support) {
                runStep(activity, next(), callback);
            } else {
                callback.onResult(false, String.format("%s:system_not_support", Build.VERSION.SDK_INT));
            }
        }
    }

    private class LoginStep extends Step {

        @Override
        Step next() {
            return new TutorialStep();
        }

        @Override
        void run(@Nullable Activity activity, @NonNull ResultCallback callback) {
            // When not logged in, a destroyed activity yields "LoginState activity null".
            // Otherwise it calls LoginNavigator.cancelLogin with the activity and reports
            // "unlogin".
            if (AccountManager.isLoggedIn()) {
                runStep(activity, next(), callback);
            } else {
                if (ViewUtil.isActivityDestroyed(activity)) {
                    callback.onResult(false, "LoginState activity null");
                } else {
                    LoginNavigator.cancelLogin(activity);
                    callback.onResult(false, "unlogin");
                }
            }
        }
    }

    private class TutorialStep extends Step {

        @Override
        Step next() {
            return new PaywallStep();
        }

        @Override
        void run(@Nullable Activity activity, @NonNull ResultCallback callback) {
            AppSettings settings = AppSettings.getInstance();
            // Shown at most once: the first run with a live activity opens the tutorial, marks it
            // shown and stops with "to_tutorial". It is marked shown even if openTutorial only
            // shows its invalid-URL toast. With a destroyed activity the flag stays unset and the
            // step passes on, so the tutorial can appear on a later run.
            if (!settings.isLootTutorialShown() && !ViewUtil.isActivityDestroyed(activity)) {
                ClickLootLog.openTutorial(activity, game);
                settings.markLootTutorialShown();
                callback.onResult(false, "to_tutorial");
            } else {
                runStep(activity, next(), callback);
            }
        }
    }

    /**
     * Stores game and source before posting, so a later start overwrites what an earlier pending
     * run will read. Posting to the main handler keeps the steps and dialogs on the main thread.
     */
    public void start(@Nullable Activity activity, @Nullable DisplayGame game, String source, @NonNull ResultCallback callback) {
        this.game = game;
        this.source = source;
        MainThread2.getHandler().post(() -> runLoginStep(activity, callback));
    }

    /**
     * Posts so that updateState touches views on the main thread; nothing happens when no dialog
     * is open.
     */
    public void refreshDialogAsync() {
        MainThread2.getHandler().post(this::refreshDialog);
    }

    private void refreshDialog() {
        if (dialog == null) {
            return;
        }
        dialog.updateState();
    }

    private void runLoginStep(Activity activity, ResultCallback callback) {
        runStep(activity, new LoginStep(), callback);
    }
}
