package com.pelnefen.game.cgc.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.widget.TextView;

import com.pelnefen.game.base.util.DensityUtil;
import com.pelnefen.game.cgc.bean.YikeTodayCoupon;

/** One of today's challenge coupons: its size (a video coupon is marked). */
public class TodayCouponHolder extends RecyclerView.ViewHolder {

    public static TodayCouponHolder create(Context context) {
        TextView text = new TextView(context);
        text.setGravity(Gravity.CENTER);
        int padding = DensityUtil.dip2px(context, 8);
        text.setPadding(padding, padding, padding, padding);
        return new TodayCouponHolder(text);
    }

    private TodayCouponHolder(TextView itemView) {
        super(itemView);
    }

    /** A cell without a coupon (null: the caller binds all five before the first load) stays empty. */
    public void onBind(YikeTodayCoupon coupon, int position) {
        ((TextView) itemView).setText(coupon == null ? "" : (coupon.isVideo() ? "▶ " : "") + coupon.getCouponSize());
    }
}
