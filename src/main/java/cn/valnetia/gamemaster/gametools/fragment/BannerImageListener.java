/*
 * Listens to a Glide bitmap load for one banner image view and puts the banner placeholder
 * drawable into that view when the load fails.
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

class BannerImageListener implements RequestListener<Bitmap> {
    final FragmentToolBase owner;
    final ImageView imageView;

    BannerImageListener(FragmentToolBase that, ImageView iv) {
        this.owner = that;
        this.imageView = iv;
    }

    @Override
    public boolean onLoadFailed(@Nullable GlideException glideException, Object o, Target<Bitmap> target, boolean b) {
        imageView.setImageResource(R.drawable.tool_banner_placeholder);
        // Returning false leaves the failure unconsumed, so Glide still runs the target's own
        // failure handling after the placeholder is set.
        return false;
    }

    @Override
    public boolean onResourceReady(Bitmap bitmap, Object o, Target<Bitmap> target, DataSource dataSource, boolean b) {
        // Returning false lets Glide put the decoded bitmap into the target as usual.
        return false;
    }
}
