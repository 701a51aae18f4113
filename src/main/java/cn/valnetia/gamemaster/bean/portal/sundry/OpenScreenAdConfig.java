/*
 * Holds the request interval for open-screen ads, which parse reads from JSON through Gson; parse
 * may return null.
 */
package cn.valnetia.gamemaster.bean.portal.sundry;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;
import com.dalvolin.common.utils.GsonUtils;

public class OpenScreenAdConfig {

    private static final int DEFAULT_REQUEST_AD_INTERVAL = 180;

    /**
     * 开屏广告请求间隔
     */
    @SerializedName("requestAdInterval")
    private final int requestAdInterval;

    public OpenScreenAdConfig(int requestAdInterval) {
        this.requestAdInterval = requestAdInterval;
    }

    @Nullable
    public static OpenScreenAdConfig parse(@NonNull String config) {
        return GsonUtils.parseJson(config, OpenScreenAdConfig.class);
    }

    public int getRequestAdInterval() {
        // A value of 0, which is also what a JSON without the field leaves, maps to 180. Any other
        // value, including a negative one, passes through unchanged.
        return requestAdInterval == 0 ? DEFAULT_REQUEST_AD_INTERVAL : requestAdInterval;
    }

    @NonNull
    @Override
    public String toString() {
        return "OpenScreenAdConfig{" +
                "requestAdInterval=" + requestAdInterval +
                '}';
    }
}
