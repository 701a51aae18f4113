package com.pelnefen.game.base.ad;

import android.content.Context;
import android.view.ViewGroup;

/**
 * One ad of one ad network, shown in a container on a page. The network's subclass sets itself up
 * in onInit, which the constructor calls once the fields are set.
 */
public abstract class BaseAd {

    protected Context mContext;
    protected ViewGroup mContainer;
    protected String mAppId;
    protected String mPosId;
    protected int mOrientation;
    protected IAdListener mAdListener;
    /** Set when the network answered the last request with an error. */
    protected boolean mFailed;

    public BaseAd(Context context, ViewGroup container, String appId, String posId, int orientation, IAdListener adListener) {
        this.mContext = context;
        this.mContainer = container;
        this.mAppId = appId;
        this.mPosId = posId;
        this.mOrientation = orientation;
        this.mAdListener = adListener;
        onInit();
    }

    protected abstract void onInit();

    public abstract void load();

    public abstract void show();

    public abstract void destroy();
}
