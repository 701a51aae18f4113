/*
 * Builds an IWXAPI for the configured app id and throws NotInstalledException before registration
 * when WeChat is absent. registerApp runs only after that check passes, so callers get either a
 * registered instance or the exception.
 */
package cn.valnetia.gamemaster.wxapi;

import android.content.Context;

import cn.valnetia.gamemaster.social.SocialAppConfig;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXApiFactoryHelper {

    public static IWXAPI createWxApi(Context context) throws WXApiException {
        String appId = SocialAppConfig.getWeixinAppId();
        IWXAPI api = WXAPIFactory.createWXAPI(context, appId, true);
        if (!api.isWXAppInstalled()) {
            throw new WXApiException.NotInstalledException();
        }
        api.registerApp(appId);
        return api;
    }

}
