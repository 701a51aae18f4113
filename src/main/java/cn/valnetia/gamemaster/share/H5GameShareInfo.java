/*
 * Shares an H5 game. Summary, target text and image address come from H5GameRemoteConfig's share
 * data, and each falls back to DefaultShareInfo's resource or icon default when empty, skipping
 * the InviteConfig layer of its parent. The per-target link and the bitmap loading are inherited
 * from InviteShareInfo, with the icon loaded under the H5 game image type.
 */
package cn.valnetia.gamemaster.share;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.download.h5Game.H5GameRemoteConfig;
import cn.valnetia.gamemaster.ui.uiutils.ImageUtils;

/**
 * H5游戏分享的ShareItem，{@link DefaultShareInfo}的子类
 */
public class H5GameShareInfo extends InviteShareInfo {

    H5GameShareInfo(@NonNull ShareOrigin shareFrom, @Nullable String url) {
        super(shareFrom, url);
    }

    H5GameShareInfo(@Nullable String url) {
        this(ShareOrigin.SHARE_FROM_H5_GAME, url);
    }

    @Override
    public String getSummary(Context context) {
        String summary = H5GameRemoteConfig.getShareData().getSummary();
        return TextUtils.isEmpty(summary) ? getDefaultTitle(context) : summary;
    }

    @Override
    public String getTargetUrl(Context context) {
        String targetUrl = H5GameRemoteConfig.getShareData().getTargetUrl();
        return TextUtils.isEmpty(targetUrl) ? getDefaultContent(context) : targetUrl;
    }

    @Override
    public String getImageUrl(Context context) {
        String imageUrl = H5GameRemoteConfig.getShareData().getImageUrl();
        return TextUtils.isEmpty(imageUrl) ? getDefaultIconUrl() : imageUrl;
    }

    /**
     * Read by the inherited getBitmap to choose how the remote icon is loaded.
     */
    @Override
    protected ImageUtils.ImageType getIconType() {
        return ImageUtils.ImageType.SHARE_H5_GAME_ICON;
    }
}
