/*
 * Three region categories with a safe lookup from a stored ordinal.
 */
package cn.valnetia.gamemaster.data;

import androidx.annotation.NonNull;

/**
 * 游戏种类
 */
public enum RegionType {

    /**
     * 未知
     */
    UNKNOWN,

    /**
     * 国内
     */
    INLAND,

    /**
     * 国外
     */
    FOREIGN;

    @NonNull
    public static RegionType findByOrdinal(int ordinal) {
        RegionType[] values = values();
        // Relies on declaration order: 1 gives INLAND, 2 gives FOREIGN, and -1 or 3 give UNKNOWN
        // instead of throwing.
        return ordinal >= 0 && ordinal < values.length ? values[ordinal] : UNKNOWN;
    }

}
