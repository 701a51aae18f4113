package cn.valnetia.gamemaster.ui.view;

import android.graphics.drawable.Drawable;

import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.q_2;
import com.bumptech.glide.request.transition.f_2;

/**
 * 用于加载游戏图标的Target
 */
public class GameIconTarget extends q_2<ImageGameIcon, Drawable> {

    private final ImageGameIcon icon;

    public GameIconTarget(ImageGameIcon view) {
        super(view);
        icon = view;
    }

    @Override
    public void k(@Nullable Drawable drawable) {
        super.k(drawable);
        setIconDrawable(drawable);
    }

    @Override
    public void n(@Nullable Drawable drawable) {
        super.n(drawable);
        setIconDrawable(drawable);
    }

    @Override
    public void g(Drawable resource, f_2<? super Drawable> transition) {
        // Unlike the other two overrides, this one does not call super.
        setIconDrawable(resource);
    }

    /**
     * Skips the update unless the icon still names this target, so a target from an earlier load
     * cannot overwrite the icon.
     */
    protected void setIconDrawable(Drawable drawable) {
        if (icon.getGlideTarget() == this) {
            icon.setImageDrawable(drawable);
        }
    }
}
