/*
 * Tab strip for a ViewPager: one TextView per adapter page sits side by side, and a short rounded
 * bar under the tabs follows the pager's scroll. setViewPager must be called once the pager has an
 * adapter. It builds the tabs and installs InternalPageListener, which moves the indicator on each
 * scroll frame, marks the selected tab, and forwards every callback to the listener given to
 * setOnPageChangeListener. The tracked span lives in indicatorLeft and indicatorWidth, in pixels
 * of this view; updateIndicatorOffset writes them and onDraw reads them. Tapping a tab scrolls the
 * pager to that page, so the indicator moves through the same scroll path.
 */
package cn.valnetia.gamemaster.ui.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.viewpager.widget.ViewPager;

import cn.valnetia.gamemaster.R;

import com.brisario.viewcommon.utils.DisplayUtil;

public class PagerTab extends ViewGroup {

    private final InternalPageListener pageListener = new InternalPageListener();
    /**
     * Half of the indicator width attribute, kept in dp and converted to pixels only in onDraw.
     */
    private int indicatorHalfWidth;
    /**
     * Bar thickness, read in dp from attributes and converted to pixels in applyAttributes, so it
     * holds pixels from then on.
     */
    private int indicatorHeight = 2;
    /**
     * Left edge and width, in pixels of this view, of the tab span the indicator is centered on;
     * the drawn bar is narrower and has a fixed width.
     */
    private int indicatorLeft;
    private int indicatorWidth;
    private Paint indicatorPaint;
    private ViewPager viewPager;
    private SelectType selectType;
    private ColorStateList textColor;
    /**
     * Text size in dp, applied with COMPLEX_UNIT_DIP to each text tab.
     */
    private int textSize;
    private int tabCount;
    /**
     * Index of the tab under the indicator, recomputed from indicatorLeft while scrolling and set
     * to the pager's current item after the first layout.
     */
    private int selectedIndex = 0;
    private ViewPager.OnPageChangeListener pageChangeListener;
    /**
     * Ids given, in order, to the first three text tabs; later tabs get no id.
     */
    private final int[] tabIds = new int[]{
            R.id.fragment_game_domestic,
            R.id.fragment_game_oversea,
            R.id.fragment_game_my
    };

    public PagerTab(Context context) {
        this(context, null);
    }

    public PagerTab(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerTab(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PagerTab);
        applyAttributes(context, a);
        a.recycle();
        // A ViewGroup skips onDraw unless told otherwise; the indicator is drawn there.
        setWillNotDraw(false);
    }

    private void addCustomTab(int position, View tabView) {
    }

    /**
     * Clicking the tab routes its own position to onTabClick, and padding is cleared so the tab
     * fills its measured cell. Selection is reset to tab 0 after each insert, so the first tab
     * shows as selected until the pager reports a page.
     */
    private void addTabView(final int position, View tabView) {
        tabView.setFocusable(true);
        tabView.setOnClickListener(v -> PagerTab.this.onTabClick(position, v));
        tabView.setPadding(0, 0, 0, 0);
        addView(tabView, position);
        updateSelectedTab(0);
    }

    private void addTextTab(int position, String title) {
        Context context = getContext();
        TextView textView = new TextView(context);
        if (position < tabIds.length) {
            textView.setId(tabIds[position]);
        }
        textView.setText(title);
        textView.setGravity(Gravity.CENTER);
        textView.setSingleLine();
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
        textView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        textView.setTextColor(textColor);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        // Wrap width lets onMeasure find each tab's natural width first; if the widths all fit,
        // the tabs are then stretched to equal shares.
        textView.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addTabView(position, textView);
    }

    /**
     * Clamps indicatorLeft to the span from the first tab's left edge to the last tab's left edge,
     * taking that end tab's width when clamped. It then sets selectedIndex to the tab just before
     * the first tab whose left edge lies past indicatorLeft. indicatorLeft is never left of the
     * first tab, so the loop cannot break at i = 0. If indicatorLeft reaches the last tab's left
     * edge, no break happens and selectedIndex keeps its value. Needs at least one tab and all tab
     * children present.
     */
    private void updateIndicatorPosition() {
        View leftTabView = getChildAt(0);
        if (indicatorLeft < leftTabView.getLeft()) {
            indicatorLeft = leftTabView.getLeft();
            indicatorWidth = leftTabView.getWidth();
        }
        View rightTabView = getChildAt(tabCount - 1);
        if (indicatorLeft > rightTabView.getLeft()) {
            indicatorLeft = rightTabView.getLeft();
            indicatorWidth = rightTabView.getWidth();
        }
        for (int i = 0; i < tabCount; i++) {
            View tabView = getChildAt(i);
            if (indicatorLeft < tabView.getLeft()) {
                selectedIndex = i - 1;
                break;
            }
        }
    }

    /**
     * Defaults are a blue bar, 16 dp text, 2 dp thickness and 32 dp width, stored as a 16 dp half
     * width. The dimension attributes are read as plain integers in dp.
     */
    private void applyAttributes(Context context, TypedArray a) {
        setTabSelectType(SelectType.INIT_SELECT);
        int indicatorColor = a.getColor(R.styleable.PagerTab_tab_color, Color.BLUE);
        initIndicatorPaint(indicatorColor);
        textColor = a.getColorStateList(R.styleable.PagerTab_tab_text_color);
        textSize = a.getInt(R.styleable.PagerTab_tab_text_size, 16);
        indicatorHeight = a.getInt(R.styleable.PagerTab_tab_indicator_height, 2);
        indicatorHalfWidth = a.getInt(R.styleable.PagerTab_tab_indicator_width, 32) / 2;
        indicatorHeight = DisplayUtil.dpToPx(context, indicatorHeight);
    }

    private void initIndicatorPaint(int color) {
        indicatorPaint = new Paint();
        indicatorPaint.setAntiAlias(true);
        indicatorPaint.setStyle(Paint.Style.FILL);
        indicatorPaint.setColor(color);
    }

    /**
     * CLICK_SELECT is set only when the tap changes page, so tapping the current tab leaves the
     * select type as it was. The smooth scroll that follows moves the indicator through
     * onPageScrolled.
     */
    private void onTabClick(int position, View tabView) {
        if (viewPager.getCurrentItem() != position) {
            setTabSelectType(SelectType.CLICK_SELECT);
        }
        viewPager.setCurrentItem(position, true);
    }

    /**
     * Replaces any page change listener on the pager with the internal one, then makes one tab per
     * adapter page. An adapter that is not a TabViewProvider must return a non-null title for
     * every page, because each title is converted with toString.
     */
    private void populateTabs() {
        viewPager.setOnPageChangeListener(pageListener);
        tabCount = viewPager.getAdapter().getCount();
        for (int i = 0; i < tabCount; i++) {
            if (viewPager.getAdapter() instanceof TabViewProvider) {
                addCustomTab(i, ((TabViewProvider) viewPager.getAdapter()).getTabView(i));
            } else {
                addTextTab(i, viewPager.getAdapter().getPageTitle(i).toString());
            }
        }
        ViewTreeObserver vto = getViewTreeObserver();
        if (null != vto) {
            // This listener runs once. After the first layout pass it removes itself, takes the
            // pager's current item as selectedIndex and reports it to the external listener, so
            // the caller learns the starting page without any scroll.
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    PagerTab.this.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    selectedIndex = viewPager.getCurrentItem();
                    if (pageChangeListener != null) {
                        pageChangeListener.onPageSelected(selectedIndex);
                    }
                }
            });
        }
    }

    /**
     * Only the tab at position ends up selected, and a position outside 0..tabCount-1 clears them
     * all. Null children are skipped, which matters while tabs are still being added.
     */
    private void updateSelectedTab(int position) {
        for (int i = 0; i < tabCount; i++) {
            View tabView = getChildAt(i);
            if (tabView != null) {
                tabView.setSelected(position == i);
            }
        }
    }

    public SelectType getTabSelectType() {
        return selectType;
    }

    /**
     * Moves the indicator for one scroll frame. Its left edge slides across the left tab by
     * positionOffset of that tab's width, and its width blends the two tab widths. Example: tabs
     * 200 px and 100 px wide starting at 0, position 0, offset 0.25: left = 0 + 50 + 0.5 → 50 and
     * width = 150 + 25 + 0.5 → 175. Positions past the last tab are ignored.
     */
    public void updateIndicatorOffset(int position, float positionOffset) {
        if (position >= tabCount) {
            return;
        }
        View leftTab = getChildAt(position);
        indicatorLeft = (int) (leftTab.getLeft() + leftTab.getWidth() * positionOffset + 0.5);
        View rightTab;
        if (positionOffset > 0.0f && position + 1 < tabCount) {
            rightTab = getChildAt(position + 1);
            indicatorWidth = (int) (leftTab.getWidth() * (1 - positionOffset) + rightTab.getWidth() * positionOffset + 0.5);
        } else {
            indicatorWidth = (int) (leftTab.getWidth() + 0.5);
        }
        updateIndicatorPosition();
        // Schedules onDraw on the next animation frame.
        ViewCompat.postInvalidateOnAnimation(this);
    }

    /**
     * The bar is centered under the tracked span rather than spanning it, and its width comes from
     * indicatorHalfWidth. With indicatorLeft 50, indicatorWidth 175 and the default 16 dp half
     * width, the bar runs from 137 − 16 dp to 137 + 16 dp. It sits flush with the bottom edge and
     * has 1 dp corner radius.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int bottom = getHeight();
        Context context = getContext();
        int centerX = indicatorLeft + indicatorWidth / 2;
        int halfWidth = DisplayUtil.dpToPx(context, indicatorHalfWidth);
        int left = centerX - halfWidth;
        int right = centerX + halfWidth;
        int top = bottom - indicatorHeight;
        RectF indicatorRect = new RectF(left, top, right, bottom);
        float conner = DisplayUtil.dpToPxFloat(context, 1.0f);
        canvas.drawRoundRect(indicatorRect, conner, conner, indicatorPaint);
    }

    /**
     * Places visible tabs edge to edge starting at the left padding, each centered vertically in
     * the full height; GONE tabs take no room.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int height = b - t;
        // Children are placed in this view's own coordinates, from its left padding.
        int left = getPaddingLeft();
        for (int i = 0; i < tabCount; i++) {
            View child = getChildAt(i);
            if (child == null || child.getVisibility() == View.GONE) {
                continue;
            }
            int childTop = (int) ((height - child.getMeasuredHeight()) / 2f + 0.5f);
            int childRight = left + child.getMeasuredWidth();
            int childBottom = childTop + child.getMeasuredHeight();
            child.layout(left, childTop, childRight, childBottom);
            left = childRight;
        }
    }

    /**
     * Each visible tab is first measured from its layout params against the size minus padding. If
     * their natural widths add up to no more than the available width, each tab is measured again
     * at an equal share and at its own measured height. For example, 1080 px across 3 visible tabs
     * gives 360 px each. Otherwise the tabs keep their natural widths. The strip always reports
     * the full spec width; its height is the tallest tab plus padding, unless the height spec is
     * EXACTLY.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        width = width - getPaddingLeft() - getPaddingRight();
        height = height - getPaddingTop() - getPaddingBottom();
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        int childMeasuredWidth, childMeasuredHeight, maxChildHeight = 0, childTotalWidth = 0;
        int invisibleTabCount = 0;
        for (int i = 0; i < tabCount; i++) {
            View child = getChildAt(i);
            if (child == null || child.getVisibility() == View.GONE) {
                invisibleTabCount++;
                continue;
            }
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            if (lp == null) {
                lp = new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            }
            int childWidthMeasureSpec, childHeightMeasureSpec;
            switch (lp.width) {
                case LayoutParams.MATCH_PARENT:
                    childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(width,
                            MeasureSpec.EXACTLY);
                    break;
                case LayoutParams.WRAP_CONTENT:
                    childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(width,
                            MeasureSpec.AT_MOST);
                    break;
                default:
                    childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(lp.width,
                            MeasureSpec.EXACTLY);
                    break;
            }
            switch (lp.height) {
                case LayoutParams.MATCH_PARENT:
                    childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(height,
                            MeasureSpec.EXACTLY);
                    break;
                case LayoutParams.WRAP_CONTENT:
                    childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(height,
                            MeasureSpec.AT_MOST);
                    break;
                default:
                    childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(lp.height,
                            MeasureSpec.EXACTLY);
                    break;
            }
            child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
            childMeasuredWidth = child.getMeasuredWidth();
            childMeasuredHeight = child.getMeasuredHeight();
            childTotalWidth += childMeasuredWidth;
            maxChildHeight = Math.max(maxChildHeight, childMeasuredHeight);
        }

        if (childTotalWidth <= width) {
            float newWidth = (width / (tabCount - invisibleTabCount + 0.0f));
            // Rounds the share to the nearest pixel before the int cast.
            newWidth = (float) (newWidth + 0.5);
            for (int i = 0; i < tabCount; i++) {
                View child = getChildAt(i);
                if (child == null || child.getVisibility() == View.GONE) {
                    continue;
                }
                child.measure(MeasureSpec.makeMeasureSpec((int) newWidth,
                        MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(child.getMeasuredHeight(),
                        MeasureSpec.EXACTLY));
            }
        }

        if (heightMode == MeasureSpec.EXACTLY) {
            maxChildHeight = height;
        }
        width += getPaddingLeft() + getPaddingRight();
        maxChildHeight += getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, maxChildHeight);
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    public void setTabSelectType(SelectType selectType) {
        this.selectType = selectType;
    }

    /**
     * Tab count and titles are read from the adapter only here.
     */
    public void setViewPager(ViewPager viewPager) {
        if (viewPager == null || viewPager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager is null or ViewPager does not have adapter instance.");
        }
        this.viewPager = viewPager;
        populateTabs();
    }

    public interface TabViewProvider {
        /**
         * Get the custom tab view at the specified position.
         *
         * @param position position of the tab view.
         * @return Custom view to be used for tab view at the specified position.
         */
        View getTabView(int position);
    }

    /**
     * Updates the indicator or the selected tab first, then forwards each callback unchanged to
     * the external listener if one is set.
     */
    private class InternalPageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            updateIndicatorOffset(position, positionOffset);
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            updateSelectedTab(position);
            if (pageChangeListener != null) {
                pageChangeListener.onPageSelected(position);
            }
        }

    }

    /**
     * CLICK_SELECT is set when a tab tap changes page. Construction sets INIT_SELECT, and
     * afterwards only setTabSelectType can set it again.
     */
    public enum SelectType {
        INIT_SELECT,
        CLICK_SELECT
    }
}
