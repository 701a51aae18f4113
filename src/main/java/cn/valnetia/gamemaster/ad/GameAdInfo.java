package cn.valnetia.gamemaster.ad;

/**
 * An ad shown with a game of the home list (banner or proclamation), matched to the game by its
 * ad id.
 */
public class GameAdInfo extends AdConfigInfo {
    private String adId;

    public String getAdId() {
        return adId;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }
}
