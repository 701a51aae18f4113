/*
 * Gives every RecyclerView item the same four offsets, read once from dimension resources when the
 * decoration is created.
 */
package cn.valnetia.gamemaster.ui.view;

import android.content.res.Resources;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.DimenRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Puts the same space around every item of a RecyclerView, each side given as a dimension
 * resource.
 */
public class ItemOffsetDecoration extends RecyclerView.ItemDecoration {

    private final int left;
    private final int top;
    private final int right;
    private final int bottom;

    public ItemOffsetDecoration(@NonNull Resources resources, @DimenRes int leftRes, @DimenRes int topRes,
                                @DimenRes int rightRes, @DimenRes int bottomRes) {
        // Sizes are rounded to whole pixels here, once, so the offsets do not follow later
        // resource changes.
        left = resources.getDimensionPixelSize(leftRes);
        top = resources.getDimensionPixelSize(topRes);
        right = resources.getDimensionPixelSize(rightRes);
        bottom = resources.getDimensionPixelSize(bottomRes);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        // Offsets apply to each item on its own, so neighbours are separated by one item's bottom
        // plus the next item's top; 8dp and 8dp give 16dp between rows.
        outRect.set(left, top, right, bottom);
    }
}
