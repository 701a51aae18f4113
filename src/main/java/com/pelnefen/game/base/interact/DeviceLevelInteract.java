package com.pelnefen.game.base.interact;

import android.content.Context;

import com.pelnefen.game.base.util.BaseAppUtil;
import com.vallavan.lib.leto.report.StatisticReporter;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports how well the phone runs mini games: 1 fits, 2 Android older than 6.0, 3 under 2 GB of
 * memory, 4 both.
 */
public class DeviceLevelInteract {

    public static void report(Context context, int level) {
        Map<String, String> params = new HashMap<>();
        params.put("event", "device_level");
        params.put("app_id", BaseAppUtil.getChannelID(context));
        params.put("device_level", String.valueOf(level));
        StatisticReporter.report(context, params);
    }
}
