/*
 * Lists three mobile carriers, each with a number, a Chinese display name and a two-letter code.
 */
package com.dalvolin.common.data;

/**
 * 运营商信息
 */
public enum Carrier {

    CHINA_TELECOM(10, "中国电信", "CT"),
    CHINA_UNICOM(11, "中国联通", "CU"),
    CHINA_MOBILE(12, "中国移动", "CM");

    public final int num;
    public final String chinese;
    public final String code;

    Carrier(int num, String chinese, String code) {
        this.num = num;
        this.chinese = chinese;
        this.code = code;
    }

}
