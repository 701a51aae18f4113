/*
 * Straight line between two points, drawn as a canvas line and measured as Euclidean distance. The
 * length is computed once in the constructor and getLength returns that cached value, while
 * computeLength recalculates it from the current coordinates. WifiDiagnosisView sums these lengths
 * to map animation progress to a position. Example: (0,0) to (3,4) has length 5.
 */
package cn.valnetia.gamemaster.ui.view.detectInternet;

import android.graphics.Canvas;
import android.graphics.Paint;

import static java.lang.Math.pow;
import static java.lang.Math.sqrt;

/**
 * 线段，由起点和终点构成
 */
public class LineSegment implements CanvasItem {
    @androidx.annotation.NonNull
    private final DiagramPoint start;
    @androidx.annotation.NonNull
    private final DiagramPoint end;
    private final float length;

    public LineSegment(@androidx.annotation.NonNull DiagramPoint start, @androidx.annotation.NonNull DiagramPoint end) {
        this.start = start;
        this.end = end;
        //计算长度
        this.length = computeLength();
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        if (canvas != null && paint != null) {
            canvas.drawLine(start.getX(), start.getY(), end.getX(), end.getY(), paint);
        }
    }

    /**
     * 计算线段长度
     *
     * @return 线段长度
     */
    public float computeLength() {
        return (float) sqrt(pow(end.getX() - start.getX(), 2) + pow(end.getY() - start.getY(), 2));
    }

    @androidx.annotation.NonNull
    public DiagramPoint getEnd() {
        return end;
    }

    public float getLength() {
        return length;
    }

    @androidx.annotation.NonNull
    public DiagramPoint getStart() {
        return start;
    }

}
