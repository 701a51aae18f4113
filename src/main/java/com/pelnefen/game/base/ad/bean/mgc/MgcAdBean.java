package com.pelnefen.game.base.ad.bean.mgc;

/**
 * An ad of the mini-game server itself (splash, banner, video), stored on the device: its picture and where a tap goes.
 */
public class MgcAdBean {

    private String ad_pic;
    private String ad_url;

    public String getAd_pic() {
        return ad_pic;
    }

    public void setAd_pic(String ad_pic) {
        this.ad_pic = ad_pic;
    }

    public String getAd_url() {
        return ad_url;
    }

    public void setAd_url(String ad_url) {
        this.ad_url = ad_url;
    }
}
