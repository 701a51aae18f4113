/*
 * Classifies a game as unknown, inland or foreign, and maps stored ordinals back to constants.
 */
package cn.valnetia.gamemaster.data;

import android.support.annotation.NonNull;

/**
 * 游戏种类
 */
public enum GameKind {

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

    /**
     * Out-of-range values such as 3 or -1 give UNKNOWN.
     */
    @NonNull
    public static GameKind findByOrdinal(int value) {
        GameKind[] values = GameKind.values();
        if (value >= 0 && value < values.length) {
            return values[value];
        }
        return UNKNOWN;
    }
}
