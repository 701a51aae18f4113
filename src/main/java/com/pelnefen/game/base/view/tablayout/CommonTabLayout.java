/*
 * Builds one TextView per tab entry and shows a GradientDrawable indicator under the tab at
 * currentTab. Setters that affect tab text or layout rerun updateTabs, which restyles every child
 * from the fields. Indicator setters only invalidate, because onDraw reads the indicator fields on
 * each draw. Only a tap notifies the listener; setCurrentTab changes the selection silently.
 */
package com.pelnefen.game.base.view.tablayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnefen.game.base.view.tablayout.listener.CustomTabEntity;
import com.pelnefen.game.base.view.tablayout.listener.OnTabSelectListener;

import java.util.ArrayList;

/**
 * A row of text tabs with an indicator line under the selected one. Sizes are given in dp (text
 * size in sp); a tab width of 0 with equal spacing off lets each tab take its text's width.
 * Tapping a tab selects it and tells the listener (a tap on the selected tab is a reselect).
 */
public class CommonTabLayout extends LinearLayout {

    /**
     * Kept in step with the child views: index i in the list is child i.
     */
    private final ArrayList<CustomTabEntity> tabs = new ArrayList<>();
    private final GradientDrawable indicator = new GradientDrawable();
    private OnTabSelectListener listener;
    /**
     * This is not reset by setTabData. If it is beyond the new tab count, no tab shows as selected
     * and no indicator is drawn.
     */
    private int currentTab;
    private boolean tabSpaceEqual;
    /**
     * Width in dp; 0 or less means the width comes from the text plus tabPadding.
     */
    private float tabWidth;
    private float tabPadding = 20;
    /**
     * Left, top, right and bottom padding, applied as pixels, not dp.
     */
    private final float[] titlePadding = new float[4];
    private float textSize = 14;
    private int textSelectColor = 0xffffffff;
    private int textUnselectColor = 0xaaffffff;
    private int textSelectBg;
    private int textUnselectBg;
    private int textBold;
    private int indicatorColor = 0xffffffff;
    private float indicatorHeight = 2;
    /**
     * -1 means the indicator spans the tab minus its left and right margins; 0 or more means a
     * fixed width in dp, centred on the tab.
     */
    private float indicatorWidth = -1;
    private float indicatorCornerRadius;
    private final float[] indicatorMargin = new float[4];

    public CommonTabLayout(Context context) {
        this(context, null);
    }

    public CommonTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // LinearLayout skips onDraw by default; without this call the indicator would never be
        // drawn.
        setWillNotDraw(false);
        setOrientation(HORIZONTAL);
    }

    public void setTabData(ArrayList<CustomTabEntity> tabEntities) {
        tabs.clear();
        tabs.addAll(tabEntities);
        removeAllViews();
        for (int i = 0; i < tabs.size(); i++) {
            // Each tab's click listener keeps its own index in this final copy.
            final int position = i;
            TextView title = new TextView(getContext());
            title.setGravity(Gravity.CENTER);
            title.setText(tabs.get(i).getTabTitle());
            title.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Selection is updated before the listener is called, so the listener already
                    // sees the new currentTab.
                    if (currentTab != position) {
                        setCurrentTab(position);
                        if (listener != null) {
                            listener.onTabSelect(position);
                        }
                    } else if (listener != null) {
                        listener.onTabReselect(position);
                    }
                }
            });
            addView(title);
        }
        // Applies the current style to the new children.
        updateTabs();
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.listener = listener;
    }

    public int getCurrentTab() {
        return currentTab;
    }

    public void setCurrentTab(int currentTab) {
        this.currentTab = currentTab;
        updateTabs();
    }

    public void setTabSpaceEqual(boolean tabSpaceEqual) {
        this.tabSpaceEqual = tabSpaceEqual;
        updateTabs();
    }

    public void setTabWidth(float tabWidth) {
        this.tabWidth = tabWidth;
        updateTabs();
    }

    public void setTabPadding(float tabPadding) {
        this.tabPadding = tabPadding;
        updateTabs();
    }

    public void setTabTitlePadding(int left, int top, int right, int bottom) {
        titlePadding[0] = left;
        titlePadding[1] = top;
        titlePadding[2] = right;
        titlePadding[3] = bottom;
        updateTabs();
    }

    public void setTextsize(float textSize) {
        this.textSize = textSize;
        updateTabs();
    }

    public void setTextSelectColor(int color) {
        textSelectColor = color;
        updateTabs();
    }

    public void setTextUnselectColor(int color) {
        textUnselectColor = color;
        updateTabs();
    }

    public void setTextSelectBg(int drawableId) {
        textSelectBg = drawableId;
        updateTabs();
    }

    public void setTextUnselectBg(int drawableId) {
        textUnselectBg = drawableId;
        updateTabs();
    }

    /** 0: never bold, 1: the selected tab bold, 2: all bold. */
    public void setTextBold(int textBold) {
        this.textBold = textBold;
        updateTabs();
    }

    /** Tabs here carry text only. */
    public void setIconVisible(boolean iconVisible) {
    }

    public void setIndicatorColor(int color) {
        indicatorColor = color;
        invalidate();
    }

    public void setIndicatorHeight(float height) {
        indicatorHeight = height;
        invalidate();
    }

    public void setIndicatorWidth(float width) {
        indicatorWidth = width;
        invalidate();
    }

    public void setIndicatorCornerRadius(float radius) {
        indicatorCornerRadius = radius;
        invalidate();
    }

    public void setIndicatorMargin(float left, float top, float right, float bottom) {
        indicatorMargin[0] = left;
        indicatorMargin[1] = top;
        indicatorMargin[2] = right;
        indicatorMargin[3] = bottom;
        invalidate();
    }

    /** Kept for the callers' settings; the indicator moves without animation. */
    public void setIndicatorBounceEnable(boolean enable) {
    }

    private void updateTabs() {
        for (int i = 0; i < getChildCount(); i++) {
            TextView title = (TextView) getChildAt(i);
            boolean selected = i == currentTab;
            // Equal spacing wins over tabWidth: each tab gets width 0 and weight 1, so the row is
            // split evenly.
            LayoutParams params = tabSpaceEqual ? new LayoutParams(0, LayoutParams.MATCH_PARENT, 1)
                    : new LayoutParams(tabWidth > 0 ? dp(tabWidth) : LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            title.setLayoutParams(params);
            // A fixed tab width drops the side padding; otherwise tabPadding in dp is added to
            // both sides, on top of the title padding.
            int padding = tabWidth > 0 ? 0 : dp(tabPadding);
            title.setPadding(padding + (int) titlePadding[0], (int) titlePadding[1], padding + (int) titlePadding[2], (int) titlePadding[3]);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            title.setTextColor(selected ? textSelectColor : textUnselectColor);
            int background = selected ? textSelectBg : textUnselectBg;
            // Both branches set the resource. A value of 0 clears any background left over from a
            // previous style.
            if (background != 0) {
                title.setBackgroundResource(background);
            } else {
                title.setBackgroundResource(0);
            }
            // Bold applies when textBold is 2, or when it is 1 and the tab is selected. Any other
            // value gives normal text.
            title.setTypeface(textBold == 2 || (textBold == 1 && selected) ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // getChildAt returns null for an index outside the children, so an empty layout or a stale
        // currentTab draws nothing.
        View tab = getChildAt(currentTab);
        if (tab == null || indicatorHeight <= 0) {
            return;
        }
        int left = tab.getLeft() + dp(indicatorMargin[0]);
        int right = tab.getRight() - dp(indicatorMargin[2]);
        if (indicatorWidth >= 0) {
            int center = (tab.getLeft() + tab.getRight()) / 2;
            // At density 2, with a tab from 100 to 300 px and an indicator width of 20 dp, center
            // is 200 and the indicator runs from 180 to 220.
            left = center - dp(indicatorWidth) / 2;
            right = left + dp(indicatorWidth);
        }
        // The indicator is anchored to the layout's bottom, raised by the bottom margin. It is
        // indicatorHeight dp tall.
        int bottom = getHeight() - dp(indicatorMargin[3]);
        indicator.setColor(indicatorColor);
        indicator.setCornerRadius(dp(indicatorCornerRadius));
        indicator.setBounds(left, bottom - dp(indicatorHeight), right, bottom);
        indicator.draw(canvas);
    }

    private int dp(float value) {
        // Rounds to the nearest pixel; for example, 3 dp at density 1.5 is 4.5 + 0.5, which gives
        // 5 px.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
