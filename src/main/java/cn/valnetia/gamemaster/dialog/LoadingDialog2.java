/*
 * Tracks one blocking loading dialog through a static reference. showLoading creates and shows one
 * only when none is tracked and the activity is not finishing. dismissLoading closes it and clears
 * the reference. Outside taps do not close it, but a back press dismisses it through
 * dismissLoading. The progress animation runs between onStart and onStop. onStop also clears the
 * reference if it still points here, so a dialog closed another way doesn't block the next
 * showLoading.
 */
package cn.valnetia.gamemaster.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.KeyEvent;

import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.R;

import com.brisario.viewcommon.loading.LoadingProgress;

public class LoadingDialog2 extends Dialog {
    @Nullable
    private static LoadingDialog2 current;

    private final LoadingProgress loadingView;

    /**
     * The constructors are private, so dialogs are created only through showLoading.
     */
    private LoadingDialog2(Activity activity) {
        this(activity, R.style.AppMainPageDialogTheme);
    }

    private LoadingDialog2(Activity activity, int themeResId) {
        super(activity, themeResId);
        this.setContentView(R.layout.layout_default_request);
        this.loadingView = findViewById(R.id.animation_layout);
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);
    }

    public static void showLoading(Activity activity) {
        if (activity != null && !activity.isFinishing() && current == null) {
            current = new LoadingDialog2(activity);
            current.show();
        }
    }

    public static void dismissLoading() {
        if (current != null) {
            // The finally block clears the reference even if dismiss throws, so a later
            // showLoading can create a new dialog.
            try {
                current.dismiss();
            } catch (RuntimeException ignore) {
            } finally {
                current = null;
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The back press is handled on its first non-up event and consumed, so one press closes
        // the dialog.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() != KeyEvent.ACTION_UP) {
            dismissLoading();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onStart() {
        super.onStart();
        this.loadingView.startLoading();
    }

    @Override
    protected void onStop() {
        super.onStop();
        this.loadingView.stopLoading();
        if (LoadingDialog2.current == this) {
            LoadingDialog2.current = null;
        }
    }
}
