package cn.valnetia.gamemaster.data;

import androidx.annotation.NonNull;

public enum RegionType {
    UNKNOWN,
    INLAND,
    FOREIGN;

    @NonNull
    public static RegionType findByOrdinal(int ordinal) {
        RegionType[] values = values();
        return ordinal >= 0 && ordinal < values.length ? values[ordinal] : UNKNOWN;
    }

}
