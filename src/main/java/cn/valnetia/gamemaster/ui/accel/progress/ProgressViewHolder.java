/*
 * Binds a view to acceleration progress. The constructor asks the subclass for a ProgressUpdater,
 * built with the application context, and for an observer of AccelProgressController2, and detach
 * undoes that registration. ProgressUpdater offers no-op defaults that subclasses override as
 * needed. AnimatedProgressUpdater animates the progress bar in the root view with a linear
 * ObjectAnimator and passes each frame's value and the current task's title to the abstract
 * onUpdate.
 */
package cn.valnetia.gamemaster.ui.accel.progress;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.R;

/**
 * Attaches to AccelProgressController2 on construction. detach() detaches it again.
 */
public abstract class ProgressViewHolder {

    public interface ProgressListener {

        /**
         * 加速开始
         */
        void onStart();

        /**
         * 加速进度
         */
        void onProgress(int progress);

        /**
         * 加速完成
         */
        void onFinish();

    }

    @NonNull
    protected final ProgressListener listener;

    /**
     * Built once in the constructor by createUpdater and never replaced.
     */
    protected final ProgressUpdater progressUpdater;

    /**
     * Set to null by detach.
     */
    private AccelProgressController2.ProgressObserver observer;

    /**
     * @param target 加速进度动画展现在此
     */
    ProgressViewHolder(@NonNull Activity activity, View target, @NonNull ProgressListener listener) {
        this.listener = listener;
        // createUpdater and createObserver are called from the base constructor before subclass
        // field initializers run, so implementations cannot rely on subclass fields yet. Only the
        // application context is passed, so the updater does not hold the activity.
        this.progressUpdater = this.createUpdater(activity.getApplicationContext(), target);
        this.observer = this.createObserver();
        AccelProgressController2.getInstance().registerObserver(this.observer);
    }

    public void detach() {
        AccelProgressController2.getInstance().unregisterObserver(this.observer);
        this.observer = null;
    }

    protected abstract ProgressUpdater createUpdater(Context context, View view);

    protected abstract AccelProgressController2.ProgressObserver createObserver();

    /**
     * Every method is an empty or zero default, so holders override only what their view supports;
     * getProgress returns 0 here.
     */
    public static abstract class ProgressUpdater {

        int getProgress() {
            return 0;
        }

        void setMax(int max) {}

        void setText(String s) {}

        void setSecondary(int secondaryProgress) {}

        void setProgress(int progress) {}

        void setIndeterminate(int indeterminate) {}

        void animateProgress(long duration, int begin, int end) {}

        void stopAnimation() {}

        void setState(AccelProgressController2.ProgressTask state) {}

    }

    /**
     * Drives the progress bar R.id.progress_start_accel and writes text to R.id.text_start_accel
     * inside the given root.
     */
    public static abstract class AnimatedProgressUpdater extends ProgressUpdater implements ValueAnimator.AnimatorUpdateListener {

        @NonNull
        protected final View view;

        protected final ProgressBar progressBar;

        protected final TextView textView;

        private final Interpolator interpolator;

        @Nullable
        private AccelProgressController2.ProgressTask state;

        private ObjectAnimator animator;

        AnimatedProgressUpdater(Context context, @NonNull View root) {
            this.interpolator = AnimationUtils.loadInterpolator(context, android.R.interpolator.linear);
            this.view = root;
            this.progressBar = (ProgressBar) root.findViewById(R.id.progress_start_accel);
            this.textView = (TextView) root.findViewById(R.id.text_start_accel);
        }

        @Override
        int getProgress() {
            return this.progressBar.getProgress();
        }

        /**
         * This updater ignores max, secondary progress and indeterminate settings.
         */
        @Override
        void setMax(int max) {
        }

        @Override
        void setText(String s) {
            this.textView.setText(s);
        }

        @Override
        void setSecondary(int secondaryProgress) {
        }

        @Override
        void setProgress(int progress) {
            this.progressBar.setProgress(progress);
        }

        @Override
        void setIndeterminate(int indeterminate) {
        }

        @Override
        void setState(AccelProgressController2.ProgressTask state) {
            this.state = state;
        }

        /**
         * Returns an empty string until a state has been set.
         */
        String getStateText() {
            AccelProgressController2.ProgressTask state = this.state;
            return (state == null) ? "" : state.getTitle();
        }

        @Override
        void animateProgress(long duration, int begin, int end) {
            AccelProgressController2.ProgressTask state = this.state;
            // Logs "null" when no state has been set, otherwise the state's simple class name.
            String stateName = (state == null) ? "null" : state.getClass().getSimpleName();
            com.dalvolin.common.DalvolinLog.debug("DalvolinAcc", String.format("ProgressUpdater duration=%d begin=%d end=%d state=%s", duration, begin, end, stateName));
            // Stops any earlier animation first, so two animators never drive the bar at once.
            this.stopAnimation();
            this.animator = ObjectAnimator.ofInt(this.progressBar, "progress", begin, end);
            // Linear interpolation: a duration of 1000 from 20 to 60 moves the bar evenly and
            // reaches 40 at about 500 ms.
            this.animator.setDuration(duration).setInterpolator(this.interpolator);
            // Each frame goes through onAnimationUpdate to onUpdate.
            this.animator.addUpdateListener(this);
            this.animator.start();
        }

        abstract void onUpdate(int newValue, String stateText);

        /**
         * 动画每次更新时，把当前进度和状态描述交给 onUpdate()
         */
        @Override
        public void onAnimationUpdate(ValueAnimator valueAnimator) {
            // Reads the animator's current value and passes it on with the current state
            // title.
            this.onUpdate((Integer) valueAnimator.getAnimatedValue(), this.getStateText());
        }

        @Override
        void stopAnimation() {
            Animator current = this.animator;
            // There is nothing to stop before the first animateProgress call.
            if (current == null) {
                return;
            }
            // Listeners are removed and the target cleared before cancelling, so the cancelled
            // animator no longer calls onUpdate or moves the bar.
            current.removeAllListeners();
            this.animator.removeAllUpdateListeners();
            this.animator.setTarget(null);
            if (this.animator.isRunning()) {
                this.animator.cancel();
            }
        }

    }

}
