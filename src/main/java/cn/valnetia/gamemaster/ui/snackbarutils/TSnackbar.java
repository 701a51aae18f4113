package cn.valnetia.gamemaster.ui.snackbarutils;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.DrawableRes;

import java.lang.ref.WeakReference;

import cn.valnetia.gamemaster.R;

/**
 * A bar shown at the top of a layout: a message with optional icons and a close button. It
 * stays for its duration (-2: until dismissed, -1: short, 0: long, else milliseconds) and tells
 * its Callback why it went away.
 */
public class TSnackbar {

    /** What the bar is about; SnackBarUtils dismisses download-error bars by it. */
    public enum SnackBarType {
        TYPE_LOGIN, TYPE_DOWNLOAD_ERROR
    }

    /** Told when the bar goes away, with one of the DISMISS_EVENT_ reasons. */
    public abstract static class Callback {
        public static final int DISMISS_EVENT_SWIPE = 0;
        /** The close button was pressed. */
        public static final int DISMISS_EVENT_ACTION = 1;
        public static final int DISMISS_EVENT_TIMEOUT = 2;
        /** dismiss() was called. */
        public static final int DISMISS_EVENT_MANUAL = 3;

        public void onDismissed(TSnackbar snackbar, int event) {
        }
    }

    private static final int LENGTH_INDEFINITE = -2;
    private static final int LENGTH_SHORT = -1;

    public final SnackBarType type;

    private final ViewGroup parent;
    private final View view;
    private final TextView messageView;
    private final int duration;
    private Callback callback;
    private WeakReference<Activity> activityRef;
    private boolean shown;

    private final Runnable timeout = () -> dismiss(Callback.DISMISS_EVENT_TIMEOUT);

    private TSnackbar(ViewGroup parent, CharSequence message, int duration, SnackBarType type) {
        this.parent = parent;
        this.duration = duration;
        this.type = type;
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tsnackbar_layout, parent, false);
        messageView = view.findViewById(R.id.snackbar_text);
        messageView.setText(message);
        view.findViewById(R.id.snackbar_close).setOnClickListener(v -> dismiss(Callback.DISMISS_EVENT_ACTION));
    }

    public static TSnackbar make(ViewGroup parent, CharSequence message, int duration, SnackBarType type) {
        return new TSnackbar(parent, message, duration, type);
    }

    public View getView() {
        return view;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /** The activity the bar belongs to; the bar is not shown once that activity is finishing. */
    public void setActivityReference(WeakReference<Activity> activityRef) {
        this.activityRef = activityRef;
    }

    public void setCloseButtonVisibility(int visibility) {
        view.findViewById(R.id.snackbar_close).setVisibility(visibility);
    }

    public void setMessageTextColor(int color) {
        messageView.setTextColor(color);
    }

    public void setIconLeft(@DrawableRes int drawableRes, float sizeDp) {
        Drawable[] drawables = messageView.getCompoundDrawables();
        messageView.setCompoundDrawables(sizedIcon(drawableRes, sizeDp), drawables[1], drawables[2], drawables[3]);
    }

    public void setIconRight(@DrawableRes int drawableRes, float sizeDp) {
        Drawable[] drawables = messageView.getCompoundDrawables();
        messageView.setCompoundDrawables(drawables[0], drawables[1], sizedIcon(drawableRes, sizeDp), drawables[3]);
    }

    public void setIconPadding(int padding) {
        messageView.setCompoundDrawablePadding(padding);
    }

    private Drawable sizedIcon(@DrawableRes int drawableRes, float sizeDp) {
        Drawable drawable = view.getContext().getDrawable(drawableRes);
        int size = (int) (sizeDp * view.getResources().getDisplayMetrics().density + 0.5F);
        drawable.setBounds(0, 0, size, size);
        return drawable;
    }

    /** Puts the bar at the top of its layout and, unless it is indefinite, starts its timer. */
    public void show() {
        Activity activity = activityRef == null ? null : activityRef.get();
        if (shown || (activity != null && activity.isFinishing())) {
            return;
        }
        parent.addView(view, 0);
        shown = true;
        if (duration != LENGTH_INDEFINITE) {
            view.postDelayed(timeout, duration == LENGTH_SHORT ? 1500 : duration == 0 ? 2750 : duration);
        }
    }

    public boolean isShown() {
        return shown;
    }

    public void dismiss() {
        dismiss(Callback.DISMISS_EVENT_MANUAL);
    }

    private void dismiss(int event) {
        if (!shown) {
            return;
        }
        shown = false;
        view.removeCallbacks(timeout);
        parent.removeView(view);
        if (callback != null) {
            callback.onDismissed(this, event);
        }
    }
}
