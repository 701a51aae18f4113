package cn.valnetia.gamemaster.ad;

import com.brisario.viewcommon.banner.BannerInfo;

/**
 * A floating ("suspend") ad of the home page, or a banner of the VIP page: where a click jumps
 * (turn type and target address, or an app's deep link) and its picture.
 */
public class AdInfo extends AdConfigInfo implements BannerInfo {
    private String id;
    private String deepLink;

    @Override
    public AdType getAdType() {
        return AdType.AD_TYPE_SUSPEND;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDeepLink() {
        return deepLink;
    }

    public void setDeepLink(String deepLink) {
        this.deepLink = deepLink;
    }

    public String getName() {
        return getAdName();
    }

    public int getJumpType() {
        return getTurnType();
    }

    public String getJumpUrl() {
        return getTargetUrl();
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
