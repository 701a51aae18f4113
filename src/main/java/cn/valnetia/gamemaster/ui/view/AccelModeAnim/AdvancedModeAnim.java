/*
 * Drives the high-speed mode panel inside the container: an entry animation that moves the
 * decorative images, counts the speed-up percentage between two values and crossfades the function
 * image, plus showAdvancedState, which sets the end state with no animation. The PrivilegeType
 * picks both the images and the percentage pair. When the crossfade ends, EndAnimListener clears
 * the animating flag and opens the privilege dialog. Dismissing that dialog requests acceleration
 * if the network prompt is not yet enabled.
 */
package cn.valnetia.gamemaster.ui.view.AccelModeAnim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.valnetia.gamemaster.GlobalDefines.AccelMode;
import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.dialog.AccelPrivilegeDialog;
import cn.valnetia.gamemaster.ui.AccelNetworkPrompt;

/**
 * 实现高速模式的动画
 */
public class AdvancedModeAnim extends AccelModeAnimController {

    /**
     * True from the start of startEntryAnimation until EndAnimListener's end callback, and read
     * through isAnimating.
     */
    private boolean animating;

    public AdvancedModeAnim(ViewGroup container) {
        super(container);
    }

    public void startEntryAnimation(final Activity activity, final PrivilegeType type,
                                    AccelMode mode) {
        if (activity == null) {
            return;
        }
        // Set only after the null check, so an early return leaves the earlier value unchanged.
        animating = true;
        final View bgAnim = container.findViewById(R.id.image_advanced_s_1);
        final View concentricAnim = container.findViewById(R.id.image_advanced_s_2);
        concentricAnim.setVisibility(View.VISIBLE);
        // These are the counter's start and end values. The defaults run from 85 to 120, and
        // ONLY_WIFI and ONLY_MTK keep them.
        int original0 = 85;
        int original1 = 120;
        Drawable img0 = activity.getResources().getDrawable(R.drawable.mode_advanced_function_pic_4);
        Drawable img1 = activity.getResources().getDrawable(R.drawable.mode_advanced_function_pic_5);
        // WIFI_TO_MTK skips this step. Measuring with UNSPECIFIED specs gives the view's natural
        // width even before layout, and half of that width is passed to both calls as the same
        // offset.
        if (!PrivilegeType.WIFI_TO_MTK.equals(type)) {
            concentricAnim.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            fadeSlideAndReturn(concentricAnim, concentricAnim.getMeasuredWidth() / 2);
            slideAndReturn(bgAnim, concentricAnim.getMeasuredWidth() / 2);
        }
        switch (type) {
            case ONLY_WIFI:
                img1 = activity.getResources().getDrawable(R.drawable.mode_advanced_function_pic_4_2);
                break;
            // WIFI_TO_MTK starts from ONLY_WIFI's end image and value, then falls through to BOTH
            // for the end value. The counter runs from 120 to 140, and pic_4_2 crossfades to
            // pic_5.
            case WIFI_TO_MTK:
                img0 = activity.getResources().getDrawable(R.drawable.mode_advanced_function_pic_4_2);
                img1 = activity.getResources().getDrawable(R.drawable.mode_advanced_function_pic_5);
                original0 = 120;
                // falls through
            case BOTH:
                original1 = 140;
                break;
            case ONLY_MTK:
                img1 = activity.getResources().getDrawable(R.drawable.mode_advanced_function_pic_4_3);
                break;
        }
        animateTextPercent(((TextView) container.findViewById(R.id.advanced_average_speed_up_content)), original0, original1);
        // Passing EndAnimListener ties the end of the crossfade to the flag reset and the popup.
        crossfadeImage(((ImageView) container.findViewById(R.id.image_advanced_function)), img0, img1, new EndAnimListener(activity, type, mode));
    }

    /**
     * Carries the entry arguments to the end of the crossfade, so the popup gets the same
     * activity, type and mode.
     */
    private class EndAnimListener extends AnimatorListenerAdapter {
        private final Activity activity;
        private final PrivilegeType type;
        private final AccelMode mode;

        EndAnimListener(Activity activity, PrivilegeType type, AccelMode mode) {
            this.activity = activity;
            this.type = type;
            this.mode = mode;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            // Cleared before the dialog opens, so isAnimating reports false while the popup is
            // showing.
            animating = false;
            showModePopup(activity, type, mode);
        }
    }

    /**
     * The percentages here are literal strings that match the entry animation's end values for
     * ONLY_WIFI (120), BOTH (140) and ONLY_MTK (120). WIFI_TO_MTK has no case, so it falls to
     * default: 85%, pic_4, and the concentric view hidden.
     */
    public void showAdvancedState(Activity activity, PrivilegeType type) {
        View concentricAnim = container.findViewById(R.id.image_advanced_s_2);
        TextView percentText = (TextView) container.findViewById(R.id.advanced_average_speed_up_content);
        ImageView modeTypeImage = (ImageView) container.findViewById(R.id.image_advanced_function);
        Resources resources = activity.getResources();
        Drawable img1;
        String withoutAnimPercent = "";
        boolean needAnim = true;
        switch (type) {
            case ONLY_WIFI:
                img1 = resources.getDrawable(R.drawable.mode_advanced_function_pic_4_2);
                withoutAnimPercent = "120%";
                break;
            case BOTH:
                img1 = resources.getDrawable(R.drawable.mode_advanced_function_pic_5);
                withoutAnimPercent = "140%";
                break;
            case ONLY_MTK:
                img1 = resources.getDrawable(R.drawable.mode_advanced_function_pic_4_3);
                withoutAnimPercent = "120%";
                break;
            default:
                img1 = resources.getDrawable(R.drawable.mode_advanced_function_pic_4);
                withoutAnimPercent = "85%";
                needAnim = false;
                break;
        }
        concentricAnim.setVisibility(needAnim ? View.VISIBLE : View.GONE);
        percentText.setText(withoutAnimPercent);
        modeTypeImage.setImageDrawable(img1);
    }

    public boolean isAnimating() {
        return animating;
    }

    /**
     * Static, so it does not depend on an instance's animation state. Image t1_1 remains for
     * ONLY_WIFI and for any type without its own case.
     */
    static void showModePopup(Activity activity, PrivilegeType type, final AccelMode mode) {
        Drawable imagePrivilegeDetail = activity.getResources().getDrawable(R.drawable.mode_popup_t1_1);
        switch (type) {
            case ONLY_MTK:
                imagePrivilegeDetail = activity.getResources().getDrawable(R.drawable.mode_popup_t1_2);
                break;
            case WIFI_TO_MTK:
                imagePrivilegeDetail = activity.getResources().getDrawable(R.drawable.mode_popup_t1_3);
                break;
            case BOTH:
                imagePrivilegeDetail = activity.getResources().getDrawable(R.drawable.mode_popup_t2);
                break;
        }
        // On dismissal, acceleration is requested only when the prompt singleton reports it is not
        // enabled. It uses the mode that was captured when the popup was built.
        final AccelPrivilegeDialog.AccelPrivilegeDismissCallback callback = new AccelPrivilegeDialog.AccelPrivilegeDismissCallback() {
            @Override
            public void onDismiss() {
                if (!AccelNetworkPrompt.getInstance().getEnabled()) {
                    AccelNetworkPrompt.getInstance().requestAccel(activity, mode, false);
                }
            }
        };
        AccelPrivilegeDialog.show(activity, type, imagePrivilegeDetail, callback);
    }
}
