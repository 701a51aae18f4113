/*
 * Item decoration that adds dividerHeight pixels of empty space below every RecyclerView item and
 * draws nothing.
 */
package cn.valnetia.gamemaster.ui.view;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class RecycleViewDivider extends RecyclerView.ItemDecoration{
    private final int dividerHeight;
    public RecycleViewDivider(int dividerHeight) {
        this.dividerHeight = dividerHeight;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Overwrites whatever the base call set, so only the bottom offset remains.
        outRect.set(0,0,0,dividerHeight);
    }
}
