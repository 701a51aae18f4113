package com.vallavan.lib.leto.api.ad;

import com.vallavan.lib.leto.api.AbsModule;
import com.vallavan.lib.leto.api.LetoApi;
import com.vallavan.lib.leto.config.AppConfig;
import com.vallavan.lib.leto.interfaces.IApiCallback;
import com.vallavan.lib.leto.interfaces.ILetoContainer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The games' rewarded video ads (RewardedVideoAd_create/load/show). No ad SDK is served to this
 * app: create succeeds, and load and show end in the "no ad" error event the game and the
 * container handle (onAppRewardedVideoAdError).
 */
@LetoApi(names = {"RewardedVideoAd_create", "RewardedVideoAd_load", "RewardedVideoAd_show"})
public class RewardedVideoAdModule extends AbsModule {

    private boolean fullScreen;

    public RewardedVideoAdModule(ILetoContainer container, AppConfig appConfig) {
        super(container);
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    public void create(String apiName, String jsonArgs, IApiCallback callback) {
        callback.onResult(packageResultData(apiName, RESULT_OK, null));
    }

    public void load(String apiName, String jsonArgs, IApiCallback callback) {
        noAd(apiName, callback);
    }

    public void show(String apiName, String jsonArgs, IApiCallback callback) {
        noAd(apiName, callback);
    }

    private void noAd(String apiName, IApiCallback callback) {
        JSONObject error = new JSONObject();
        try {
            error.put("errMsg", "no ad");
        } catch (JSONException ignored) {
        }
        callback.onResult(packageResultData(apiName, RESULT_FAIL, error));
        notifyServiceSubscribeHandler("onAppRewardedVideoAdError", error.toString());
    }
}
