/*
 * Draws a letter header strip above the first row of each section in the country list, plus a
 * pinned header for the section at the top of the viewport. initialLetters maps section start
 * positions to letters. getItemOffsets opens a gap of headerHeight above those rows, and onDraw
 * paints each visible gap. onDrawOver paints the pinned strip last so it covers the rows, and
 * shifts it up as the next section's first row reaches the top, so the incoming header pushes it
 * out.
 */
package cn.valnetia.gamemaster.ui.countrycode;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.valnetia.gamemaster.R;

import java.util.Map;

public class CountryTitleDecoration extends RecyclerView.ItemDecoration {
    private Map<Integer, String> initialLetters;
    private Paint backgroundPaint, textPaint;
    private int textHeight, textBottom;
    private int headerHeight;
    private int titleMarginStart;

    CountryTitleDecoration(@NonNull Context context, Map<Integer, String> initialLetters) {
        Resources resources = context.getResources();

        this.initialLetters = initialLetters;

        headerHeight = resources.getDimensionPixelSize(R.dimen.item_decoration_title_height);

        backgroundPaint = new Paint();
        backgroundPaint.setColor(ContextCompat.getColor(context, R.color.item_decoration_title_background));

        textPaint = new Paint();
        textPaint.setColor(ContextCompat.getColor(context, R.color.item_decoration_title_fontcolor));
        textPaint.setTextSize(context.getResources().getDimensionPixelSize(R.dimen.item_decoration_title_fontsize));

        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        // These are the height of the whole text box, where metrics.top is negative, and the
        // descent below the baseline, in pixels.
        textHeight = (int) (metrics.bottom - metrics.top);
        textBottom = (int) metrics.bottom;

        titleMarginStart = resources.getDimensionPixelOffset(R.dimen.item_decoration_title_start_margin);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // A view with no adapter position reports -1, which is never a key, so it gets no gap.
        int pos = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewAdapterPosition();

        if (initialLetters.containsKey(pos)) {
            outRect.set(0, headerHeight, 0, 0);
        } else {
            outRect.set(0, 0, 0, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);

        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        int childCount = parent.getChildCount();

        for (int i = 0; i < childCount; i++) {
            View view = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
            int pos = params.getViewAdapterPosition();

            if (initialLetters.containsKey(pos)) {
                drawHeader(c, left, right, view, params, pos);
            }
        }
    }

    private void drawHeader(Canvas c, int left, int right, View child,
            RecyclerView.LayoutParams params, int position) {

        // The strip fills the gap reserved by getItemOffsets and ends where the row's top margin
        // begins.
        int viewHeaderBottom = child.getTop() - params.topMargin;
        c.drawRect(left, viewHeaderBottom - headerHeight, right,
                viewHeaderBottom, backgroundPaint);

        // The baseline centres the text box in the strip. With headerHeight 60, textHeight 40 and
        // textBottom 10, the baseline sits 20 above the strip bottom, so the text spans from 10 to
        // 50 above it.
        c.drawText(initialLetters.get(position),
                child.getPaddingLeft() + titleMarginStart,
                viewHeaderBottom - (headerHeight - textHeight) / 2 - textBottom,
                textPaint);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);

        LinearLayoutManager manager = (LinearLayoutManager) parent.getLayoutManager();
        int position = manager.findFirstVisibleItemPosition();
        if (position == RecyclerView.NO_POSITION) {
            return;
        }

        boolean flag = false;
        View itemView = parent.findViewHolderForAdapterPosition(position).itemView;
        String someTag = findInitialAt(position);
        if (someTag == null) {
            return;
        }

        // Pushes the pinned strip up when the next row opens another section and the top row's
        // bottom is above headerHeight. With headerHeight 60 and the row bottom at 45, the canvas
        // moves up by 15.
        if (findInitialAt(position + 1) != null
                && !someTag.equals(findInitialAt(position + 1))
                && itemView.getHeight() + itemView.getTop() < headerHeight) {
            // The canvas is saved only in this case, and flag pairs the restore below with this
            // save.
            c.save();
            flag = true;
            c.translate(0, itemView.getHeight() + itemView.getTop() - headerHeight );
        }

        // Drawn in parent coordinates at the top padding, over whatever rows lie beneath.
        c.drawRect(parent.getPaddingLeft(), parent.getPaddingTop(),
                parent.getRight() - parent.getPaddingRight(),
                parent.getPaddingTop() + headerHeight, backgroundPaint);
        c.drawText(someTag, itemView.getPaddingLeft() + titleMarginStart,
                parent.getPaddingTop() + headerHeight - (headerHeight - textHeight) / 2 - textBottom,
                textPaint);

        if (flag) {
            c.restore();
        }
    }

    /**
     * Find the initial letter of the section that contains the position
     *
     * @param position position of item
     * @return initial letter of the section, or null if none
     */
    private String findInitialAt(int position) {
        // Walks back to the nearest section start. With starts {0:A, 2:B, 3:C}, position 1 gives A
        // and position 4 gives C.
        for (; position >= 0; position--) {
            if (initialLetters.containsKey(position)) {
                return initialLetters.get(position);
            }
        }
        return null;
    }
}
