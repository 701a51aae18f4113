/*
 * Stores named int values in a static map created on the first put. getValue returns 0 for any
 * name never stored, including before the first put, so a stored 0 looks the same as a missing
 * name.
 */
package cn.valnetia.gamemaster.ui.tabgame;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

/**
 * 简单的静态整数缓存，未做同步，需单线程访问
 */
public class IntValueCache {

    private static Map<String, Integer> cache;

    public static int getValue(@NonNull String name) {
        if (cache == null || cache.isEmpty()) {
            return 0;
        }
        Integer value = cache.get(name);
        return value == null ? 0 : value;
    }

    public static void putValue(@NonNull String name, int value) {
        if (cache == null) {
            cache = new HashMap<>(4);
        }
        cache.put(name, value);
    }
}
