/*
 * Base popup that wraps a subclass's content view in a wrap-content `LinearLayout` and shows it
 * positioned against an anchor view. The constructor calls `createContentView` before any subclass
 * constructor body or field initializer runs, so subclasses must not rely on their own initialized
 * fields inside it. `showAtAnchor` sizes the popup to the anchor width plus 16dp and measures the
 * container to learn its height. It then converts the current align mode into window coordinates.
 * `setAlignMode` must be called before `showAtAnchor` for the mode to apply.
 */
package cn.valnetia.gamemaster.ui.view.popWindows;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.R;

import com.brisario.viewcommon.utils.DisplayUtil;

public abstract class BasePopWindow extends PopupWindow {

    public @interface AlignMode {
    }

    public static final int ALIGN_ABOVE = 0;             // 对齐锚点正上方
    public static final int ALIGN_AT_ANCHOR = 1;         // 对齐锚点
    public static final int ALIGN_CUSTOM = 3;            // 对齐自定义位置

    /**
     * Read only in `showAtAnchor`, so changing it affects the next show, not one already on
     * screen.
     */
    @AlignMode
    private int alignMode = ALIGN_ABOVE; // default mode

    private final Activity activity;
    private LinearLayout container;
    private final View anchorView;

    public BasePopWindow(@NonNull Activity activity, @NonNull View anchorView) {
        super(activity);
        this.activity = activity;
        this.anchorView = anchorView;
        initContentView(activity);
        setupPopup();
        setAnimationStyle(R.style.common_pop_windows_anim);
    }

    /**
     * Changes the whole activity window's alpha and adds the dim-behind flag to that window, not
     * to the popup.
     */
    private void setWindowAlpha(@NonNull Activity activity, float alpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = alpha;
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        activity.getWindow().setAttributes(lp);
    }


    private void setupPopup() {
        // A focusable popup with outside touch enabled is dismissed by a tap outside it.
        // `INPUT_METHOD_NOT_NEEDED` keeps the soft keyboard from being raised for it.
        setFocusable(true);
        setOutsideTouchable(true);
        setInputMethodMode(INPUT_METHOD_NOT_NEEDED);
    }

    private void initContentView(@NonNull Context context) {
        container = new LinearLayout(context);
        LinearLayout.LayoutParams containerParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        container.setLayoutParams(containerParam);
        // Runs during construction, so the subclass's content exists before any show call.
        container.addView(createContentView());
        setContentView(container);
    }

    @Nullable
    public Point getCustomLocation() {
        return null;
    }

    @NonNull
    public View getAnchorView() {
        return anchorView;
    }

    @NonNull
    public abstract View createContentView();

    public void showAtAnchor() {
        final View anchor = getAnchorView();
        // For example, an anchor 200px wide at density 2 gives a popup width of 232px.
        setWidth(anchor.getWidth() + DisplayUtil.dpToPx(getContext(), 16));
        // The container has not been laid out yet, so an unconstrained measure yields its natural
        // height for the above-anchor placement.
        container.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int paddingBetween = 0;
        int contentHeight = container.getMeasuredHeight() + paddingBetween;
        int[] location = new int[2];
        // Window-relative coordinates match the frame that `showAtLocation` with `NO_GRAVITY` uses
        // for x and y.
        anchor.getLocationInWindow(location);
        int x = 0;
        int y = 0;
        switch (alignMode) {
            case ALIGN_ABOVE:
                x = location[0] - DisplayUtil.dpToPx(getContext(),8);
                // For example, an anchor at top 800 with content 300 tall gives y = 500. The
                // popup's bottom then sits at the anchor top, shifted 8dp left.
                y = location[1] - contentHeight;
                break;
            case ALIGN_AT_ANCHOR:
                // The popup's top-left corner sits on the anchor's top-left corner, overlapping
                // the anchor.
                x = location[0];
                y = location[1];
                break;
            case ALIGN_CUSTOM:
                Point customLocation = getCustomLocation();
                if (customLocation != null) {
                    x = customLocation.x;
                    y = customLocation.y;
                }
                break;
        }
        // With `NO_GRAVITY`, x and y are offsets from the window's top-left; the anchor only
        // supplies the window to attach to.
        super.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
    }

    @NonNull
    public Activity getContext() {
        return activity;
    }

    public void setAlignMode(@AlignMode int mode) {
        alignMode = mode;
    }
}
