/*
 * Glide listener for banner bitmap loads that puts the banner placeholder drawable into the given
 * ImageView when a load fails. Both callbacks return false, so Glide still goes on with its own
 * handling of the target.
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

class BannerLoadListener implements RequestListener<Bitmap> {

    final FragmentGeneralTool tool;
    final ImageView view;

    BannerLoadListener(FragmentGeneralTool tool, ImageView view) {
        this.tool = tool;
        this.view = view;
    }
    @Override
    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
        // The placeholder is set here directly because the banner request in the fragment sets no
        // error drawable of its own.
        view.setImageResource(R.drawable.tool_banner_placeholder);
        return false;
    }

    @Override
    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
        return false;
    }
}
