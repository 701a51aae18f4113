/*
 * Loads the invite sharing texts from the "configs/invite" config. It keeps them in static fields
 * that any screen reads through the getters. initialize starts the load through ConfigLoader's
 * default path, and applyEntry stores the three known keys.
 */
package cn.valnetia.gamemaster.ad;

import android.support.annotation.NonNull;

import com.dalvolin.common.data.ConfigDownloader;
import com.dalvolin.common.data.ConfigLoader;

@SuppressWarnings("unused")
public class InviteConfig extends ConfigLoader {

    private static String inviteShareTitle;
    private static String inviteShareContent;
    private static String inviteShareIconUrl;

    public static String getInviteShareTitle() {
        return inviteShareTitle;
    }

    public static String getInviteShareContent() {
        return inviteShareContent;
    }

    public static String getInviteShareIconUrl() {
        return inviteShareIconUrl;
    }

    InviteConfig(ConfigDownloader.DownloadRequest context) {
        super(context);
    }

    /**
     * Each call starts a new load. The values stay null until a matching entry arrives.
     */
    public static void initialize(ConfigDownloader.DownloadRequest context) {
        ConfigLoader loader = new InviteConfig(context);
        ConfigLoader.loadConfigDefault(loader);
    }

    @Override
    protected void applyEntry(@NonNull String key, String value) {
        // Unknown keys are ignored, and a key seen again overwrites the earlier value.
        switch (key) {
            case "invite_share_title":
                inviteShareTitle = value;
                break;
            case "invite_share_content":
                inviteShareContent = value;
                break;
            case "invite_share_icon_url":
                inviteShareIconUrl = value;
                break;
            default:
                break;
        }
    }

    @Override
    @NonNull
    protected String getUrlPart() {
        return "configs/invite";
    }

    @NonNull
    @Override
    protected String getId() {
        return "invite";
    }
}
