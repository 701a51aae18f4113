/*
 * Shares one loading dialog across the app through static methods. A counter makes nested
 * showLoading and release calls close it only after the last release. forceDismiss resets the
 * counter and closes the dialog at once. onStop clears the static reference whichever way the
 * dialog stops. The progress animation runs only between onStart and onStop.
 */
package cn.valnetia.gamemaster.dialog;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.valnetia.gamemaster.R;

import com.brisario.viewcommon.dialog.BaseDialog;
import com.brisario.viewcommon.loading.LoadingProgress;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;

/**
 * “加载过程”弹框.
 * 不能直接创建对象。如要创建对象，请调用 {@link #showLoading(Activity)}
 */
public class LoadingDialog extends BaseDialog {

    /**
     * The dialog currently shown, or null when none is shown.
     */
    private static LoadingDialog instance = null;

    private final LoadingProgress progressView;

    private final TextView messageView;
    /** 累计计数。调一次 show 就 + 1，调一次 release 就 -1。 */
    private static int pendingCount;

    private LoadingDialog(Activity activity) {
        this(activity, R.style.AppMainPageDialogTheme);
    }

    private LoadingDialog(Activity activity, int theme) {
        super(activity, theme);
        setContentView(R.layout.layout_default_request);
        messageView = findViewById(R.id.loading_message);
        progressView = findViewById(R.id.animation_layout);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    /** 释放 dialog */
    public static void release() {
        // Example: two showLoading calls leave the count at 2. The first release drops it to 1 and
        // returns; the second reaches 0 and dismisses. An extra release from 0 gives -1, which is
        // not above 0 and is reset to 0.
        pendingCount -= 1;
        if (pendingCount > 0) {
            return;
        }
        pendingCount = 0;
        if (instance != null) {
            // dismiss can throw, for example when the window has already been removed. The error
            // is ignored and the reference is still cleared.
            try {
                instance.dismiss();
            } catch (RuntimeException e) {
                // Ignored
            } finally {
                instance = null;
            }
        }
    }

    /** 强制关闭 Dialog. */
    public static void forceDismiss() {
        pendingCount = 0;
        if (instance != null) {
            try {
                instance.dismiss();
            } catch (RuntimeException e) {
                // Ignored
            } finally {
                instance = null;
            }
        }
    }

    public static void showLoading(Activity activity) {
        // Counted even when no dialog is created, so every call still needs a matching release.
        ++pendingCount;
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // An existing dialog is reused; only the count records the extra request.
        if (instance != null) {
            return;
        }
        instance = new LoadingDialog(activity);
        instance.show();
    }

    /**
     * Has no effect when no dialog is shown.
     */
    public static void updateMessage(String message) {
        if (instance != null) {
            instance.setMessage(message);
        }
    }

    private void setMessage(String msg) {
        // A null or empty message hides the text view instead of showing blank text.
        if (TextUtils.isEmpty(msg)) {
            UiUtils.setViewVisibility(messageView, View.GONE);
        }
        else {
            UiUtils.setViewVisibility(messageView, View.VISIBLE);
            messageView.setText(msg);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        progressView.start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        progressView.stop();
        // The static reference is cleared only if it still points to this dialog, so a newer
        // instance is left in place.
        if (instance == this) {
            instance = null;
        }
    }
}
