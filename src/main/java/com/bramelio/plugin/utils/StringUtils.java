package com.bramelio.plugin.utils;

public class StringUtils {
    /** Null, empty or only whitespace. */
    public static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
