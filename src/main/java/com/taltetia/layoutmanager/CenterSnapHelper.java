package com.taltetia.layoutmanager;

import android.support.v7.widget.RecyclerView;

/**
 * The snap helper HorizontalScrollView attaches to its gallery: a fling or a drag ends with an item centred, as
 * PageSnapHelper settles a ViewPagerLayoutManager.
 */
public class CenterSnapHelper extends PageSnapHelper {

    public void attachTo(RecyclerView recyclerView) {
        attachToRecyclerView(recyclerView);
    }
}
