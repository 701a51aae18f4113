/*
 * Mutable holder of request parameters, filled one field at a time through setters; it declares no
 * getters.
 */
package com.vallavan.lib.leto.model;

public class LetoRequestParams {

    private String appId;
    private String appKey;
    private String channel;
    private String packageName;
    private String sign;
    /**
     * Boxed, so width and height stay null until their setters are called.
     */
    private Integer width;
    private Integer height;
    /**
     * Starts at 0 rather than null, though setScale accepts null.
     */
    private Float scale = 0f;
    private String extra;

    /**
     * No setter is declared for version, so it starts and stays at 1 within this class.
     */
    private Integer version = 1;
    private String token;

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setWidth(Integer width) {
        this.width = width;
    }

    public void setHeight(Integer height) {
        this.height = height;
    }

    public void setScale(Float scale) {
        this.scale = scale;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
