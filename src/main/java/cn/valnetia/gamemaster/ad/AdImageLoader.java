/*
 * Gives ad pictures to the UI. A picture already cached on disk is returned at once; otherwise a
 * background task on ThreadPool fetches it and the call returns null. The icon address comes from
 * the config's extra params and the main picture's from getImageAddress. Each ad type keeps one
 * fixed cache file per kind, named by getImageFile. Ads outside their schedule are neither read
 * nor fetched.
 */
package cn.valnetia.gamemaster.ad;

import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import cn.valnetia.gamemaster.ui.uiutils.ImageUtils;

import com.dalvolin.common.thread.ThreadPool;
import com.dalvolin.sdk.DalvolinSdk;

import java.io.File;
import java.lang.ref.WeakReference;

public class AdImageLoader {

    /**
     * 加载广告图片，本地没有时异步获取
     *
     * @param cfg      AdConfigInfo
     * @param isIcon   true 加载图标，false加载主要内容的大图
     * @return Drawable，可能为null
     */
    public static Drawable loadDrawable(AdConfigInfo cfg, boolean isIcon) {
        return getDrawable(cfg, isIcon);
    }

    /** Told whether a picture download of ImageManager worked. */
    public interface AdLoadListener {
        void onLoadSuccess();

        void onLoadFailed();
    }

    public static Drawable getDrawable(AdConfigInfo cfg, boolean isIcon) {
        return loadImageWithCallback(cfg, isIcon, null, true);
    }

    @Nullable
    public static Drawable loadImageWithCallback(AdConfigInfo cfg, boolean isIcon, WeakReference<AdCallbackManager.AdCallback> callbackRef, boolean useMemoryCache) {
        if (cfg == null) {
            return null;
        }
        final AdConfigInfo.AdType adType = cfg.getAdType();
        // Plain AdConfigInfo beans report this type, so they never load pictures here.
        if (AdConfigInfo.AdType.AD_TYPE_TUIA.equals(adType)) {
            // 信息流广告不做预加载
            return null;
        }

        String url;
        if (isIcon) {
            url = cfg.getExtraParams();
        } else {
            url = cfg.getImageAddress();
        }

        Drawable result = null;
        // An empty address, or an ad outside its start and end times, returns null without
        // starting a download.
        if (!TextUtils.isEmpty(url) && AdManager2.isAdValid(cfg)) {
            File file = getImageFile(adType, isIcon);
            // With useMemoryCache false, the cached copy is skipped and a download always starts.
            if (useMemoryCache) {
                result = ImageUtils.readCachedDrawable(file, url);
            }
            if (result == null) {
                // GIF downloads get no callback; only LoadImageTask is given callbackRef and the
                // ad type.
                if (ImageUtils.isGifFile(url)) {
                    new ImageUtils.DownloadGifTask(file, url).executeOnExecutor(ThreadPool.getExecutor());
                } else {
                    new ImageUtils.LoadImageTask(file, url, callbackRef, adType).executeOnExecutor(ThreadPool.getExecutor());
                }
            }
        }
        // Null means the caller has no picture now, even when a download has just been started.
        return result;
    }

    @NonNull
    private static File getImageFile(AdConfigInfo.AdType adType, boolean isIcon) {
        // Example: an OS ad icon gives "icon.osc.ad.image.2". Types without a case, such as
        // AD_TYPE_BANNER or AD_TYPE_SPACE, get only "" or "icon.", so they share those files.
        StringBuilder imgCacheKey = new StringBuilder("");
        if (isIcon) {
            imgCacheKey.append("icon.");
        }
        switch (adType) {
            case AD_TYPE_OS:
                imgCacheKey.append("osc.ad.image.2");
                break;
            case AD_TYPE_SUSPEND:
                imgCacheKey.append("suspend.ad.image.2");
                break;
            case AD_TYPE_SPLASH:
                imgCacheKey.append("splash.ad.image.2");
                break;
            case AD_TYPE_USER_CENTER_ICON:
                imgCacheKey.append("usercenter.ad.image.2");
                break;
            default:
                break;
        }
        return DalvolinSdk.getCacheFile(imgCacheKey.toString());
    }

    /**
     * 从缓存中加载广告图片，不做网络操作
     *
     * @param adCfg  广告配置信息
     * @param isIcon 是否图标
     */
    @Nullable
    public static Drawable getCachedImage(AdConfigInfo adCfg, boolean isIcon) {
        if (adCfg == null) {
            return null;
        }

        String url;
        if (isIcon) {
            url = adCfg.getExtraParams();
        } else {
            url = adCfg.getImageAddress();
        }
        // Unlike loadImageWithCallback, this does not skip AD_TYPE_TUIA and never starts a
        // download.
        if (!TextUtils.isEmpty(url) && AdManager2.isAdValid(adCfg)) {
            final AdConfigInfo.AdType adType = adCfg.getAdType();
            return ImageUtils.readCachedDrawable(getImageFile(adType, isIcon), url);
        }
        return null;
    }

    /**
     * 预缓存广告的图标和大图
     */
    static void preloadImages(AdConfigInfo cfg) {
        // The icon task is started before the main picture's, and both run on the shared executor.
        loadImageWithCallback(cfg, true, null, true);
        loadImageWithCallback(cfg, false, null, true);
    }
}
