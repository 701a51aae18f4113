/*
 * Clips the image view's drawing to a rounded rectangle that covers the whole view. The corner
 * radius is fixed and is converted from dp to pixels once, in the constructor.
 */
package cn.valnetia.gamemaster.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.brisario.viewcommon.utils.DisplayUtil;

/**
 * Image view whose picture is clipped to a rectangle with rounded corners (game icons, cards).
 */
public class RoundImageView extends AppCompatImageView {

    /**
     * Corner radius in dp, converted by DisplayUtil.dpToPx into the radius field.
     */
    private static final float CORNER_RADIUS_DP = 8f;

    /**
     * Reused on every draw, so onDraw allocates nothing.
     */
    private final Path clipPath = new Path();
    private final RectF bounds = new RectF();
    private final float radius;

    public RoundImageView(Context context) {
        this(context, null);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = DisplayUtil.dpToPx(context, CORNER_RADIUS_DP);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        bounds.set(0, 0, getWidth(), getHeight());
        // Reset drops the previous outline; without it the path would keep the shapes from earlier
        // sizes.
        clipPath.reset();
        clipPath.addRoundRect(bounds, radius, radius, Path.Direction.CW);
        // The clip must be set before super.onDraw, so the picture's corners fall outside it.
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
    }
}
