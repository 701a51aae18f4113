package cn.valnetia.gamemaster.ui.view.detectInternet;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Something that draws itself with a canvas and paint supplied by the caller.
 */
public interface CanvasItem {
    /**
     * 绘制内容
     *
     * @param canvas 画布对象
     * @param paint  画笔对象
     */
    void draw(Canvas canvas, Paint paint);

}
