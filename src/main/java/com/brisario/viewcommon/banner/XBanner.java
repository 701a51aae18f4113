/*
 * The banner owns the item list in models. Its PageAdapter reads that list on every call, and the
 * autoPlay runnable, posted on the view, turns the pager one page and reposts itself.
 * setBannerData replaces the list and restarts the timer, attaching restarts it and detaching
 * stops it, and each change of data rebuilds every page.
 */
package com.brisario.viewcommon.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * A picture carousel: one page per item given to setBannerData, each page an ImageView the image
 * loader fills. With more than one item it turns to the next page every few seconds, after the
 * last back to the first. A tap on a page goes to the item click listener.
 */
public class XBanner extends FrameLayout {

    /** Fills a page's view for its item. */
    public interface XBannerAdapter {
        /**
         * Called each time a page is built, with that page's ImageView.
         */
        void loadBanner(XBanner banner, Object model, View view, int position);
    }

    public interface OnItemClickListener {
        void onItemClick(XBanner banner, Object model, View view, int position);
    }

    /**
     * Milliseconds between automatic page turns.
     */
    private static final long AUTO_PLAY_INTERVAL = 5000;

    private final ViewPager pager;
    private final List<Object> models = new ArrayList<>();
    private XBannerAdapter imageLoader;
    private OnItemClickListener itemClickListener;

    private final Runnable autoPlay = new Runnable() {
        @Override
        public void run() {
            // With one item or none the chain ends here, until new data or an attach posts it
            // again.
            if (models.size() > 1) {
                // With 3 items, page 2 goes to (2 + 1) % 3 = 0 and scrolls back to the first page.
                pager.setCurrentItem((pager.getCurrentItem() + 1) % models.size());
                postDelayed(this, AUTO_PLAY_INTERVAL);
            }
        }
    };

    public XBanner(Context context) {
        this(context, null);
    }

    public XBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        addView(pager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The adapter is set once and reads models live, so later changes need only
        // notifyDataSetChanged.
        pager.setAdapter(new PageAdapter());
    }

    /**
     * Pages built before a loader is set stay empty.
     */
    public void setImageLoader(XBannerAdapter imageLoader) {
        this.imageLoader = imageLoader;
    }

    public void loadImage(XBannerAdapter imageLoader) {
        setImageLoader(imageLoader);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /** Shows these items from the first one on. */
    public void setBannerData(List<?> data) {
        // Removing first keeps a single repost chain; without it each call would add another.
        removeCallbacks(autoPlay);
        models.clear();
        // Items are copied, so later changes to the caller's list do not show.
        models.addAll(data);
        pager.getAdapter().notifyDataSetChanged();
        // The jump back is not animated.
        pager.setCurrentItem(0, false);
        if (models.size() > 1) {
            postDelayed(autoPlay, AUTO_PLAY_INTERVAL);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Clears any tick still pending, so re-attaching starts one chain, not two.
        removeCallbacks(autoPlay);
        if (models.size() > 1) {
            postDelayed(autoPlay, AUTO_PLAY_INTERVAL);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the ticks while the banner is off screen.
        removeCallbacks(autoPlay);
        super.onDetachedFromWindow();
    }

    private final class PageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return models.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // Each page view is also its own key object.
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, final int position) {
            final ImageView page = new ImageView(container.getContext());
            page.setScaleType(ImageView.ScaleType.CENTER_CROP);
            container.addView(page, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            // The item and position are captured now, so a click reports the item the page was
            // built for.
            final Object model = models.get(position);
            if (imageLoader != null) {
                imageLoader.loadBanner(XBanner.this, model, page, position);
            }
            page.setOnClickListener(v -> {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(XBanner.this, model, v, position);
                }
            });
            return page;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // Every page counts as changed, so notifyDataSetChanged drops and rebuilds all pages
            // and replaced data never shows old pictures.
            return POSITION_NONE;
        }
    }
}
