/*
 * A custom title bar that inflates tool_title_bar into itself and holds a back button and a title
 * text. It pushes the back button down by the status bar height or 24dp, whichever is larger, so
 * the button clears the status bar when the page draws under it. It can also turn a solid
 * background color on or off.
 */
package cn.valnetia.gamemaster.gametools;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.ui.uiutils.ScreenUtils;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;

import com.brisario.viewcommon.utils.DisplayUtil;

/**
 * Uses ConstraintLayout, so the back button's layout params are ConstraintLayout's.
 */
public class ToolTitleBar extends ConstraintLayout {

    private ImageView backButton;
    private TextView titleView;

    public ToolTitleBar(Context context) {
        this(context, null);
    }

    public ToolTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout must provide action_bar_back, since modifyLayoutParams uses backButton
        // without a null check.
        LayoutInflater.from(context).inflate(R.layout.tool_title_bar, this);
        // Must come before modifyLayoutParams, which needs backButton to be set.
        initView();
        // Runs once at construction; the margin does not change later with insets.
        modifyLayoutParams();
    }

    /**
     * Sets the back button's top margin to the larger of the status bar height and 24dp.
     */
    private void modifyLayoutParams() {
        // The dp conversion and status bar height use the context from getSafeContext rather than
        // the raw view context.
        Context context = UiUtils.getSafeContext(getContext());
        // Example: at density 3, 24dp is 72px.
        int defMargin = DisplayUtil.dpToPx(context, 24);
        int statusBarMargin = ScreenUtils.getStatusBarHeight(context);
        // Example: a 63px status bar with a 48px minimum gives 63; with equal values the status
        // bar height is used because of >=.
        int layoutMargin = statusBarMargin >= defMargin ? statusBarMargin : defMargin;
        // LayoutParams here is ConstraintLayout.LayoutParams, inherited from the superclass.
        LayoutParams buttonParams = (LayoutParams) backButton.getLayoutParams();
        buttonParams.topMargin = layoutMargin;
        backButton.setLayoutParams(buttonParams);
    }

    /**
     * Public; calling it again just looks up the same two views.
     */
    public void initView() {
        backButton = findViewById(R.id.action_bar_back);
        titleView = findViewById(R.id.action_bar_title);
    }

    /**
     * Does nothing if the layout has no title view.
     */
    public void setToolName(String name) {
        if (titleView != null) {
            titleView.setText(name);
        }
    }

    /**
     * The listener goes on the back button only, not the whole bar.
     */
    public void setBackOnClickListener(View.OnClickListener listener) {
        if (backButton != null) {
            backButton.setOnClickListener(listener);
        }
    }

    /**
     * false clears the background; true sets a fixed color from resources.
     */
    public void setBackGround(boolean visible) {
        Drawable background = null;
        if (visible) {
            // Loads a color resource as a drawable through UiUtils.
            background = UiUtils.getDrawableById(getContext(), R.color.color_1B2842);
        }
        // With null any earlier background is removed, so the content behind shows through.
        setBackground(background);
    }
}
