/*
 * Draws a selection icon bitmap over each selected shop card, scaled into that card's hint
 * rectangle. The card list is never passed in. initData takes the reference held in the static
 * Result.selectedShopCardList, at construction and again on each refresh call, and onDraw reads
 * whatever that list holds at draw time.
 */
package cn.valnetia.gamemaster.gametools.plugin.jccStrategy.customview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.gametools.plugin.jccStrategy.recommender.resultprocessor.Result;
import cn.valnetia.gamemaster.gametools.plugin.jccStrategy.recommender.resultprocessor.SelectedShopCardBean;

import com.dalvolin.common.utils.AppContextProvider;

import java.util.List;

@SuppressLint("ViewConstructor")
public class SelectView extends View {
    /**
     * Decoded once per view from a drawable resource and reused for every card.
     */
    private final Bitmap bitmap;
    private Paint paint;
    private Paint greenPaint;
    /**
     * These rectangles are reused on each draw, so no rectangle is allocated per card.
     */
    private final RectF desRect = new RectF();
    private final RectF positionRect = new RectF();
    @Nullable
    private List<SelectedShopCardBean> shopCardItemList;

    public SelectView(@NonNull Context context) {
        this(context, null);
    }

    public SelectView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.jcc_select_icon);
        initData();
        initView();
    }

    @Override
    @SuppressLint("DrawAllocation")
    protected void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);
        // A null or empty list draws nothing beyond the base view.
        if (shopCardItemList == null || shopCardItemList.isEmpty()) {
            return;
        }
        for (SelectedShopCardBean cardBean : shopCardItemList) {
            if (null == cardBean) {
                continue;
            }
            drawDrawable(canvas, cardBean);
        }
    }

    private void drawDrawable(Canvas canvas, @NonNull SelectedShopCardBean cardBean) {
        desRect.left = cardBean.leftHint;
        desRect.top = cardBean.topHint;
        desRect.right = cardBean.rightHint;
        desRect.bottom = cardBean.bottomHint;
        // A null source rectangle draws the whole bitmap, stretched to fill the hint rectangle.
        canvas.drawBitmap(bitmap, null, desRect, paint);
    }

    /**
     * Outlines the card's own bounds, not its hint rectangle, with the green stroke paint.
     */
    private void drawPosition(Canvas canvas, @NonNull SelectedShopCardBean cardBean) {
        positionRect.left = cardBean.left;
        positionRect.top = cardBean.top;
        positionRect.right = cardBean.right;
        positionRect.bottom = cardBean.bottom;
        canvas.drawRect(positionRect, greenPaint);
    }

    private void initData() {
        // Stores the shared list reference, not a copy, so changes to that list show on the next
        // draw.
        shopCardItemList = Result.selectedShopCardList;
    }

    private void initView() {
        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        greenPaint = new Paint();
        greenPaint.setStyle(Paint.Style.STROKE);
        greenPaint.setStrokeWidth(4f);
        greenPaint.setColor(AppContextProvider.getContext().getResources().getColor(R.color.color_1AD36D));
    }

    public void refresh() {
        initData();
        // postInvalidate queues a redraw and may be called from a non-UI thread.
        postInvalidate();
    }
}
