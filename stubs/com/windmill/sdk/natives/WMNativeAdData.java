// Stand-in for the WindMill (ToBid) ad SDK: no ad network is reachable, so every ad request answers "no ad".
package com.windmill.sdk.natives;

import android.app.Activity;
import android.view.View;

import com.windmill.sdk.WindMillError;
import com.windmill.sdk.models.AdInfo;

/** One served native ad; the stand-in serves none, so no instance is ever handed out. */
public abstract class WMNativeAdData {
    public abstract int getAdPatternType();

    public abstract int getInteractionType();

    public abstract boolean isExpressAd();

    public abstract void render();

    public abstract void setInteractionListener(NativeAdInteractionListener listener);

    public abstract void setMediaListener(NativeADMediaListener listener);

    public abstract void setDownloadListener(AppDownloadListener listener);

    public abstract void setDislikeInteractionCallback(Activity activity, DislikeInteractionCallback callback);

    public abstract void destroy();

    public interface NativeAdInteractionListener {
        void onADExposed(AdInfo info);

        void onADClicked(AdInfo info);

        void onADRenderSuccess(AdInfo info, View view, float width, float height);

        void onADError(AdInfo info, WindMillError error);
    }

    public interface NativeADMediaListener {
        void onVideoLoad();

        void onVideoError(WindMillError error);

        void onVideoStart();

        void onVideoPause();

        void onVideoResume();

        void onVideoCompleted();
    }

    public interface AppDownloadListener {
        void onIdle();

        void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName);

        void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName);

        void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName);

        void onDownloadFinished(long totalBytes, String fileName, String appName);

        void onInstalled(String fileName, String appName);
    }

    public interface DislikeInteractionCallback {
        void onShow();

        void onSelected(int position, String value, boolean enforce);

        void onCancel();
    }
}
