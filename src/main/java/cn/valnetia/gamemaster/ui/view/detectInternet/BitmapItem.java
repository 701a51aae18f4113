/*
 * Draws one bitmap on a canvas with its top-left corner at a fixed position. The bitmap can be
 * swapped later while the position stays the same. Drawing does nothing when canvas or paint is
 * null.
 */
package cn.valnetia.gamemaster.ui.view.detectInternet;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import androidx.annotation.NonNull;

/**
 * 图标，以Bitmap填充的矩形平面
 */
public class BitmapItem implements CanvasItem {
    //点的坐标以原点为基准
    @NonNull
    private final DiagramPoint position;
    private Bitmap bitmap;

    public BitmapItem(@NonNull DiagramPoint position, Bitmap bitmap) {
        this.position = position;
        this.bitmap = bitmap;
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        if (canvas != null && paint != null) {
            canvas.drawBitmap(bitmap, position.getX(), position.getY(), paint);
        }
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
