/*
 * Loads a rewarded video through the openadsdk TTAdNative loader and plays it full screen on
 * request. onInit creates the loader and starts the first load, and load() starts further ones. A
 * successful load stores the ad in mttRewardVideoAd and reports onAdLoaded(1). show() attaches
 * interaction and download listeners, starts playback on mContext as an Activity, then clears the
 * field. Each loaded ad therefore plays at most once, and another load must finish before the next
 * show does anything. Lifecycle events go to mAdListener, while video completion goes to
 * mVideoAdListener.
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
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.pelnefen.game.base.ad.BaseVideoAd;
import com.pelnefen.game.base.ad.IVideoAdListener;

@Keep
public class ToutiaoVideoAD extends BaseVideoAd {
    private static final String TAG = ToutiaoVideoAD.class.getSimpleName();

    /**
     * Latch so the "downloading" message is logged once per download; onIdle resets it to false.
     */
    private boolean mHasShowDownloadActive = false;

    // 激励视频广告
    private TTAdNative mTTAdNative;
    /**
     * Holds the latest loaded ad until showVideoAd consumes it; null means no ad is ready.
     */
    private TTRewardVideoAd mttRewardVideoAd;


    public ToutiaoVideoAD(Context context, ViewGroup adContainer, String appid, String posid, int orientation, IVideoAdListener adListener) {
        super(context, adContainer, appid, posid, orientation, adListener);
    }

    @Override
    protected void onInit() {
        //创建TTAdNative对象,用于调用广告请求接口
        mTTAdNative = ToutiaoADManager.getTTAdManager().createAdNative(mContext);

        // The position id is used as the code id, and mOrientation as the requested playback
        // direction. Unlike load(), this call has no surrounding try, so exceptions here reach
        // onInit's caller.
        loadAd(mPosId, mOrientation);
    }

    @Override
    public void show() {
        try {
            // Exceptions during show are only printed, for example a ClassCastException when
            // mContext is not an Activity.
            showVideoAd();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void load() {
        try {
            // A new load while an earlier ad is still unshown replaces that ad once the new one
            // arrives.
            loadAd(mPosId, mOrientation);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void destroy() {
        try {
            // Only the container is cleared; a loaded but unshown mttRewardVideoAd keeps its
            // reference.
            if (mContainer != null) {
                mContainer.removeAllViews();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reward name, amount 3, user id and media extra are fixed in the slot. The reward result is
     * only logged later in onRewardVerify.
     */
    private void loadAd(String codeId, int orientation) {

        //创建广告请求参数AdSlot
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .setRewardName("金币") //奖励的名称
                .setRewardAmount(3)  //奖励的数量
                .setUserID("user123")//用户id
                .setMediaExtra("media_extra") //附加参数
                .setOrientation(orientation)//期望视频的播放方向
                .build();
        //请求广告，对请求回调的广告作渲染处理
        mTTAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.i(TAG, "rewardVideoAd load error：" + message);
                // mFailed is set only on load errors, not on playback errors.
                mFailed = true;
                if (mAdListener != null) {
                    mAdListener.onFailed(message);
                }
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                Log.i(TAG, "rewardVideoAd loaded");
                mttRewardVideoAd = ad;
                if (mAdListener != null) {
                    // The loaded count is always reported as 1.
                    mAdListener.onAdLoaded(1);
                }
            }

            // Nothing happens here; readiness is already signalled by onRewardVideoAdLoad.
            @Override
            public void onRewardVideoCached() {

            }
        });

    }

    //在获取到广告后展示
    private void showVideoAd() {
        // Calling show with no ready ad, including a second show after one playback, silently does
        // nothing and fires no callback.
        if (mttRewardVideoAd == null) {
            return;
        }

        // Listeners are attached on each show, before playback starts, so events reach this
        // instance's listeners.
        mttRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {

            @Override
            public void onAdShow() {
                Log.i(TAG, "rewardVideoAd onAdShow");
                if (mAdListener != null) {
                    mAdListener.onPresent();
                }
            }

            @Override
            public void onAdVideoBarClick() {
                Log.i(TAG, "rewardVideoAd onAdVideoBarClick");
                if (mAdListener != null) {
                    mAdListener.onClick();
                }
            }

            @Override
            public void onAdClose() {
                Log.i(TAG, "rewardVideoAd onAdClose");
                if (mAdListener != null) {
                    mAdListener.onDismissed();
                }
            }

            @Override
            public void onVideoComplete() {
                Log.i(TAG, "rewardVideoAd onVideoComplete");
                if (mAdListener != null) {
                    // Completion is reported through mVideoAdListener rather than mAdListener.
                    mVideoAdListener.onVideoComplete();
                }
            }

            @Override
            public void onVideoError() {
                Log.i(TAG, "rewardVideoAd onVideoComplete");
                if (mAdListener != null) {
                    // Playback errors reach the listener as onFailed with fixed text, but mFailed
                    // is left unchanged.
                    mAdListener.onFailed("rewardVideoAd onVideoError");
                }
            }

            @Override
            public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
                // No listener is told about the verification result or reward amount.
                Log.i(TAG, "rewardVideoAd onRewardVerify.verify:" + rewardVerify + " amount:" + rewardAmount +
                        " name:" + rewardName);
            }

            @Override
            public void onSkippedVideo() {

            }

        });
        // Download events are only logged, apart from the latch on mHasShowDownloadActive.
        mttRewardVideoAd.setDownloadListener(new TTAppDownloadListener() {
            @Override
            public void onIdle() {
                mHasShowDownloadActive = false;
            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                if (!mHasShowDownloadActive) {
                    mHasShowDownloadActive = true;
                    Log.i(TAG, "下载中，点击下载区域暂停");
                }
            }

            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                Log.i(TAG, "下载暂停，点击下载区域继续");
            }

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                Log.i(TAG, "下载失败，点击下载区域重新下载");
            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                Log.i(TAG, "下载失败，点击下载区域重新下载");
            }

            @Override
            public void onInstalled(String fileName, String appName) {
                Log.i(TAG, "安装完成，点击下载区域打开");
            }
        });

        // Playback needs an Activity, so mContext must be one here.
        mttRewardVideoAd.showRewardVideoAd((Activity) mContext);
        // Clearing the field right after starting playback means the next show needs a fresh load.
        mttRewardVideoAd = null;
    }

}
