/*
 * A top banner notification showing a message with an icon chosen by type, plus optional close and
 * confirm controls. The constructor stores its options, then init inflates the layout, binds the
 * views (which also starts the slide-in), schedules auto-dismiss, and registers click handlers.
 * Dismissal clears the FrameLayout passed in as host. The callback reports taps on confirm or
 * close and reports dismissal to the caller.
 */
package cn.valnetia.gamemaster.ui.view;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.IntDef;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.MainThreadHandler;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;

import com.brisario.viewcommon.utils.DisplayUtil;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@SuppressLint("NonConstantResourceId")
public class SnackBarView extends LinearLayout implements View.OnClickListener {
    /**
     * The four styles only choose the icon; unknown values fall back to the info icon.
     */
    public static final int TYPE_INFO = 0;
    public static final int TYPE_FINISH = 1;
    public static final int TYPE_WAITING = 2;
    public static final int TYPE_WRONG = 3;

    /**
     * In milliseconds, which is ten seconds.
     */
    public static final long AUTO_DISMISS_DELAY = 10_000;

    private FrameLayout container;
    private final Context context;

    private final SnackBarCallback callback;
    private final String message;

    private final int type;

    private final boolean confirmable;
    private final boolean closable;
    private final boolean autoDismiss;

    public SnackBarView(Context context) {
        // No host container, empty message, info style, no close or confirm control, auto-dismiss
        // on, no callback.
        this(context, null, "", TYPE_INFO,
                false, false, true, null);
    }

    public SnackBarView(Context context,
                        @Nullable FrameLayout container,
                        String content,
                        int type,
                        boolean closable,
                        boolean confirmable,
                        boolean autoDismiss,
                        @Nullable SnackBarCallback snackBarCallback) {
        super(context);
        this.context = context;
        this.container = container;
        this.message = content;
        this.type = type;
        this.closable = closable;
        this.confirmable = confirmable;
        this.autoDismiss = autoDismiss;
        this.callback = snackBarCallback;
        init(context);
    }

    private void animateIn() {
        // Slides from 62 dp above its rest position down to it over one second.
        float from = -(float) DisplayUtil.dpToPx(context, 62.0F);
        float to = DisplayUtil.dpToPx(context, 0.0F);
        ObjectAnimator petAnimator = ObjectAnimator.ofFloat(this, "translationY", from, to);
        petAnimator.setDuration(1000);
        petAnimator.start();
    }

    private void bindViews() {
        int icon;
        switch (type) {
            case TYPE_FINISH:
                icon = R.drawable.snack_bar_icon_finish;
                break;
            case TYPE_WAITING:
                icon = R.drawable.snack_bar_icon_waiting;
                break;
            case TYPE_WRONG:
                icon = R.drawable.snack_bar_icon_wrong;
                break;
            case TYPE_INFO:
            default:
                icon = R.drawable.snack_bar_icon_info;
                break;
        }

        TextView btnConfirm = findViewById(R.id.btn_confirm);
        btnConfirm.setVisibility(confirmable ? VISIBLE : GONE);

        ImageView ivIcon = findViewById(R.id.iv_icon);
        ivIcon.setImageDrawable(UiUtils.getDrawableById(context, icon));

        ImageView ivClose = findViewById(R.id.iv_close);
        ivClose.setVisibility(closable ? VISIBLE : GONE);

        TextView tvContent = findViewById(R.id.tv_content);
        tvContent.setText(message);

        // Binding ends by starting the slide-in, so the animation begins as soon as the view is
        // constructed.
        animateIn();
    }

    private void dismissWithCallback() {
        // The view is detached first, then onDismiss runs.
        detachContainer();

        if (callback != null) {
            callback.onDismiss();
        }
    }

    /**
     * Removes every child of the host container, not only this view, and forgets it, so repeated
     * calls do nothing. The posted auto-dismiss task is not removed here, so onDismiss still fires
     * at the timeout after an earlier detach.
     */
    public void detachContainer() {
        if (container != null) {
            container.removeAllViews();
            container = null;
        }
    }

    private void init(Context context) {
        // With attachToRoot true the returned view is this layout, so the lookups below search
        // this view.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_snack_bar, this, true);
        bindViews();
        scheduleAutoDismiss();

        view.findViewById(R.id.snack_bar_root).setOnClickListener(this);
        view.findViewById(R.id.iv_close).setOnClickListener(this);
        view.findViewById(R.id.btn_confirm).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Taps on the root arrive here and return without action. Confirm and close both report
        // onAction and do not dismiss the bar themselves.
        if (id != R.id.btn_confirm && id != R.id.iv_close) {
            return;
        }
        if (callback != null) {
            callback.onAction();
        }
    }

    private void scheduleAutoDismiss() {
        if (!autoDismiss) {
            return;
        }
        // Runs on the main thread after the delay and keeps a reference to this view until then.
        MainThreadHandler.getInstance().postDelayed(this::dismissWithCallback, AUTO_DISMISS_DELAY);
    }

    /**
     * Lint-checked set of the style constants, kept in source only.
     */
    @IntDef({TYPE_INFO, TYPE_FINISH, TYPE_WAITING, TYPE_WRONG})
    @Retention(RetentionPolicy.SOURCE)
    public @interface SnackBarStyle {
    }

    /**
     * onAction is called for confirm or close taps, and onDismiss once the auto-dismiss timeout
     * passes.
     */
    public interface SnackBarCallback {
        void onAction();

        void onDismiss();
    }
}
