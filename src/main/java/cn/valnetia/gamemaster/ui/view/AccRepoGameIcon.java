/*
 * Shows an ImageView's drawable clipped to a circle. onMeasure forces a square as large as the
 * smaller measured side and keeps half of it as the radius. onDraw then renders the current
 * drawable into an offscreen bitmap of the view's size. It wraps that bitmap in a clamped
 * BitmapShader scaled so the bitmap's shorter side spans the diameter, and fills the circle with
 * it. setGameIcon swaps the drawable, and the glide target is only held for callers.
 */
package cn.valnetia.gamemaster.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;

@SuppressLint("AppCompatCustomView")
public class AccRepoGameIcon extends ImageView {

    private Drawable gameIcon;
    private Paint paint;

    private int circleRadius;
    private float scale;

    private Object glideTarget;

    public AccRepoGameIcon(Context context) {
        super(context);
    }

    public AccRepoGameIcon(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AccRepoGameIcon(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // Keeping the smaller side lets the circle fit: a 120 by 90 measurement becomes 90 by 90
        // with radius 45.
        int size = Math.min(width, height);
        circleRadius = size / 2;
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // ImageView's own drawing is not invoked, so scale type, padding and tint are not applied;
        // with no drawable nothing at all is painted.
        paint = new Paint();
        Drawable drawable = this.getDrawable();
        if (drawable == null) {
            return;
        }
        Bitmap bitmap = drawableToBitmap(drawable);
        BitmapShader bitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

        int bitmapSize = Math.min(bitmap.getHeight(), bitmap.getWidth());
        // Maps the bitmap's shorter side onto the diameter: a 90 by 90 bitmap in a view of radius
        // 45 gives 90 / 90 = 1.
        scale = circleRadius * 2.0f / bitmapSize;

        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        bitmapShader.setLocalMatrix(matrix);

        paint.setShader(bitmapShader);
        canvas.drawCircle(circleRadius, circleRadius, circleRadius, paint);
    }

    /**
     * 将drawable转为bitmap
     */
    private Bitmap drawableToBitmap(Drawable drawable) {

        int width = getWidth();
        int height = getHeight();

        // The bitmap takes the view's current size, so the view must be laid out with nonzero
        // width and height, since createBitmap rejects zero sizes.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);

        int bitmapSize = Math.min(bitmap.getHeight(), bitmap.getWidth());
        scale = circleRadius * 2.0f / bitmapSize;

        canvas.save();
        // Scaling about the centre keeps the drawable centred while it is resized by the same
        // factor the shader uses.
        canvas.scale(scale, scale, width * 0.5f, height * 0.5f);
        drawable.draw(canvas);
        canvas.restore();

        return bitmap;
    }

    public Object getGlideTarget() {
        return glideTarget;
    }

    public void setGlideTarget(Object glideTarget) {
        this.glideTarget = glideTarget;
    }

    public void setGameIcon(Drawable icon) {
        // Compared by reference, so passing the same drawable object again skips the reset and the
        // redraw.
        if (this.gameIcon != icon) {
            this.gameIcon = icon;
            this.setImageDrawable(icon);
            invalidate();
        }
    }
}
