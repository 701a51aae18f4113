/*
 * Draws the navigator strings stacked in equal-height bands and turns touches into letter events.
 * Each touch maps its y position to a band index. DOWN reports that letter as selected. MOVE
 * reports selected when the band changed since the last event, or moved when it did not. UP or
 * CANCEL reports the finish. touchedIndex carries the last band between events.
 */
package cn.valnetia.gamemaster.ui.countrycode;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 国家码列表右侧的首字母索引条：按住或滑过某个字母时通知监听者，松开时结束。
 */
public class IndexBar extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private List<String> navigators = new ArrayList<>();

    private OnTouchingLetterChangedListener listener;

    private int touchedIndex = -1;

    public IndexBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        // 11sp converted to pixels through the display metrics, so the text scales with the user's
        // font size setting.
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11, getResources().getDisplayMetrics()));
    }

    public void setNavigators(List<String> navigators) {
        // Stored by reference, and invalidate redraws the bar with the new list.
        this.navigators = navigators;
        invalidate();
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (navigators.isEmpty()) {
            return;
        }
        // Example: a height of 260 with 26 letters gives bands 10 pixels tall; letter 2 is
        // centered at 25.
        float itemHeight = (float) getHeight() / navigators.size();
        for (int i = 0; i < navigators.size(); i++) {
            // ascent is negative and descent positive, so subtracting their mean moves the
            // baseline down by half the text height and centers each letter vertically in its
            // band.
            canvas.drawText(navigators.get(i), getWidth() / 2F, itemHeight * (i + 0.5F) - (paint.ascent() + paint.descent()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (navigators.isEmpty()) {
            // With no letters the gesture is not taken, so no further events of it arrive here.
            return false;
        }
        // Clamped to a valid band. Example: y of 265 on a 260 bar with 26 letters gives 26,
        // clamped to 25; a y above the top clamps to 0.
        int index = Math.max(0, Math.min(navigators.size() - 1, (int) (event.getY() / getHeight() * navigators.size())));
        String letter = navigators.get(index);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchedIndex = index;
                if (listener != null) {
                    listener.onLetterSelected(letter);
                }
                // Returning true on DOWN is what lets this view receive the MOVE and UP events of
                // the gesture.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (listener != null) {
                    if (index != touchedIndex) {
                        listener.onLetterSelected(letter);
                    } else {
                        listener.onLetterMoved(letter);
                    }
                }
                touchedIndex = index;
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Reset so the next gesture starts with no band.
                touchedIndex = -1;
                if (listener != null) {
                    listener.onTouchFinished(letter);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    public interface OnTouchingLetterChangedListener {

        /** 按下或滑到一个字母：列表跳到该字母 */
        void onLetterSelected(String s);

        /** 在同一个字母上滑动 */
        void onLetterMoved(String s);

        /** 手指离开索引条 */
        void onTouchFinished(String s);
    }
}
