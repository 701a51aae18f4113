package cn.valnetia.gamemaster.ad;

/**
 * Progress of a reward video: loaded, playing, rewarded.
 */
public interface RewardVideoAdListener {
    void onAdLoaded(RewardVideoAd ad);

    void onAdOpened(RewardVideoAd ad);

    void onAdRewarded(RewardVideoAd ad);
}
