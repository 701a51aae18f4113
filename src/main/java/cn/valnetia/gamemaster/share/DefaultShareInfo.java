/*
 * Supplies fallback share content and a factory that picks the ShareItem type for each
 * ShareOrigin. Text comes from string resources, and the icon comes from a bundled mipmap or a
 * fixed icon address. The link for each target is either the url given at creation or a download
 * address tagged by target. Subclasses reuse the protected getDefault helpers as their own
 * fallbacks when their configured values are empty.
 */
package cn.valnetia.gamemaster.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.R;

/**
 * 用作默认的{@link ShareItem}实现类
 */
public class DefaultShareInfo implements ShareItem {

    private @NonNull final ShareOrigin shareFrom;
    /**
     * A non-empty value overrides the per-target download link in getContentFor; subclasses read
     * it directly.
     */
    protected final @Nullable String customUrl;

    /**
     * Package-private, so code outside the package builds instances through create.
     */
    DefaultShareInfo(@NonNull ShareOrigin shareFrom, @Nullable String url) {
        this.shareFrom = shareFrom;
        this.customUrl = url;
    }

    static final String DEFAULT_ICON_URL = "http://www.xunyou.mobi/d/256.png";
    static final String DOWNLOAD_URL_PREFIX = "http://www.xunyou.mobi/?c=download&ver=g_share_";

    public static ShareItem create(ShareOrigin from) {
        return create(from, null);
    }

    /**
     * What url means depends on the origin: for SHARE_FROM_INFORMATION, PushShareInfo parses it as
     * a JSON config, and for the other origins it is a custom link. Any origin without its own
     * branch, null included, gets a plain DefaultShareInfo.
     */
    public static ShareItem create(ShareOrigin from, String url) {
        if (ShareOrigin.SHARE_FROM_INVITE == from) {
            return new InviteShareInfo(url);
        } else if (ShareOrigin.SHARE_FROM_H5_GAME == from) {
            return new H5GameShareInfo(url);
        } else if (ShareOrigin.SHARE_FROM_INFORMATION == from) {
            return new PushShareInfo(from, url);
        } else {
            return new DefaultShareInfo(from, url);
        }
    }

    @Override
    public ShareOrigin getSource() {
        return shareFrom;
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public String getSummary(Context context) {
        return getDefaultTitle(context);
    }

    @Override
    public String getTargetUrl(Context context) {
        // Returns the share_content string resource through getDefaultContent, the same helper
        // that subclasses fall back to.
        return getDefaultContent(context);
    }

    @Override
    public String getContentFor(ShareTarget target) {
        // Null and empty customUrl both count as absent, so the tagged download link is used.
        return TextUtils.isEmpty(customUrl) ? buildDownloadUrl(target) : customUrl;
    }

    @Override
    public Bitmap getBitmap(Context context) {
        return BitmapFactory.decodeResource(context.getResources(), R.mipmap.xunyou_small_icon);
    }

    @Override
    public String getImageUrl(Context context) {
        return getDefaultIconUrl();
    }

    @Override
    public boolean isShareable() {
        // Always false for this class and for the invite and H5 game subclasses, which do not
        // override it.
        return false;
    }

    protected String getDefaultContent(Context context) {
        return context.getResources().getString(R.string.share_content);
    }

    protected String getDefaultIconUrl() {
        return DEFAULT_ICON_URL;
    }

    /**
     * Appends a per-target tag to DOWNLOAD_URL_PREFIX: SHARE_TO_FRIENDS gives the prefix plus
     * weixin2, and targets without a case, such as SHARE_TO_BROWSER, give the bare prefix. A null
     * target throws NullPointerException at the switch.
     */
    protected String buildDownloadUrl(ShareTarget target) {
        String tag;
        switch (target) {
            case SHARE_TO_SINA:
                tag = "weibo";
                break;
            case SHARE_TO_WEIXIN:
                tag = "weixin";
                break;
            case SHARE_TO_QQ:
                tag = "qq";
                break;
            case SHARE_TO_FRIENDS:
                tag = "weixin2";
                break;
            case SHARE_TO_ZONE:
                tag = "qzone";
                break;
            default:
                tag = "";
                break;
        }
        return DOWNLOAD_URL_PREFIX + tag;
    }

    /**
     * Null input and origins without a case, such as SHARE_FROM_INFORMATION, give null.
     */
    public static String sourceTag(ShareOrigin from) {
        if (from == null) {
            return null;
        }
        String tag = null;
        switch (from) {
            case SHARE_FROM_USER_CENTER:
                tag = "user_center";
                break;
            case SHARE_FROM_REPORT:
                tag = "report";
                break;
            case SHARE_FROM_INVITE:
                tag = "h5_invite";
                break;
            case SHARE_FROM_UM:
                tag = "umeng";
                break;
            case SHARE_FROM_H5_GAME:
                tag = "h5_game";
                break;
            case SHARE_FROM_PUSH_MESSAGE:
                tag = "news";
                break;
        }
        return tag;
    }

    protected String getDefaultTitle(Context context) {
        return context.getResources().getString(R.string.share_title_content);
    }
}
