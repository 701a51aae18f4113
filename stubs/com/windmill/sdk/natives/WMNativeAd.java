// Stand-in for the WindMill (ToBid) ad SDK: no ad network is reachable, so every ad request answers "no ad".
package com.windmill.sdk.natives;

import android.content.Context;

import com.windmill.sdk.NoAd;
import com.windmill.sdk.WindMillError;

import java.util.ArrayList;
import java.util.List;

public class WMNativeAd {
    private final WMNativeAdRequest request;

    public WMNativeAd(Context context, WMNativeAdRequest request) {
        this.request = request;
    }

    public void loadAd(NativeAdLoadListener listener) {
        NoAd.post(() -> listener.onError(WindMillError.ERROR_AD_NO_FILL, request.getPlacementId()));
    }

    public List<WMNativeAdData> getNativeADDataList() {
        return new ArrayList<>();
    }

    public void destroy() {
    }

    public interface NativeAdLoadListener {
        void onError(WindMillError error, String placementId);

        void onFeedAdLoad(String placementId);
    }
}
