package cn.valnetia.gamemaster.ui.view.detectInternet;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the steps of a diagnosis one after another, each shown as a {@link BaseStepView} row, and
 * tells its listener how they go.
 */
public class StepView extends ScrollView {

    /**
     * Mode 0: each step ends as passed or failed; mode 1: each step ends as measured.
     */
    public static final int MODE_CHECK = 0;
    /**
     * Action mode 0: a step that times out has failed; action mode 1: it keeps what it measured.
     */
    public static final int ACTION_MODE_CHECK = 0;

    public static final int STATE_IDLE = 0;
    public static final int STATE_RUNNING = 1;

    private static final long TICK_MS = 100;

    /**
     * What happens to the steps. Each screen overrides the calls it needs.
     */
    public abstract static class StepViewListener {

        /** The steps started. */
        public void onStarted() {
        }

        /** The steps started (the same moment as onStarted). */
        public void onAnimStart() {
        }

        /**
         * @param curState STATE_IDLE or STATE_RUNNING
         * @param running  whether the steps are running now
         */
        public void onStateChanged(int curState, boolean running) {
        }

        /** A tick of the running step, started at startTime (elapsed-realtime ms). */
        public void onStepProgress(long startTime, int pos) {
        }

        /** The view scrolled to the step at pos. */
        public void onStepScrolled(int pos) {
        }

        /** The step at pos ended, by timeout or not. */
        public void onStepTimeout(int pos, boolean isTimeout) {
        }

        public void onStepFinished(int pos) {
        }

        public void onStepFinished(int pos, boolean hasResult) {
        }

        /** Whether the step at pos passed. */
        public void onStepResult(int step, boolean pass) {
        }

        public void onAllFinished() {
        }

        /** Every step ended (the same moment as onAllFinished). */
        public void onAllStepsFinished() {
        }
    }

    private final LinearLayout container;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = this::tick;
    private final List<BaseStepView> steps = new ArrayList<>();
    @Nullable
    private StepViewListener listener;
    private int mode = MODE_CHECK;
    private int actionMode = ACTION_MODE_CHECK;
    private boolean autoScrollToBottom;
    private int current = -1;
    private long stepStartTime;

    public StepView(@NonNull Context context) {
        this(context, null);
    }

    public StepView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        addView(container);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setActionMode(int actionMode) {
        this.actionMode = actionMode;
    }

    public void setStepViewList(@NonNull List<BaseStepView> stepViews) {
        steps.clear();
        steps.addAll(stepViews);
    }

    public void setAnimStatusListener(@Nullable StepViewListener listener) {
        this.listener = listener;
    }

    public void setAutoScrollToBottom(boolean autoScrollToBottom) {
        this.autoScrollToBottom = autoScrollToBottom;
    }

    /**
     * Lays the steps out, all waiting.
     */
    public void initSteps() {
        container.removeAllViews();
        for (BaseStepView step : steps) {
            step.reset(mode == MODE_CHECK);
            container.addView(step);
        }
    }

    /**
     * Runs the steps from the first one.
     */
    public void startSteps() {
        handler.removeCallbacks(tick);
        initSteps();
        if (listener != null) {
            listener.onStarted();
            listener.onAnimStart();
            listener.onStateChanged(STATE_RUNNING, true);
        }
        startStep(0);
    }

    public void startAnim() {
        startSteps();
    }

    /**
     * Stops the running step where it is.
     */
    public void stopAnim() {
        handler.removeCallbacks(tick);
        current = -1;
    }

    /**
     * After the last step: no more ticks.
     */
    public void finishSteps() {
        stopAnim();
        if (listener != null) {
            listener.onStateChanged(STATE_IDLE, false);
        }
    }

    private void startStep(int pos) {
        if (pos >= steps.size()) {
            current = -1;
            if (listener != null) {
                listener.onAllFinished();
                listener.onAllStepsFinished();
            }
            return;
        }
        current = pos;
        stepStartTime = SystemClock.elapsedRealtime();
        BaseStepView step = steps.get(pos);
        step.setState(BaseStepView.STATE_ONGOING);
        if (autoScrollToBottom) {
            post(() -> smoothScrollTo(0, step.getBottom()));
            if (listener != null) {
                listener.onStepScrolled(pos);
            }
        }
        handler.postDelayed(tick, TICK_MS);
    }

    private void tick() {
        if (current < 0) {
            return;
        }
        int pos = current;
        BaseStepView step = steps.get(pos);
        if (listener != null) {
            listener.onStepProgress(stepStartTime, pos);
        }
        long elapsed = SystemClock.elapsedRealtime() - stepStartTime;
        boolean timeout = elapsed >= step.getMaxOnGoingTime();
        if (current != pos || !(timeout || (step.hasResult() && elapsed >= step.getMinOnGoingTime()))) {
            if (current == pos) {
                handler.postDelayed(tick, TICK_MS);
            }
            return;
        }
        if (timeout && !step.hasResult() && actionMode == ACTION_MODE_CHECK) {
            step.setDetectResult(false);
        }
        boolean hasResult = step.hasResult();
        step.setState(BaseStepView.STATE_DONE);
        if (listener != null) {
            listener.onStepTimeout(pos, timeout);
            listener.onStepFinished(pos);
            listener.onStepFinished(pos, hasResult);
            listener.onStepResult(pos, step.isPassed());
        }
        if (current == pos) {
            startStep(pos + 1);
        }
    }
}
