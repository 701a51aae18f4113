/*
 * Static helpers run short Android view animations: a near-instant offset followed by a 1200 ms
 * glide back (optionally with a fade), a 1200 ms percent counter on a TextView, and a two-stage
 * 600 ms image crossfade. Each chained effect builds its second animator inside the first one's
 * end callback, so both stages run in order on the same view. The constructor stores the
 * container, which these static methods do not read.
 */
package cn.valnetia.gamemaster.ui.view.AccelModeAnim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class AccelModeAnimController {

    final ViewGroup container;

    AccelModeAnimController(ViewGroup container) {
        this.container = container;
    }

    /**
     * Shifts the view by distance pixels along X in 10 ms, then animates it back to 0 over 1200
     * ms, giving a jump-then-settle effect.
     */
    static void slideAndReturn(@NonNull final View view, final int distance) {
        ObjectAnimator animSlide = ObjectAnimator.ofFloat(view, "translationX", distance);

        animSlide.setDuration(10);
        animSlide.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                ObjectAnimator animReturn = ObjectAnimator.ofFloat(view, "translationX", 0f);
                animReturn.setDuration(1200);
                animReturn.start();
            }
        });
        animSlide.start();
    }

    /**
     * Slides by the negated distance while fading out, the opposite way from slideAndReturn, e.g.
     * distance 50 goes to -50 at alpha 0, then fades in and slides back to 0 over 1200 ms.
     */
    static void fadeSlideAndReturn(@NonNull final View view, final int distance) {
        PropertyValuesHolder slideX = PropertyValuesHolder.ofFloat("translationX", -distance);
        ObjectAnimator animFadeSlide = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat("alpha", 1f, 0f), slideX);

        animFadeSlide.setDuration(10);
        animFadeSlide.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                PropertyValuesHolder slideX2 = PropertyValuesHolder.ofFloat("translationX", 0f);
                PropertyValuesHolder alpha2 = PropertyValuesHolder.ofFloat("alpha", 0f, 1f);
                ObjectAnimator animReturn = ObjectAnimator.ofPropertyValuesHolder(view, alpha2, slideX2);
                animReturn.setDuration(1200);
                animReturn.start();
            }
        });
        animFadeSlide.start();
    }

    static void animateTextPercent(@NonNull final TextView view, int from, int to) {
        ValueAnimator animPercent = ValueAnimator.ofInt(from, to);
        animPercent.setDuration(1200);
        animPercent.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The percent sign is passed as an argument so the format string does not read it
                // as a token, e.g. 37 prints as "37%".
                view.setText(String.format("%d%s", animation.getAnimatedValue(), "%"));
            }
        });
        animPercent.start();
    }

    static void crossfadeImage(@NonNull final ImageView view,
            final Drawable curr, final Drawable next, final AnimatorListenerAdapter listener) {
        // Setting curr first means the fade-out always starts from a known image.
        view.setImageDrawable(curr);
        ObjectAnimator animDisappear = ObjectAnimator.ofFloat(view, "alpha", 1f, 0.1f);
        animDisappear.setDuration(600);
        animDisappear.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The swap happens at alpha 0.1, the dimmest point, so the image change is hardest
                // to see.
                view.setImageDrawable(next);
                ObjectAnimator animAppear = ObjectAnimator.ofFloat(view, "alpha", 0.1f, 1f);
                animAppear.setDuration(600);
                // The caller's listener is attached only to the fade-in, so its end callback fires
                // after the whole 1200 ms crossfade.
                attachListener(animAppear, listener);
                animAppear.start();
            }
        });
        animDisappear.start();
    }

    private static void attachListener(ObjectAnimator animator, AnimatorListenerAdapter listener) {
        animator.addListener(listener);
    }

    public enum PrivilegeType {
        ONLY_WIFI,
        ONLY_MTK,
        WIFI_TO_MTK,
        BOTH,
        NONE,
    }
}
