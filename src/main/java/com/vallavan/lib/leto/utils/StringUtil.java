package com.vallavan.lib.leto.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class StringUtil {

    /** The items joined with the separator, in sorted order when asked (the same set gives the same text). */
    public static String join(String separator, Collection<String> items, boolean sorted) {
        List<String> list = new ArrayList<>(items);
        if (sorted) {
            Collections.sort(list);
        }
        return String.join(separator, list);
    }
}
