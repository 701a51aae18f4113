/*
 * Bottom dialog that shows the result of an acceleration-ability check, given as an
 * AbilityStrategy, and reports whether the user closes or starts. showStrategy builds the
 * strategy's view and records its score. With a score of 100 and the dialog hidden, it reports a
 * start without showing anything; otherwise it shows the dialog. While alive, the dialog reacts to
 * resumes of ActivityMain and to network changes by calling startRecheck. That shows a loading
 * dialog, waits one second, then asks the shared AbilityStateController, whose result returns to
 * showStrategy. The isChecking flag blocks overlapping checks. Listeners hold weak references to
 * the dialog, and dismiss or dismissStrategy unregisters them.
 */
package cn.valnetia.gamemaster.accelablility;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.MainThreadHandler;
import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.accelablility.state.AbilityStateController;
import cn.valnetia.gamemaster.accelablility.strategy.AbilityStrategy;
import cn.valnetia.gamemaster.accelablility.view.AbilityView;
import cn.valnetia.gamemaster.data.AppSettings;
import cn.valnetia.gamemaster.dialog.LoadingDialog;
import cn.valnetia.gamemaster.statistic.UmengStatistic;
import cn.valnetia.gamemaster.ui.ActivityBase;
import cn.valnetia.gamemaster.ui.ActivityMain;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;

import com.brisario.viewcommon.utils.ForegroundMonitor;
import com.brisario.viewcommon.utils.ToastUtil;
import com.dalvolin.common.utils.TimeUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class AccelAbilityDialog extends BottomDialog {
    /**
     * Choice codes delivered from the AbilityView to onResult: CLOSE and START end the dialog,
     * while RECHECK only re-allows checking.
     */
    public static final int RESULT_CLOSE = 1;
    public static final int RESULT_START = 2;
    public static final int RESULT_RECHECK = 3;

    public interface ResultListener {
        void onCheckResult(int result);
    }

    /**
     * Only resumes of ActivityMain trigger a recheck; the weak reference keeps the foreground
     * registration from holding the dialog.
     */
    private static class ActivityResumeListener implements ForegroundMonitor.ForegroundListener {

        private final WeakReference<AccelAbilityDialog> activityRef;

        public ActivityResumeListener(AccelAbilityDialog dialog) {
            this.activityRef = new WeakReference<>(dialog);
        }

        @Override
        public void onForeground() {

        }

        @Override
        public void onBackground() {

        }

        @Override
        public void onActivityResumed(Activity activity) {
            if (activity instanceof ActivityMain) {
                AccelAbilityDialog dialog = activityRef.get();
                if (dialog != null) {
                    dialog.recheck(activity);
                }
            }
        }

    }

    /**
     * Invoked off the main thread; the dialog reposts the work to the main handler.
     */
    private static class WeakNetworkListener implements NetworkStateHelper.NetworkChangeListener {

        private final WeakReference<AccelAbilityDialog> dialogRef;

        public WeakNetworkListener(AccelAbilityDialog dialog) {
            this.dialogRef = new WeakReference<>(dialog);
        }

        @Override
        @WorkerThread
        public void onNetworkChanged() {
            final AccelAbilityDialog dialog = this.dialogRef.get();
            if (dialog != null) {
                dialog.onNetworkChanged();
            }
        }

    }

    /**
     * Routes results from the shared controller back into showStrategy, as long as the dialog is
     * still reachable.
     */
    private static class StrategyListener implements AbilityStateController.StrategyCallback {

        private final WeakReference<AccelAbilityDialog> dialogRef;

        public StrategyListener(AccelAbilityDialog dialog) {
            dialogRef = new WeakReference<>(dialog);
        }

        @Override
        public void onStrategyResult(@NonNull AbilityStrategy strategy) {
            final AccelAbilityDialog dialog = dialogRef.get();
            if (dialog != null) {
                dialog.showStrategy(strategy);
            }
        }

    }

    /**
     * 避免同时重复检测
     */
    private volatile AtomicBoolean isChecking = new AtomicBoolean();

    /**
     * Cleared in dismiss, so choices after dismissal notify no one.
     */
    private ResultListener resultListener;
    private ActivityResumeListener activityCallback;

    private AbilityView resultView;

    private View rootView;

    /**
     * Uses whichever activity is current when the posted task runs, not when the network event
     * fired.
     */
    private void recheckCurrentActivity() {
        startRecheck(ActivityBase.getCurrentActivity());
    }

    public AccelAbilityDialog(@NonNull Activity activity, ResultListener resultListener) {
        super(activity, R.style.AppMainPageDialogTheme);
        this.resultListener = resultListener;
        this.activityCallback = new ActivityResumeListener(this);

        setContentView(R.layout.dialog_accel_ability);
        applyWindowStyle(activity);
        findRootView();
        registerActivityCallback();
        // NetworkStateHelper keeps one static callback, so this registration replaces any earlier
        // dialog's listener.
        NetworkStateHelper.registerNetworkListener(AppMain.getContext(), new WeakNetworkListener(this));

        // Cancelling by back press only records a close statistic; the result listener is not
        // told.
        setOnCancelListener(dialog -> recordAction(RESULT_CLOSE));
    }

    /**
     * Replaces the shared controller's callback and hides the loading dialog as soon as the check
     * starts, not when its result arrives.
     */
    private void runCheck(Activity finalActivity) {
        final AbilityStateController controller = AbilityStateController.getInstance();
        controller.setCallback(new StrategyListener(this));
        controller.start(finalActivity.getApplicationContext());
        LoadingDialog.release();
    }

    private void recheck(@NonNull Activity activity) {
        startRecheck(activity);
    }

    private void onNetworkChanged() {
        // Posted to the main thread because network callbacks arrive on a worker thread.
        MainThreadHandler.getInstance().post(this::recheckCurrentActivity);
    }

    /**
     * CLOSE and START record the action, notify and dismiss; RECHECK only clears isChecking so the
     * next resume or network change can check again; other values are ignored.
     */
    private void onResult(int result) {
        if (result == AccelAbilityDialog.RESULT_CLOSE
                || result == AccelAbilityDialog.RESULT_START) {
            recordAction(result);
            if (this.resultListener != null) {
                this.resultListener.onCheckResult(result);
            }
            dismiss();
        } else if (result == RESULT_RECHECK) {
            this.isChecking.set(false);
        }
    }

    /**
     * Any previous view is released before the new one is built into the root layout.
     */
    private void showStrategy(@NonNull AbilityStrategy strategy) {
        if (this.resultView != null) {
            this.resultView.release();
        }
        this.resultView = strategy.createView(getContext(), 0, this.rootView, new ViewChoiceListener());
        final int score = strategy.getScore();
        // Stored globally so later statistics events report this score.
        NetworkStateHelper.setScore(score);
        final boolean shouldShow = !isShowing();
        // Example: with a score of 100 while hidden, the dialog is never shown and START is
        // reported; a score of 100 while already showing only refreshes the view.
        if (score == 100 && shouldShow) {
            dismissStrategy();
        } else {
            if (shouldShow) {
                reportStatistic(AppMain.getContext(), "popup");
                show();
            }
            // The no-network toast appears when none of the NO_NET_MASK bits is set in the
            // strategy's ability value.
            if ((strategy.getAbility() & NetworkStateHelper.NO_NET_MASK) == 0) {
                ToastUtil.showStringResToast(R.string.accel_ability_toast_no_net);
            }
        }
    }

    private void startRecheck(Activity activity) {
        // Ignored while a check runs or once the activity is gone, so repeated triggers start one
        // check at a time.
        if (UiUtils.isActivityGone(activity) || isChecking.get()) {
            return;
        }
        isChecking.set(true);
        final Activity finalActivity = activity;
        LoadingDialog.showLoading(finalActivity);
        LoadingDialog.updateMessage(finalActivity.getString(R.string.dialog_message_recheck));
        // The check starts one second after the loading message appears.
        MainThreadHandler.getInstance().postDelayed(() -> this.runCheck(finalActivity), 1000);
    }

    private void registerActivityCallback() {
        ForegroundMonitor.getInstance().addListener(this.activityCallback);
    }

    /**
     * Nothing is recorded without a result view; the action joins the result with the checkbox
     * state, so a close with the box checked sends "close_checked".
     */
    private void recordAction(int result) {
        if (this.resultView == null) {
            return;
        }
        if (result == RESULT_CLOSE) {
            String action = this.resultView.isChecked() ? "close_checked" : "close_unchecked";
            reportStatistic(AppMain.getContext(), action);
        } else if (result == RESULT_START) {
            String action = this.resultView.isChecked() ? "start_checked" : "start_unchecked";
            reportStatistic(AppMain.getContext(), action);
        }
    }

    public static void show(@NonNull Activity activity, AbilityStrategy strategy, ResultListener resultListener) {
        new AccelAbilityDialog(activity, resultListener).startWithStrategy(strategy);
    }

    private void startWithStrategy(AbilityStrategy strategy) {
        // Marked as checking from the start, so resume and network triggers are ignored until the
        // user picks RECHECK.
        isChecking.set(true);
        showStrategy(strategy);
    }

    /**
     * Sends one event with the action, the network label and the last stored score.
     */
    public static void reportStatistic(Context context, String action) {
        HashMap<String, String> params = UmengStatistic.getBaseParams(context);
        params.put("action", action);
        params.put("device_network_type", NetworkStateHelper.getNetworkTypeLabel(context));
        params.put("score", String.valueOf(NetworkStateHelper.getScore()));
        UmengStatistic.sendEventWithMap(context, "accel_stability_detection_popup", params);
    }

    private class ViewChoiceListener implements AbilityView.AbilityViewListener {

        @Override
        public void onChoice(int choice) {
            onResult(choice);
        }

    }

    /**
     * Full-score path: reports START and unregisters the listeners without a dialog ever being
     * shown; the result listener is kept.
     */
    private void dismissStrategy() {
        if (this.resultListener != null) {
            this.resultListener.onCheckResult(RESULT_START);
        }
        if (this.resultView != null) {
            this.resultView.release();
            this.resultView = null;
        }
        ForegroundMonitor.getInstance().removeListener(activityCallback);
        this.activityCallback = null;
        NetworkStateHelper.unregisterNetworkListener();
    }

    /**
     * A checked box saves the current time as the last check time; listeners and the result
     * listener are then dropped so no later event reaches this dialog.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if (this.resultView != null) {
            if (this.resultView.isChecked()) {
                AppSettings.getInstance().setLastCheckTime(TimeUtils.now());
            }
            this.resultView.release();
        }
        ForegroundMonitor.getInstance().removeListener(activityCallback);
        this.activityCallback = null;
        NetworkStateHelper.unregisterNetworkListener();
        this.resultListener = null;
    }

    public void findRootView() {
        // Passed to each strategy's createView as the container for the result view.
        rootView = findViewById(R.id.layout_root_view);
    }
}
