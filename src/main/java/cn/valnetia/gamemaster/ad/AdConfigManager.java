/*
 * Loads the two user-center slots as two independent downloads. Each loader keeps the ad with the
 * lowest sequence in its own static field, which the getters read from any thread. Empty results
 * clear the field. Failed downloads use the default onAdsFailed, which changes nothing, so the
 * previous value stays.
 */
package cn.valnetia.gamemaster.ad;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalvolin.common.data.ConfigDownloader;

import java.util.List;

/**
 * The user center's ad entries: the Tuia ad and the bookstore (page address and title), each the
 * first ad of its slot.
 */
public class AdConfigManager {
    /**
     * Null until its slot loads, or after a load that returns no ad.
     */
    @Nullable
    private static volatile AdConfigInfo tuiaConfig;
    @Nullable
    private static volatile AdConfigInfo bookstoreConfig;

    public static void refresh(@NonNull ConfigDownloader.DownloadRequest request) {
        // Two separate downloads with no order between them; either field may be set first.
        new EntryLoader(request, "tuia").execute(null);
        new EntryLoader(request, "bookstore").execute(null);
    }

    @Nullable
    public static AdConfigInfo getTuiaConfig() {
        return tuiaConfig;
    }

    @Nullable
    public static AdConfigInfo getBookstoreConfig() {
        return bookstoreConfig;
    }

    @Nullable
    public static String getBookstoreTitle(@Nullable AdConfigInfo config) {
        // Null-safe, so it can be passed getBookstoreConfig() directly.
        return config == null ? null : config.getTitle();
    }

    private static class EntryLoader extends AdCallbackManager {
        private final String entry;

        EntryLoader(@NonNull ConfigDownloader.DownloadRequest request, @NonNull String entry) {
            super(request);
            this.entry = entry;
        }

        @NonNull
        @Override
        protected String getId() {
            // A separate id per entry, for example "user_center_tuia".
            return "user_center_" + entry;
        }

        @NonNull
        @Override
        protected String getUrlPart() {
            return "ads/" + entry + getQueryPrefix() + getQuerySuffix();
        }

        @Override
        protected AdConfigInfo createAdConfig() {
            return new AdConfigInfo();
        }

        @Override
        protected void onAdsLoaded(@NonNull List<AdConfigInfo> adConfigs) {
            AdConfigInfo first = null;
            for (AdConfigInfo ad : adConfigs) {
                // Strict less-than keeps the earlier ad on ties. For example, sequences 3, 1, 1
                // pick the first ad with 1.
                if (first == null || ad.getSequence() < first.getSequence()) {
                    first = ad;
                }
            }
            if ("tuia".equals(entry)) {
                tuiaConfig = first;
            } else {
                bookstoreConfig = first;
            }
        }
    }
}
