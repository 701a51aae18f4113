/*
 * An EditText that paints a fixed label right after its left compound drawable and makes room for
 * it by widening the compound drawable padding, so typed text starts after the label.
 * setDrawableText sets the label, the spacing and the icon resource whose bitmap width places the
 * label in onDraw. A press on the right compound drawable goes to a separate click listener
 * instead of normal touch handling.
 */
package cn.valnetia.gamemaster.ui.view;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * 在左侧图标后绘制固定文本的edittext
 */
public class FixedEditText extends AppCompatEditText {

    /**
     * 默认的padding
     */
    private final int basePadding;
    /**
     * 绘制的文本内容
     */
    private String drawableText;
    /**
     * 绘制文本前面的图标
     */
    private int drawableResId;
    private View.OnClickListener clickListener;

    public FixedEditText(Context context) {
        super(context);
        // Padding captured at construction; setDrawableText adds to this base and not to the
        // current padding, so repeated calls do not pile up.
        basePadding = getCompoundDrawablePadding();
    }

    public FixedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        basePadding = getCompoundDrawablePadding();
    }

    private int getDrawableWidth() {
        // Decodes the whole bitmap on each call and returns its pixel width; it depends on
        // drawableResId having been set through setDrawableText.
        return BitmapFactory.decodeResource(getResources(), drawableResId).getWidth();
    }

    public void setDrawableText(String s, int spacingPadding, int id) {
        drawableResId = id;
        drawableText = s;
        //计算原本的padding加上文本的padding和文本的宽度
        setCompoundDrawablePadding(basePadding
                + (int) (getPaint().measureText(s))
                + spacingPadding);
        // Repaints so that onDraw paints the new label.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!TextUtils.isEmpty(drawableText)) {
            // x falls after the base padding and the icon. The baseline sits 7/8 of the text size
            // below the top of a vertically centred text box. Example: height 100 and size 40 give
            // 30 + 35 = 65.
            canvas.drawText(drawableText, basePadding + getDrawableWidth() + getPaddingLeft(),
                    ((getMeasuredHeight() - getTextSize()) / 2F + getTextSize() * 7 / 8), getPaint());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Index 2 of getCompoundDrawables is the right drawable, and only ACTION_DOWN is tested.
        if (clickListener != null
                && getCompoundDrawables()[2] != null
                && event.getAction() == MotionEvent.ACTION_DOWN) {
            int drawableWidth = getCompoundDrawables()[2].getIntrinsicWidth();
            //右侧图标左边的位置，判断点击在右边图标时执行点击事件
            int left = getMeasuredWidth() - drawableWidth;
            // Example: a width of 600 with a 48-pixel icon fires for x above 552; the press
            // returns true, so super.onTouchEvent is skipped for it.
            if (event.getX() > left) {
                clickListener.onClick(this);
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    public void setClickListener(OnClickListener listener) {
        this.clickListener = listener;
    }
}
