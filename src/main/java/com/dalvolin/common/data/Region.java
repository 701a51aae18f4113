/*
 * Enum whose constants each carry a fixed region number and pinyin name, set at construction.
 */
package com.dalvolin.common.data;

/**
 * 地区：编号和拼音名（RegionIsp.getName 以拼音名代替编号）
 */
public enum Region {
    ;

    public final int num;
    public final String pinyin;

    Region(int num, String pinyin) {
        this.num = num;
        this.pinyin = pinyin;
    }
}
