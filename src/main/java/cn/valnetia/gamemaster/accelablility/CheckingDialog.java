/*
 * Transparent bottom dialog that plays a Lottie animation beside a percentage that counts from 0
 * to 100 over 1.3 seconds. show() prepares both, and 200 ms later the Lottie animation and the
 * counter start together. When the Lottie animation ends, the dialog dismisses itself and fires
 * the dismiss callback once.
 */
package cn.valnetia.gamemaster.accelablility;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.valnetia.gamemaster.MainThreadHandler;
import cn.valnetia.gamemaster.R;

import com.airbnb.lottie.LottieAnimationView;

@SuppressWarnings("unused")
public class CheckingDialog extends BottomDialog{

    public interface DismissCallback {
        void onDismiss();
    }

    private static final String ASSET_FOLDER = "accel_ability/";

    static void dismissFromAnimation(CheckingDialog dialog) {
        dialog.dismissAndNotify();
    }

    private LottieAnimationView animationView;
    private TextView percentText;

    private DismissCallback dismissCallback;

    public CheckingDialog(@NonNull Activity activity, DismissCallback callback) {
        super(activity, R.style.DialogTransparentTheme);
        dismissCallback = callback;
        setContentView(R.layout.dialog_accel_ability_checking);
        applyWindowStyle(activity);
        bindViews();
    }


    private void startAnimation() {
        ValueAnimator animator = ValueAnimator.ofInt(0, 100);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(this::updateProgress);
        // The counter runs on its own 1300 ms timer; dismissal follows the end of the Lottie
        // animation, not the counter.
        animator.setDuration(1300);
        animationView.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                dismissFromAnimation(CheckingDialog.this);
            }
        });
        // Both animations start 200 ms after the dialog is shown.
        MainThreadHandler.getInstance().postDelayed(() -> finishAnimation(animator), 200);
    }

    private void bindViews() {
        animationView = findViewById(R.id.lottie_loading_anim);
        animationView.setImageAssetsFolder(ASSET_FOLDER);
        percentText = findViewById(R.id.tv_percent);
    }

    private void updateProgress(ValueAnimator valueAnimator) {
        // An animated value of 57 is shown as "57%".
        percentText.setText(String.format("%d%%", (Integer) valueAnimator.getAnimatedValue()));
    }

    private void finishAnimation(ValueAnimator animator) {
        animationView.playAnimation();
        animator.start();
    }

    private void dismissAndNotify() {
        dismiss();
        if (dismissCallback != null) {
            dismissCallback.onDismiss();
            // Cleared after use so a repeated end event cannot notify twice.
            dismissCallback = null;
        }
    }

    @Override
    public void show() {
        super.show();
        startAnimation();
    }

    public static void show(@NonNull Activity activity, DismissCallback callback) {
        new CheckingDialog(activity, callback).show();
    }


}
