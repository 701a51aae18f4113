package com.pelnefen.game.base.listener;

import android.graphics.drawable.Drawable;

/**
 * Receives an image loaded through GlideUtil.loadImageResource.
 */
public interface IGlideLoadListener {

    void onResourceReady(Drawable resource);
}
