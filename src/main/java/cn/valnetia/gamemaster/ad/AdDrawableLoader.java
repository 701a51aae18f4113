package cn.valnetia.gamemaster.ad;

import android.graphics.drawable.Drawable;

import androidx.annotation.Nullable;

/**
 * Pictures of the floating ad and the user center's ad icon (icon: the icon address, else the
 * main picture).
 */
public class AdDrawableLoader {

    /** The cached picture, or null (no network access). */
    @Nullable
    public static Drawable getDrawable(@Nullable AdConfigInfo ad, boolean icon) {
        return AdImageLoader.getCachedImage(ad, icon);
    }

    /** Starts caching the picture. */
    public static void load(@Nullable AdConfigInfo ad, boolean icon) {
        AdImageLoader.getDrawable(ad, icon);
    }
}
