/*
 * Draws a one-pixel divider under each visible child of a vertical list, except the adapter's last
 * item. The line runs across the parent's padded width, minus the left and right margins. A
 * Builder carries the colour and margins into the constructor.
 */
package com.pelnefen.game.base.view.recycleview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/** A one-pixel line of the given colour (inset by the given margins) under each item of a vertical list but the last. */
public class HorizontalDividerItemDecoration extends RecyclerView.ItemDecoration {

    private final Paint paint = new Paint();
    private final int marginLeft;
    private final int marginRight;

    private HorizontalDividerItemDecoration(Builder builder) {
        paint.setColor(builder.color);
        marginLeft = builder.marginLeft;
        marginRight = builder.marginRight;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Every item, the last included, reserves one pixel below itself. The divider is drawn
        // into that strip.
        outRect.set(0, 0, 0, 1);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // The last item is judged against the adapter's total count from the state, not
            // against the visible children. The last visible child therefore still gets a line
            // unless it really is the final item.
            if (parent.getChildAdapterPosition(child) == state.getItemCount() - 1) {
                continue;
            }
            // The margins are pixel values, subtracted inside the parent's padding.
            c.drawRect(parent.getPaddingLeft() + marginLeft, child.getBottom(), parent.getWidth() - parent.getPaddingRight() - marginRight,
                    child.getBottom() + 1, paint);
        }
    }

    public static class Builder {

        /**
         * This default light grey is used when color is not called.
         */
        private int color = 0xffdddddd;
        private int marginLeft;
        private int marginRight;

        public Builder(Context context) {
        }

        public Builder color(int color) {
            this.color = color;
            return this;
        }

        /**
         * Both margins are set together, in pixels.
         */
        public Builder margin(int left, int right) {
            marginLeft = left;
            marginRight = right;
            return this;
        }

        public HorizontalDividerItemDecoration build() {
            return new HorizontalDividerItemDecoration(this);
        }
    }
}
