package cn.valnetia.gamemaster.pay;

import androidx.annotation.NonNull;

import com.dalvolin.common.data.SdkConfig;
import com.dalvolin.common.data.ServerAddress;

/**
 * The pay server's requests: products and orders live under "pay/" on the server the SDK
 * settings name (SdkConfig).
 */
public class PayApi {

    /**
     * The Authorization header value for the accel token.
     */
    @NonNull
    public static String buildAuthorization(String accelToken) {
        return "Bearer " + accelToken;
    }

    /**
     * Base URL of the pay requests, ending in "/".
     */
    @NonNull
    public static String getBaseUrl() {
        ServerAddress address = SdkConfig.getServerAddress(SdkConfig.ServerType.HR);
        return address.scheme + "://" + address.host + (address.port < 0 ? "" : ":" + address.port) + "/pay/";
    }

    /**
     * The base URL with the given scheme put in front when it has none.
     */
    @NonNull
    public static String resolveHost(@NonNull String baseUrl, @NonNull String scheme) {
        return baseUrl.contains("://") ? baseUrl : scheme + "://" + baseUrl;
    }
}
