package cn.valnetia.gamemaster.ad;

/**
 * A VIP ad: the tag shown on the VIP tab and the ads of the VIP page.
 */
public class AdItem extends AdConfigInfo {
    private String tagText;

    public String getTagText() {
        return tagText;
    }

    public void setTagText(String tagText) {
        this.tagText = tagText;
    }
}
