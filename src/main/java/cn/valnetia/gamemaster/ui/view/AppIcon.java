/*
 * Paints up to two bitmaps taken from layout attributes. overlayBitmap (icon_image) is stretched
 * into a fixed minWidth by minHeight box. bitmap (mark_image) is drawn on top of it at natural
 * size, centred horizontally at the top padding, and only while showIcon is set. The setters and
 * onSizeChanged only clear layoutValid; onDraw rebuilds the source and destination rects through
 * layoutBitmaps when that flag is false, so placement follows the latest bitmaps and size.
 */
package cn.valnetia.gamemaster.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import cn.valnetia.gamemaster.R;

/** 用户应用的图标控件。
 * <p>
 * 自绘一个角标图标，并可选地绘制应用图标
 * </p>
 */
public class AppIcon extends View {

    private Bitmap bitmap;
    private boolean showIcon;

    private final Paint paint;
    private final int minWidth;
    private final int minHeight;
    private final int extraWidth;
    private Bitmap overlayBitmap;

    private boolean layoutValid;

    private Rect bitmapRect;
    private Rect bitmapDest;

    private Rect overlayRect;
    private Rect overlayDest;

    public AppIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.AppIcon);
        // The 96 defaults are pixel sizes used when the attributes are absent, and they also size
        // the box the overlay bitmap is stretched into.
        minWidth = ta.getDimensionPixelSize(R.styleable.AppIcon_icon_width, 96);
        minHeight = ta.getDimensionPixelSize(R.styleable.AppIcon_icon_height, 96);
        extraWidth = ta.getDimensionPixelSize(R.styleable.AppIcon_icon_marginRight, 0);
        setOverlayBitmap(ta.getDrawable(R.styleable.AppIcon_icon_image), false);
        setBitmap(ta.getDrawable(R.styleable.AppIcon_mark_image), false);
        // needRedraw is false throughout the constructor because nothing has been drawn yet.
        setShowIcon(ta.getBoolean(R.styleable.AppIcon_mark_visible, false), false);
        ta.recycle();
        paint = new Paint();
    }

    public void setShowIcon(boolean showIcon, boolean needRedraw) {
        // Only a real change redraws; the flag decides whether the mark is drawn, and the bitmap
        // is kept either way.
        if (this.showIcon != showIcon) {
            this.showIcon = showIcon;
            if (needRedraw) invalidate();
        }
    }

    public void setBitmap(Drawable icon, boolean needRedraw) {
        // Only BitmapDrawable sources are kept; any other drawable type clears the field the same
        // way null does, so nothing is drawn for it.
        if (icon != null && icon instanceof BitmapDrawable) {
            this.bitmap = ((BitmapDrawable) icon).getBitmap();
        } else {
            this.bitmap = null;
        }
        // Clearing the flag makes the next onDraw recompute the rects for the new bitmap's size.
        this.layoutValid = false;
        if (needRedraw) invalidate();
    }

    public void setOverlayBitmap(Drawable icon, boolean needRedraw) {
        if (icon != null && icon instanceof BitmapDrawable) {
            this.overlayBitmap = ((BitmapDrawable)icon).getBitmap();
        } else {
            this.overlayBitmap = null;
        }
        this.layoutValid = false;
        if (needRedraw) invalidate();
    }

    private int measureDimension(int measureSpec, int suggestedSize) {
        int result;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        switch (specMode) {
        // AT_MOST caps the wish at the parent's limit: a suggested 96 against AT_MOST 80 gives 80,
        // and against 120 gives 96.
        case MeasureSpec.AT_MOST:
            result = Math.min(specSize, suggestedSize);
            break;
        case MeasureSpec.EXACTLY:
            result = specSize;
            break;
        default: // MeasureSpec.UNSPECIFIED
            result = suggestedSize;
        }
        return result;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = measureDimension(widthMeasureSpec, getSuggestedMinimumWidth());
        int height = measureDimension(heightMeasureSpec, getSuggestedMinimumHeight());
        setMeasuredDimension(width, height);
    }

    @Override
    protected int getSuggestedMinimumWidth() {
        // The mark bitmap can widen the view past minWidth; overlayBitmap and extraWidth are not
        // counted here.
        int w = Math.max(minWidth, bitmap == null ? 0 : bitmap.getWidth());
        return w + getPaddingLeft() + getPaddingRight();
    }

    @Override
    protected int getSuggestedMinimumHeight() {
        int h = Math.max(minHeight, bitmap == null ? 0 : bitmap.getHeight());
        return h + getPaddingTop() + getPaddingBottom();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Both sets of rects depend on getWidth and getHeight, so a size change must force a
        // relayout.
        layoutValid = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The rects are rebuilt after a bitmap setter runs or the view size changes.
        if (!layoutValid) layoutBitmaps();
        // The overlay is drawn first so the mark, drawn second, sits on top of it.
        if (overlayBitmap != null) {
            canvas.drawBitmap(overlayBitmap, overlayRect, overlayDest, paint);
        }
        if (showIcon && bitmap != null) {
            canvas.drawBitmap(bitmap, bitmapRect, bitmapDest, paint);
        }
    }

    private void layoutBitmaps() {
        final int viewWidth = getWidth();
        final int viewHeight = getHeight();
        if (bitmap != null) {
            bitmapRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            // Centres in the full view width, ignoring left and right padding: width 120 and a 40
            // wide mark give left 40.
            int left = (viewWidth - bitmap.getWidth()) / 2;
            bitmapDest = new Rect(left, getPaddingTop(),
                    left + bitmap.getWidth(), getPaddingTop() + bitmap.getHeight());
        }
        if (overlayBitmap != null) {
            overlayRect = new Rect(0, 0, overlayBitmap.getWidth(), overlayBitmap.getHeight());
            // Shifts the box left to leave room for paddingRight and extraWidth: width 120,
            // minWidth 96, paddingRight 0 and extraWidth 8 give left (120 - 96 - 0 - 8) / 2 = 8,
            // and height 96 gives top 0.
            int left = (viewWidth - minWidth - getPaddingRight() - extraWidth) / 2;
            int top = (viewHeight - minHeight) / 2;
            // The destination is always minWidth by minHeight, so the overlay bitmap is scaled to
            // that box whatever its own size.
            overlayDest = new Rect(left, top, left + minWidth, top + minHeight);
        }
        layoutValid = true;
    }

}
