/*
 * Renders each AppCoupon handed to LoadMoreAdapter as a row, reusing convertView when given. Glide
 * loads the coupon's icon URL, and the points text comes from a format string resource. The row's
 * click listener is replaced on each bind and opens the description page for that coupon through
 * startActivityForResult. isZeroType is a static check used apart from the rows.
 */
package cn.valnetia.gamemaster.ui.exchange;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.bean.AppCoupon;
import cn.valnetia.gamemaster.ui.adapter.LoadMoreAdapter;

import com.bumptech.glide.Glide;

/**
 * The exchange center's goods: each coupon's icon, name, description and points; a tap opens its
 * description page (ActivityGoodsDiscription, request code 1) where it is exchanged.
 */
public class ExchangeGoodsAdapter extends LoadMoreAdapter<AppCoupon> {

    public ExchangeGoodsAdapter(Context context) {
        super(context);
    }

    /**
     * Coupons of type 0 (STREAM_COUPON) are not offered in the exchange center.
     */
    public static boolean isZeroType(int couponType) {
        // True only for STREAM_COUPON, and false for every other type.
        return couponType == AppCoupon.STREAM_COUPON;
    }

    @Override
    protected View getItemView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_exchange_goods, parent, false);
        }
        AppCoupon coupon = getItem(position);
        if (coupon == null) {
            // A null coupon leaves the row unbound.
            return convertView;
        }
        Glide.with(parent.getContext()).load(coupon.getCouponIconUrl())
                .into((ImageView) convertView.findViewById(R.id.exchange_goods_icon));
        ((TextView) convertView.findViewById(R.id.exchange_goods_name)).setText(coupon.getCouponName());
        ((TextView) convertView.findViewById(R.id.exchange_goods_description)).setText(coupon.getCouponDescription());
        ((TextView) convertView.findViewById(R.id.exchange_goods_points)).setText(
                parent.getContext().getString(R.string.exchange_goods_points, coupon.getNeedPoints()));
        // Replaced on every bind, so a recycled row opens the coupon now shown.
        convertView.setOnClickListener(v -> openGoods(v.getContext(), coupon));
        return convertView;
    }

    private static void openGoods(@NonNull Context context, @NonNull AppCoupon coupon) {
        // startActivityForResult needs an Activity, so a click from any other context does
        // nothing.
        if (!(context instanceof Activity)) {
            return;
        }
        Intent intent = new Intent(context, ActivityGoodsDiscription.class);
        // The description page receives only the coupon id, under the key "couponId".
        intent.putExtra("couponId", coupon.getCouponId());
        ((Activity) context).startActivityForResult(intent, 1);
    }
}
