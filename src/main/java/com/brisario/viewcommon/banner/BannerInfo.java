package com.brisario.viewcommon.banner;

/**
 * An item shown by XBanner: its picture (a URL or anything the image loader takes) and title.
 */
public interface BannerInfo {
    Object getXBannerUrl();

    String getXBannerTitle();
}
