/*
 * Holds the whole scroll state in one float, mOffset, and rebuilds the children from it each time.
 * onLayoutChildren measures item 0 to learn the item size and spacing, applies a pending
 * scrollToPosition, then calls layoutItems; scrollBy moves mOffset and calls layoutItems again.
 * With mInfinite, indexes past either end wrap round modulo the item count; without it, mOffset is
 * kept between the first and last item. Every item is given item 0's measured size as its slot.
 */
package com.taltetia.layoutmanager;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Lays its items out one page apart along one axis, the current page centred, like a ViewPager: mOffset is how far
 * the items have moved, in pixels of page spacing (item i is centred when mOffset is i * mInterval). Subclasses give
 * the spacing (setInterval) and how an item looks at its distance from the centre (setItemViewProperty).
 * PageSnapHelper reads its fields to settle on whole pages.
 */
public abstract class ViewPagerLayoutManager extends RecyclerView.LayoutManager {

    public interface OnPageChangeListener {
        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    int mOrientation;
    boolean mReverseLayout;
    /**
     * True by default, so indexes wrap and mOffset may grow without bound, negative too, until
     * setInfinite turns it off.
     */
    boolean mInfinite = true;
    boolean mScrollingEnabled = true;
    /** Items laid out on each side of the current one; 0 or less: as many as the space holds. */
    int mMaxVisibleItemCount;
    float mOffset;
    /**
     * Stays 0 until a layout with items has run, and scrollToPosition and currentIndex treat 0 as
     * not measured yet.
     */
    float mInterval;
    int mDecoratedMeasurement;
    int mDecoratedMeasurementInOther;
    Interpolator mSmoothScrollInterpolator;
    OnPageChangeListener mOnPageChangeListener;
    OrientationHelper mOrientationHelper;
    /**
     * Holds a position asked for before the first measurement; the next onLayoutChildren applies
     * it.
     */
    private int mPendingScrollPosition = RecyclerView.NO_POSITION;

    protected ViewPagerLayoutManager(int orientation, boolean reverseLayout) {
        mOrientation = orientation;
        mReverseLayout = reverseLayout;
        setAutoMeasureEnabled(true);
    }

    /** The distance between the centres of two neighbouring items, once an item's size is known. */
    protected abstract float setInterval();

    /** Styles an item that stands targetOffset pixels from the centre. */
    protected abstract void setItemViewProperty(View itemView, float targetOffset);

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public int getOrientation() {
        return mOrientation;
    }

    public boolean getReverseLayout() {
        return mReverseLayout;
    }

    public boolean getInfinite() {
        return mInfinite;
    }

    /** How many pixels of scrolling move the items one pixel. */
    public float getDistanceRatio() {
        return 1f;
    }

    float getMinOffset() {
        return 0;
    }

    float getMaxOffset() {
        // This is the offset that centres the last item: 5 items 300 px apart give 1200.
        return getItemCount() == 0 ? 0 : (getItemCount() - 1) * mInterval;
    }

    /** The index of the item nearest the centre, counted without wrapping. */
    private int currentIndex() {
        // Math.round rounds halves upward, so an offset of 450 with a spacing of 300 gives 2, and
        // -450 gives -1.
        return mInterval == 0 ? 0 : Math.round(mOffset / mInterval);
    }

    public int getCurrentPosition() {
        int count = getItemCount();
        if (count == 0) {
            return 0;
        }
        // The double modulo keeps a negative index in range: index -1 with 5 items gives (-1 + 5)
        // % 5 = 4.
        return ((currentIndex() % count) + count) % count;
    }

    /** The scroll, in pixels, that centres the current item. */
    public int getOffsetToCenter() {
        // With an offset of 280 and a spacing of 300, index 1 is the current item, so 20 px are
        // left to scroll.
        return scrollFor(currentIndex() * mInterval - mOffset);
    }

    private int scrollFor(float offsetChange) {
        // Turns a change of mOffset into scroll pixels; a reversed layout scrolls the other way,
        // so the sign flips.
        return Math.round(offsetChange * getDistanceRatio() * (mReverseLayout ? -1 : 1));
    }

    @Override
    public boolean canScrollHorizontally() {
        return mOrientation == RecyclerView.HORIZONTAL && mScrollingEnabled;
    }

    @Override
    public boolean canScrollVertically() {
        return mOrientation == RecyclerView.VERTICAL && mScrollingEnabled;
    }

    @Override
    public void onAdapterChanged(RecyclerView.Adapter oldAdapter, RecyclerView.Adapter newAdapter) {
        // A new adapter starts again from the first item with no children kept.
        removeAllViews();
        mOffset = 0;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (state.getItemCount() == 0) {
            removeAndRecycleAllViews(recycler);
            mOffset = 0;
            return;
        }
        if (mOrientationHelper == null) {
            mOrientationHelper = OrientationHelper.createOrientationHelper(this, mOrientation);
        }
        // Item 0 is measured to size every slot; layoutItems scraps it again and fetches it by
        // position like the rest.
        detachAndScrapAttachedViews(recycler);
        View first = recycler.getViewForPosition(0);
        addView(first);
        measureChildWithMargins(first, 0, 0);
        mDecoratedMeasurement = mOrientationHelper.getDecoratedMeasurement(first);
        mDecoratedMeasurementInOther = mOrientationHelper.getDecoratedOtherMeasurement(first);
        mInterval = setInterval();
        // The pending position can be turned into an offset only now, once mInterval is known, and
        // is then cleared.
        if (mPendingScrollPosition != RecyclerView.NO_POSITION) {
            mOffset = mPendingScrollPosition * mInterval;
            mPendingScrollPosition = RecyclerView.NO_POSITION;
        }
        if (!mInfinite) {
            mOffset = Math.max(getMinOffset(), Math.min(getMaxOffset(), mOffset));
        }
        layoutItems(recycler);
    }

    private void layoutItems(RecyclerView.Recycler recycler) {
        detachAndScrapAttachedViews(recycler);
        int count = getItemCount();
        int center = currentIndex();
        // This is the number of items on each side of the centre. A limit of 3 gives 1; with no
        // limit, 1080 px of space and a 300 px spacing give ceil(1.8) + 1 = 3.
        int side = mMaxVisibleItemCount > 0 ? mMaxVisibleItemCount / 2
                : (int) Math.ceil(mOrientationHelper.getTotalSpace() / 2f / Math.max(1f, mInterval)) + 1;
        // This is where the centred item starts so that it sits in the middle: 1080 px of space
        // and a 280 px item with no padding give 400.
        int start = (mOrientationHelper.getTotalSpace() - mDecoratedMeasurement) / 2 + mOrientationHelper.getStartPadding();
        int startOther = (mOrientationHelper.getTotalSpaceOther() - mDecoratedMeasurementInOther) / 2
                + (mOrientation == RecyclerView.HORIZONTAL ? getPaddingTop() : getPaddingLeft());
        // With few items in infinite mode, several indexes map to one position; each position gets
        // a single view, at the first index reached counting up from center - side.
        Set<Integer> laid = new HashSet<>();
        for (int i = center - side; i <= center + side; i++) {
            if (!mInfinite && (i < 0 || i >= count)) {
                continue;
            }
            int position = ((i % count) + count) % count;
            if (!laid.add(position)) {
                continue;
            }
            // This is the item's distance from the centre in pixels, negative before it: index 2
            // at an offset of 450 with a spacing of 300 stands 150 px after.
            float targetOffset = (i * mInterval - mOffset) * (mReverseLayout ? -1 : 1);
            View view = recycler.getViewForPosition(position);
            measureChildWithMargins(view, 0, 0);
            addView(view);
            int main = start + Math.round(targetOffset);
            if (mOrientation == RecyclerView.HORIZONTAL) {
                layoutDecoratedWithMargins(view, main, startOther, main + mDecoratedMeasurement,
                        startOther + mDecoratedMeasurementInOther);
            } else {
                layoutDecoratedWithMargins(view, startOther, main, startOther + mDecoratedMeasurementInOther,
                        main + mDecoratedMeasurement);
            }
            setItemViewProperty(view, targetOffset);
        }
        // Views scrapped at the start but not used in this pass are recycled; the list is copied
        // because removing views changes the scrap list.
        List<RecyclerView.ViewHolder> scrap = new ArrayList<>(recycler.getScrapList());
        for (RecyclerView.ViewHolder holder : scrap) {
            removeAndRecycleView(holder.itemView, recycler);
        }
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        return mOrientation == RecyclerView.VERTICAL ? 0 : scrollBy(dx, recycler);
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        return mOrientation == RecyclerView.HORIZONTAL ? 0 : scrollBy(dy, recycler);
    }

    private int scrollBy(int distance, RecyclerView.Recycler recycler) {
        // No children or no helper means no layout has run, so nothing is scrolled.
        if (getChildCount() == 0 || distance == 0 || mOrientationHelper == null) {
            return 0;
        }
        float target = mOffset + distance / getDistanceRatio() * (mReverseLayout ? -1 : 1);
        if (!mInfinite) {
            target = Math.max(getMinOffset(), Math.min(getMaxOffset(), target));
        }
        // The reported distance is what mOffset really moved: at the last item of a finite list
        // (offset 1200) a scroll of 50 gives 0, which tells RecyclerView the edge is reached.
        int done = scrollFor(target - mOffset);
        mOffset = target;
        layoutItems(recycler);
        return done;
    }

    @Override
    public void scrollToPosition(int position) {
        if (position < 0 || position >= getItemCount()) {
            return;
        }
        // Before the first measurement the offset can't be computed, so the position waits for
        // onLayoutChildren.
        if (mInterval == 0) {
            mPendingScrollPosition = position;
            requestLayout();
            return;
        }
        // Moves to the given position within the current round of items: at index 7 of 5 items
        // (position 2), position 4 means index 9. In a finite list the index equals the position.
        mOffset = (currentIndex() + position - getCurrentPosition()) * mInterval;
        requestLayout();
    }

    /** Scrolls to a position; in infinite mode one before 0 or past the end goes on round the circle. */
    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        int count = getItemCount();
        if (count == 0) {
            return;
        }
        float target;
        if (mInfinite) {
            target = (currentIndex() + position - getCurrentPosition()) * mInterval;
        } else {
            target = Math.max(0, Math.min(count - 1, position)) * mInterval;
        }
        // Converted like getOffsetToCenter; RecyclerView then carries out the smooth scroll
        // through scrollHorizontallyBy or scrollVerticallyBy.
        int distance = scrollFor(target - mOffset);
        if (mOrientation == RecyclerView.VERTICAL) {
            recyclerView.smoothScrollBy(0, distance, mSmoothScrollInterpolator);
        } else {
            recyclerView.smoothScrollBy(distance, 0, mSmoothScrollInterpolator);
        }
    }
}
