/*
 * Glide bitmap listener for one banner ImageView. When the load fails it sets the banner
 * placeholder drawable. Both callbacks return false, so Glide's own target handling still runs.
 */
package cn.valnetia.gamemaster.gametools.fragment;

import android.graphics.Bitmap;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.R;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

/**
 * The callbacks only read imageView, which is fixed at construction.
 */
class BannerImageListener implements RequestListener<Bitmap> {
    final ImageView imageView;
    final FragmentToolBase reserve;

    BannerImageListener(FragmentToolBase reserve, ImageView imageView) {
        this.reserve = reserve;
        this.imageView = imageView;
    }

    @Override
    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
        this.imageView.setImageResource(R.drawable.tool_banner_placeholder);
        // Returning false leaves the failure unconsumed, so Glide still notifies its target after
        // the placeholder has been set here.
        return false;
    }

    @Override
    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
        return false;
    }
}
