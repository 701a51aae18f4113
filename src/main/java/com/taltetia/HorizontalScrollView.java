/*
 * RecyclerView that configures itself at construction with a GalleryLayoutManager and a
 * CenterSnapHelper, so every constructor funnels through initView before any other method runs.
 * Lookups of the current item and of view holders delegate to that layout manager, and selection
 * listeners are only collected in a list.
 */
package com.taltetia;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.taltetia.layoutmanager.GalleryLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class HorizontalScrollView extends RecyclerView {

    private GalleryLayoutManager layoutManager;
    private List<HorizontalScrollView.ItemSelectedListener> listeners;

    public static interface ItemSelectedListener<T extends RecyclerView.ViewHolder> {
    }

    /**
     * Rounds dp times the display density; at density 2.75, 20dp becomes 55 px.
     */
    private static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public HorizontalScrollView(Context context) {
        super(context);
        initView(context);
    }

    public HorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public HorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }
    
    /**
     * Must run before any public method, because all four dereference layoutManager or listeners,
     * which are only assigned here.
     */
    private void initView(Context context) {
        listeners = new ArrayList<>();

        GalleryLayoutManager.Builder builder = new GalleryLayoutManager.Builder(context, dpToPx(context, 20));
        builder.setMaxVisibleItemCount(3);
        builder.setAngle(0.0F).setScale(0.75F);
        this.layoutManager = new GalleryLayoutManager(builder);
        this.layoutManager.setInfinite(false);
        this.layoutManager.setSmoothScrollInterpolator(AnimationUtils.loadInterpolator(context, android.R.interpolator.decelerate_cubic));
        this.setLayoutManager(this.layoutManager);
        (new com.taltetia.layoutmanager.CenterSnapHelper()).attachTo(this);
    }


    /**
     * Returns null when the layout manager has no attached view for that position.
     */
    @Nullable
    public ViewHolder getViewHolderAt(int position) {
        View view = layoutManager.findViewByPosition(position);

        return view != null ? getChildViewHolder(view) : null;
    }

    /**
     * Reports the layout manager's centered position rather than any stored selection.
     */
    public int getCurrentItem() {
        return layoutManager.getCenteredPosition();
    }

    /**
     * Listeners accumulate in insertion order and duplicates are not filtered.
     */
    public void addItemSelectedListener(@NonNull HorizontalScrollView.ItemSelectedListener<?> listener) {
        listeners.add(listener);
    }

    public void setScrollingEnabled(boolean scrollingEnabled) {
        layoutManager.setScrollingEnabled(scrollingEnabled);
    }


}
