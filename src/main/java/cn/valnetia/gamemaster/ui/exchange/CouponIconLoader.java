package cn.valnetia.gamemaster.ui.exchange;

import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;

/**
 * Loads a coupon's icon, showing the placeholder until it arrives or when it fails.
 */
class CouponIconLoader {

    static void load(@NonNull ImageView view, @DrawableRes int placeholder, String url) {
        Glide.with(view).load(url).placeholder(placeholder).error(placeholder).into(view);
    }
}
