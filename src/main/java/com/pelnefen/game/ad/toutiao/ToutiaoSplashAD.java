/*
 * Loads a splash ad through the openadsdk TTAdNative loader and puts its view into mContainer as
 * soon as the ad arrives, so there is no separate show step. onInit, show and load all just start
 * a new request through loadSplashAd. The request callbacks report errors and timeouts to
 * mAdListener, and on success store the ad in mTTSplashAd and call showSplashAd. showSplashAd
 * attaches the splash view and maps its click, show, skip and countdown-end events to the
 * listener. onInit must run first because it creates mTTAdNative, which every request uses.
 */
package com.pelnefen.game.ad.toutiao;

import android.content.Context;
import android.support.annotation.Keep;
import android.support.annotation.MainThread;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.pelnefen.game.base.ad.BaseAd;
import com.pelnefen.game.base.ad.IAdListener;

@Keep
public class ToutiaoSplashAD extends BaseAd {
    private static final String TAG = ToutiaoSplashAD.class.getSimpleName();
    /**
     * Milliseconds passed as the request timeout to loadSplashAd; onTimeout fires when no ad
     * arrives in this window.
     */
    private static final int AD_TIME_OUT = 2000;

    // OPEN 开屏广告
    private TTAdNative mTTAdNative;
    /**
     * Set only from onSplashAdLoad with a non-null ad, and read by showSplashAd.
     */
    private TTSplashAd mTTSplashAd;

    public ToutiaoSplashAD(Context context, ViewGroup adContainer, String appid, String posid, int orientation, IAdListener adListener) {
        super(context, adContainer, appid, posid, orientation, adListener);
    }

    @Override
    protected void onInit() {
        // The loader created here is reused by every later show and load call.
        mTTAdNative = ToutiaoADManager.getTTAdManager().createAdNative(mContext);
        loadSplashAd();
    }

    @Override
    public void show() {
        // Showing means requesting again, because a successful load displays the ad at once and
        // nothing is cached for later.
        loadSplashAd();
    }

    @Override
    public void load() {
        loadSplashAd();
    }

    @Override
    public void destroy() {
        // Only the container's views are removed; mTTSplashAd stays referenced.
        if (mContainer != null) {
            mContainer.removeAllViews();
        }
    }

    /**
     * 加载开屏广告
     */
    private void loadSplashAd() {
        // Any exception thrown while building the slot or starting the request is only printed,
        // including one from a null mTTAdNative before onInit. mAdListener gets no failure
        // callback for it.
        try {
            //创建开屏广告请求参数AdSlot
            AdSlot adSlot = new AdSlot.Builder()
                    .setCodeId(mPosId)
                    .setSupportDeepLink(true)
                    .setImageAcceptedSize(1080, 1920)
                    .build();
            // The slot asks for a 1080x1920 image and allows deep links; the outcome arrives in
            // exactly one of the three callbacks below.
            mTTAdNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
                @MainThread
                @Override
                public void onError(int i, String s) {
                    Log.d(TAG, "开屏广告错误");
                    Log.d(TAG, s);
                    // Only this error path sets mFailed; a timeout reports failure but leaves the
                    // flag unchanged.
                    mFailed = true;
                    if (mAdListener != null) {
                        mAdListener.onFailed(s);
                    }
                }

                @MainThread
                @Override
                public void onTimeout() {
                    Log.d(TAG, "开屏广告加载超时");
                    if (mAdListener != null) {
                        // The listener gets the fixed text "onTimeout" as the failure reason.
                        mAdListener.onFailed("onTimeout");
                    }
                }

                @MainThread
                @Override
                public void onSplashAdLoad(TTSplashAd ad) {
                    Log.d(TAG, "开屏广告请求成功");
                    // A null ad is logged as a success but produces no listener callback at all.
                    if (ad == null) {
                        return;
                    }
                    mTTSplashAd = ad;
                    showSplashAd();
                }
            }, AD_TIME_OUT);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showSplashAd() {
        // If mContainer is null, the loaded ad stays in mTTSplashAd but is never attached.
        if (mTTSplashAd != null && mContainer != null) {
            //获取SplashView
            View view = mTTSplashAd.getSplashView();
            //把SplashView 添加到ViewGroup中
            mContainer.removeAllViews();

            // Clearing the container first keeps repeated loads from stacking several splash
            // views.
            mContainer.addView(view);
            mTTSplashAd.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                @Override
                public void onAdClicked(View view, int i) {
                    Log.d(TAG, "onAdClicked");
                    if (mAdListener != null) {
                        mAdListener.onClick();
                    }
                }

                @Override
                public void onAdShow(View view, int i) {
                    Log.d(TAG, "onAdShow");
                    if (mAdListener != null) {
                        mAdListener.onPresent();
                    }
                }

                @Override
                public void onAdSkip() {
                    Log.d(TAG, "onAdSkip");
                    if (mAdListener != null) {
                        mAdListener.onDismissed();
                    }
                }

                @Override
                public void onAdTimeOver() {
                    Log.d(TAG, "onAdTimeOver");
                    if (mAdListener != null) {
                        // Both a skip and the end of the countdown map to onDismissed, so the
                        // listener cannot tell them apart.
                        mAdListener.onDismissed();
                    }
                }
            });
        }
    }
}
