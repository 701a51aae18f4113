package cn.valnetia.gamemaster.ad;

import com.brisario.viewcommon.banner.BannerInfo;

/**
 * A VIP ad: the tag shown on the VIP tab and the banners of the VIP page.
 */
public class AdItem extends AdConfigInfo implements BannerInfo {
    private String tagText;

    public String getTagText() {
        return tagText;
    }

    public void setTagText(String tagText) {
        this.tagText = tagText;
    }

    @Override
    public Object getXBannerUrl() {
        return getUrl();
    }

    @Override
    public String getXBannerTitle() {
        return getAdName();
    }
}
