package com.pelnefen.game.base.ad;

/**
 * An ad listener that also hears when a video ad has played to its end.
 */
public interface IVideoAdListener extends IAdListener {
    void onVideoComplete();
}
