/*
 * Holds one country's English and Chinese names, pinyin and dialing code, plus a display language
 * chosen after construction. setLanguageAndInitial picks the language and takes the section
 * initial from the pinyin or the English name. compareTo and the adapter's choice of name both
 * follow that language.
 */
package cn.valnetia.gamemaster.ui.countrycode;

import android.support.annotation.NonNull;
import android.text.TextUtils;

public class CountryCodeRecord implements Comparable<CountryCodeRecord>{

    private final String englishName;
    private final String chineseName;
    private final String code;
    private final String pinyin;

    /** 是否为中文 */
    private boolean zhLanguage;

    /** 首字母 */
    private String initial;

    public CountryCodeRecord(String englishName, String chineseName,
                             String pinyin, String code) {
        this.englishName = englishName;
        this.chineseName = chineseName;
        this.pinyin = pinyin;
        this.code = code;
    }

    /**
     * Takes the first character as it is, keeping its case. The chosen source string must be
     * non-empty, or substring throws.
     */
    private void setInitial() {
        if (zhLanguage){
            initial = pinyin.substring(0,1);
        }else{
            initial = englishName.substring(0,1);
        }
    }

    private void setZhLanguage(boolean zhLanguage) {
        this.zhLanguage = zhLanguage;
    }

    /**
     * Call this before getInitial, compareTo or any sort. Until then initial is null and ordering
     * uses the English name.
     */
    public void setLanguageAndInitial(boolean zhLanguage) {
        setZhLanguage(zhLanguage);
        setInitial();
    }

    public boolean isZhLanguage() {
        return zhLanguage;
    }

    public String getInitial() {
        return initial;
    }

    public String getChineseName() {
        return chineseName;
    }

    public String getEnglishName() {
        return englishName;
    }

    public String getCode() {
        return code;
    }

    public String getPinyin() {
        return pinyin;
    }

    @Override
    public int compareTo(@NonNull CountryCodeRecord another) {
        int val;
        if (zhLanguage){
            val = getPinyin().compareTo(another.getPinyin());
        }else{
            val = getEnglishName().compareTo(another.getEnglishName());
        }
        return val;
    }

    @Override
    public String toString() {
        return "CountryCodeRecord{" +
                "zhLanguage=" + zhLanguage +
                ", englishName='" + englishName + '\'' +
                ", chineseName='" + chineseName + '\'' +
                ", code='" + code + '\'' +
                ", pinyin='" + pinyin + '\'' +
                ", initial='" + initial + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if (o == this) {
            return true;
        }
        if (!(o instanceof CountryCodeRecord)) {
            return false;
        }
        CountryCodeRecord countryCodeRecord = (CountryCodeRecord) o;
        if (!(TextUtils.equals(englishName, countryCodeRecord.englishName))) {
            return false;
        }
        if (!(TextUtils.equals(chineseName, countryCodeRecord.chineseName))) {
            return false;
        }
        if (!(TextUtils.equals(pinyin, countryCodeRecord.pinyin))) {
            return false;
        }
        if (!(TextUtils.equals(initial, countryCodeRecord.initial))) {
            return false;
        }
        return true;
    }
}
