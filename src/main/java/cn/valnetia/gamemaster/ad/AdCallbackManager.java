/*
 * A template for ad-slot downloads. Each subclass supplies the id, the URL part, the config
 * factory and the result handlers. onDataDownloaded first passes the raw response to
 * onRawResponse. It then parses the body as a JSON array, builds each ad with parseAd, keeps only
 * the ads that AdManager2.isAdValid accepts and that are visible to the current user status, and
 * calls onAdsLoaded. A null response, a response without data or unreadable JSON calls onAdsFailed
 * instead.
 */
package cn.valnetia.gamemaster.ad;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.ui.user.UserAuthManager;

import com.dalvolin.common.data.ConfigDownloader;
import com.dalvolin.common.data.ConfigResponse;
import com.dalvolin.common.utils.DeviceUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Downloads the ad configs of one ad slot (a JSON list of ads) and hands on those that are on
 * line now and visible to the user.
 */
public abstract class AdCallbackManager extends ConfigDownloader {

    /**
     * Told whether a download (ad config, ad picture, messages) worked, or that an ad was shown
     * and closed; each listener takes the events it needs, under the name it knows them by.
     */
    public interface AdCallback {
        /**
         * The defaults forward onFailed to onDownloadFail, and onSucceeded and onLoaded to
         * onDownloadSuccess. A listener that overrides only the download pair therefore receives
         * all of these events.
         */
        default void onDownloadFail() {
        }

        default void onDownloadSuccess() {
        }

        default void onFailed() {
            onDownloadFail();
        }

        default void onSucceeded() {
            onDownloadSuccess();
        }

        default void onLoaded() {
            onDownloadSuccess();
        }

        default void onAdShown() {
        }

        default void onAdClosed() {
        }
    }

    protected AdCallbackManager(@NonNull ConfigDownloader.DownloadRequest request) {
        super(request);
    }

    /** Own ads are served only to a build that carries a channel. */
    public static boolean isChannelInvalid() {
        // True when the channel is null or empty.
        return TextUtils.isEmpty(DeviceUtils.getChannel(AppMain.getContext()));
    }

    @NonNull
    protected String getQueryPrefix() {
        // Must come before getQuerySuffix, which starts with "&". Together they give
        // "?platform=android&channel=<channel>".
        return "?platform=android";
    }

    @NonNull
    protected String getQuerySuffix() {
        return "&channel=" + DeviceUtils.getChannel(AppMain.getContext());
    }

    /**
     * The returned type decides which type-specific keys parseAd keeps; keys for other types are
     * dropped.
     */
    protected abstract AdConfigInfo createAdConfig();

    /**
     * Hook called with every response, including null, before any check is made.
     */
    protected void onRawResponse(@Nullable ConfigResponse response) {
    }

    protected abstract void onAdsLoaded(@NonNull List<AdConfigInfo> adConfigs);

    /** Nothing (readable) came. */
    protected void onAdsFailed() {
    }

    @Override
    protected void onDataDownloaded(@Nullable ConfigResponse response) {
        onRawResponse(response);
        // A null response or one without data both count as failure.
        if (response == null || response.getData() == null) {
            onAdsFailed();
            return;
        }
        List<AdConfigInfo> ads = new ArrayList<>();
        // Read once per response and applied to every ad in it.
        int userStatus = UserAuthManager.getUserStatus();
        try {
            JSONArray array = new JSONArray(new String(response.getData()));
            for (int i = 0; i < array.length(); i++) {
                AdConfigInfo ad = parseAd(array.getJSONObject(i));
                // Ads that are not valid or not visible are dropped without notice; if all are
                // dropped, onAdsLoaded still gets an empty list rather than onAdsFailed being
                // called.
                if (AdManager2.isAdValid(ad) && ad.isAdVisible(userStatus)) {
                    ads.add(ad);
                }
            }
        } catch (JSONException e) {
            printWarningLog("ad configs unreadable: " + e);
            // One malformed entry fails the whole slot, so no partial list is delivered.
            onAdsFailed();
            return;
        }
        onAdsLoaded(ads);
    }

    /** The fields as OsAdConfigLoader reads them, plus the display order. */
    private AdConfigInfo parseAd(@NonNull JSONObject object) throws JSONException {
        AdConfigInfo ad = createAdConfig();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // Each value is read as text; numeric fields are parsed per key below.
            String value = object.getString(key);
            switch (key) {
                case "name":
                    ad.setName(value);
                    break;
                case "url":
                    // Banners and entries read it as the url; an ad without a title of its own
                    // keeps it as the title too (AdImageLoader's picture, as OsAdConfigLoader).
                    ad.setUrl(value);
                    // An explicit title always wins: if "title" comes first, url does not replace
                    // it, and if it comes later, it overwrites the url.
                    if (ad.getTitle() == null) {
                        ad.setTitle(value);
                    }
                    break;
                case "title":
                    ad.setTitle(value);
                    break;
                case "onlineTime":
                    ad.setStartTime(AdManager2.parseDateTime(value));
                    break;
                case "offlineTime":
                    ad.setEndTime(AdManager2.parseDateTime(value));
                    break;
                case "visibleStatus":
                    // Split on commas without trimming, so "1,2" becomes ["1","2"].
                    ad.setVisibleStatuses(value.split(","));
                    break;
                case "turnType":
                    ad.setTurnType(AdManager2.parseIntOrNegative(value));
                    break;
                case "targetUrl":
                    ad.setTargetUrl(value);
                    break;
                case "shareSwitch":
                    // Only the exact text "true" turns sharing on; "1" or "True" leave it off.
                    ad.setShareSwitch("true".equals(value));
                    break;
                case "clientParams":
                    ad.parseJsonConfig(value);
                    break;
                case "adId":
                    // Keys such as adId, tagText, id, deepLink and the AdImageInfo fields are
                    // ignored when the created type lacks them.
                    if (ad instanceof GameAdInfo) {
                        ((GameAdInfo) ad).setAdId(value);
                    }
                    break;
                case "tagText":
                    if (ad instanceof AdItem) {
                        ((AdItem) ad).setTagText(value);
                    }
                    break;
                case "iconUrl":
                    // The icon address is stored as the ad's extra params.
                    ad.setExtraParams(value);
                    break;
                case "id":
                    if (ad instanceof AdInfo) {
                        ((AdInfo) ad).setId(value);
                    }
                    break;
                case "deepLink":
                    if (ad instanceof AdInfo) {
                        ((AdInfo) ad).setDeepLink(value);
                    }
                    break;
                case "imageUrl":
                    if (ad instanceof AdImageInfo) {
                        ((AdImageInfo) ad).setImageUrl(value);
                    }
                    break;
                case "linkUrl":
                    // linkUrl is the one key kept by two unrelated types.
                    if (ad instanceof AdImageInfo) {
                        ((AdImageInfo) ad).setLinkUrl(value);
                    } else if (ad instanceof PortalSplashAdConfig) {
                        ((PortalSplashAdConfig) ad).setLinkUrl(value);
                    }
                    break;
                case "content":
                    if (ad instanceof AdImageInfo) {
                        ((AdImageInfo) ad).setContent(value);
                    }
                    break;
                case "buttonText":
                    if (ad instanceof AdImageInfo) {
                        ((AdImageInfo) ad).setButtonText(value);
                    }
                    break;
                case "showType":
                    if (ad instanceof AdImageInfo) {
                        ((AdImageInfo) ad).setShowType(AdManager2.parseIntOrNegative(value));
                    }
                    break;
                case "sequence":
                    ad.setSequence(AdManager2.parseIntOrNegative(value));
                    break;
                // Unknown keys are skipped, so new server fields do not break parsing.
                default:
                    break;
            }
        }
        return ad;
    }
}
