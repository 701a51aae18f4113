/*
 * Runs the checks that must pass before translation can start, in a fixed order: system support,
 * login, overlay and usage-stats permissions, screen-projection permission, then success. start
 * stores the game info on the single shared controller and runs the first state. Each state either
 * hands the state from its createNext to proceed, or stops the chain by reporting false with a
 * reason code to the callback. The permissionDialog field is shared between the overlay state,
 * refreshPermissions and the dialog's close and dismiss handlers. gameInfo set by start is read
 * later by the dialog and by the statistics events.
 */
package cn.valnetia.gamemaster.translate.state;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.data.GameIconInfo;
import cn.valnetia.gamemaster.data.AccountManager;
import cn.valnetia.gamemaster.dialog.CenteredDialog;
import cn.valnetia.gamemaster.permission.PermissionsManager;
import cn.valnetia.gamemaster.statistic.UmengStatistic;
import cn.valnetia.gamemaster.tools.LoginNavigator;
import cn.valnetia.gamemaster.translate.screenrecord.ScreenOperator;
import cn.valnetia.gamemaster.translate.screenrecord.TranslateScreenOperator;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;

import com.brisario.viewcommon.utils.ToastUtil;
import com.dalvolin.common.utils.DalvolinEnvUtils;
import com.dalvolin.common.utils.SystemSettingsUtils;

import java.util.Map;

/**
 * 游戏翻译流程控制器
 *
 * <p>用于控制翻译功能的完整流程链, 包括系统兼容性检查、登录、悬浮窗权限检查、录屏权限检查<p/>
 */
public class TranslateFlowController {

    /**
     * Holder idiom: the JVM creates the instance when this nested class is first initialized,
     * which happens on the first getInstance call, and class initialization runs only once even
     * across threads.
     */
    private static class InstanceHolder {
        private static final TranslateFlowController instance = new TranslateFlowController();

        static TranslateFlowController getInstance() {
            return InstanceHolder.instance;
        }
    }

    /**
     * 悬浮窗权限弹框
     */
    private PermissionDialog permissionDialog;
    /**
     * 翻译业务流程状态
     */
    private boolean enabled = false;
    /**
     * 游戏详情数据
     */
    private GameIconInfo gameInfo;

    /**
     * The static handlers in PermissionDialog reach the controller through this method, so they
     * read and clear the same permissionDialog field that the states set.
     */
    public static TranslateFlowController getInstance() {
        return InstanceHolder.getInstance();
    }

    /**
     * 翻译功能开关状态
     *
     * @return true: 开启后 false: 未开启
     */
    public boolean isEnabled() {
        // The state chain in this file never reads or changes this flag; only setEnabled changes
        // it.
        return this.enabled;
    }

    /**
     * 刷新权限开关
     *
     * @param activity act
     */
    public void refreshPermissions(@Nullable Activity activity) {
        // The field is set when OverlayPermissionState shows the dialog and cleared when the
        // dialog is dismissed, so this skips when no dialog is held or the activity is gone.
        if (UiUtils.isActivityGone(activity) || this.permissionDialog == null) {
            return;
        }
        Context context = activity.getApplicationContext();
        boolean canDrawOverlay = PermissionsManager.canDrawOverlays(context);
        boolean isHasUsageRight = SystemSettingsUtils.hasUsageStatsPermission(context);
        // Re-reads both permissions so the held dialog matches current settings. For example, once
        // overlay access is granted, that row hides its settings link and shows its status icon.
        PermissionDialog.refresh(this.permissionDialog, activity, this.gameInfo, canDrawOverlay, isHasUsageRight);
    }

    /**
     * 更新翻译功能开关的状态
     *
     * @param enabled true: 开启 false: 关闭
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * 翻译业务流程开始
     *
     * @param activity act
     * @param gameInfo 游戏详情数据
     * @param callback 翻译流程链执行结果回调
     */
    public void start(Activity activity, @Nullable GameIconInfo gameInfo, ResultCallback callback) {
        // Overwritten on every start. The dialog, refreshPermissions and the projection events use
        // this value, so they report the game from the latest start.
        this.gameInfo = gameInfo;
        // Each run builds fresh state objects, so no state carries data from one run to the next.
        this.runState(activity, new SystemSupportState(), callback);
    }

    /**
     * 开始执行翻译流程的下一个状态节点
     *
     * @param activity  act
     * @param nextState 下一个节点
     * @param callback  翻译流程链执行结果回调
     */
    static void proceed(TranslateFlowController controller, Activity activity, TranslateState nextState, ResultCallback callback) {
        // Static entry point through which the inner states pass control back to the controller's
        // private runState.
        controller.runState(activity, nextState, callback);
    }

    /**
     * 执行翻译流程节点
     *
     * @param activity act
     * @param state    当前的节点
     * @param callback 翻译流程链执行结果回调
     */
    private void runState(Activity activity, @Nullable TranslateState state, @NonNull ResultCallback callback) {
        // A null state ends the chain without calling the callback. Every state here calls either
        // proceed or the callback, and FinishState's null next state is never passed in.
        if (state != null) {
            state.handle(activity, callback);
        }
    }

    /**
     * 翻译流程执行节点
     */
    public abstract static class TranslateState {

        /**
         * 生成一个新的下一个状态节点
         *
         * @return TranslateState 下一个状态节点对象
         */
        @Nullable
        abstract TranslateState createNext();

        /**
         * Each implementation must either pass createNext() to proceed or report a result to the
         * callback; otherwise the caller never hears back.
         */
        abstract void handle(Activity activity, @NonNull ResultCallback callback);

    }

    /**
     * 系统兼容性检查
     */
    private class SystemSupportState extends TranslateState {

        @Nullable
        @Override
        TranslateState createNext() {
            return new LoginState();
        }

        @Override
        void handle(Activity activity, @NonNull ResultCallback callback) {
            // OS兼容性判断
            if (DalvolinEnvUtils.isSystemSupported()) {
                // On an unsupported system, a toast is shown and the chain stops with the reason
                // "system_not_support".
                proceed(TranslateFlowController.this, activity, createNext(), callback);
            } else {
                ToastUtil.showStringResToast(R.string.translate_system_not_support);
                callback.onResult(false, "system_not_support");
            }
        }
    }

    /**
     * Login
     */
    private class LoginState extends TranslateState {

        @Nullable
        @Override
        TranslateState createNext() {
            return new OverlayPermissionState();
        }

        @Override
        void handle(Activity activity, @NonNull ResultCallback callback) {
            // When not logged in, LoginNavigator.cancelLogin is called with the activity and the
            // chain stops with "not_login".
            if (!AccountManager.isLoggedIn()) {
                LoginNavigator.cancelLogin(activity);
                callback.onResult(false, "not_login");
            } else {
                proceed(TranslateFlowController.this, activity, createNext(), callback);
            }
        }
    }

    /**
     * Overlay permission and usage permission
     */
    private class OverlayPermissionState extends TranslateState {

        @Nullable
        @Override
        TranslateState createNext() {
            return new ProjectionPermissionState();
        }

        @Override
        void handle(Activity activity, @NonNull ResultCallback callback) {
            // 悬浮窗权限判断
            Context context = activity.getApplicationContext();
            boolean isCanDrawOverlays = PermissionsManager.canDrawOverlays(context);
            // 获取应用使用权限
            boolean isHasUsageRight = SystemSettingsUtils.hasUsageStatsPermission(context);
            // Both permissions are required; missing either one opens the dialog instead of
            // continuing.
            if (isCanDrawOverlays && isHasUsageRight) {
                // 有悬浮窗及使用权限进入到下一个环节
                proceed(TranslateFlowController.this, activity, createNext(), callback);
            } else {
                // 没权限弹框
                permissionDialog = PermissionDialog.createAndShow(activity, gameInfo, isCanDrawOverlays, isHasUsageRight);
                // The callback gets false at once while the dialog stays open; nothing in this
                // class resumes the chain after the user grants access, so start has to run again.
                // A missing overlay permission decides the reason: overlay false and usage false
                // gives "not_window_permission"; overlay true and usage false gives
                // "not_usage_permission".
                callback.onResult(false, isCanDrawOverlays ? "not_usage_permission" : "not_window_permission");
            }
        }
    }

    /**
     * 录屏权限请求
     */
    private class ProjectionPermissionState extends TranslateState {

        @Nullable
        @Override
        TranslateState createNext() {
            return new FinishState();
        }

        @Override
        void handle(Activity activity, @NonNull ResultCallback callback) {
            // 录屏权限判断
            ScreenOperator operator = TranslateScreenOperator.getInstance();
            // If projection permission data is already held, the request is skipped and the chain
            // goes straight to FinishState.
            if (operator.hasPermissionData()) {
                proceed(TranslateFlowController.this, activity, createNext(), callback);
            } else {
                // The "request" event is sent before asking; the answer later adds a "success" or
                // "fail" event.
                reportProjectionResult(activity, "request");
                // 没权限去申请录屏权限
                operator.requestPermission(activity, granted -> onProjectionResult(activity, callback, granted));
            }
        }

        /**
         * 录屏权限请求回调
         *
         * @param activity act
         * @param callback 翻译流程链执行结果回调
         * @param granted  true: 取得了权限 false: 没有权限
         */
        private void onProjectionResult(Activity activity, ResultCallback callback, boolean granted) {
            if (granted) {
                reportProjectionResult(activity, "success");
                proceed(TranslateFlowController.this, activity, createNext(), callback);
            } else {
                reportProjectionResult(activity, "fail");
                // A denied request ends the chain with "not_projection_permission".
                callback.onResult(false, "not_projection_permission");
            }
        }

        /**
         * 上报录屏权限申请的行为交互
         *
         * @param activity act
         * @param result   result
         */
        private void reportProjectionResult(Activity activity, @NonNull String result) {
            Map<String, String> map = UmengStatistic.getBaseParams(activity);
            // Without game info, a fixed marker string is sent in place of a package name.
            map.put("game_package_name", gameInfo == null ? "tool_center_translation_open" : gameInfo.getPackageName());
            map.put("result", result);
            UmengStatistic.sendEventWithMap(activity, "translate_projection_permission_event", map);
        }
    }

    /**
     * 结束
     */
    private static class FinishState extends TranslateState {

        @Nullable
        @Override
        TranslateState createNext() {
            return null;
        }

        @Override
        void handle(Activity activity, @NonNull ResultCallback callback) {
            // The only path that reports true, and it reports a null error.
            callback.onResult(true, null);
        }
    }

    /**
     * 悬浮窗权限、使用情况访问权限提示
     */
    public static class PermissionDialog extends CenteredDialog {

        /**
         * Each permission has a pair of views: a settings link shown while the permission is
         * missing, and a status icon shown once it is granted.
         */
        private final TextView alertSettingText;
        private final View alertStatusIcon;
        private final TextView usageSettingText;
        private final View usageStatusIcon;

        /**
         * Builds the views and applies the initial permission state. The close button and
         * controller tracking are wired only in createAndShow.
         */
        public PermissionDialog(@NonNull Activity activity, @Nullable GameIconInfo gameInfo, boolean canDrawOverlays, boolean isHasUsageRight) {
            super(activity, R.style.AppMainPageDialogTheme);
            this.setContentView(R.layout.dialog_translate_permission);
            alertSettingText = findViewById(R.id.tv_go_alert_setting);
            alertStatusIcon = findViewById(R.id.iv_has_alert_permission);
            usageSettingText = findViewById(R.id.tv_go_usage_setting);
            usageStatusIcon = findViewById(R.id.iv_has_usage_permission);
            updateViews(activity, gameInfo, canDrawOverlays, isHasUsageRight);
        }

        private void updateViews(Activity activity, @Nullable GameIconInfo gameInfo, boolean canDrawOverlays, boolean isHasUsageRight) {
            // The link and the icon have opposite visibility. For example, canDrawOverlays false
            // shows the overlay link and hides its icon.
            alertSettingText.setVisibility(canDrawOverlays ? View.GONE : View.VISIBLE);
            if (!canDrawOverlays) {
                // The click listener is bound only while the permission is missing, and it
                // captures the game info passed in. refresh calls this again with the controller's
                // current game info.
                alertSettingText.setOnClickListener(v -> onAlertSettingClicked(activity, gameInfo, v));
            }
            alertStatusIcon.setVisibility(canDrawOverlays ? View.VISIBLE : View.GONE);

            usageSettingText.setVisibility(isHasUsageRight ? View.GONE : View.VISIBLE);
            if (!isHasUsageRight) {
                usageSettingText.setOnClickListener(v -> onUsageSettingClicked(activity, gameInfo, v));
            }
            usageStatusIcon.setVisibility(isHasUsageRight ? View.VISIBLE : View.GONE);
        }

        /**
         * Dismisses the dialog, clears the controller's reference and reports "close". The dismiss
         * listener also clears the reference, so clearing it twice does no harm.
         */
        private static void onCloseClicked(PermissionDialog dialog, GameIconInfo gameInfo, View v) {
            dialog.dismiss();
            setPermissionDialog(TranslateFlowController.getInstance(), null);
            reportAction(gameInfo, "close");
        }

        private static void onAlertSettingClicked(Activity activity, GameIconInfo gameInfo, View v) {
            // The dialog stays open while the settings screen is shown, so refreshPermissions can
            // update its rows later.
            PermissionsManager.openOverlaySettings(activity);
            reportAction(gameInfo, "window_permission");
        }

        private static void onUsageSettingClicked(Activity activity, GameIconInfo gameInfo, View v) {
            SystemSettingsUtils.openUsageAccessSettings(activity);
            reportAction(gameInfo, "usage_permission");
        }

        /**
         * Uses the application context, so reporting does not depend on the activity that showed
         * the dialog.
         */
        private static void reportAction(@Nullable GameIconInfo gameInfo, String action) {
            Context context = AppMain.getContext();
            Map<String, String> map = UmengStatistic.getBaseParams(context);
            map.put("action", action);
            map.put("game_package_name", gameInfo == null ? "tool_center_translation_open" : gameInfo.getPackageName());
            UmengStatistic.sendEventWithMap(context,"translate_window_usage_permission_event", map);
        }

        /**
         * Static bridge that lets the controller call the private updateViews.
         */
        static void refresh(PermissionDialog dialog, Activity activity, GameIconInfo gameInfo, boolean canDrawOverlays, boolean isHasUsageRight) {
            dialog.updateViews(activity, gameInfo, canDrawOverlays, isHasUsageRight);
        }

        public static PermissionDialog createAndShow(Activity activity, @Nullable GameIconInfo gameInfo, boolean canDrawOverlays, boolean isHasUsageRight) {
            PermissionDialog dialog = new PermissionDialog(activity, gameInfo, canDrawOverlays, isHasUsageRight);
            // The close button is wired here rather than in the constructor, so a dialog built
            // directly has no close handling.
            dialog.findViewById(R.id.iv_close).setOnClickListener(v -> onCloseClicked(dialog, gameInfo, v));
            dialog.setOnDismissListener(d -> {
                TranslateFlowController controller = TranslateFlowController.getInstance();
                // Compares references, so dismissing a dialog that has since been replaced does
                // not clear the newer one from the controller.
                if (controller.permissionDialog == dialog) {
                    setPermissionDialog(controller, null);
                }
            });
            dialog.show();
            // "pop_up" is reported once, after the dialog is shown.
            reportAction(gameInfo, "pop_up");
            return dialog;
        }
    }

    /**
     * Static setter that gives PermissionDialog's static handlers write access to the controller's
     * private field.
     */
    private static void setPermissionDialog(TranslateFlowController controller, PermissionDialog dialog) {
        controller.permissionDialog = dialog;
    }

    /**
     * 翻译流程链执行结果回调
     */
    public interface ResultCallback {

        /**
         * @param result 翻译业务流程检查成功标识, true: 通过 false: 未通过
         * @param error  未通过原因
         */
        void onResult(boolean result, @Nullable String error);
    }
}
