package com.pelnefen.game.base.bean;

/**
 * A file a game page loads that the app ships in its assets (served from there instead): its name and MIME type.
 */
public class WebLoadAssert {

    private String name;
    private String mimeType;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }
}
