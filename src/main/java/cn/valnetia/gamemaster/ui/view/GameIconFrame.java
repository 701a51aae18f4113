/*
 * Draws a game icon as a rounded rectangle that fills the view. onDraw turns the icon into a
 * bitmap of the view's size through UiUtils.drawableToBitmap, wraps it in a clamped BitmapShader
 * and paints a round rect with it. In the layout editor a packaged mipmap is drawn when no icon is
 * set, and the glide target is only stored for callers.
 */
package cn.valnetia.gamemaster.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.ui.FragmentMain;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;

public class GameIconFrame extends View {

    private float aspectRatio;
    private float cornerRadius;
    private Paint paint;
    private BitmapShader shader;
    private Drawable icon;
    private Object glideTarget;

    public GameIconFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.GameIconFrame);
        aspectRatio = ta.getFloat(R.styleable.GameIconFrame_scaleForDefaultIcon, 1.3f);
        // corner_radius is read as a plain float, and its default is the display helper's
        // conversion of 35 for this context.
        cornerRadius = ta.getFloat(R.styleable.GameIconFrame_corner_radius, com.brisario.viewcommon.utils.DisplayUtil.dpToPx(context, 35f));
        ta.recycle();

        paint = new Paint();
        paint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable bitmapSource;
        // Outside edit mode nothing is drawn until setGameIcon supplies an icon.
        if (icon != null) {
            bitmapSource = icon;
        } else if (isInEditMode()) {
            bitmapSource = getResources().getDrawable(R.mipmap.xunyou_gamemaster);
        } else {
            return;
        }

        // A nonzero shared FragmentMain.iconWidth overrides the attribute radius on each draw:
        // iconWidth 128 gives 128 * 0.21875 = 28.
        if (FragmentMain.iconWidth != 0) {
            cornerRadius = (float) FragmentMain.iconWidth * 0.21875f;
        }

        // A new bitmap and shader are built on every draw, with aspectRatio passed for both scale
        // arguments.
        Bitmap background = UiUtils.drawableToBitmap(bitmapSource, getWidth(), getHeight(), aspectRatio, aspectRatio, 360);
        shader = new BitmapShader(background, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

        paint.setShader(shader);
        RectF r = new RectF(0, 0, getWidth(), getHeight());
        canvas.drawRoundRect(r, cornerRadius, cornerRadius, paint);
    }

    public void setGameIcon(Drawable drawable) {
        // Reference comparison, so setting the same drawable again does not redraw.
        if (icon != drawable) {
            icon = drawable;
            invalidate();
        }
    }

    public Object getGlideTarget() {
        return glideTarget;
    }

    public void setGlideTarget(Object glideTarget) {
        this.glideTarget = glideTarget;
    }
}
