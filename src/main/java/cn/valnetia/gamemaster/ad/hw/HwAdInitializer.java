package cn.valnetia.gamemaster.ad.hw;

import android.content.Context;

import com.huawei.hms.ads.HwAds;

/**
 * Starts the Huawei ads SDK once per process.
 */
public class HwAdInitializer {

    public static void init(Context context) {
        HwAds.init(context);
    }
}
