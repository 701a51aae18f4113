package com.pelnefen.game.base.ad;

/**
 * What an ad (splash, banner, interstitial, video) tells its page: loaded, failed, shown, clicked,
 * rewarded, closed.
 */
public interface IAdListener {
    void onAdLoaded(int timeToLive);

    void onFailed(String error);

    void onPresent();

    void onClick();

    void onStimulateSuccess();

    void onDismissed();
}
