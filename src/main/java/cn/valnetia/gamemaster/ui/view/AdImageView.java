/*
 * Shows one drawable inside a view, scaled and aligned by XML attributes read once in the
 * constructor. The constructor fills the picture, scale mode and both alignments, and unknown
 * values fall back to CLIP and CENTER. Measurement goes through BaseView, which asks this class
 * for the picture's intrinsic size when the size is not exact. onDraw paints the background, sets
 * the picture bounds from the scale mode, then shifts the canvas by the alignment offsets before
 * drawing the picture.
 */
package cn.valnetia.gamemaster.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import cn.valnetia.gamemaster.R;

/**
 * 图片显示控件。
 */
public class AdImageView extends BaseView {

    /**
     * Each nativeInt is compared with the integer read from the pictureScale attribute, so these
     * numbers must match the values declared for that attribute.
     */
    public enum PictureScale {
        RAW(0),
        FILL(1),       // 尺寸拉伸至填充满 View
        FILL_X(2),       // 宽度拉大填充至 View 宽度，高度按等比值拉大 (可能会有图片不显示的区域)
        FILL_Y(3),       // 高度拉大填充至 View 高度，宽度按等比值拉大 （可能会有图片不显示的区域）
        CLIP(4)    // 等比缩放至填满 View，超出部分不显示
        ;
        final int nativeInt;
        PictureScale(int nativeInt) {
            this.nativeInt = nativeInt;
        }
    }

    /**
     * The same offset rule serves both axes, so on the horizontal axis BOTTOM places the picture
     * against the right edge.
     */
    public enum PictureAlign {
        START(0),
        CENTER(1),
        BOTTOM(2),
        ;
        final int nativeInt;

        PictureAlign(int nativeInt) {
            this.nativeInt = nativeInt;
        }
    }

    public static final PictureScale DEFAULT_SCALE = PictureScale.CLIP;
    public static final PictureAlign DEFAULT_ALIGN = PictureAlign.CENTER;

    private Drawable picture;
    private PictureScale pictureScale;
    private PictureAlign horizontalAlign;
    private PictureAlign verticalAlign;

    public AdImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Every attribute is read before recycle, because the TypedArray must not be used after it
        // is recycled.
        TypedArray typedArray = getResources().obtainAttributes(attrs, R.styleable.AdImageView);
        picture = typedArray.getDrawable(R.styleable.AdImageView_picture);
        pictureScale = parseScale(typedArray);
        horizontalAlign = parseAlign(typedArray, R.styleable.AdImageView_pictureHorizontalAlign);
        verticalAlign = parseAlign(typedArray, R.styleable.AdImageView_pictureVerticalAlign);
        typedArray.recycle();
    }

    private static PictureScale parseScale(TypedArray typedArray) {
        // The fallback -1 matches no constant, so a missing or unknown attribute value returns
        // DEFAULT_SCALE.
        final int alignNativeInt = typedArray.getInt(R.styleable.AdImageView_pictureScale, -1);
        for (PictureScale value : PictureScale.values()) {
            if (value.nativeInt == alignNativeInt) {
                return value;
            }
        }
        return DEFAULT_SCALE;
    }

    private static PictureAlign parseAlign(TypedArray typedArray, int index) {
        final int alignNativeInt = typedArray.getInt(index, -1);
        for (PictureAlign value : PictureAlign.values()) {
            if (value.nativeInt == alignNativeInt) {
                return value;
            }
        }
        return DEFAULT_ALIGN;
    }

    public void setPicture(@Nullable Drawable value) {
        if (picture != value) {
            picture = value;
            invalidate();
        }
    }

    public void setPictureScale(@Nullable PictureScale value) {
        if (value == null) {
            value = DEFAULT_SCALE;
        }
        if (pictureScale != value) {
            pictureScale = value;
            invalidate();
        }
    }

    @Override
    protected int getSuggestedMinimumHeight() {
        // BaseView uses this value for wrap_content and unspecified sizes, so the view then takes
        // the picture's intrinsic height.
        return (picture == null) ? super.getSuggestedMinimumHeight() : picture.getIntrinsicHeight();
    }

    @Override
    protected int getSuggestedMinimumWidth() {
        return (picture == null) ? super.getSuggestedMinimumWidth() : picture.getIntrinsicWidth();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final int width = getWidth();
        final int height = getHeight();
        // 绘制背景
        Drawable background = getBackground();
        // With FILL the picture covers the whole view, so the background is drawn only when there
        // is no picture or the picture may leave gaps.
        if (background != null && (picture == null || pictureScale != PictureScale.FILL)) {
            background.setBounds(0, 0, width, height);
            background.draw(canvas);
        }
        if (picture == null) {
            return;
        }
        int dstWidth = picture.getIntrinsicWidth();
        int dstHeight = picture.getIntrinsicHeight();
        // 按尺寸属性重新设定 Bounds
        switch (pictureScale) {
            // RAW keeps the intrinsic size, so the picture may be cropped or may leave empty
            // space.
            case RAW:
                // 这个不用重新设定
                break;
            case FILL:
                dstWidth = width;
                dstHeight = height;
                break;
            case FILL_X:
                // Example: a 200x100 picture in a 400x300 view gets height 100*400/200 = 200 and
                // width 400.
                dstHeight = scaledHeight(dstWidth, dstHeight, height, width);
                dstWidth = width;
                break;
            case FILL_Y:
                dstWidth = scaledWidth(dstWidth, dstHeight, height, width);
                dstHeight = height;
                break;
            case CLIP:
            default:
                // Example: a 200x100 picture in a 400x300 view gives fitHeight 200, which is less
                // than 300. The picture then becomes 600x300, so it fills the height and overflows
                // the width.
                int fitHeight = scaledHeight(dstWidth, dstHeight, height, width);
                if (fitHeight < height) {
                    dstWidth = scaledWidth(dstWidth, dstHeight, height, width);
                    dstHeight = height;
                } else {
                    dstWidth = width;
                    dstHeight = fitHeight;
                }
                break;
        }
        picture.setBounds(0, 0, dstWidth, dstHeight);

        // 画布按对齐属性作平移
        boolean needXY = (pictureScale != PictureScale.FILL)
                && (horizontalAlign != PictureAlign.START || verticalAlign != PictureAlign.START);
        // FILL bounds already equal the view, and START on both axes means a zero offset, so the
        // canvas is translated only in the other cases.
        if (needXY) {
            final int xSpan = width - dstWidth;
            final int ySpan = height - dstHeight;
            // A span is negative when the picture is larger than the view. In the CLIP example
            // above, CENTER gives x = -200/2 = -100, which crops both sides equally.
            int x = (horizontalAlign == PictureAlign.START ? 0
                    : (horizontalAlign == PictureAlign.CENTER ? (xSpan / 2) : xSpan));
            int y = (verticalAlign == PictureAlign.START ? 0
                    : (verticalAlign == PictureAlign.CENTER ? (ySpan / 2) : ySpan));
            // save and restore are paired, so the translation does not carry over to later drawing
            // on this canvas.
            canvas.save();
            canvas.translate(x, y);
        }
        picture.draw(canvas);
        if (needXY) {
            canvas.restore();
        }
    }

    private int scaledHeight(int widthBase, int heightBase, int refHeight, int refWidth) {
        // When the base width is zero, no ratio can be formed, so the reference height is returned
        // as it is.
        return (widthBase != 0) ? ((heightBase * refWidth) / widthBase) : refHeight;
    }

    private int scaledWidth(int widthBase, int heightBase, int refHeight, int refWidth) {
        return (heightBase != 0) ? ((widthBase * refHeight) / heightBase) : refWidth;
    }

}
