/*
 * Pairs each named app channel with a fixed numeric channel id kept as a string, which getValue
 * returns unchanged.
 */
package com.vallavan.lib.leto.mgc;

public enum AppChannel {
    YIKE("364354"),
    BUSHUBAO("364774"),
    YKGAMEBOX("364964"),
    PPTV("364983"),
    KX100("364775"),
    QISHI("364821"),
    YOULIAOKANKAN("364992"),
    DANDANZHUANG("1000039"),
    AIWANXIAOYOUXI("1000082"),
    XIONGMAOQUWAN("1000145"),
    LEBOX_MUZHIWAN("994822"),
    LETOUTIAO("364934");

    /**
     * Set once by the constructor and exposed only through getValue.
     */
    final String channelId;

    AppChannel(String id) {
        this.channelId = id;
    }

    public String getValue() {
        return this.channelId;
    }
}
