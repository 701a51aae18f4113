/*
 * Draws a barcode scanner viewfinder overlay: a mask outside the scan frame, corner brackets with
 * an optional border, a moving scan line, and a description text under the frame. On each draw,
 * onDraw asks the camera manager set through setCameraManager for the frame and preview rects, and
 * it draws nothing until both are non-null. The paints are only created in setZxingConfig, which
 * turns the config's resource ids into colors. The line animation starts on the first draw that
 * has a frame, a() tears it down, and b() only requests a redraw.
 */
package cn.valnetia.gamemaster.ui.scan;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import cn.valnetia.gamemaster.R;

import com.yzq.zxinglibrary.b.c;
import com.yzq.zxinglibrary.view.a_2;

/**
 * scan view
 *
 */

public class ScanView extends View implements a_2 {
    /**
     * mask color
     */
    private int maskColor = ContextCompat.getColor(getContext(), R.color.viewfinder_mask);
    /**
     * Set from the config in setZxingConfig; it fills the four corner brackets.
     */
    private int cornerColor;
    /**
     * describe text color
     */
    private int textColor;

    /**
     * corner paint
     */
    private Paint cornerPaint;

    /**
     * target rect
     */
    private Rect frameRect;

    /**
     * scan ojbect config
     */
    private com.yzq.zxinglibrary.a.a_2 zxingConfig;

    /**
     * animation
     */
    private ValueAnimator animator;

    /**
     * mask outside the rect
     */
    private Paint maskPaint;
    /**
     * describe the text paint
     */
    private TextPaint textPaint;
    /**
     * scan animation paint
     */
    private Paint linePaint;

    /**
     * scan animation
     */
    private Bitmap scanLineBitmap;

    /**
     * Used by linePaint, both for the plain line and when drawing the bitmap.
     */
    private int scanLineColor;

    /**
     * Wrapped to the frame width in drawDescription.
     */
    private String description;
    /**
     * describe the text size
     */
    private int textSize;
    /**
     * top margin of the description text
     */
    private int textMarginTop;

    /**
     * -1 means no border is drawn; it is only replaced when the config's border id is not -1.
     */
    private int borderColor = -1;
    /**
     * scan animation line
     */
    private int scanLineY;

    /**
     * scan animation image res id
     */
    private int scanLineResId;

    private Paint borderPaint;

    /**
     * Supplies the frame rect through e() and the preview rect through f() on every draw.
     */
    private c cameraManager;



    public ScanView(Context context) {
        this(context, null);
    }

    /**
     * Delegates to the three-argument constructor, which only calls super, and then reads the text
     * attributes. Each attribute falls back to a default resource id when it is absent.
     */
    public ScanView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ScanView);
        textColor = getResources().getColor(typedArray.getResourceId(R.styleable.ScanView_android_textColor,
                R.color.activity_scan_action_bar_text_color));
        description = getResources().getString(typedArray.getResourceId(R.styleable.ScanView_android_text,
                R.string.activity_scan_description));
        textSize = getResources().getDimensionPixelSize(typedArray.getResourceId(R.styleable.ScanView_android_textSize,
                R.dimen.activity_scan_text_size));
        textMarginTop = getResources().getDimensionPixelSize(typedArray.getResourceId(R.styleable.ScanView_textMarginTop,
                R.dimen.activity_scan_text_margin_top));
        typedArray.recycle();
    }

    /**
     * Reads no styled attributes; the two-argument constructor reads them after delegating here.
     */
    public ScanView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setZxingConfig(com.yzq.zxinglibrary.a.a_2 config) {
        this.zxingConfig = config;
        // The config getters return resource ids, which are resolved to color ints here.
        cornerColor = ContextCompat.getColor(getContext(), config.c());
        if (config.a() != -1) {
            borderColor = ContextCompat.getColor(getContext(), config.a());
        }
        // A value of zero or less selects the plain drawn line in drawScanLine; a positive value
        // is used as a drawable resource.
        scanLineResId = config.k();
        scanLineColor = ContextCompat.getColor(getContext(), config.b());
        // Must run before the first draw that gets a frame, since all the paints used by the draw
        // steps are created here.
        initPaints();
    }

    private void initPaints() {
        //Initialize the mask brush
        maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        maskPaint.setColor(maskColor);

        //Initialize corner brush
        cornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        cornerPaint.setColor(cornerColor);
        cornerPaint.setStyle(Paint.Style.FILL);
        cornerPaint.setStrokeWidth(dpToPx(1));



        if (borderColor != -1) {
            borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // Resolves the same border resource again, so it matches borderColor.
            borderPaint.setColor(ContextCompat.getColor(getContext(), zxingConfig.a()));
            borderPaint.setStrokeWidth(dpToPx(1));
            borderPaint.setStyle(Paint.Style.STROKE);
        }

        //Initialize the paint of the scan line
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // 4dp matches the bitmap line height and the margin kept at the bottom of the animation
        // range.
        linePaint.setStrokeWidth(dpToPx(4));
        linePaint.setStyle(Paint.Style.FILL);
        linePaint.setDither(true);
        linePaint.setColor(scanLineColor);

        //Initialize text brush
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
    }

    /**
     * Start animation
     */
    private void startAnimation() {
        if (animator == null) {
            // The range stops 4dp above the bottom so the 4dp line stays inside the frame. The
            // range is fixed from frameRect when the animator is created and only changes after
            // a() clears it.
            animator = ValueAnimator.ofInt(frameRect.top, frameRect.bottom - dpToPx(4));
            animator.setDuration(3000);
            animator.setInterpolator(new DecelerateInterpolator());
            // Each 3-second pass jumps back to the top and decelerates toward the bottom,
            // repeating without end.
            animator.setRepeatMode(ValueAnimator.RESTART);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Every animation frame stores the new Y and invalidates, which calls onDraw
                    // again.
                    scanLineY = (int) animation.getAnimatedValue();
                    invalidate();
                }
            });
            animator.start();
        }
    }

    /**
     * 设置camera管理器用于get {@link Rect} 扫描框区域
     * 与 {@link c#e()}
     *
     * @param cameraManager 管理器
     */
    @Override
    public void setCameraManager(c cameraManager) {
        this.cameraManager = cameraManager;
    }

    @Override
    public void a() {
        if (animator != null) {
            // end() jumps to the final value and cancel() stops it; clearing the field lets the
            // next draw build a new animator for the current frame.
            animator.end();
            animator.cancel();
            animator = null;
        }
    }

    @SuppressLint("DrawAllocation")
    @Override
    public void onDraw(Canvas canvas) {
        if (cameraManager == null) {
            return;
        }
        // The rects are fetched again on every frame, so a frame that changes is picked up by the
        // drawing, though not by an animator that is already running.
        frameRect = cameraManager.e();
        Rect previewRect = cameraManager.f();
        if (frameRect == null || previewRect == null) {
            return;
        }
        // Does nothing after the first call until a() clears the animator.
        startAnimation();

        // Layering order: mask, then corners, then line, then text, so later items draw on top.
        drawMask(canvas, frameRect, getWidth(), getHeight());

        drawCorners(canvas, frameRect);

        drawScanLine(canvas, frameRect);

        drawDescription(canvas, frameRect);
    }

    /**
     * 1.Draw shades around the scan frame : top, left, right, bottom
     */
    private void drawMask(Canvas canvas, Rect frame, int width, int height) {
        //top
        canvas.drawRect(0, 0, width, frame.top, maskPaint);
        //left
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, maskPaint);
        //right
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, maskPaint);
        //bottom
        canvas.drawRect(0, frame.bottom, width, height, maskPaint);
    }

    /**
     * 2.draw four corners
     */
    private void drawCorners(Canvas canvas, Rect frame) {
        if (borderColor != -1) {
            canvas.drawRect(frame, borderPaint);
        }
        int width = frame.width();
        // For example, a frame 600px wide gives cornerLength 42 and cornerWidth 8 (42 × 0.2 = 8.4,
        // truncated). At 1200px it gives 84 and 16, and the cap brings 16 down to 15.
        int cornerLength = (int) (width * 0.07);
        int cornerWidth = (int) (cornerLength * 0.2);
        cornerWidth = cornerWidth > 15 ? 15 : cornerWidth;
        //left top
        canvas.drawRect(frame.left, frame.top, frame.left + cornerLength + cornerWidth, frame.top + cornerWidth, cornerPaint);
        canvas.drawRect(frame.left, frame.top + cornerWidth, frame.left + cornerWidth, frame.top + cornerLength + cornerWidth, cornerPaint);
        //right top
        canvas.drawRect(frame.right - cornerLength - cornerWidth, frame.top, frame.right, frame.top + cornerWidth, cornerPaint);
        canvas.drawRect(frame.right - cornerWidth, frame.top + cornerWidth, frame.right, frame.top + cornerLength + cornerWidth, cornerPaint);
        //left bottom
        canvas.drawRect(frame.left, frame.bottom - cornerWidth, frame.left + cornerLength + cornerWidth, frame.bottom, cornerPaint);
        canvas.drawRect(frame.left, frame.bottom - cornerLength - cornerWidth, frame.left + cornerWidth, frame.bottom - cornerWidth, cornerPaint);
        //right bottom
        canvas.drawRect(frame.right - cornerLength - cornerWidth, frame.bottom - cornerWidth, frame.right, frame.bottom, cornerPaint);
        canvas.drawRect(frame.right - cornerWidth, frame.bottom - cornerLength - cornerWidth, frame.right, frame.bottom - cornerWidth, cornerPaint);

    }

    /**
     * 3.draw scanning line
     */
    private void drawScanLine(Canvas canvas, Rect frame) {
        // For the bitmap case, the resource is decoded once, cached in scanLineBitmap, and
        // stretched into a strip as wide as the frame and 4dp tall at scanLineY.
        if (scanLineResId <= 0) {
            //linear
            canvas.drawLine(frame.left, scanLineY, frame.right, scanLineY, linePaint);
        } else {
            //bitmap
            if (scanLineBitmap == null) {
                scanLineBitmap = BitmapFactory.decodeResource(getResources(), scanLineResId);
            }
            Rect lineRect = new Rect(frame.left, scanLineY, frame.right, scanLineY + dpToPx(4));
            canvas.drawBitmap(scanLineBitmap, null, lineRect, linePaint);
        }
    }

    /**
     * 4.draw description
     */
    private void  drawDescription(Canvas canvas, Rect frame) {
        StaticLayout staticLayout;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            // The text wraps at the frame width. API 23 and later use the builder, and older
            // versions use the constructor with the same settings: normal alignment, spacing
            // multiplier 1, extra spacing 0, padding included.
            StaticLayout.Builder builder = StaticLayout.Builder.obtain(description, 0, description.length(), textPaint, frame.width());
            staticLayout = builder.setAlignment(Layout.Alignment.ALIGN_NORMAL).setLineSpacing(0.0f, 1.0f).setIncludePad(true).build();
        } else {
            staticLayout = new StaticLayout(description, textPaint, frame.width(), Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);
        }
        // The layout draws from the origin, so the canvas is translated to the frame's left edge,
        // textMarginTop below its bottom. It is then restored so later drawing is not shifted.
        canvas.save();
        canvas.translate(frame.left, frame.bottom + textMarginTop);
        staticLayout.draw(canvas);
        canvas.restore();
    }

    /**
     * re-draw
     */
    @Override
    public void b() {
        invalidate();
    }

    private int dpToPx(int dp) {
        // The result is truncated toward zero. For example, 4dp at density 2.75 is 11.0, which
        // gives 11px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }


}
