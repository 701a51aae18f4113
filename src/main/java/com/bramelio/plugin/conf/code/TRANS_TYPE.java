package com.bramelio.plugin.conf.code;

/**
 * Pay channels, with the channel type code the pay server and the merchant use.
 */
public enum TRANS_TYPE {
    UPMP("11"),
    ALIPAY("12"),
    WECHAT_PLUGIN_PAY("13"),
    WECHAT_WAP_PAY("14"),
    BAIDU_PAY("20"),
    QQ_PAY("25");

    private final String code;

    TRANS_TYPE(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * The channel with this code, or null.
     */
    public static TRANS_TYPE fromCode(String code) {
        for (TRANS_TYPE type : values()) {
            if (type.code.equals(code)) {
                return type;
            }
        }
        return null;
    }
}
