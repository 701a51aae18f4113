/*
 * Shows a message in a floating system-window view centered on the screen and removes it after a
 * fixed delay. showMessage sets the text and measures the view without limits. initFloatViewParams
 * then uses the measured size to center it, the view is added to the window manager, and removal
 * is scheduled. The windowManager field is set to null after removal or a failed add, so later
 * removals do nothing and a second showMessage on the same instance adds nothing.
 */
package cn.valnetia.gamemaster.translate.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.MainThreadHandler;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;

import com.brisario.viewcommon.floatview.AbstractFloatView;
import com.brisario.viewcommon.floatview.FloatViewParams;
import com.brisario.viewcommon.utils.DisplayUtil;

public class FloatTranslateErrorView extends AbstractFloatView {

    private int viewWidth, viewHeight;
    /**
     * Time in milliseconds, counted from showMessage, before the view is removed.
     */
    private static final int DISMISS_DELAY_MS = 3000;
    private TextView textView;

    @Nullable
    private WindowManager windowManager;

    public FloatTranslateErrorView(Context context) {
        super(context);

        windowManager = DisplayUtil.getWindowManager(context);

        initView(context);
    }

    private void scheduleDismiss(@NonNull FloatTranslateErrorView FloatTranslateErrorView) {
        // Runs on the main-thread handler even when adding the view failed; in that case
        // windowManager is null and the removal does nothing.
        MainThreadHandler.getInstance().postDelayed(() -> removeFromWindow(FloatTranslateErrorView), DISMISS_DELAY_MS);
    }

    private void initView(Context context) {
        LayoutInflater mInflater = LayoutInflater.from(context);
        View rootView = mInflater.inflate(R.layout.layout_translate_error_float_view, this);
        textView = rootView.findViewById(R.id.translate_error_text);
    }

    private void removeFromWindow(FloatTranslateErrorView FloatTranslateErrorView) {
        if (windowManager != null) {
            // Setting the field to null afterwards makes repeated removals no-ops and keeps the
            // view from being added again.
            windowManager.removeViewImmediate(FloatTranslateErrorView);
            windowManager = null;
        }
    }

    public void showMessage(Context context, @StringRes int messageRes) {
        textView.setText(UiUtils.getStringById(context, messageRes));
        // Unspecified measure specs let the view size itself to its content, so the size follows
        // the message length.
        measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();

        // Must come after measuring, because initFloatViewParams reads viewWidth and viewHeight;
        // before the first measure both are 0.
        WindowManager.LayoutParams params = super.initSystemWindowParams(context, initFloatViewParams(context, null));

        try {
            if (null != windowManager) {
                // Adding failures are swallowed, and the dismissal is still scheduled; after a
                // failure it removes nothing.
                windowManager.addView(this, params);
            }
        } catch (Exception ignored) {
            windowManager = null;
        }

        scheduleDismiss(this);
    }

    // 将悬浮窗居中显示在屏幕上
    @Override
    public FloatViewParams initFloatViewParams(Context context, FloatViewParams.FloatPosition position) {
        final FloatViewParams floatViewParams = new FloatViewParams();

        final int screenWidth = DisplayUtil.getScreenWidth(context, true);
        final int screenHeight = DisplayUtil.getScreenHeight(context, true);
        final int y = screenHeight;
        floatViewParams.height = viewHeight;
        floatViewParams.width = viewWidth;
        // Centers horizontally: a 1080-pixel screen and a 400-pixel view give x = (1080 - 400) / 2
        // = 340.
        floatViewParams.x = (screenWidth - floatViewParams.width) / 2;
        // Centers vertically the same way: a 1920-pixel screen and a 100-pixel view give y = 910.
        floatViewParams.y = (y - floatViewParams.height) / 2;
        floatViewParams.setScreenWidth(screenWidth);
        floatViewParams.setScreenHeight(screenHeight);
        // Also stored on the instance's floatViewParams field as well as returned.
        this.floatViewParams = floatViewParams;
        return floatViewParams;
    }

}
