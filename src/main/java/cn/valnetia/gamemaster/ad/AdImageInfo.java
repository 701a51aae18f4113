package cn.valnetia.gamemaster.ad;

/**
 * The ad icon of the user center (normal picture at the url, highlighted one at the icon address)
 * and the prompt it opens: picture, link, title, text and button.
 */
public class AdImageInfo extends AdConfigInfo {
    private String imageUrl;
    private String linkUrl;
    private String content;
    private String buttonText;
    /** 1: the prompt opens only on a tap, never by itself. */
    private int showType;

    @Override
    public String getImageAddress() {
        return getUrl();
    }

    @Override
    public AdType getAdType() {
        return AdType.AD_TYPE_USER_CENTER_ICON;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getButtonText() {
        return buttonText;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public int getShowType() {
        return showType;
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }
}
