package com.dalvolin.common.data;

import android.content.Context;
import android.util.JsonWriter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalvolin.common.utils.AppUtils;
import com.dalvolin.common.utils.DeviceUtils;

import java.io.IOException;
import java.io.StringWriter;

/**
 * This app as the statistics records name it: package, version and channel, as JSON.
 */
public final class AppInfoProvider {

    private AppInfoProvider() {
    }

    /** {"app_id": package, "version": name, "version_code": code, "channel": channel}; null when it cannot be built. */
    @Nullable
    public static String getAppInfo(@NonNull Context context) {
        StringWriter out = new StringWriter(128);
        try (JsonWriter writer = new JsonWriter(out)) {
            writer.beginObject();
            writer.name("app_id").value(context.getPackageName());
            writer.name("version").value(AppUtils.getVersionName(context));
            writer.name("version_code").value(AppUtils.getVersionCode(context));
            writer.name("channel").value(DeviceUtils.getChannel(context));
            writer.endObject();
        } catch (IOException e) {
            return null;
        }
        return out.toString();
    }
}
