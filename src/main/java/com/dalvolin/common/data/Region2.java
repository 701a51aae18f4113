package com.dalvolin.common.data;

/**
 * 地区：编号和拼音名（RegionIsp.getName 以拼音名代替编号）
 */
public enum Region2 {
    ;

    public final int num;
    public final String pinyin;

    Region2(int num, String pinyin) {
        this.num = num;
        this.pinyin = pinyin;
    }
}
