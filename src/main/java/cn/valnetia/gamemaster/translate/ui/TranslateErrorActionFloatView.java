/*
 * Shows a bottom-anchored floating message with a text and two buttons whose click handlers come
 * from the caller. The constructor reads the screen size and inflates a landscape or portrait
 * layout. showInWindow then measures the content, fixes the window size and adds the view through
 * the WindowManager, and removeFromWindow takes it off again. initFloatViewParams reads viewWidth
 * and viewHeight, so it gives a correct position only after showInWindow has measured.
 */
package cn.valnetia.gamemaster.translate.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.R;

import com.brisario.viewcommon.floatview.AbstractFloatView;
import com.brisario.viewcommon.floatview.FloatViewParams;
import com.brisario.viewcommon.utils.DisplayUtil;

@SuppressLint("ViewConstructor")
public class TranslateErrorActionFloatView extends AbstractFloatView {
    /**
     * A pixel value for 32 dp, worked out once from the app context when the class loads; in
     * portrait it is the total side margin, split evenly by the centring in initFloatViewParams.
     */
    private static final int MARGIN_DP = DisplayUtil.dpToPx(AppMain.getContext(),32);
    @Nullable
    private WindowManager windowManager;
    @Nullable
    private final View.OnClickListener leftClickListener;
    @Nullable
    private final View.OnClickListener rightClickListener;
    /**
     * The screen size is fixed at construction; both the layout choice and the position use it.
     */
    private final int screenWidth;
    private final int screenHeight;
    @StringRes
    private final int contentResId;
    private int viewWidth;
    private int viewHeight;

    public TranslateErrorActionFloatView(Context context, @StringRes int contentId,
                                         @Nullable View.OnClickListener leftClickListener,
                                         @Nullable View.OnClickListener rightClickListener) {
        super(context);
        windowManager = DisplayUtil.getWindowManager(context);
        this.contentResId = contentId;
        this.leftClickListener = leftClickListener;
        this.rightClickListener = rightClickListener;
        screenWidth = DisplayUtil.getScreenWidth(context, true);
        screenHeight = DisplayUtil.getScreenHeight(context, true);
        initContentViews(context);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initContentViews(Context context) {
        int layoutId = screenWidth > screenHeight ? R.layout.translate_error_action_float_view
                : R.layout.translate_error_action_float_view_portrait;
        View contentView = LayoutInflater.from(context).inflate(layoutId, this);

        TextView contentView1 = contentView.findViewById(R.id.translate_content_view);
        contentView1.setText(contentResId);

        TextView leftView = contentView.findViewById(R.id.translate_left_button);
        // Listeners may be null, leaving that button without a click action.
        leftView.setOnClickListener(leftClickListener);

        TextView rightView = contentView.findViewById(R.id.translate_right_button);
        rightView.setOnClickListener(rightClickListener);
    }

    /**
     * 将 View 立即从窗口中移除。
     */
    public void removeFromWindow() {
        // windowManager is cleared after removal, so a second call does nothing and a later
        // showInWindow adds nothing.
        if (windowManager != null) {
            windowManager.removeViewImmediate(this);
            windowManager = null;
        }
    }

    public void showInWindow(Context context) {
        // Unspecified specs measure the content at its natural size. Landscape keeps that width,
        // while portrait uses the screen width minus the margin, e.g. 1080 - 96 = 984 px at 3x
        // density.
        measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        viewWidth = screenWidth > screenHeight ? getMeasuredWidth()
                : screenWidth - MARGIN_DP;
        viewHeight = getMeasuredHeight();
        WindowManager.LayoutParams layoutParams =
                initSystemWindowParams(context, initFloatViewParams(context, null));
        // Any exception from addView is dropped, leaving the view unshown.
        try {
            if (windowManager != null) {
                windowManager.addView(this, layoutParams);
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * 重写{@link AbstractFloatView#initFloatViewParams(Context, FloatViewParams.FloatPosition)}
     * <p>
     * 忽略 startPosition，总是放在屏幕底部水平居中的位置。
     * </p>
     */
    @Override
    public FloatViewParams initFloatViewParams(Context context,
                                               FloatViewParams.FloatPosition startPosition) {
        // Example: a 1080-wide screen and a 984 px view give x = 48, and y = screenHeight -
        // viewHeight puts the view's bottom edge on the screen bottom.
        FloatViewParams floatViewParams = new FloatViewParams();
        floatViewParams.width = viewWidth;
        floatViewParams.height = viewHeight;
        // 水平居中
        floatViewParams.x = (screenWidth - viewWidth) / 2;
        // 从顶部开始计算的距离
        floatViewParams.y = screenHeight - viewHeight;
        floatViewParams.setScreenWidth(screenWidth);
        floatViewParams.setScreenHeight(screenHeight);
        this.floatViewParams = floatViewParams;
        return floatViewParams;
    }
}
