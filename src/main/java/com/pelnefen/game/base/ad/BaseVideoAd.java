package com.pelnefen.game.base.ad;

import android.content.Context;
import android.view.ViewGroup;

/**
 * A video ad (reward video, interstitial): its listener also hears when the video has played to
 * its end.
 */
public abstract class BaseVideoAd extends BaseAd {

    protected IVideoAdListener mVideoAdListener;

    public BaseVideoAd(Context context, ViewGroup container, String appId, String posId, int orientation, IVideoAdListener adListener) {
        super(context, container, appId, posId, orientation, adListener);
        this.mVideoAdListener = adListener;
    }
}
