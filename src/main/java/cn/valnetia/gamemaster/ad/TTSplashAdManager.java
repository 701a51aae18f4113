package cn.valnetia.gamemaster.ad;

import android.app.Application;

import androidx.annotation.NonNull;

import cn.valnetia.gamemaster.R;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;

/**
 * 开屏广告（穿山甲）SDK 的初始化
 */
public class TTSplashAdManager {

    private static final String APP_ID = "YOUR_PANGLE_APP_ID";

    private TTSplashAdManager() {
    }

    public static void initSdk(@NonNull Application application) {
        TTAdSdk.init(application, new TTAdConfig.Builder()
                .appId(APP_ID)
                .appName(application.getString(R.string.app_name))
                .build());
    }
}
