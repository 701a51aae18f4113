/*
 * One withdrawal record shown as a single line of text in a padded TextView.
 */
package com.vallavan.lib.leto.mgc.holder;

import android.content.Context;
import android.widget.TextView;

import com.pelnefen.game.base.util.DensityUtil;
import com.vallavan.lib.leto.mgc.bean.CoinRecordBean;

/** A withdrawal record row: when, how much (and the coins), and its status. */
public class ItemViewHolder extends CommonViewHolder<CoinRecordBean> {

    public static ItemViewHolder create(Context context) {
        TextView text = new TextView(context);
        int padding = DensityUtil.dip2px(context, 12);
        text.setPadding(padding, padding, padding, padding);
        return new ItemViewHolder(text);
    }

    private ItemViewHolder(TextView itemView) {
        super(itemView);
    }

    /**
     * With add_time T, money "10", coins 1000 and status S, the row reads "T  10 (1000)  S": two
     * spaces between parts and the coins in brackets.
     */
    @Override
    public void onBind(CoinRecordBean record, int position) {
        ((TextView) itemView).setText(record.getAdd_time() + "  " + record.getMoney() + " (" + record.getCoins() + ")  " + record.getStatus());
    }
}
