/*
 * Gives the overlay a circular hole. buildMaskPath fills a box centred horizontally and adds a
 * counterclockwise circle at its centre, and getMaskBounds reports that box in whole pixels.
 */
package com.brisario.faceauth.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brisario.faceauth.R;

/** 交互式活体验证的圆形遮罩 */
public class InteractiveLivenessOverlayView extends AbstractOverlayView {

    private RectF bounds = new RectF();

    public InteractiveLivenessOverlayView(Context context) {
        super(context);
    }

    public InteractiveLivenessOverlayView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public InteractiveLivenessOverlayView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void buildMaskPath(@NonNull Path dest, int width, int height) {
        Resources res = getResources();
        if (res == null) {
            return;
        }
        // Left and right sit space_size_144 on either side of the integer half width. For example,
        // width 1081 gives a centre of 540, so a 144 px dimension yields 396 to 684.
        bounds.set(
            width / 2 - res.getDimension(R.dimen.space_size_144),
            res.getDimension(R.dimen.space_size_130),
            width / 2 + res.getDimension(R.dimen.space_size_144),
            res.getDimension(R.dimen.space_size_400)
        );
        dest.addCircle(
            bounds.centerX(),
            bounds.centerY(),
            res.getDimension(R.dimen.space_size_288) / 2,
            Path.Direction.CCW
        );
    }

    @Override
    public Rect getMaskBounds() {
        // Returns the box, not the circle, and is all zeros until the first draw.
        Rect r = new Rect();
        bounds.round(r);
        return r;
    }
}
