/*
 * Requests an interaction ad from the SDK and shows it over the hosting Activity as soon as it
 * loads, forwarding load, failure, show, click and dismiss to the IVideoAdListener. onInit creates
 * the loader and starts a request at once. show and load each start another request, so no loaded
 * ad is ever reused. loadAd's success callback stores the ad and calls showAd, which attaches the
 * listeners and then displays the ad.
 */
package com.pelnefen.game.ad.toutiao;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Keep;
import android.util.Log;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTInteractionAd;
import com.pelnefen.game.base.ad.BaseVideoAd;
import com.pelnefen.game.base.ad.IVideoAdListener;

@Keep
public class ToutiaoInterstitialAD extends BaseVideoAd {

    private static final String TAG = ToutiaoInterstitialAD.class.getSimpleName();
    private TTAdNative mTTAdNative;
    private TTInteractionAd mttInteractionAd;
    private boolean mHasShowDownloadActive = false;

    public ToutiaoInterstitialAD(final Context context, ViewGroup container, final String posId,
                                 final String ext, final int height, IVideoAdListener videoAdListener) {
        super(context, container, posId, ext, height, videoAdListener);
    }

    @Override
    protected void onInit() {
        mTTAdNative = ToutiaoADManager.getTTAdManager().createAdNative(mContext);
        // The request starts as soon as onInit runs, so an ad can appear before show is called.
        loadAd(mPosId, mOrientation);
    }

    @Override
    public void show() {
        // The stored mttInteractionAd is not reused; a new request is made and shown when it
        // arrives.
        loadAd(mPosId, mOrientation);
    }

    @Override
    public void load() {
        loadAd(mPosId, mOrientation);
    }

    @Override
    public void destroy() {
        // Only the container is cleared; mttInteractionAd is kept.
        if(mContainer != null){
            mContainer.removeAllViews();
        }
    }

    /**
     * Exceptions thrown while building or sending the request are printed and reach no listener.
     */
    private void loadAd(String codeId, int orientation){
        //创建广告请求参数AdSlot
        try {
            AdSlot adSlot = new AdSlot.Builder()
                    .setCodeId(codeId)
                    .setSupportDeepLink(true)
                    .setImageAcceptedSize(1080, 1920)
                    .build();

            mTTAdNative.loadInteractionAd(adSlot, new TTAdNative.InteractionAdListener() {

                @Override
                public void onError(int code, String message) {
                    Log.d(TAG, "onError. errCode=" + code + ", errMessage=" + message);
                    // A failure is reported once, with no retry; a later show or load makes a new
                    // request.
                    mFailed = true;
                    if(mAdListener != null){
                        mAdListener.onFailed(message);
                    }
                }

                @Override
                public void onInteractionAdLoad(TTInteractionAd ad) {
                    Log.d(TAG, "onInteractionAdLoad. ");
                    mttInteractionAd = ad;
                    if(mAdListener != null){
                        // Loading and showing happen in one step: onAdLoaded is reported and the
                        // ad is displayed right away.
                        mAdListener.onAdLoaded(1);
                    }
                    showAd();
                }
            });
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    private void showAd(){

        if(mttInteractionAd == null){
            return;
        }
        // Listeners are attached before showInteractionAd so that events raised while the ad is
        // displayed reach mAdListener.
        mttInteractionAd.setAdInteractionListener(new TTInteractionAd.AdInteractionListener() {
            @Override
            public void onAdClicked() {
                Log.d(TAG, "onAdClicked");
                if(mAdListener != null){
                    mAdListener.onClick();
                }
            }

            @Override
            public void onAdShow() {
                Log.d(TAG, "onAdShow");
                if(mAdListener != null){
                    mAdListener.onPresent();
                }
            }

            @Override
            public void onAdDismiss() {
                Log.d(TAG, "onAdDismiss");
                if(mAdListener != null){
                    mAdListener.onDismissed();
                }

            }
        });

        // 4: app download ad
        if (mttInteractionAd.getInteractionType() == 4){
            // Every download callback here only logs.
            mttInteractionAd.setDownloadListener(new TTAppDownloadListener() {
                @Override
                public void onIdle() {
                    Log.d(TAG, "点击开始下载");
                }

                @Override
                public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                    Log.d(TAG, "下载中");
                }

                @Override
                public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                    Log.d(TAG, "下载暂停");
                }

                @Override
                public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                    Log.d(TAG, "下载失败");
                }

                @Override
                public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                    Log.d(TAG, "下载完成");
                }

                @Override
                public void onInstalled(String fileName, String appName) {
                    Log.d(TAG, "安装完成");
                }
            });
        }
        // mContext must be an Activity, otherwise the cast throws ClassCastException.
        mttInteractionAd.showInteractionAd((Activity) mContext);
    }
}
