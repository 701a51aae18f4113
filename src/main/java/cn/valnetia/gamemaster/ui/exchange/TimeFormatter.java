/*
 * Formats an epoch-millisecond timestamp with a single shared SimpleDateFormat whose pattern comes
 * from the time_range_mask string resource, read once when the class loads.
 */
package cn.valnetia.gamemaster.ui.exchange;

import android.annotation.SuppressLint;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

class TimeFormatter {

    @SuppressLint("SimpleDateFormat")
    private static final SimpleDateFormat timeFormat =
            new SimpleDateFormat(UiUtils.getStringById(null, R.string.time_range_mask));

    static String formatTime(long timestamp) {
        return timeFormat.format(new Date(timestamp));
    }
}
