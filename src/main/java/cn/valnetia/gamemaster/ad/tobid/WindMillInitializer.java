/*
 * Configures and starts the shared WindMillAd instance on each call to initialize. It sets fixed
 * user age, adult, personalised-ad and consent flags, and installs a listener that edits the
 * TTAdConfig.Builder or BDAdConfig.Builder a network passes in just before that network
 * initializes. It also passes a custom map carrying the channel and a shake switch. Device-data
 * access goes through WindMillCustomController inside WMAdConfig, and startWithAppId runs last, so
 * every setting is in place before the SDK starts.
 */
package cn.valnetia.gamemaster.ad.tobid;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.location.Location;

import androidx.annotation.NonNull;

import cn.valnetia.gamemaster.data.AppSettings;

import com.baidu.mobads.sdk.api.BDAdConfig;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTCustomController;
import com.dalvolin.common.utils.DeviceUtils;
import com.dalvolin.common.utils.DalvolinEnvUtils;
import com.windmill.sdk.WMAdConfig;
import com.windmill.sdk.WMCustomController;
import com.windmill.sdk.WMNetworkInitListener;
import com.windmill.sdk.WindMillAd;
import com.windmill.sdk.WindMillConsentStatus;
import com.windmill.sdk.WindMillUserAgeStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import dalvolin.logging.SdkLog;

/**
 * appId is computed once, when this class loads, so DalvolinEnvUtils.isTestEnv() is read only at
 * that moment and later environment changes do not alter it.
 */
public class WindMillInitializer {

    // 测试环境使用 16991
    private final static String appId = DalvolinEnvUtils.isTestEnv() ? "16991" : "49506";

    public static void initialize(@NonNull Context context) {

        WindMillAd windMillAd = WindMillAd.sharedAds();

        // These user and consent values are fixed, not read from the user, and are set before
        // startWithAppId so the SDK has them at start.
        windMillAd.setUserAge(18);
        windMillAd.setAdult(true);
        windMillAd.setPersonalizedAdvertisingOn(true);
        windMillAd.setIsAgeRestrictedUser(WindMillUserAgeStatus.WindAgeRestrictedStatusNO);
        windMillAd.setUserGDPRConsentStatus(WindMillConsentStatus.ACCEPT);

        // SDK debug output follows whether the "DalvolinGame" log tag is loggable.
        windMillAd.setDebugEnable(SdkLog.isLoggable("DalvolinGame"));

        // 网络层初始化监听回调，在各广告网络初始化前调整其配置
        windMillAd.setNetworkInitListener(new WMNetworkInitListener() {
            @Override
            public void onNetworkInitSuccess(int adn) {
            }

            @Override
            public void onNetworkInitFailed(int adn, int errCode, String errMsg) {
            }

            // customConfig arrives as Object, so each case checks its builder type first; a
            // builder of another type, or any adn other than 13 or 21, passes through unchanged.
            @Override
            public void onNetworkInitBefore(int adn, Object customConfig) {
                switch (adn) {
                    case 13:
                        //穿山甲的配置
                        if (customConfig instanceof TTAdConfig.Builder) {
                            ((TTAdConfig.Builder) customConfig).customController(
                                    new TTCustomController() {
                                        @Override
                                        public Map<String, Object> userPrivacyConfig() {
                                            // A new map is built on every call, holding the single
                                            // key "uip" with the string "0".
                                            HashMap<String, Object> map = new HashMap<>();
                                            map.put("uip", "0");
                                            return map;
                                        }
                                    }
                            );
                        }
                        break;
                    case 21:
                        // 百度
                        if (customConfig instanceof BDAdConfig.Builder) {
                            BDAdConfig.Builder builder = (BDAdConfig.Builder) customConfig;
                            // Both extra params are passed as the string "false", not a boolean.
                            builder.putExtraParam("pk_change_rc", "false");
                            builder.putExtraParam("mi_market_rc", "false");
                        }
                        break;
                }
            }
        });
        // The custom map has two entries, g_channel and shake_switch, and must be handed to
        // initCustomMap before startWithAppId.
        HashMap<String,String> customMap = new HashMap<>();
        customMap.put("g_channel", DeviceUtils.getChannel(context));
        // shake_switch defaults to "on"; for example, when isShakeAdDisabled() returns true, it
        // becomes "off" in both the log line and the map.
        String logValue = "on";
        if (AppSettings.getInstance().isShakeAdDisabled()) {
            logValue = "off";
        }
        SdkLog.logError("[%s] - shake_switch:%s", "DalvolinAD", logValue);
        customMap.put("shake_switch",logValue);

        windMillAd.initCustomMap(customMap);
        // The SDK asks this controller for device data, so the permission answers below decide
        // what it can collect.
        WMAdConfig wmAdConfig = new WMAdConfig.Builder()
                .customController(new WindMillCustomController())
                .build();

        windMillAd.startWithAppId(context, appId, wmAdConfig);
    }

    // 限制 SDK 获取设备隐私信息
    private final static class WindMillCustomController extends WMCustomController {
        /**
         * This list is never filled in this class, so getInstalledPackages always returns the same
         * empty list.
         */
        ArrayList<PackageInfo> installedPackages = new ArrayList<>();
        /**
         * OAID, Android ID, Wi-Fi state, external-write and record-audio permission keep the
         * WMCustomController default behaviour.
         */
        @Override
        public String getDevOaid() {
            return super.getDevOaid();
        }
        @Override
        public String getAndroidId() {
            return super.getAndroidId();
        }
        @Override
        public boolean isCanUseWifiState() {
            return super.isCanUseWifiState();
        }
        /**
         * Phone-state access is denied, and getDevImei answers with an empty string.
         */
        @Override
        public boolean isCanUsePhoneState() {
            return false;
        }
        @Override
        public String getDevImei() {
            return "";
        }

        @Override
        public boolean isCanUseWriteExternal() {
            return super.isCanUseWriteExternal();
        }
        /**
         * Location access is denied, and getLocation returns null rather than a Location.
         */
        @Override
        public boolean isCanUseLocation() {
            return false;
        }
        @Override
        public Location getLocation() {
            return null;
        }
        /**
         * App-list access is denied, which matches the empty installedPackages list.
         */
        @Override
        public boolean isCanUseAppList() {
            return false;
        }
        @Override
        public List<PackageInfo> getInstalledPackages() {
            return installedPackages;
        }
        /**
         * MAC-address access is denied, and getMacAddress returns an empty string.
         */
        @Override
        public boolean isCanUseMacAddress() {
            return false;
        }
        @Override
        public String getMacAddress() {
            return "";
        }

        @Override
        public boolean isCanUsePermissionRecordAudio() {
            return super.isCanUsePermissionRecordAudio();
        }
    }

}
