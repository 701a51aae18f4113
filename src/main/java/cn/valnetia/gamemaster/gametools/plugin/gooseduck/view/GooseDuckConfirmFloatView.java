/*
 * Shows a confirmation panel as a floating view: one message and up to two buttons, each shown
 * only when it is given a nonzero string resource and wired to its optional click listener. The
 * constructor stores the resources and listeners before inflating, because initView reads those
 * fields. initFloatViewParams sizes the panel to three fifths of the screen width and a fixed
 * height. With no position given, it centres the panel horizontally against the bottom edge.
 */
package cn.valnetia.gamemaster.gametools.plugin.gooseduck.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.R;

import com.brisario.viewcommon.floatview.AbstractFloatView;
import com.brisario.viewcommon.floatview.FloatViewParams;
import com.brisario.viewcommon.utils.DisplayUtil;

@SuppressLint("ViewConstructor")
public class GooseDuckConfirmFloatView extends AbstractFloatView {
    private static final String TAG = "AcmeGooseDuckConfirm";
    /**
     * Fixed panel height in pixels, computed once from the application context when the class
     * loads.
     */
    public static final int FLOAT_HEIGHT = DisplayUtil.dpToPx(AppMain.getContext(), 76.0f);
    @StringRes
    private final int leftButtonTextRes;
    @StringRes
    private final int rightButtonTextRes;
    @Nullable
    private final View.OnClickListener leftListener;
    @Nullable
    private final View.OnClickListener rightListener;
    @StringRes
    private final int contentTextRes;

    public GooseDuckConfirmFloatView(Context context, @StringRes int contentText,
                                     @StringRes int left, @StringRes int right,
                                     @Nullable View.OnClickListener onLeftClick,
                                     @Nullable View.OnClickListener onRightClick) {
        super(context);
        this.contentTextRes = contentText;
        this.leftButtonTextRes = left;
        this.rightButtonTextRes = right;
        this.leftListener = onLeftClick;
        this.rightListener = onRightClick;
        // Must run after the fields are assigned, because each button's text, visibility and
        // listener come from them.
        initView();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initView() {
        View rootView = LayoutInflater.from(getContext()).inflate(
                R.layout.layout_goose_confirm_float_view, this);
        TextView contentView = rootView.findViewById(R.id.goose_confirm_content_view);
        contentView.setText(contentTextRes);
        TextView leftButton = rootView.findViewById(R.id.goose_confirm_left_button);
        // A resource id of 0 means no button: it is hidden and gets no listener or text. A visible
        // button with a null listener still shows its text.
        if (this.leftButtonTextRes == 0) {
            leftButton.setVisibility(GONE);
        } else {
            leftButton.setVisibility(View.VISIBLE);
            leftButton.setOnClickListener(leftListener);
            leftButton.setText(this.leftButtonTextRes);
        }
        TextView rightButton = rootView.findViewById(R.id.goose_confirm_right_button);
        // The same rule applies to the right button: 0 hides it, and any other id shows it with
        // its own listener.
        if (this.rightButtonTextRes == 0) {
            rightButton.setVisibility(View.GONE);
        } else {
            rightButton.setVisibility(View.VISIBLE);
            rightButton.setOnClickListener(rightListener);
            rightButton.setText(this.rightButtonTextRes);
        }
    }

    @Override
    public FloatViewParams initFloatViewParams(Context context,
                                               FloatViewParams.FloatPosition position) {
        FloatViewParams params = new FloatViewParams();
        final int screenWidth = DisplayUtil.getScreenWidth(AppMain.getContext(), true);
        final int screenHeight = DisplayUtil.getScreenHeight(AppMain.getContext(), true);
        // 布局大小
        final int layoutWidth = screenWidth * 3 / 5;
        // Width is three fifths of the screen, so a 1080-pixel-wide screen gives 1080 * 3 / 5 =
        // 648.
        params.width = layoutWidth;
        final int layoutHeight = FLOAT_HEIGHT;
        params.height = layoutHeight;
        if (position != null) {
            params.x = position.getX();
            params.y = position.getY();
        } else {
            // Default placement is centred horizontally and flush with the bottom edge. For a 1080
            // x 2400 screen with width 648, x = (1080 - 648) / 2 = 216 and y = 2400 -
            // FLOAT_HEIGHT.
            params.x = (screenWidth - layoutWidth) / 2;
            params.y = screenHeight - layoutHeight;
        }
        params.setScreenWidth(screenWidth);
        params.setScreenHeight(screenHeight);
        // The params are kept in the inherited floatViewParams field as well as returned.
        floatViewParams = params;
        return params;
    }
}
