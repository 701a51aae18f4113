/*
 * Glide listener for banner bitmap loads: when a load fails it puts the banner placeholder
 * drawable into the given ImageView, and on success it changes nothing.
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
 * Banner图片加载失败时显示占位图
 */
class BannerImageListener implements RequestListener<Bitmap> {

    final FragmentToolBase fragment;
    final ImageView imageView;

    BannerImageListener(FragmentToolBase fragment, ImageView imageView) {
        this.fragment = fragment;
        this.imageView = imageView;
    }

    @Override
    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
        imageView.setImageResource(R.drawable.tool_banner_placeholder);
        // Returning false leaves the failure unconsumed, so Glide still goes on to notify the
        // target itself after the placeholder is set.
        return false;
    }

    @Override
    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
        // Returning false lets Glide hand the bitmap to the target as usual.
        return false;
    }
}
