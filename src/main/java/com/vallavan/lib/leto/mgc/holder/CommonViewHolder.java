package com.vallavan.lib.leto.mgc.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/** A row of the coin pages' lists, bound to its item (a record, or the footer's text). */
public abstract class CommonViewHolder<T> extends RecyclerView.ViewHolder {

    public CommonViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void onBind(T item, int position);
}
