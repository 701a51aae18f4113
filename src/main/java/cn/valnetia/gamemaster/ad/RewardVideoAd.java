package cn.valnetia.gamemaster.ad;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A reward video of an ad task, played by this channel's ad network (AdTaskScheduler). The
 * network plays the video in its own page as soon as it has loaded.
 */
public class RewardVideoAd {
    private final String adId;
    @Nullable
    private RewardVideoAdListener listener;

    private RewardVideoAd(String adId, @Nullable RewardVideoAdListener listener) {
        this.adId = adId;
        this.listener = listener;
    }

    @NonNull
    public static RewardVideoAd create(String adId, @Nullable RewardVideoAdListener listener) {
        return new RewardVideoAd(adId, listener);
    }

    public void setListener(@Nullable RewardVideoAdListener listener) {
        this.listener = listener;
    }

    /** Loads and plays the video; a context that is not a page cannot play one. */
    public void load(@NonNull Context context) {
        if (!(context instanceof Activity)) {
            return;
        }
        AdTaskScheduler.getInstance().loadRewardAd((Activity) context, adId, new AdProvider.RewardCallback() {
            @Override
            public void onLoad() {
                RewardVideoAdListener l = listener;
                if (l != null) l.onAdLoaded(RewardVideoAd.this);
            }

            @Override
            public void onAdShow() {
                RewardVideoAdListener l = listener;
                if (l != null) l.onAdOpened(RewardVideoAd.this);
            }

            @Override
            public void onComplete(boolean complete) {
                RewardVideoAdListener l = listener;
                if (complete && l != null) l.onAdRewarded(RewardVideoAd.this);
            }

            @Override
            public void onError(String msg) {
                RewardVideoAdListener l = listener;
                if (l != null) l.onAdFailed(RewardVideoAd.this, msg);
            }
        });
    }

    /** The network shows the video itself once loaded. */
    public void show() {
    }

    /** The video plays in the network's own page, which follows its own lifecycle. */
    public void resume(@NonNull Context context) {
    }

    public void pause(@NonNull Context context) {
    }

    /** Later progress of the video is no longer reported. */
    public void destroy() {
        listener = null;
    }
}
