/*
 * Shares an invitation. Text and image address come from InviteConfig with DefaultShareInfo
 * fallbacks, and the link is the invite page, tagged with the sharer's user id when logged in.
 * getBitmap loads the icon named by getImageUrl and falls back to the bundled mipmap, so a
 * subclass that overrides getImageUrl and getIconType changes both.
 */
package cn.valnetia.gamemaster.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.ad.InviteConfig;
import cn.valnetia.gamemaster.data.LocalUserInfo;
import cn.valnetia.gamemaster.data.AccountManager;
import cn.valnetia.gamemaster.ui.uiutils.ImageUtils;
import cn.valnetia.gamemaster.ui.view.WebUrls;

/**
 * 邀请分享的ShareItem，{@link DefaultShareInfo}的子类
 */
public class InviteShareInfo extends DefaultShareInfo {

    InviteShareInfo(@NonNull ShareOrigin shareFrom, @Nullable String url) {
        super(shareFrom, url);
    }

    InviteShareInfo(String url) {
        this(ShareOrigin.SHARE_FROM_INVITE, url);
    }

    /**
     * An empty InviteConfig value falls back to the DefaultShareInfo value. The target url and image
     * url below follow the same rule.
     */
    @Override
    public String getSummary(Context context) {
        String summary = InviteConfig.getInviteShareTitle();
        return TextUtils.isEmpty(summary) ? super.getSummary(context) : summary;
    }

    @Override
    public String getTargetUrl(Context context) {
        String targetUrl = InviteConfig.getInviteShareContent();
        return TextUtils.isEmpty(targetUrl) ? super.getTargetUrl(context) : targetUrl;
    }

    /**
     * A non-empty customUrl wins. Otherwise the invite address gets the user id appended: invite
     * address u with user id 42 becomes u&sharedUserId=42. The target is ignored, so every
     * platform gets the same link.
     */
    @Override
    public String getContentFor(ShareTarget target) {
        String content;
        if (!TextUtils.isEmpty(customUrl)) {
            content = customUrl;
        } else {
            LocalUserInfo userInfo = AccountManager.getInstance().getLocalUserInfo();
            if (AccountManager.isLoggedIn() && userInfo != null) {
                content = String.format("%s&sharedUserId=%s", WebUrls.getInviteUrl(), userInfo.getUserId());
            } else {
                content = WebUrls.getInviteUrl();
            }
        }

        return content;
    }

    @Override
    public Bitmap getBitmap(Context context) {
        // A null drawable and a drawable without a bitmap both lead to the bundled icon from
        // DefaultShareInfo.
        BitmapDrawable drawable = ImageUtils.loadImage(getImageUrl(context), getIconType());
        Bitmap bitmap = drawable != null ? drawable.getBitmap() : null;
        return bitmap == null ? super.getBitmap(context) : bitmap;
    }

    @Override
    public String getImageUrl(Context context) {
        String iconUrl = InviteConfig.getInviteShareIconUrl();
        return TextUtils.isEmpty(iconUrl) ? super.getImageUrl(context) : iconUrl;
    }

    /**
     * Hook for subclasses; H5GameShareInfo returns its own type.
     */
    protected ImageUtils.ImageType getIconType() {
        return ImageUtils.ImageType.SHARE_INVITE_ICON;
    }
}
