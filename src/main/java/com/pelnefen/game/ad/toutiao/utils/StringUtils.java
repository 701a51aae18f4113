/*
 * Formats a byte count as a readable size in 1024-based units. It picks the largest unit the size
 * reaches and shows up to two decimals.
 */
package com.pelnefen.game.ad.toutiao.utils;

import java.text.DecimalFormat;

public class StringUtils {

    public static String bytesToHuman(long size) {
        final long K = 1024;
        final long M = K * K;
        final long G = M * K;
        final long T = G * K;
        // Dividers run largest first, so the first one the size reaches is the biggest fitting
        // unit; each index pairs with units.
        final long[] dividers = new long[]{T, G, M, K, 1};
        final String[] units = new String[]{"TB", "GB", "MB", "KB", "B"};
        String result = null;
        // Zero and negative sizes both give "0 B".
        if (size < 1) {
            result = "0 " + units[units.length - 1];
        } else {
            for (int i = 0; i < dividers.length; i++) {
                final long divider = dividers[i];
                if (size >= divider) {
                    // For example, 1536 is below M but at least K, so this formats 1536/1024 = 1.5
                    // as "1.5 KB".
                    result = format(size, divider, units[i]);
                    break;
                }
            }
        }
        return result;
    }

    private static String format(final long value,
                                 final long divider,
                                 final String unit) {
        final double result =
                divider > 1 ? (double) value / (double) divider : (double) value;
        return new DecimalFormat("#.##").format(result) + " " + unit;
    }
}
