/*
 * Provides a Toolbar with a tintable back arrow and a hidden 20dp loading spinner at its end.
 * Pressing the arrow walks the view's context chain to the hosting Activity and triggers its back
 * handling. Setting the title color also tints the arrow, and getMaximumHeight reports the theme's
 * action bar height.
 */
package com.vallavan.lib.leto.page.view;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.pelnefen.game.base.util.DensityUtil;
import com.pelnefen.game.base.util.MResource;

public class NavigationBar extends Toolbar {
    private ProgressBar progressBar;

    public NavigationBar(Context context) {
        super(context);

        initView(context);
    }

    public NavigationBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        initView(context);
    }

    public NavigationBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView(context);
    }

    private void initView(final Context context) {
        // The icon is resolved by resource name at runtime. mutate gives this bar its own drawable
        // state, so the color filter applied in setTitleTextColor does not tint other users of the
        // same resource.
        Drawable navigationIcon = AppCompatResources.getDrawable(context, MResource.getIdByName(context, "R.drawable.leto_ic_arrow_back"));
        if (navigationIcon != null) {
            navigationIcon = navigationIcon.mutate();
        }
        setNavigationIcon(navigationIcon);
        setNavigationOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the clicked view's context, which may be a wrapper rather than the Activity
                // itself.
                goBack(view.getContext());
            }
        });

        progressBar = new ProgressBar(context);
        progressBar.setIndeterminateDrawable(getResources().getDrawable(MResource.getIdByName(context, "R.drawable.leto_anim_navigation_loading")));
        // The 20dp value is converted to pixels and used as width, height and right margin. At a
        // density of 3 that is 60px each.
        int progressBarSize = DensityUtil.dip2px(context, 20);
        LayoutParams lp = new LayoutParams(progressBarSize, progressBarSize);
        lp.gravity = Gravity.END;
        lp.rightMargin = progressBarSize;
        addView(progressBar, lp);

        // The spinner starts GONE, so it takes no space until it is made visible.
        hideProgressBar();
    }

    /**
     * Unwraps ContextWrapper layers recursively until an Activity is found, then calls its
     * onBackPressed. A context that is neither, such as an application context, leads to no
     * action.
     */
    public void goBack(Context context) {
        if (context instanceof Activity) {
            ((Activity) context).onBackPressed();
        } else if (context instanceof ContextWrapper) {
            goBack(((ContextWrapper) context).getBaseContext());
        }
    }

    @Override
    public void setTitleTextColor(int color) {
        super.setTitleTextColor(color);

        // The arrow follows the title color. SRC_IN keeps the icon's shape and replaces its colors
        // with the given one.
        Drawable navigationIcon = getNavigationIcon();
        if (navigationIcon != null) {
            navigationIcon.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    public int getMaximumHeight() {
        Context context = getContext();

        // Reads actionBarSize from the current theme. A missing or zero value reads as 0, and the
        // method then returns the negative WRAP_CONTENT constant instead of a pixel height, so
        // callers must handle both.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(new int[]{android.R.attr.actionBarSize});
        int actionBarSize = typedArray.getDimensionPixelSize(0, 0);
        typedArray.recycle();

        return actionBarSize > 0 ? actionBarSize : ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    public void hideProgressBar() {
        progressBar.setVisibility(GONE);
    }
}
