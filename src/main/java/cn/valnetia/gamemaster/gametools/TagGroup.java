/*
 * A ViewGroup that lays out game tags in one row and drops any tag that does not fit the width.
 * Tags come from either AccelGameTag names or plain strings; each setter clears the old tags
 * first. viewType picks the tag view class when each tag is added, so setTagViewType must be
 * called before setTags or setStringTags. Under the tags it draws a rounded rectangle over the
 * whole view with a color from resources.
 */
package cn.valnetia.gamemaster.gametools;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.gametools.data.AccelGameTag;
import cn.valnetia.gamemaster.ui.view.AbstractGameTagView;
import cn.valnetia.gamemaster.ui.view.DetailsGameTagView;

import com.brisario.viewcommon.utils.DisplayUtil;

import java.util.List;

/**
 * 标签组布局
 * 包含:
 * 1、通过拼接string类标签
 * 2、通过接口返回{@link AccelGameTag}类标签
 */
public class TagGroup extends ViewGroup {

    /**
     * 2dp, used as the top and right padding only; left and bottom stay 0.
     */
    private int paddingPx;                  // 上、右内边距
    /**
     * Horizontal gap added after each tag that is placed.
     */
    private int tagSpacing;                 // 标签间间距
    private float cornerRadius;             // 背景圆角
    private int backgroundColor;            // 背景色
    private Paint fillPaint;                // 画笔
    /**
     * Follows the view size through onSizeChanged and is the area filled in onDraw.
     */
    private RectF contentBounds;            // 内容

    /**
     * Null until setTagViewType is called; null and unknown values both give list-style tags.
     */
    @AbstractGameTagView.TagType
    private String viewType;                // 标签控件类型

    public TagGroup(Context context) {
        this(context, null);
    }

    public TagGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Both constructors end here, so paint and sizes are ready before any layout.
        initGroup(context);
    }

    /**
     * 初始化Group
     * @param context 上下文
     */
    private void initGroup(Context context) {
        // Starts empty; onSizeChanged gives it the view's size.
        this.contentBounds = new RectF();
        this.fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // dpToPx converts using the device density. Example: at density 2, 2dp is 4px and 4dp is
        // 8px.
        this.cornerRadius = DisplayUtil.dpToPx(context, 2);              // 背景圆角
        this.paddingPx = DisplayUtil.dpToPx(context, 2);                // 上、右内边距
        this.tagSpacing = DisplayUtil.dpToPx(context, 4);               // 标签间的间距
        // A null theme means the color comes straight from resources without theme attributes.
        this.backgroundColor = ResourcesCompat.getColor(getResources(), R.color.transparent, null);

        // A fill style, so the rounded rectangle is filled, not outlined.
        this.fillPaint.setStyle(Paint.Style.FILL);
        this.fillPaint.setColor(this.backgroundColor);
        // 要在绘制时回调onDraw()，则需要
        setWillNotDraw(false);

        // Padding is set after paddingPx is computed; onLayout reads it through getPaddingTop and
        // getPaddingRight.
        setPadding(0, this.paddingPx, this.paddingPx, 0);
    }

    /**
     * 通过AccelGameTag拼接的标签
     * @param gameTags 游戏标签
     */
    public void setTags(List<AccelGameTag> gameTags) {
        // The old tags are removed even when the new list is null or empty, which leaves the group
        // with no tags.
        clearTags();
        addTags(gameTags);
    }

    /**
     * 增加不同类型的标签
     * @param gameTags 游戏标签
     */
    private void addTags(List<AccelGameTag> gameTags) {
        // A null or empty list adds nothing; duplicate names each get their own view.
        if (gameTags != null && !gameTags.isEmpty()) {
            for (AccelGameTag accelGameTag : gameTags) {
                addTagView(accelGameTag.getName());
            }
        }
    }

    /**
     * 通过字符串列表拼接标签
     * @param tagList 标签字符列表
     */
    public void setStringTags(List<String> tagList) {
        // Same clear-then-add order as setTags, for plain strings.
        clearTags();
        addStringTags(tagList);
    }

    /**
     * 增加字符串拼接的标签
     * @param stringTags 标签字符列表
     */
    private void addStringTags(List<String> stringTags) {
        // Same null and empty handling as addTags.
        if (stringTags != null && !stringTags.isEmpty()) {
            for (String tagName : stringTags) {
                addTagView(tagName);
            }
        }
    }

    /**
     * 清空标签
     */
    private void clearTags() {
        // Any tags dropped in earlier layouts are gone already; this removes the rest.
        removeAllViews();
        // postInvalidate asks for a redraw without requiring the UI thread.
        postInvalidate();
    }

    /**
     * 加入标签控件
     * @param tagName 标签名
     */
    private void addTagView(String tagName) {
        // The class is chosen per tag, so changing viewType later does not change tags already
        // added.
        AbstractGameTagView tagView;
        // Only "game_details_tag" picks the details style; anything else, null included, picks the
        // list style.
        if ("game_details_tag".equals(viewType)) {
            tagView = new DetailsGameTagView(getContext(), tagName);
        } else {
            tagView = new ListGameTagView(getContext(), tagName);
        }
        addView(tagView);
    }

    /**
     * 标签内容
     * @param tagViewType 标签类型 {@link AbstractGameTagView.TagType}
     */
    public void setTagViewType(@AbstractGameTagView.TagType String tagViewType) {
        // Has no effect on existing tags until the next setTags or setStringTags.
        viewType = tagViewType;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The bounds cover the full view, padding included, so the background sits behind the
        // padding as well.
        contentBounds.set(0, 0, w, h);
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);
        // Drawn before the children, which ViewGroup draws after onDraw, so tags sit on top.
        canvas.drawRoundRect(contentBounds, cornerRadius, cornerRadius, fillPaint);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childCount = getChildCount();
        // With no children nothing is placed; onMeasure has already given the group a 0x0 size.
        if (childCount <= 0) {
            return;
        }

        // Width available after left and right padding; with left padding 0 it is the measured
        // width minus 2dp.
        int availableWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        // Every tag shares this top, so there is one row and no wrapping.
        int childTop = getPaddingTop();
        int childLeft = getPaddingLeft();

        // The loop changes i and childCount when it removes a view, so the count is kept in a
        // local.
        for (int i = 0; i < childCount; i++) {
            View childView = getChildAt(i);
            int childWidth = childView.getMeasuredWidth();
            int childHeight = childView.getMeasuredHeight();

            // Example: width 200px, right padding 4px, so 196px are available; 80px tags with 8px
            // spacing place at 0 and 88, then 176 + 80 = 256 is over 196 and that tag is dropped.
            int expectedRight = childLeft + childWidth;
            // childLeft is not moved past a dropped tag, so a narrower tag after it can still fit.
            if (expectedRight > availableWidth) {
                // 放不下的标签直接移除
                removeView(childView);
                // removeView moves the later children down one index, so i is stepped back to
                // visit the next one, and the count shrinks to match.
                i--;
                childCount--;
            } else {
                // Each child is placed at its measured size; no child is stretched or shrunk.
                childView.layout(childLeft, childTop, childLeft + childWidth, childTop + childHeight);
                // Spacing is added only after tags that were placed.
                childLeft += childWidth + tagSpacing;
            }
        }


    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // Children are measured against the group's own specs, so a tag can be as wide as the
        // whole group before onLayout drops it.
        measureChildren(widthMeasureSpec, heightMeasureSpec);

        // An empty group collapses to 0x0 and takes no space.
        if (getChildCount() == 0) {
            setMeasuredDimension(0, 0);
        } else {
            // The size of each spec is used whatever its mode, so under wrap_content the group
            // takes the full size it is offered.
            setMeasuredDimension(widthSize, heightSize);
        }

    }
}
