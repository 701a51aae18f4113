package com.pelnefen.game.base.ad;

import android.content.Context;

import com.pelnefen.game.base.ad.bean.AdConfig;

/**
 * An ad network's set-up from its config; the network's subclass starts its SDK in onInit, which
 * the constructor calls.
 */
public abstract class BaseADManager {

    protected Context mContext;
    protected AdConfig mAdConfig;

    public BaseADManager(Context context, AdConfig config) {
        this.mContext = context;
        this.mAdConfig = config;
        onInit();
    }

    protected abstract void onInit();
}
