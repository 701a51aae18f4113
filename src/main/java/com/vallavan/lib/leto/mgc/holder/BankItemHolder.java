/*
 * A single padded TextView row in the bank picker. It shows a bank name and is tagged with its
 * adapter position. Its text colour marks whether it is the current choice.
 */
package com.vallavan.lib.leto.mgc.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pelnefen.game.base.util.DensityUtil;

/** A bank in the bank picker; the highlighted one is the current choice. Its view's tag is its position. */
public class BankItemHolder extends RecyclerView.ViewHolder {

    public static BankItemHolder create(Context context) {
        TextView text = new TextView(context);
        // 12 dp is converted to pixels so the padding looks the same at every screen density.
        int padding = DensityUtil.dip2px(context, 12);
        text.setPadding(padding, padding, padding, padding);
        return new BankItemHolder(text);
    }

    private BankItemHolder(TextView itemView) {
        super(itemView);
    }

    public void bind(String bankName, int position) {
        ((TextView) itemView).setText(bankName);
        // The position is stored as the view's tag. Code that holds only the view can read back
        // which row it is.
        itemView.setTag(position);
    }

    /**
     * bind never sets the colour, so a recycled row keeps its previous highlight until setSelected
     * is called for it.
     */
    public void setSelected(boolean selected) {
        ((TextView) itemView).setTextColor(selected ? 0xff3d9af0 : 0xff333333);
    }

    public View getItemView() {
        return itemView;
    }
}
