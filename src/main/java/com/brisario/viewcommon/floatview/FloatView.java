package com.brisario.viewcommon.floatview;

import android.content.Context;
import android.view.WindowManager;

/**
 * A view shown in its own overlay window: it computes its size and position, then the window
 * layout the window manager adds it with.
 */
public interface FloatView {
    FloatViewParams getParams();

    FloatViewParams initFloatViewParams(Context context, FloatViewParams.FloatPosition position);

    WindowManager.LayoutParams initSystemWindowParams(Context context, FloatViewParams floatViewParams);
}
