/*
 * Shows one result dialog at a time (loading, success or failure) over an activity, and keeps the
 * one showing in a static field so any caller can replace or close it. Each show method first
 * dismisses the current dialog and returns if the activity is destroyed; otherwise it builds and
 * shows a subclass. That subclass's dismiss listener clears the static field only while the field
 * still points at it. The base constructor fixes the build order: inflate the subclass layout, set
 * it as content, bind views, set up the window, then install the dismiss listener.
 */
package cn.valnetia.gamemaster.gametools.xijiayi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.IntDef;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.ui.ActivityBase;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;

import com.brisario.viewcommon.dialog.BaseDialog;
import com.brisario.viewcommon.loading.LoadingProgress;
import com.brisario.viewcommon.utils.ViewUtil;

public abstract class ResultDialog extends BaseDialog {
    /**
     * Set by the show methods and cleared by dismissCurrent or by the dialog's own dismiss
     * listener; while set, it keeps the dialog and so its activity reachable.
     */
    @SuppressLint("StaticFieldLeak")
    @Nullable
    private static ResultDialog current;

    public static final int TYPE_FAIL = -1;
    public static final int TYPE_SUCCESS = 0;
    public static final int TYPE_LOADING = 1;
    public ResultDialog(@NonNull Activity context) {
        super(context, R.style.AppMainPageDialogTheme);
        // Inflated without a parent, so the root view's layout params are not applied;
        // setContentView must come before bindViews because subclasses look views up through the
        // dialog's findViewById.
        View root = LayoutInflater.from(context).inflate(getLayoutId(), null);

        setContentView(root);
        bindViews(root);
        setWindow(context);
        setCanceledOnTouchOutside(false);
        // Installed last, after the subclass has bound its views; each subclass listener does its
        // cleanup and clears current only if current still refers to that dialog.
        setOnDismissListener(createDismissListener());
    }

    static void setCurrent(ResultDialog dialog) {
        ResultDialog.current = dialog;
    }

    /**
     * The field is cleared straight away, so a show call that follows can store its new dialog;
     * when the old dialog's dismiss callback runs, it finds current pointing elsewhere and leaves
     * it alone.
     */
    public static void dismissCurrent() {
        if (ResultDialog.current != null) {
            ResultDialog.current.dismiss();
            ResultDialog.current = null;
        }
    }

    /**
     * Dismissal happens before the activity check, so a destroyed activity still closes the old
     * dialog but gets no new one; a null errorMessage leaves the layout's own title text in place.
     */
    public static void showFailDialog(@Nullable Activity context, String errorMessage) {
        XJYHelper.logInfo("show fail dialog");
        ResultDialog.dismissCurrent();
        if (ViewUtil.isActivityDestroyed(context)) {
            return;
        }
        ResultDialog.current = new FailDialog(context, errorMessage);
        ResultDialog.current.show();
    }

    public static void showLoadingDialog(@Nullable Activity context) {
        XJYHelper.logInfo("show loading dialog");
        ResultDialog.dismissCurrent();
        if (ViewUtil.isActivityDestroyed(context)) {
            return;
        }
        ResultDialog.current = new LoadingDialog(context);
        ResultDialog.current.show();
    }

    public static void showSuccessDialog(@Nullable Activity context) {
        XJYHelper.logInfo("show success dialog");
        ResultDialog.dismissCurrent();
        if (ViewUtil.isActivityDestroyed(context)) {
            return;
        }
        ResultDialog.current = new SuccessDialog(context);
        ResultDialog.current.show();
    }

    /**
     * Returns if the foreground activity from ActivityBase is gone; a type outside the three codes
     * matches no case, shows nothing and leaves the old dialog up.
     */
    public static void showByType(@ResultDialog.ResultType int type, @Nullable String errorMessage) {
        Activity activity = ActivityBase.getCurrentActivity();
        if (UiUtils.isActivityGone(activity)) {
            return;
        }

        switch (type) {
            case TYPE_FAIL:
                ResultDialog.showFailDialog(activity, errorMessage);
                break;

            case TYPE_SUCCESS:
                ResultDialog.showSuccessDialog(activity);
                break;

            case TYPE_LOADING:
                ResultDialog.showLoadingDialog(activity);
                break;
        }
    }

    /**
     * All three hooks are called from the base constructor, before the subclass's own constructor
     * body and field initializers run.
     */
    @NonNull
    protected abstract OnDismissListener createDismissListener();

    @LayoutRes
    protected abstract int getLayoutId();

    protected abstract void bindViews(@NonNull View root);

    @ResultType
    protected abstract int getType();

    @IntDef({ResultDialog.TYPE_SUCCESS, ResultDialog.TYPE_LOADING, ResultDialog.TYPE_FAIL})
    @interface ResultType {}

    public static class LoadingDialog extends ResultDialog {

        /**
         * Must keep no initializer: bindViews assigns it during the super constructor, and an
         * initializer would run afterwards and reset it to null.
         */
        @Nullable
        private LoadingProgress progress;
        public LoadingDialog(@NonNull Activity context) {
            super(context);
        }

        /**
         * Stops the loading animation that bindViews started, then clears current.
         */
        private void onDismiss(DialogInterface dialog) {
            if (progress != null) {
                progress.stopLoading();
            }
            if (ResultDialog.current == this) {
                ResultDialog.setCurrent(null);
            }
            XJYHelper.logInfo("dismiss dialog:" + getType());
        }

        @NonNull
        @Override
        protected OnDismissListener createDismissListener() {
            return dialog -> onDismiss(dialog);
        }

        @LayoutRes
        @Override
        protected int getLayoutId() {
            return R.layout.dialog_xjy_loading_layout;
        }

        @Override
        protected void bindViews(@NonNull View root) {
            progress = root.findViewById(R.id.xjy_loading_icon);
            progress.startLoading();
        }

        @Override
        protected int getType() {
            return ResultDialog.TYPE_LOADING;
        }
    }

    public static class SuccessDialog extends ResultDialog {
        public SuccessDialog(@NonNull Activity context) {
            super(context);
        }

        private void onDismiss(DialogInterface dialog) {
            if (ResultDialog.current == this) {
                ResultDialog.setCurrent(null);
            }
            XJYHelper.logInfo("dismiss dialog:" + getType());
        }

        /**
         * Closes through dismissCurrent, which dismisses whichever dialog current holds and clears
         * the field.
         */
        private static void onHintClick(View hintView) {
            ResultDialog.dismissCurrent();
        }


        @NonNull
        @Override
        protected OnDismissListener createDismissListener() {
            return dialog -> onDismiss(dialog);
        }

        @LayoutRes
        @Override
        protected int getLayoutId() {
            return R.layout.dialog_xjy_success_layout;
        }

        @Override
        protected void bindViews(@NonNull View root) {
            findViewById(R.id.xjy_success_hint).setOnClickListener(hintView -> onHintClick(hintView));
        }

        @Override
        protected int getType() {
            return ResultDialog.TYPE_SUCCESS;
        }
    }

    public static class FailDialog extends ResultDialog {

        @Nullable
        private final String message;

        /**
         * Assigned by bindViews during the super constructor; like LoadingDialog.progress, it must
         * have no initializer or it would be reset to null afterwards.
         */
        private TextView titleView;

        public FailDialog(@NonNull Activity context, @Nullable String message) {
            super(context);
            this.message = message;

            // Needed because bindViews ran inside super(), before message was assigned, so the
            // text can only be filled here, once both titleView and message are set.
            init();
        }

        private void onDismiss(DialogInterface dialog) {
            if (ResultDialog.current == this) {
                ResultDialog.setCurrent(null);
            }
            XJYHelper.logInfo("dismiss dialog:" + getType());
        }

        private static void onHintClick(View hintView) {
            ResultDialog.dismissCurrent();
        }

        private void fillMessage() {
            if (titleView != null && message != null) {
                titleView.setText(message);
            }
        }

        private void init() {
            fillMessage();
        }

        @NonNull
        @Override
        protected OnDismissListener createDismissListener() {
            return dialog -> onDismiss(dialog);
        }

        @LayoutRes
        @Override
        protected int getLayoutId() {
            return R.layout.dialog_xjy_fail_layout;
        }

        @Override
        protected void bindViews(@NonNull View root) {
            titleView = findViewById(R.id.xjy_fail_title);
            findViewById(R.id.xjy_fail_hint).setOnClickListener(hintView -> onHintClick(hintView));
        }

        @Override
        protected int getType() {
            return ResultDialog.TYPE_FAIL;
        }
    }

}
