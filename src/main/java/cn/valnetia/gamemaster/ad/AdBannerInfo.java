package cn.valnetia.gamemaster.ad;

import com.brisario.viewcommon.banner.BannerInfo;

/**
 * A banner of the home page carousel; also offered to the games whose references name its ad id.
 */
public class AdBannerInfo extends GameAdInfo implements BannerInfo {

    @Override
    public Object getXBannerUrl() {
        return getUrl();
    }

    @Override
    public String getXBannerTitle() {
        return getAdName();
    }
}
