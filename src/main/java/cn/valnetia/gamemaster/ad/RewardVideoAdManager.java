/*
 * Plays reward videos through the AdTaskScheduler singleton and turns its RewardCallback events
 * into the smaller RewardAdCallback. Static helpers sit beside the single instance: the
 * Android-version check, the scheduler's permission check and request, and the choice of ad slot.
 * showAd loads and shows in one call. Failures reach the caller only as onAdError with a numeric
 * code.
 */
package cn.valnetia.gamemaster.ad;

import android.app.Activity;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import cn.valnetia.gamemaster.ad.ttid.PortalAdIdHelper;
import cn.valnetia.gamemaster.permission.PermissionCallback;
import cn.valnetia.gamemaster.permission.PermissionResultAction;

import com.dalvolin.common.utils.DalvolinEnvUtils;

import java.lang.ref.WeakReference;

/**
 * Reward videos of the free-VIP center, played by this channel's ad network (AdTaskScheduler).
 */
public class RewardVideoAdManager {
    /**
     * The instance is created eagerly and has no fields, so sharing it between callers carries no
     * state.
     */
    private static final RewardVideoAdManager INSTANCE = new RewardVideoAdManager();

    @NonNull
    public static RewardVideoAdManager getInstance() {
        return INSTANCE;
    }

    public interface RewardAdCallback {
        void onAdShown();

        /** isRewarded: watched to the reward. */
        void onAdFinished(boolean isRewarded);

        void onAdClosed();

        /**
         * showAd sends -2 when there is no network and -1 for every other failure: activity gone,
         * network error or timeout.
         */
        void onAdError(int code, String msg);
    }

    /** Third-party ads run from Android O on, as the splash ads do. */
    public static boolean isSupported() {
        return !DalvolinEnvUtils.isSdkBelowO();
    }

    public static boolean hasPermission(@NonNull Activity activity) {
        return AdTaskScheduler.getInstance().hasPermissions(activity);
    }

    public static void requestPermission(@NonNull Activity activity, @NonNull PermissionCallback callback) {
        // Adapts the scheduler's permission result to PermissionCallback; a denial passes on the
        // name of the denied permission.
        AdTaskScheduler.getInstance().requestPermissions(activity, new PermissionResultAction() {
            @Override
            public void onPermissionGranted() {
                callback.onGranted();
            }

            @Override
            public void onPermissionDenied(String permission) {
                callback.onDenied(permission);
            }
        });
    }

    /** The task's own ad slot, else the growth center's. */
    public static String getAdCode(String adId) {
        // TextUtils.isEmpty treats both null and "" as empty, so either one falls back to the
        // growth center's slot, while "abc" is returned unchanged.
        return TextUtils.isEmpty(adId) ? PortalAdIdHelper.getAdId(PortalAdIdHelper.REWARD_VIDEO_GROWTH_CENTER) : adId;
    }

    public void showAd(@NonNull WeakReference<Activity> activityRef, String adCode, @NonNull RewardAdCallback callback) {
        // The activity is held weakly, so a pending show does not keep the page alive. If it has
        // already been collected, the error is reported at once and nothing is loaded.
        Activity activity = activityRef.get();
        if (activity == null) {
            callback.onAdError(-1, "activity gone");
            return;
        }
        AdTaskScheduler.getInstance().loadRewardAd(activity, adCode, new AdProvider.RewardCallback() {
            @Override
            public void onAdShow() {
                callback.onAdShown();
            }

            @Override
            public void onComplete(boolean complete) {
                // Both calls come on completion and in this order. A video that was not watched to
                // the end still reports closed, with isRewarded false.
                callback.onAdFinished(complete);
                callback.onAdClosed();
            }

            @Override
            public void onError(String msg) {
                callback.onAdError(-1, msg);
            }

            @Override
            public void onNoNetwork() {
                callback.onAdError(-2, "no network");
            }

            @Override
            public void onTimeout() {
                callback.onAdError(-1, "timeout");
            }
        });
    }
}
