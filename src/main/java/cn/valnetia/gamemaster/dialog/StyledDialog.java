/*
 * Gives the shared dialog a fixed look. It is centered and 85% as wide as the shorter screen side,
 * can be closed with back but not by an outside touch, and uses preset button, container, divider,
 * line, title and message colors and sizes. Subclasses add their own content after this
 * constructor returns. The color-only button setters go through the Style variants, which take
 * text size in pixels.
 */
package cn.valnetia.gamemaster.dialog;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;

import com.dalvolin.common.utils.AppContextProvider;

public class StyledDialog extends CommonDialog {

    public StyledDialog(@NonNull Activity activity) {
        super(activity, R.style.AppMainPageDialogTheme);
        // The inherited rootView becomes the content before the window attributes are changed.
        setContentView(rootView);

        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
            // Using the shorter side gives the same width in portrait and landscape. For example,
            // 1080 by 2340 gives a minimum of 1080, and 0.85 times that truncates to 918 pixels.
            int max = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
            layoutParams.width = (int) (0.85 * max);
            window.setGravity(Gravity.CENTER);
            window.setAttributes(layoutParams);
        }

        // Back closes the dialog, but a touch outside it does not.
        setCancelable(true);
        setCanceledOnTouchOutside(false);

        applyDefaultColors(activity);

    }

    private void applyDefaultColors(@NonNull Activity activity) {
        Resources res = activity.getResources();
        setPositiveButtonColor(res.getColor(R.color.color_00D176));
        setNegativeButtonColor(res.getColor(R.color.color_ACB4C4));
        setContainerColor(res.getColor(R.color.color_1B2842));
        setDividerColor(res.getColor(R.color.color_5C6280));
        setLineColor(res.getColor(R.color.color_5C6280));

        setTitleColor(res.getColor(R.color.color_FFFFFF));
        setTitleSize(18);

        setMessageColor(res.getColor(R.color.color_ACB4C4));
        setMessageSize(16);

        // Both buttons lose their background drawables, so only their text colors set here stand
        // out.
        positiveButton.setBackground(null);
        negativeButton.setBackground(null);
    }

    /**
     * 设置内容容器背景色
     *
     * @param color 背景色
     */
    public void setContainerColor(@ColorInt int color) {
        // The cast throws if shape_void_8 is not a GradientDrawable. A null drawable leaves the
        // container background unchanged.
        GradientDrawable drawable = (GradientDrawable) UiUtils.getDrawableById(activity, R.drawable.shape_void_8);
        if (drawable == null) {
            return;
        }
        drawable.setColor(color);
        containerView.setBackground(drawable);
    }

    /**
     * 设置 negativeButton 文字颜色
     *
     * @param color 颜色
     */
    public void setNegativeButtonColor(@ColorInt int color) {
        // The size comes from a dimension and is applied in px.
        setNegativeButtonStyle(color, UiUtils.getDimensionById(R.dimen.space_size_18));
    }

    /**
     * 设置 negativeButton 文字样式
     *
     * @param color    颜色
     * @param textSize 字体尺寸 单位像素px
     */
    public void setNegativeButtonStyle(@ColorInt int color, float textSize) {
        negativeButton.setTextColor(color);
        // COMPLEX_UNIT_PX applies textSize as raw pixels, so values from getDimensionById are not
        // scaled a second time.
        negativeButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    /**
     * 设置 positiveButton 文字颜色
     *
     * @param color 颜色
     */
    public void setPositiveButtonColor(@ColorInt int color) {
        // Uses the same space_size_18 size as the negative button.
        setPositiveButtonStyle(color, UiUtils.getDimensionById(R.dimen.space_size_18));
    }

    /**
     * 设置 positiveButton 文字样式
     *
     * @param color    颜色
     * @param textSize 字体尺寸 单位像素px
     */
    public void setPositiveButtonStyle(@ColorInt int color, float textSize) {
        positiveButton.setTextColor(color);
        positiveButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    @Override
    protected void styleButton(View button) {
        // A button that is not clickable is hidden together with the divider, and the positive
        // button is painted with the same color that applyDefaultColors gives the container.
        if (!button.isClickable()) {
            button.setVisibility(View.GONE);
            dividerView.setVisibility(View.GONE);
            positiveButton.setBackgroundColor(AppContextProvider.getContext().getResources().getColor(R.color.color_1B2842));
        }
    }

    @NonNull
    public Activity getActivity() {
        return activity;
    }
}
