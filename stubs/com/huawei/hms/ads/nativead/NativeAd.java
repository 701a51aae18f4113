// Stand-in for the Huawei ads SDK (HMS Ads Kit): no ad network is reachable, so every ad request answers "no ad".
package com.huawei.hms.ads.nativead;

import android.content.Context;

import com.huawei.hms.ads.AppInfo;
import com.huawei.hms.ads.Image;
import com.huawei.hms.ads.MediaContent;
import com.huawei.hms.ads.VideoOperator;

import java.util.List;

/** One served native ad; the stand-in serves none, so no instance is ever handed out. */
public abstract class NativeAd {
    public abstract String getTitle();

    public abstract String getAdSource();

    public abstract String getCallToAction();

    public abstract int getInteractionType();

    public abstract int getCreativeType();

    public abstract MediaContent getMediaContent();

    public abstract List<Image> getImages();

    public abstract VideoOperator getVideoOperator();

    public abstract AppInfo getAppInfo();

    public abstract void showAppDetailPage(Context context);

    public abstract void dislikeAd(DislikeAdReason reason);

    public abstract void destroy();

    public interface NativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }
}
