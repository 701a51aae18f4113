/*
 * Arranges visible children left to right in rows, starting a new row when the next child plus its
 * horizontal margins would not fit inside the padding. onMeasure measures each child and adds up
 * row heights while keeping the widest row, so it can size itself when it is not given an exact
 * size. onLayout repeats the same wrapping over the measured sizes, stores each row with its
 * height and width in the shared lists, then places every row according to the gravity. Layout
 * relies on onMeasure having run first so that measured sizes are current.
 */
package cn.valnetia.gamemaster.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.text.TextUtilsCompat;

import cn.valnetia.gamemaster.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class FlowLayout extends ViewGroup {

    /**
     * Values of the tag_gravity attribute; start is used when the attribute is absent.
     */
    private static final int GRAVITY_START = -1;
    private static final int GRAVITY_CENTER = 0;
    private static final int GRAVITY_END = 1;

    /**
     * 存储所有的View 按行记录
     */
    protected List<List<View>> lines = new ArrayList<>();

    /**
     * 记录每一行的高度
     */
    protected List<Integer> lineHeights = new ArrayList<>();

    /**
     * 记录每一行的宽度
     */
    protected List<Integer> lineWidths = new ArrayList<>();

    /**
     * 当前行的View
     */
    private List<View> currentLine = new ArrayList<>();


    /**
     * Final alignment after the right-to-left swap done in the constructor; onLayout switches on
     * it for every row.
     */
    private int gravity;

    public FlowLayout(Context context) {
        this(context, null);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FlowLayout);
        gravity = typedArray.getInt(R.styleable.FlowLayout_tag_gravity, GRAVITY_START);
        //从右到左的语言环境下，需要反转方向
        if (TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) == android.util.LayoutDirection.RTL) {
            // In a right-to-left locale, start and end trade places so alignment follows reading
            // direction; center stays as it is.
            if (gravity == GRAVITY_START) {
                gravity = GRAVITY_END;
            } else if (gravity == GRAVITY_END) {
                gravity = GRAVITY_START;
            }
        }
        // The TypedArray must be recycled once the attribute has been read.
        typedArray.recycle();
    }


    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        // MarginLayoutParams is used so that the casts in onMeasure and onLayout hold for children
        // added without explicit params.
        return new ViewGroup.MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Reads the margin attributes from XML so child margins take part in wrapping and
        // placement.
        return new ViewGroup.MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new ViewGroup.MarginLayoutParams(p);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // All four collections are rebuilt on every pass, so rows from an earlier layout never
        // build up.
        lines.clear();
        lineHeights.clear();
        lineWidths.clear();
        currentLine.clear();

        // This is the full width, padding included; padding is subtracted in the wrap test and the
        // gravity math.
        int usableWidth = getWidth();
        final int childCount = getChildCount();
        int currentLineHeight = 0;
        int currentLineWidth = 0;
        //第一步 以流的方式将所有View填充进去
        for (int i = 0; i < childCount; i++) {
            final View child = getChildAt(i);
            //按行存放view
            if (child.getVisibility() != GONE) {
                final MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
                final int childW = child.getMeasuredWidth();
                final int childH = child.getMeasuredHeight();
                // Example: an inner width of 280 and a row already 200 wide, with a 70 wide child
                // and margins of 5 on each side, gives 280, which is not over 280, so the child
                // stays; one more pixel starts a new row.
                if (childW + currentLineWidth + lp.leftMargin + lp.rightMargin > usableWidth - getPaddingLeft() - getPaddingRight()) {
                    //换行
                    lineHeights.add(currentLineHeight);
                    lines.add(currentLine);
                    lineWidths.add(currentLineWidth);
                    // The new row's height starts from the child that caused the wrap.
                    currentLineHeight = childH + lp.topMargin + lp.bottomMargin;
                    // A fresh list is needed because the old one is now stored in lines and must
                    // not be changed.
                    currentLine = new ArrayList<>();
                    currentLineWidth = 0;
                }
                currentLineWidth += childW + lp.leftMargin + lp.rightMargin;
                currentLineHeight = Math.max(currentLineHeight, childH + lp.topMargin + lp.bottomMargin);
                currentLine.add(child);
            }
        }
        // Closes the last row. With no visible children this still records one empty row with zero
        // width and height.
        lineHeights.add(currentLineHeight);
        lineWidths.add(currentLineWidth);
        lines.add(currentLine);

        //第二步 根据对齐方式将child放到合适的位置
        int left = getPaddingLeft();
        int top = getPaddingTop();
        final int lineNum = lines.size();
        for (int i = 0; i < lineNum; i++) {
            currentLine = lines.get(i);
            currentLineHeight = lineHeights.get(i);
            int currentLineW = lineWidths.get(i);
            switch (gravity) {
                case GRAVITY_START:
                    //从左侧开始
                    left = getPaddingLeft();
                    break;
                case GRAVITY_CENTER:
                    // Example: width 300, row 200 and padding 10 on each side give left = 40 + 10 = 50.
                    left = ((usableWidth - getPaddingLeft() - getPaddingRight() - currentLineW) / 2) + getPaddingLeft();
                    break;
                case GRAVITY_END:
                    left = usableWidth - currentLineW - getPaddingRight();
                    //让子View从最后一个开始布局
                    Collections.reverse(currentLine);
                    break;
            }

            for (int j = 0; j < currentLine.size(); j++) {
                final View child = currentLine.get(j);
                if (child.getVisibility() != GONE) {
                    final MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
                    // The child's box begins after its left margin, and the cursor then moves past
                    // the whole width including both margins.
                    final int childLeft = left + lp.leftMargin;
                    final int childTop = top + lp.topMargin;
                    child.layout(childLeft, childTop, childLeft + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
                    left += child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
                }
            }
            // Rows stack directly; each row is as tall as its tallest child, margins included.
            top += currentLineHeight;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);
        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);

        // 如果是warp_content情况下，记录宽和高
        int width = 0;
        int height = 0;
        /**
         * 记录每一行的宽度，width不断取最大宽度
         */
        int lineWidth = 0;
        /**
         * 记录每一行的高度，height累加
         */
        int lineHeight = 0;

        int cCount = getChildCount();

        for (int i = 0; i < cCount; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == View.GONE) {
                // A GONE last child still has to close the final row, because the closing step at
                // the end of the loop is skipped for it.
                if (i == cCount - 1) { //最后一个子控件
                    width = Math.max(lineWidth, width);//最后一行的宽度
                    height += lineHeight;
                }
                continue;
            }
            // 测量view child的宽和高 考虑 margin
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // Uses the same wrap test as onLayout, so measuring and layout produce the same rows.
            if (lineWidth + childWidth > sizeWidth - getPaddingLeft() - getPaddingRight()) {//需要换行了
                width = Math.max(width, lineWidth);
                lineWidth = childWidth;//新行的宽
                // The finished row's height is added and the wrapping child seeds the new row.
                height += lineHeight;
                lineHeight = childHeight;//新行的高
            } else {//不换行
                lineWidth += childWidth;
                lineHeight = Math.max(lineHeight, childHeight);
            }
            // Example: two children 100 and 150 wide, 40 and 60 tall, on one row give width 250
            // and height 60.
            if (i == cCount - 1) { //最后一个子控件
                width = Math.max(lineWidth, width);
                height += lineHeight;
            }
        }
        // Unless the size is EXACTLY, the width becomes the widest row plus horizontal padding; an
        // exact size is kept as given.
        if (modeWidth != MeasureSpec.EXACTLY) {
            width += getPaddingLeft() + getPaddingRight();
            sizeWidth = width;
        }
        if (modeHeight != MeasureSpec.EXACTLY) {
            sizeHeight = height + getPaddingTop() + getPaddingBottom();
        }
        setMeasuredDimension(sizeWidth, sizeHeight);
    }
}
