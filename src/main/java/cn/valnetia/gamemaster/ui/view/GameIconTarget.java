/*
 * Glide ViewTarget that shows the placeholder, the error drawable and the loaded Drawable on an
 * ImageGameIcon, sending all three through setIconDrawable.
 */
package cn.valnetia.gamemaster.ui.view;

import android.graphics.drawable.Drawable;

import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.ViewTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * 用于加载游戏图标的Target
 */
public class GameIconTarget extends ViewTarget<ImageGameIcon, Drawable> {

    private final ImageGameIcon icon;

    public GameIconTarget(ImageGameIcon view) {
        super(view);
        icon = view;
    }

    @Override
    public void onLoadStarted(@Nullable Drawable drawable) {
        super.onLoadStarted(drawable);
        setIconDrawable(drawable);
    }

    @Override
    public void onLoadFailed(@Nullable Drawable drawable) {
        super.onLoadFailed(drawable);
        setIconDrawable(drawable);
    }

    @Override
    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
        setIconDrawable(resource);
    }

    protected void setIconDrawable(Drawable drawable) {
        // Writes only while the icon still reports this object as its Glide target, so a request
        // the icon no longer tracks cannot overwrite the current image.
        if (icon.getGlideTarget() == this) {
            icon.setImageDrawable(drawable);
        }
    }
}
