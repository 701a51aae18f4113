package cn.valnetia.gamemaster.ad;

/**
 * Progress of a reward video: loaded, playing, rewarded, or failed (no video to play).
 */
public interface RewardVideoAdListener {
    void onAdLoaded(RewardVideoAd ad);

    void onAdOpened(RewardVideoAd ad);

    void onAdRewarded(RewardVideoAd ad);

    void onAdFailed(RewardVideoAd ad, String message);
}
