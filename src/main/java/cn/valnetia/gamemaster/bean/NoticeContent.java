package cn.valnetia.gamemaster.bean;

import androidx.annotation.NonNull;

public class NoticeContent {
    @NonNull
    private final String contentType;
    private final String contentTitle;
    private final String url;
    private final String text;
    private final String turnType;
    private final String targetUrl;

    /**
     * Only contentType is annotated. Every other argument may be null and is stored as given.
     */
    public NoticeContent(@NonNull String contentType, String contentTitle, String url, String text, String turnType, String targetUrl) {
        this.contentType = contentType;
        this.contentTitle = contentTitle;
        this.url = url;
        this.text = text;
        this.turnType = turnType;
        this.targetUrl = targetUrl;
    }

    public String getContentTitle() {
        return this.contentTitle;
    }

    @NonNull
    public String getContentType() {
        return this.contentType;
    }

    public String getTargetUrl() {
        return this.targetUrl;
    }

    public String getText() {
        return this.text;
    }

    public String getTurnType() {
        return this.turnType;
    }

    public String getUrl() {
        return this.url;
    }

    @NonNull
    public String toString() {
        // Quotes each field, so a null prints as 'null'.
        return "NoticeContent{contentType='" + this.contentType + '\'' + ", contentTitle='" + this.contentTitle + '\'' + ", url='" + this.url + '\'' + ", text='" + this.text + '\'' + ", turnType='" + this.turnType + '\'' + ", targetUrl='" + this.targetUrl + '\'' + '}';
    }
}
