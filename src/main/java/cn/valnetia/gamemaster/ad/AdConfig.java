package cn.valnetia.gamemaster.ad;

/**
 * OS中广告页的配置信息
 */
public class AdConfig extends AdConfigInfo {

    /**
     * turnType (AdConfigInfo) and position hold -1 when the server text is not an integer, and stay 0 when the
     * field is absent.
     */
    private int position;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public AdType getAdType() {
        return AdType.AD_TYPE_OS;
    }
}
