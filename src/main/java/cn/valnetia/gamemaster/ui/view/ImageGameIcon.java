/*
 * Draws the view's drawable clipped to a rounded rectangle by filling it through a bitmap shader,
 * in place of ImageView's normal drawing. The corner radius is read once from the corner_size
 * styled attribute, defaulting to 15dp converted to pixels. Each onDraw turns the current drawable
 * into a bitmap sized to the view and paints it with a shared anti-aliased Paint. A separate field
 * only stores an object for callers to set and read back.
 */
package cn.valnetia.gamemaster.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;
import com.brisario.viewcommon.utils.DisplayUtil;

@SuppressLint("AppCompatCustomView")
public class ImageGameIcon extends ImageView {
    private int cornerRadius;
    private Object glideTarget;
    private Paint paint;

    public ImageGameIcon(Context context) {
        this(context, null,0);
    }

    public ImageGameIcon(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public ImageGameIcon(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ImageGameIcon, defStyleAttr, 0);
        // The radius is a pixel value, because the default passes through dpToPx.
        cornerRadius = typedArray.getInt(R.styleable.ImageGameIcon_corner_size, DisplayUtil.dpToPx(context, 15.0F));
        typedArray.recycle();
        paint=new Paint();
        paint.setAntiAlias(true);
    }

    public Object getGlideTarget() {
        return glideTarget;
    }

    public void setGlideTarget(Object glideTarget) {
        this.glideTarget = glideTarget;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable=getDrawable();
        // In the layout editor a bundled icon is drawn so the preview is not blank. At runtime a
        // missing drawable draws nothing, since super.onDraw is never called.
        if(drawable==null){
            if (isInEditMode()) {
                drawable=getResources().getDrawable(R.mipmap.xunyou_gamemaster);
            } else {
                return;
            }
        }
        // The bitmap is rebuilt on every draw from the current width and height, so it tracks size
        // changes.
        Bitmap bitmap=UiUtils.drawableToBitmap(drawable,getWidth(),getHeight(),1.3f,1.3f,100);
        // CLAMP repeats edge pixels if the bitmap does not cover the whole rectangle.
        BitmapShader bitmapShader=new BitmapShader(bitmap, Shader.TileMode.CLAMP,Shader.TileMode.CLAMP);
        paint.setShader(bitmapShader);
        RectF rectF=new RectF(0,0,getWidth(),getHeight());
        canvas.drawRoundRect(rectF,cornerRadius,cornerRadius,paint);
    }
}
