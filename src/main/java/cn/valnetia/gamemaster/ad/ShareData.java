package cn.valnetia.gamemaster.ad;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * What a share of the H5 game page carries, from the H5 game config: summary, link and picture.
 */
public class ShareData {
    private String summary;
    private String targetUrl;
    private String imageUrl;

    /** Takes the share keys of a config entry; other keys are not share data. */
    public void applyConfigEntry(@NonNull String key, @Nullable String value) {
        switch (key) {
            case "share_summary":
                summary = value;
                break;
            case "url":
            case "share_target_url":
                targetUrl = value;
                break;
            case "share_image_url":
                imageUrl = value;
                break;
            default:
                break;
        }
    }

    public String getSummary() {
        return summary;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
