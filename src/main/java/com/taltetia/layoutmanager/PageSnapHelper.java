/*
 * Makes a RecyclerView whose layout manager is a ViewPagerLayoutManager settle on whole pages.
 * attachToRecyclerView installs this object as the fling listener, adds a scroll listener and
 * snaps once at the start. A fling is turned into a page count with a Scroller and passed to
 * smoothScrollToPosition. A scroll that goes idle is finished by snapToCurrentPage, which scrolls
 * by the layout manager's offset to the centre. Page events go to the layout manager's
 * OnPageChangeListener.
 */
package com.taltetia.layoutmanager;

import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

public class PageSnapHelper extends RecyclerView.OnFlingListener{
    RecyclerView recyclerView;
    Scroller scroller;
    /**
     * True while a snap scroll started here is running. It is cleared by a new drag, by that
     * scroll's own idle event, or when there is no distance left to snap.
     */
    private boolean snapping = false;

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        // Stops an idle event that follows no movement from starting a snap.
        boolean hasScrolled = false;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // The cast relies on the layout manager being the ViewPagerLayoutManager that was
            // checked when attaching.
            final ViewPagerLayoutManager layoutManager = (ViewPagerLayoutManager) recyclerView.getLayoutManager();
            ViewPagerLayoutManager.OnPageChangeListener onPageChangeListener = layoutManager.mOnPageChangeListener;
            if (onPageChangeListener != null) onPageChangeListener.onPageScrollStateChanged(newState);

            if (newState == RecyclerView.SCROLL_STATE_DRAGGING) snapping = false;
            // Tracing a release: idle with hasScrolled and snapping false starts a snap and sets
            // snapping. When the snap scroll ends, idle comes again with hasScrolled true, and
            // because snapping is already true it is just cleared, so no second snap starts.
            if (newState == RecyclerView.SCROLL_STATE_IDLE && hasScrolled) {
                hasScrolled = false;
                if (!snapping) {
                    snapping = true;
                    snapToCurrentPage(layoutManager, onPageChangeListener);
                } else snapping = false;
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (dx != 0 || dy != 0) hasScrolled = true;
        }
    };

    @Override
    public boolean onFling(int velocityX, int velocityY) {
        ViewPagerLayoutManager layoutManager = (ViewPagerLayoutManager) recyclerView.getLayoutManager();
        if (layoutManager == null) {
            return false;
        }
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter == null) {
            return false;
        }
        // A non-infinite layout at either end returns false, which lets the RecyclerView run its
        // default fling.
        if (!layoutManager.getInfinite() && (layoutManager.mOffset == layoutManager.getMinOffset() || layoutManager.mOffset == layoutManager.getMaxOffset())) {
            return false;
        }

        int minFlingVelocity = recyclerView.getMinFlingVelocity();
        // The Scroller is used only to predict how far the fling would travel from 0 with
        // unbounded limits.
        scroller.fling(0, 0, velocityX, velocityY, Integer.MIN_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MAX_VALUE);
        if (layoutManager.mOrientation == RecyclerView.VERTICAL && Math.abs(velocityY) > minFlingVelocity) {
            int position = layoutManager.getCurrentPosition();
            // Distance divided by the page interval and the distance ratio gives the number of
            // pages to move; for example, finalY 1500 with interval 500 and ratio 1 moves 3 pages,
            // from position 4 to 7, or to 1 when reversed.
            int adjustPosition = (int) (scroller.getFinalY() / layoutManager.mInterval / layoutManager.getDistanceRatio());
            recyclerView.smoothScrollToPosition(layoutManager.getReverseLayout() ? position - adjustPosition : position + adjustPosition);
            return true;
        }
        if (layoutManager.mOrientation == RecyclerView.HORIZONTAL && Math.abs(velocityX) > minFlingVelocity) {
            int position = layoutManager.getCurrentPosition();
            int adjustPosition = (int) (scroller.getFinalX() / layoutManager.mInterval / layoutManager.getDistanceRatio());
            recyclerView.smoothScrollToPosition(layoutManager.getReverseLayout() ? position - adjustPosition : position + adjustPosition);
            return true;
        }
        // A slow fling is still consumed, so the default fling does not run; the idle snap in the
        // scroll listener settles the page.
        return true;
    }


    /**
     * Re-attaching the same view does nothing, and the previous view is detached first. Listeners
     * are installed only if the layout manager is already a ViewPagerLayoutManager, so set it
     * before attaching.
     */
    public void attachToRecyclerView(@Nullable RecyclerView recyclerView) throws IllegalStateException {
        if (this.recyclerView == recyclerView) return;
        if (this.recyclerView != null) detachListeners();
        this.recyclerView = recyclerView;
        if (this.recyclerView != null) {
            RecyclerView.LayoutManager layoutManager = this.recyclerView.getLayoutManager();
            if (!(layoutManager instanceof ViewPagerLayoutManager)) return;
            attachListeners();
            scroller = new Scroller(this.recyclerView.getContext(), new DecelerateInterpolator());
            ViewPagerLayoutManager viewPagerLayoutManager = (ViewPagerLayoutManager) layoutManager;
            ViewPagerLayoutManager.OnPageChangeListener onPageChangeListener = viewPagerLayoutManager.mOnPageChangeListener;
            // Snaps right away so the current page is aligned and reported as soon as the helper
            // is attached.
            snapToCurrentPage(viewPagerLayoutManager, onPageChangeListener);
        }
    }

    void snapToCurrentPage(ViewPagerLayoutManager layoutManager, ViewPagerLayoutManager.OnPageChangeListener onPageChangeListener) {
        // A distance of zero means the page is already centred, so no scroll starts and snapping
        // is cleared; onPageSelected is reported in both cases.
        int distance = layoutManager.getOffsetToCenter();
        if (distance != 0) {
            if (layoutManager.getOrientation() == RecyclerView.VERTICAL)
                recyclerView.smoothScrollBy(0, distance);
            else
                recyclerView.smoothScrollBy(distance, 0);
        } else snapping = false;
        if (onPageChangeListener != null) onPageChangeListener.onPageSelected(layoutManager.getCurrentPosition());
    }

    void attachListeners() throws IllegalStateException {
        // A RecyclerView holds one OnFlingListener, so attaching fails if another one is already
        // set.
        if (this.recyclerView.getOnFlingListener() != null)
            throw new IllegalStateException("An instance of OnFlingListener already set.");
        recyclerView.addOnScrollListener(scrollListener);
        recyclerView.setOnFlingListener(this);
    }

    void detachListeners() {
        recyclerView.removeOnScrollListener(scrollListener);
        recyclerView.setOnFlingListener(null);
    }
}
