/*
 * One shared instance answers brand questions. Each check compares a list of lowercase names
 * against both Build.MANUFACTURER and Build.BRAND, ignoring case.
 */
package com.vallavan.lib.leto.utils.device.rom;

import android.os.Build;

/** Which phone maker's system this is, by the build's manufacturer and brand. */
public class BrandDetector {

    private static final BrandDetector instance = new BrandDetector();

    public static BrandDetector getInstance() {
        return instance;
    }

    /**
     * Returns true on the first name that equals either field, and false for an empty list. For
     * example, BRAND "Redmi" with any manufacturer makes isXiaomi true.
     */
    private boolean is(String... names) {
        for (String name : names) {
            if (name.equalsIgnoreCase(Build.MANUFACTURER) || name.equalsIgnoreCase(Build.BRAND)) {
                return true;
            }
        }
        return false;
    }

    public boolean isHuawei() {
        return is("huawei", "honor");
    }

    public boolean isXiaomi() {
        return is("xiaomi", "redmi");
    }

    public boolean isOppo() {
        return is("oppo", "realme", "oneplus");
    }

    public boolean isVivo() {
        return is("vivo", "iqoo");
    }

    public boolean isSamsung() {
        return is("samsung");
    }

    public boolean isMeizu() {
        return is("meizu");
    }
}
