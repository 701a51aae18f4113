/*
 * Builds a rounded dark text label and adds it as its own window that takes neither focus nor
 * touches, then posts its removal to the main-thread handler after a fixed delay. Each call adds a
 * separate window and removes only that one, so messages do not replace one another.
 */
package cn.valnetia.gamemaster.gametools.plugin.oneclickloot.floatview;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.StringRes;

import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.MainThreadHandler;

import com.brisario.viewcommon.utils.DisplayUtil;

/**
 * A short message drawn in its own overlay window, so it shows above the game like the panels.
 */
public class ToastOverlay {
    /**
     * Delay in milliseconds between adding the window and removing it.
     */
    private static final long SHOW_MILLIS = 2000;

    /**
     * Shows the text near the bottom of the screen for two seconds; nothing shows without the
     * overlay permission.
     */
    public static void showToastResId(@StringRes int resId) {
        Context context = AppMain.getContext();
        WindowManager windowManager = DisplayUtil.getWindowManager(context);
        // Without a window manager nothing is built or shown.
        if (windowManager == null) {
            return;
        }
        TextView textView = new TextView(context);
        textView.setText(resId);
        textView.setTextColor(0xFFFFFFFF);
        int padding = DisplayUtil.dpToPx(context, 12);
        // Vertical padding is half the horizontal one: 12 dp at the sides, 6 dp at the top and
        // bottom.
        textView.setPadding(padding, padding / 2, padding, padding / 2);
        GradientDrawable background = new GradientDrawable();
        // Alpha 0xCC is 204 of 255, which is about 80 percent opaque black.
        background.setColor(0xCC000000);
        background.setCornerRadius(DisplayUtil.dpToPx(context, 6));
        textView.setBackground(background);

        // From Android O (API 26) overlays must use the application overlay type; older versions
        // use the system alert type. The two flags let touches and key input go on to whatever is
        // underneath.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        // With bottom gravity, y lifts the window 64 dp up from the bottom edge.
        params.y = DisplayUtil.dpToPx(context, 64);
        try {
            windowManager.addView(textView, params);
        } catch (RuntimeException e) {
            return;
        }
        MainThreadHandler.getInstance().postDelayed(() -> {
            try {
                // The view may already be detached by the time this runs, which raises
                // IllegalArgumentException; that case is ignored.
                windowManager.removeViewImmediate(textView);
            } catch (IllegalArgumentException ignored) {
            }
        }, SHOW_MILLIS);
    }
}
