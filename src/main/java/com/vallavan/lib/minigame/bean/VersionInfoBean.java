package com.vallavan.lib.minigame.bean;

import com.vallavan.lib.leto.Leto;

/** The SDK's version, sent with requests whose answer depends on it (search words). */
public class VersionInfoBean {

    private String version = Leto.getVersion();
}
