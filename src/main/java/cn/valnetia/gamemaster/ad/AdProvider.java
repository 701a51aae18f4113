package cn.valnetia.gamemaster.ad;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;

import cn.valnetia.gamemaster.permission.PermissionResultAction;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * A third-party ad network (Huawei ads, ToBid): splash, feed, interstitial and reward ads. The
 * callbacks carry the names the pages implement; the names the networks report under lead to
 * them.
 */
public interface AdProvider {

    /**
     * A third-party splash: -1 no ad, 0 the Huawei splash is shown, 1 the ToBid splash is shown.
     */
    @IntDef({-1, 0, 1})
    @Retention(RetentionPolicy.SOURCE)
    @interface ShowResult {
    }

    /** 0 Huawei, 1 ToBid. */
    int type();

    void initSdk(@NonNull Activity activity);

    void requestPermissions(Activity activity, PermissionResultAction action);

    /** Loads the cold-start splash; the outcome is polled and reported to the splash callback. */
    void requestSplashAd(@NonNull Activity activity);

    /** Loads and shows a splash in container when the app comes back to the front. */
    void requestFrontSplashAd(@NonNull Activity activity, @NonNull ViewGroup container, @NonNull SplashCallback callback);

    void loadFeedAd(@NonNull Context context, int adWidth, @NonNull FeedCallback callback);

    void loadInteractionAd(@NonNull Activity activity, InteractionCallback callback);

    interface SplashCallback {
        void onSplashShow();

        void onSplashClosed(@NonNull String reason);

        default void onShown() {
            onSplashShow();
        }

        default void onAdPresent() {
            onSplashShow();
        }

        default void onFinished(@NonNull String reason) {
            onSplashClosed(reason);
        }

        default void onAdEnd(@NonNull String reason) {
            onSplashClosed(reason);
        }
    }

    interface FeedCallback {
        /** adData is the network's native ad object. */
        void onAdLoaded(Object adData);

        void onError(String error);

        default void onLoaded(Object adData) {
            onAdLoaded(adData);
        }
    }

    interface InteractionCallback {
        void onFailed();

        void onFinish();

        default void onFail() {
            onFailed();
        }
    }

    interface RewardCallback {
        void onAdShow();

        /** complete: the video was watched to the reward. */
        void onComplete(boolean complete);

        void onError(String msg);

        default void onLoad() {
        }

        default void onAdLoaded() {
            onLoad();
        }

        default void onLoaded() {
            onAdLoaded();
        }

        default void onNoNetwork() {
        }

        default void onNetworkError() {
            onNoNetwork();
        }

        /** No result came within the wait. */
        default void onTimeout() {
        }

        default void onClosed(boolean rewarded) {
            onComplete(rewarded);
        }

        default void onAdClosed(boolean rewarded) {
            onComplete(rewarded);
        }
    }
}
