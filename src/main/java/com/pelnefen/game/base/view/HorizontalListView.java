/*
 * Lays out all of a ListAdapter's views in one horizontal LinearLayout inside a
 * HorizontalScrollView. Setting an adapter registers an observer, so every data change rebuilds
 * the row from scratch.
 */
package com.pelnefen.game.base.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/** A row of items from a list adapter that scrolls sideways (the "guess you like" games). */
public class HorizontalListView extends HorizontalScrollView {

    private final LinearLayout row;
    private ListAdapter adapter;
    /**
     * Fires when the adapter reports a data change and refills the whole row.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            fill();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A LinearLayout is horizontal by default, so the items sit side by side.
        row = new LinearLayout(context);
        addView(row);
    }

    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            // The old adapter is detached first; otherwise its later changes would still refill
            // this row.
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        adapter.registerDataSetObserver(observer);
        fill();
    }

    private void fill() {
        // Every fill discards the old children and passes null as the convertView, so views are
        // built anew each time and never recycled.
        row.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            row.addView(adapter.getView(i, null, row));
        }
    }
}
