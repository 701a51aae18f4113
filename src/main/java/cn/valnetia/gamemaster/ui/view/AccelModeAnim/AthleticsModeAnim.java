/*
 * Drives the athletics mode panel: an entry animation that moves the star and circle images,
 * counts the speed-up percentage and crossfades the function image, plus showFinalState, which
 * sets the matching end state directly. The PrivilegeType selects the images and the percentage
 * pair. Unlike the high-speed panel, nothing here tracks whether an animation is running, and no
 * dialog follows the crossfade.
 */
package cn.valnetia.gamemaster.ui.view.AccelModeAnim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.valnetia.gamemaster.R;

/**
 * 实现竞技模式的动画效果.
 */
public class AthleticsModeAnim extends AccelModeAnimController {

    public AthleticsModeAnim(ViewGroup container) {
        super(container);
    }

    public void startEntryAnimation(final Activity activity, final PrivilegeType type) {
        if (activity == null) {
            return;
        }
        // All three views come from the container that was passed to the constructor.
        final View athlStarAnim = container.findViewById(R.id.image_athletics_s_1);
        final View athlCircleAnim = container.findViewById(R.id.image_athletics_s_2);
        final View athlCrossfadeAnim = container.findViewById(R.id.image_athletics_s_3);
        athlCrossfadeAnim.setVisibility(View.VISIBLE);
        // The defaults run the counter from 90 to 135. BOTH keeps 90 but raises the end to 155,
        // with pic_4 crossfading to pic_5.
        int original0 = 90;
        int original1 = 135;
        Drawable img0 = activity.getResources().getDrawable(R.drawable.mode_athletics_function_pic_4);
        Drawable img1 = activity.getResources().getDrawable(R.drawable.mode_athletics_function_pic_5);
        // WIFI_TO_MTK skips this step. The crossfade view is measured with UNSPECIFIED specs so
        // its natural width is known before layout, and half of that width goes to all three calls
        // as the same offset.
        if (!PrivilegeType.WIFI_TO_MTK.equals(type)) {
            athlCrossfadeAnim.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            fadeSlideAndReturn(athlCrossfadeAnim, athlCrossfadeAnim.getMeasuredWidth() / 2);
            slideAndReturn(athlStarAnim, athlCrossfadeAnim.getMeasuredWidth() / 2);
            slideAndReturn(athlCircleAnim, athlCrossfadeAnim.getMeasuredWidth() / 2);
        }
        switch (type) {
            case ONLY_WIFI:
                img1 = activity.getResources().getDrawable(R.drawable.mode_athletics_function_pic_4_2);
                break;
            // Starts where ONLY_WIFI ends (pic_4_2 at 135), then falls through to BOTH for the end
            // value. The counter runs from 135 to 155, and the image ends on pic_5.
            case WIFI_TO_MTK:
                img0 = activity.getResources().getDrawable(R.drawable.mode_athletics_function_pic_4_2);
                img1 = activity.getResources().getDrawable(R.drawable.mode_athletics_function_pic_5);
                original0 = 135;
                // falls through
            case BOTH:
                original1 = 155;
                break;
            case ONLY_MTK:
                img1 = activity.getResources().getDrawable(R.drawable.mode_athletics_function_pic_4_3);
                break;
        }
        animateTextPercent(((TextView) container.findViewById(R.id.athletics_average_speed_up_content)), original0, original1);
        // crossfadeImage always attaches a listener, so a no-op one is passed.
        crossfadeImage(
                ((ImageView) container.findViewById(R.id.image_athletics_function)),
                img0, img1, new EmptyEndListener());
    }

    /**
     * The percentages are literal strings that match the entry animation's end values: 135 for
     * ONLY_WIFI and ONLY_MTK, 155 for BOTH. WIFI_TO_MTK has no case, so it falls to default, which
     * shows 90% and pic_4 and hides the s_3 view.
     */
    public void showFinalState(Activity activity, @NonNull PrivilegeType type) {
        if (activity == null) {
            return;
        }
        // This is the same view as athlCrossfadeAnim in startEntryAnimation.
        View circle = container.findViewById(R.id.image_athletics_s_3);
        TextView percentTv = (TextView) container.findViewById(R.id.athletics_average_speed_up_content);
        ImageView tag = (ImageView) container.findViewById(R.id.image_athletics_function);
        Resources resources = activity.getResources();
        Drawable img1;
        String withoutAnimPercent = "";
        boolean needAnim = true;
        switch (type) {
            case ONLY_WIFI:
                img1 = resources.getDrawable(R.drawable.mode_athletics_function_pic_4_2);
                withoutAnimPercent = "135%";
                break;
            case BOTH:
                img1 = resources.getDrawable(R.drawable.mode_athletics_function_pic_5);
                withoutAnimPercent = "155%";
                break;
            case ONLY_MTK:
                img1 = resources.getDrawable(R.drawable.mode_athletics_function_pic_4_3);
                withoutAnimPercent = "135%";
                break;
            default:
                img1 = resources.getDrawable(R.drawable.mode_athletics_function_pic_4);
                withoutAnimPercent = "90%";
                needAnim = false;
                break;
        }
        circle.setVisibility(needAnim ? View.VISIBLE : View.GONE);
        percentTv.setText(withoutAnimPercent);
        tag.setImageDrawable(img1);
    }

    /**
     * Adds nothing beyond the adapter's default end handling, so the crossfade has a listener that
     * takes no action.
     */
    private class EmptyEndListener extends AnimatorListenerAdapter {

        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
        }
    }
}
