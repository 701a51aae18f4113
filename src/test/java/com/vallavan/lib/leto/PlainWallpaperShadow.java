package com.vallavan.lib.leto;

import android.app.WallpaperManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The stand-in phone's wallpaper: a plain black one. It takes the place of Robolectric's own wallpaper shadow, whose
 * methods name a class of a newer SDK than the one the tests run on (loading them fails).
 */
@Implements(WallpaperManager.class)
public class PlainWallpaperShadow {

    @Implementation
    protected void __constructor__(android.app.IWallpaperManager service, android.content.Context context,
                                   android.os.Handler handler) {
    }

    @Implementation
    protected Drawable getDrawable() {
        return new ColorDrawable(Color.BLACK);
    }
}
