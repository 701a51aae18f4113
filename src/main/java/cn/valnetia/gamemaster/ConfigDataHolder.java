/*
 * Keeps one shared ConfigData, created on first request and loaded with the module type from
 * DeviceUtils. init stores the application context and builds the instance early; getInstance
 * relies on that stored context, so init should run first.
 */
package cn.valnetia.gamemaster;

import android.content.Context;
import android.support.annotation.NonNull;

import com.dalvolin.common.data.Constants;
import com.dalvolin.common.utils.DeviceUtils;
import com.dalvolin.common.data.ConfigData;

/**
 * 管理 ConfigData 的实例
 */
public class ConfigDataHolder {

    private static ConfigData sdkInstance;
    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
        getInstance();  // 提前获取一次
    }

    @NonNull
    public static ConfigData getInstance() {
        return obtainInstance(appContext);
    }

    @NonNull
    public static ConfigData obtainInstance(@NonNull Context context) {
        // The class lock makes creation and loading one step across threads, so only one
        // ConfigData is ever built.
        synchronized (ConfigDataHolder.class) {
            ConfigData result = sdkInstance;
            if (result == null) {
                result = new ConfigData();
                sdkInstance = result;
                sdkInstance.load(context, DeviceUtils.moduleType);
            } else if (!result.isLoaded()) {
                sdkInstance.load(context, DeviceUtils.moduleType);
            }
            return result;
        }
    }

}
