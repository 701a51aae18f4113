package com.brisario.viewcommon.floatview;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * Base of the overlay float views. Subclasses compute their {@link FloatViewParams}; the window
 * layout made from them is kept in {@link #windowParams}, so dragging updates the same params the
 * window was added with.
 */
public abstract class AbstractFloatView extends FrameLayout implements FloatView {
    protected FloatViewParams floatViewParams;
    protected WindowManager.LayoutParams windowParams;

    public AbstractFloatView(Context context) {
        super(context);
    }

    @Override
    public FloatViewParams getParams() {
        return floatViewParams;
    }

    @Override
    public abstract FloatViewParams initFloatViewParams(Context context, FloatViewParams.FloatPosition position);

    /**
     * A non-focusable overlay window at the params' top-left corner; touches outside pass on to the
     * window behind.
     */
    @Override
    public WindowManager.LayoutParams initSystemWindowParams(Context context, FloatViewParams viewParams) {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.packageName = context.getPackageName();
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        params.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        params.format = PixelFormat.TRANSLUCENT;
        params.gravity = Gravity.START | Gravity.TOP;
        params.width = viewParams.width;
        params.height = viewParams.height;
        params.x = viewParams.x;
        params.y = viewParams.y;
        this.windowParams = params;
        return params;
    }
}
