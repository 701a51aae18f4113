package com.taltetia.layoutmanager;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Interpolator;

/**
 * A horizontal gallery: the centred item at full size, its neighbours scaled down and turned by an angle in
 * proportion to their distance from the centre (a whole page away: the builder's scale and angle).
 */
public class GalleryLayoutManager extends ViewPagerLayoutManager {

    /** The builder HorizontalScrollView sets the gallery up with. */
    public static class Builder {
        final int itemSpace;
        int maxVisibleItemCount;
        float angle;
        float scale = 1f;

        public Builder(Context context, int itemSpace) {
            this.itemSpace = itemSpace;
        }

        /** How many items show at once. */
        public Builder setMaxVisibleItemCount(int maxVisibleItemCount) {
            this.maxVisibleItemCount = maxVisibleItemCount;
            return this;
        }

        /** The angle (degrees) an item one page from the centre is turned by. */
        public Builder setAngle(float angle) {
            this.angle = angle;
            return this;
        }

        /** The size of an item one page from the centre, against the centred one's. */
        public Builder setScale(float scale) {
            this.scale = scale;
            return this;
        }
    }

    private final int itemSpace;
    private final float angle;
    private final float scale;

    public GalleryLayoutManager(Builder builder) {
        super(RecyclerView.HORIZONTAL, false);
        itemSpace = builder.itemSpace;
        angle = builder.angle;
        scale = builder.scale;
        mMaxVisibleItemCount = builder.maxVisibleItemCount;
    }

    /** Scrolling by touch on or off. */
    public void setScrollingEnabled(boolean scrollingEnabled) {
        mScrollingEnabled = scrollingEnabled;
    }

    /** Whether the items go on round in a circle. */
    public void setInfinite(boolean infinite) {
        if (mInfinite != infinite) {
            mInfinite = infinite;
            requestLayout();
        }
    }

    public void setSmoothScrollInterpolator(Interpolator smoothScrollInterpolator) {
        mSmoothScrollInterpolator = smoothScrollInterpolator;
    }

    /** The position of the centred item. */
    public int getCenteredPosition() {
        return getCurrentPosition();
    }

    @Override
    protected float setInterval() {
        return mDecoratedMeasurement + itemSpace;
    }

    @Override
    protected void setItemViewProperty(View itemView, float targetOffset) {
        float pages = mInterval == 0 ? 0 : Math.min(1f, Math.abs(targetOffset) / mInterval);
        float itemScale = 1f - (1f - scale) * pages;
        itemView.setScaleX(itemScale);
        itemView.setScaleY(itemScale);
        itemView.setRotationY(Math.signum(targetOffset) * -angle * pages);
    }
}
