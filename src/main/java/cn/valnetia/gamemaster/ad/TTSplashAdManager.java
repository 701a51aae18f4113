package cn.valnetia.gamemaster.ad;

import android.content.Context;

import androidx.annotation.NonNull;

import cn.valnetia.gamemaster.R;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;

/**
 * Starts the Pangle (ByteDance) ad SDK of the splash ad when the app starts.
 */
public class TTSplashAdManager {

    public static void initSdk(@NonNull Context context) {
        TTAdSdk.init(context, new TTAdConfig.Builder()
                .appName(context.getString(R.string.app_name))
                .useTextureView(true)
                .supportMultiProcess(false)
                .build());
    }
}
